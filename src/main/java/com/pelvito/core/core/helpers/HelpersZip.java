/*
 * Packs files into a zip and unpacks a zip into a folder, using 4096-byte buffers and a lazily
 * created singleton. zip flattens each file to its bare name and reports failure as false. unzip
 * returns the exception it hit, or null on success, and refuses entries that would land outside
 * the target folder.
 */
package com.pelvito.core.core.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class HelpersZip
{
    private final static int BUFFER_SIZE = 4096;

    private static volatile HelpersZip instance;

    /**
     * Paths whose file does not exist are skipped; any exception stops the whole run and makes the
     * method return false.
     */
    public boolean zip(String[] listaDirectorios, String nombreZipFile) {
        boolean todoCorrecto = true;
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            FileOutputStream dest = new FileOutputStream(nombreZipFile);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER_SIZE];
            for( String rutaFichero : listaDirectorios ) {
                if( !HelpersIO.getInstance().existFile(rutaFichero) )
                    continue;
                FileInputStream fi = new FileInputStream(rutaFichero);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                // Creamos la entrada al zip con el nombre del fichero
                ZipEntry entry = new ZipEntry(rutaFichero.substring(rutaFichero.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                // Copiamos el fichero al destino .zip
                for (int count; (count = origin.read(data, 0, BUFFER_SIZE)) != -1; ) {
                    out.write(data, 0, count);
                }
                // origin holds only the latest input, so each file is closed here before the next
                // one opens.
                origin.close();
            }
            out.close();
        }catch (Exception e) {
            todoCorrecto = false;
        } finally {
            // Closing twice does nothing, so the streams closed above are safe to close again.
            close(origin);
            close(out);
        }
        return todoCorrecto;
    }

    /**
     * Returns null on success, or else the first exception, such as SecurityException for an entry
     * that escapes the folder; entries extracted before the error stay on disk.
     */
    public Exception unzip(String nombreZipFile, String rutaHaciaDir) {
        Exception e = null;
        ZipInputStream zis = null;
        try {
            File directorioContenedor = new File(rutaHaciaDir);
            // The canonical path resolves '..' and links, so the containment test below compares
            // real locations.
            String directorioPropietario = directorioContenedor.getCanonicalPath();
            HelpersIO.getInstance().createFolderIfNecesary(directorioPropietario);
            FileInputStream fis = new FileInputStream(nombreZipFile);
            zis = new ZipInputStream(fis);
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String filePath = directorioPropietario + File.separator + ze.getName();
                File miFichero = new File(directorioPropietario, ze.getName());
                // With target /d/out, the entry ../x.txt resolves to /d/x.txt and fails both
                // tests; the separator is appended so that a sibling such as /d/outer is not taken
                // as inside.
                String directorioObjetivo = miFichero.getCanonicalPath();
                // Evitamos que una entrada del zip se escriba fuera del directorio destino
                if (!directorioObjetivo.equals(directorioPropietario)
                        && !directorioObjetivo.startsWith(directorioPropietario + File.separator)) {
                    throw new SecurityException();
                }
                if (!ze.isDirectory()) {
                    // The file's parent folder is created too, as an archive may hold no entry for it.
                    HelpersIO.getInstance().createFolderIfNecesary(miFichero.getParent());
                    extractFile(zis, filePath);
                }
                else {
                    HelpersIO.getInstance().createFolderIfNecesary(filePath);
                }
                zis.closeEntry();
            }
            zis.close();
        }catch (Exception error) {
            e = error;
        } finally {
            close(zis);
        }
        return e;
    }

    // **** region SINGLETON

    public static synchronized HelpersZip getInstance() {
        if (instance == null)
            instance = new HelpersZip();
        return instance;
    }

    // **** region PRIVATE API

    private void extractFile(ZipInputStream zis, String filePath) throws IOException {
        // An existing file is overwritten; closing the buffered stream flushes it and closes the
        // file, while zis stays open for the next entry.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath, false);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;
        try {
            while ((read = zis.read(bytesIn)) != -1) {
                bufferedOutputStream.write(bytesIn, 0, read);
            }
        } finally {
            bufferedOutputStream.close();
        }
    }

    /**
     * Closes quietly: null is ignored and an IOException on close is dropped.
     */
    private void close(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ignored) { }
    }

    private HelpersZip() { }

}
