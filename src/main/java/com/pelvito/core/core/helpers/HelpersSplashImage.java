/*
 * Downloads splash images from URLs, stores them as PNG files in the app's picture folders, and
 * loads the image that matches the screen orientation. Each image's file name comes from its URL,
 * so lookups, saves and deletes all map a URL to <folder>/<name> across the folders HelpersIO
 * lists. Downloads run on an AsyncTask and skip URLs already stored. Two static flags, read and
 * set through the singleton, record splash state for callers.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HelpersSplashImage
{
    public static final long __TIME_DEFAULT_SPLASHING_IMAGE__ = 3000;

    private static final String __DIRECTORIO_IMAGENES__ = Environment.DIRECTORY_PICTURES;

    /**
     * The flag is static, so the instance setters below change one value shared by every caller.
     */
    private static boolean splashImageYaConfigurado = false;

    private static boolean splashingImage = false;

    private static volatile HelpersSplashImage instance = null;

    // - PUBLIC API

    public boolean existsImageBitMap(Context context, String urlImage) {
        // Returns true if any folder already holds the file named after the URL; any exception
        // counts as not found.
        try {
            for( String rutaCompletaImagen : getFullPathImageFromUrl(context, urlImage, false) ) {
                if ( rutaCompletaImagen != null && HelpersIO.getInstance().existFile(rutaCompletaImagen) )
                    return true;
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Writes into the first folder that accepts the file; once one succeeds the rest are skipped,
     * and if compress fails or throws, the next folder is tried.
     */
    private boolean saveImage(Context context, Bitmap imageToSave, String imageName) {
        boolean imageSaved = false;
        String[] rutasDirImagenes = getPathsFolderSplashImage(context, true);
        for( int i =0; i < rutasDirImagenes.length; i++ ) {
            if( !imageSaved && rutasDirImagenes[i] != null ) {
                // Creamos el directorio donde guardamos la imagen si no existe
                HelpersIO.getInstance().createFolderIfNecesary(rutasDirImagenes[i]);
                String rutaCompletaImagen = rutasDirImagenes[i] + File.separator + imageName;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(rutaCompletaImagen);
                    // compress returns false when it could not write, which leaves imageSaved
                    // false; the quality of 100 has no effect for PNG, which is lossless.
                    imageSaved = imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception corruptImage) {
                    // Imposible guardar la imagen en disco.
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
        return imageSaved;
    }

    /**
     * Deletes each picture folder whole, skipping null entries, and swallows any error.
     */
    public void removeAllSplashImage(Context context) {
        try {
            for (String folderImages : getPathsFolderSplashImage(context, true)) {
                if (folderImages != null)
                    HelpersIO.getInstance().removeDirectoryRecursively(new File(folderImages));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the stored copy of one URL's image from each folder.
     */
    public void removeSplashImage(Context context, String urlImage) {
        try {
            for (String rutaCompletaImagen : getFullPathImageFromUrl(context, urlImage, true)) {
                if (rutaCompletaImagen != null && existsImageBitMap(context, rutaCompletaImagen)) {
                    HelpersIO.getInstance().removeFileOrDirectory(rutaCompletaImagen);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Null or empty input starts no download.
     */
    public void downloadFilesWithURLs(Context context, String[] rutasURLsImagenes) {
        if( rutasURLsImagenes != null && rutasURLsImagenes.length > 0 )
            new Downloader(context, rutasURLsImagenes).execute();
    }

    public Bitmap getSplashImage(Context context, String splashImagePortrait, String splashImageLandscape) {
        try {
            // Portrait mode picks the portrait URL and any other mode picks the landscape one; the
            // first folder whose file decodes wins, and null means none did.
            String urlImage = Helpers.getInstance().isModePortrait(context)?splashImagePortrait:splashImageLandscape;
            for( String rutaCompletaImagen : getFullPathImageFromUrl(context, urlImage, false) ) {
                if( rutaCompletaImagen != null ) {
                    Bitmap b = BitmapFactory.decodeFile(rutaCompletaImagen);
                    if (b != null)
                        return b;
                }
            }
        } catch (Exception e) { }
        return null;
    }

    // **** region PRIVATE API

    private String[] getFullPathImageFromUrl(Context context, final String urlImage, boolean createDir) {
        // Returns one path per folder, in folder order, and a null folder stays null; folders [A,
        // null] and the name splash.png give [A/splash.png, null].
        String rutasCompletasImagen[] = null;
        String imageName = HelpersIO.getInstance().getFileNameFromUrl(urlImage);
        rutasCompletasImagen = getPathsFolderSplashImage(context, createDir);
        for( int i = 0 ; i < rutasCompletasImagen.length ; i++ ) {
            if( rutasCompletasImagen[i] != null )
                rutasCompletasImagen[i] += File.separator + imageName;
        }
        return rutasCompletasImagen;
    }

    public String[] getPathsFolderSplashImage(Context context, boolean crear) {
        return HelpersIO.getInstance().getListDirectories(context, crear, __DIRECTORIO_IMAGENES__, false);
    }

    /**
     * As a non-static inner class, it calls the outer singleton's existsImageBitMap and saveImage.
     */
    private class Downloader extends AsyncTask<Void, Void, Void>
    {
        private String[] rutasURLsImagenes;

        private Context context;

        Downloader(Context context, String[] rutasURLsImagenes) {
            this.context = context;
            this.rutasURLsImagenes = rutasURLsImagenes;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for( String rutaURLImagen : rutasURLsImagenes ) {
                // Images already stored are not fetched again; an IOException drops only that URL,
                // and the loop goes on.
                if( rutaURLImagen != null && !existsImageBitMap(context, rutaURLImagen) ) {
                    try (InputStream in = new URL(rutaURLImagen).openStream()) {
                        Bitmap b = BitmapFactory.decodeStream(in);
                        // A null bitmap means the stream could not be decoded, so nothing is
                        // saved.
                        if (b != null)
                            saveImage(context, b, HelpersIO.getInstance().getFileNameFromUrl(rutaURLImagen));
                    } catch (IOException e) { }
                }
            }
            return null;
        }
    }

    // **** region SINGLETON

    public static synchronized HelpersSplashImage getInstance() {
        if (instance == null)
            instance = new HelpersSplashImage();
        return instance;
    }

    /**
     * BitmapFactory returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getImageWithPath(String rutaImage) {
        return BitmapFactory.decodeFile(rutaImage);
    }

    // **** region GETTERS && SETTERS

    public boolean isSplashImageYaConfigurado() {
        return splashImageYaConfigurado;
    }

    public boolean isSplashingImage() {
        return splashingImage;
    }

    public void setSplashingImage(boolean splashingImage) {
        this.splashingImage = splashingImage;
    }

    public void setSplashImageYaConfigurado(boolean splashImageYaConfigurado) {
        this.splashImageYaConfigurado = splashImageYaConfigurado;
    }

    private HelpersSplashImage() { }
}
