/*
 * Stateless file, storage and download utilities behind a lazily created singleton; each method
 * works on the paths or Files it is given. Cleanup comes in depths: cleanDirectory and
 * removeFileOrDirectory delete one level, removeDirectoryRecursively goes depth-first, clearCache
 * applies that to the internal and external caches, and clearAllFilesApp adds splash images and
 * covers. downloadFile streams a URL into a file, creating its folder and returning any exception
 * instead of throwing. getListDirectories builds the list of candidate storage roots, internal
 * first.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HelpersIO {
	public final static String __DIRECTORIO_DOCUMENTOS__ = Environment.DIRECTORY_DOCUMENTS;

	private static volatile HelpersIO instance = null;


	//---------------------------------
	// SINGLETON
	//---------------------------------
	private HelpersIO(){

	}

	public static synchronized HelpersIO getInstance(){
		if (instance == null){
			instance = new HelpersIO();
		}

		return instance;
	}


	//---------------------------------
	// IO METHODS
	//---------------------------------
	public boolean existFile(String path){
		return new File(path).exists();
	}

  //---------------------------------
  // CLEANER
  //---------------------------------

  public void cleanDirectory(String path){
    File file;
    String[] files;

    // A null path or a non-directory does nothing; only direct children are deleted, and
    // File.delete leaves non-empty subdirectories in place.
    if(path != null) {
      file = new File(path);

      if(file.isDirectory()) {
        files = file.list();

        for (String _file : files) {
          new File(file, _file).delete();
        }
      }
    }
  }


  public void clearAllFilesApp(Context context){
    // All three steps share one try, so an exception in one skips the steps after it, with nothing
    // reported.
    try{
      HelpersSplashImage.getInstance().removeAllSplashImage(context);
      HelpersPortada.removeAllPortadas();
      clearCache(context);
    }
    catch (Exception ex){
      //Do Nothing
    }
  }

  public boolean clearCache(Context context) {
    boolean result = false;

    try{
        // The external cache directory may be null; removeDirectoryRecursively then returns false
        // without throwing.
        removeDirectoryRecursively(context.getCacheDir());                //Cache de aplicacion
		    removeDirectoryRecursively(context.getExternalCacheDir());      //Cache externa
		    // true means no exception was thrown, not that every delete succeeded.
		    result = true;
    }
    catch (Exception exception){
        //Do Nothings
    }

    return result;
  }


	//--------------------------------------------
	// PATH HELPER METHODS
	//--------------------------------------------
	public boolean createFolderIfNecesary(String path){
		File carpeta = new File(String.valueOf(path));
		// true if the folder already existed or mkdirs created it along with any missing parents.
		return (carpeta.exists() || carpeta.mkdirs());
	}


	public String getExtension(String url) {
		return MimeTypeMap.getFileExtensionFromUrl(url);
	}


	public String getFileNameFromUrl(String url) {
		// With no Content-Disposition or MIME type passed, the name is derived from the URL alone.
		return URLUtil.guessFileName(url, null, null);
	}


	/**
	 * File.list returns null when the path is not a directory.
	 */
	String[] getFilesDirectory(String strPath){
		File folder = new File(strPath);
		return folder.list();
	}


	public byte[] readFile(String path) throws Exception {
		File file = new File(path);
		// The buffer is sized to the file length taken before reading, and a single read call
		// fills it.
		byte[] content = new byte[(int) file.length()];

		BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
		input.read(content, 0/*offset*/, content.length);
        input.close();

		return content;
	}


	//-----------------------------------
	// DOWNLOAD HELPERS
	//-----------------------------------
	public synchronized Exception downloadFile(String inURL, String outURL) {
		// Copies in 4 KB chunks until read reports no more bytes.
		byte[] buffer = new byte[4096];
		int bytesRead;
		Exception exception = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;


		try {
			URL url = new URL(inURL);
			connection = (HttpURLConnection) url.openConnection();
            connection.connect();


			// downlod the file
			input = connection.getInputStream();

			//Create target file if there is no directory
			File targetFile = new File(outURL);
			// The parent folder is created before opening the output, so downloads into new
			// directories succeed.
			createFolderIfNecesary(targetFile.getAbsoluteFile().getParentFile().getAbsolutePath());
			// false opens the file in overwrite mode, replacing any earlier content.
			output = new FileOutputStream(targetFile, false);


			while ((bytesRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, bytesRead);
			}
			output.close();

		} catch (Exception e) {
			exception = e;
		} finally {
			// Streams and connection are released on every path; a file left half written is removed.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException ignored) { }
			if (connection != null) connection.disconnect();
			if (exception != null && output != null) new File(outURL).delete();
		}


		// null means success; callers check the returned exception instead of catching one.
		return exception ;
	}


	//--------------------------
	// ROOT + EXT Storages
	//--------------------------
	//Recuperacion de listado posibles carpetas ROOT y Externas
	//(ojo en locs con SDCards compartidas con datos, devolveria MISMO RUTA
	public String[] getListDirectories(Context context, boolean onlyExternalStorage, String directoryType, boolean ifExternalStorageUseTypeFolder){
		// The internal files dir comes first, then each non-null external dir; e.g. two external
		// dirs give an array of 3, and a null entry is skipped, leaving the last slot null.
		File[] pathDirs = null;
		String[] result = null;
		int index = 1;

		//Intento Recuperar rutas externas
		if((onlyExternalStorage && isExternalStorageWritable())|| (!onlyExternalStorage && isExternalStorageReadable())){
			pathDirs = ContextCompat.getExternalFilesDirs(context, directoryType);
		}

		if(pathDirs != null){
			result = new String[pathDirs.length + 1];
			// With ifExternalStorageUseTypeFolder true and DIRECTORY_DOCUMENTS, this gives the
			// internal files path plus "/Documents".
			result[0] = context.getFilesDir().getAbsolutePath() + (ifExternalStorageUseTypeFolder?"/"+directoryType:"");

			//Recorremos resultados ext
			for(File pathDir : pathDirs){
				if(pathDir != null)
					result[index++] = pathDir.getAbsolutePath();
			}
		}
		else{
			result = new String[1];
			result[0] = context.getFilesDir().getAbsolutePath() + (ifExternalStorageUseTypeFolder?"/"+directoryType:"");
		}

		return result;
	}


	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state);
	}


	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}


    public boolean removeDirectoryRecursively(File fileOrDirectory) {
        boolean result = false;

        if(fileOrDirectory != null) {
            if(fileOrDirectory.isDirectory()) {
                // Depth-first: the first child that fails to delete stops the walk and leaves the
                // parent; null or a missing path returns false.
                for(String child : fileOrDirectory.list()) {
                    if(!removeDirectoryRecursively(new File(fileOrDirectory, child))) {
                        return false;
                    }
                }

                result = fileOrDirectory.delete();
            }
            else if (fileOrDirectory.isFile()){
                result = fileOrDirectory.delete();
            }
        }

        return result;
    }


	public boolean removeFileOrDirectory(String fullPathFichero){
		File file = new File(fullPathFichero);

		// Deletes only direct children, so the final delete fails while any subdirectory is not
		// empty.
		if (file.isDirectory()) {
			String[] files = file.list();
			for (String _file : files) {
				new File(file, _file).delete();
			}
		}

		return file.delete();
	}


	public byte[] readInputStreamToBytesArray(InputStream is) throws IOException {
		byte[] result;
		ByteArrayOutputStream baos;
		byte[] buf = new byte[1024]; //1KB

		//Inicializa variables para trocear buffer
		baos = new ByteArrayOutputStream();
		// Reads 1 KB chunks until -1; the stream is left open for the caller to close.
		for(int nRead; (nRead = is.read(buf)) != -1; ) {
			baos.write(buf, 0, nRead);
		}

		//byteArray array resultante
		result = baos.toByteArray();
		return result;
	}

	public void writeBytesArrayToFile(File file, byte[] data, boolean append) throws IOException {
		// try-with-resources closes the stream even if the write throws; append true adds to the
		// end of the file.
		try (OutputStream stream = new FileOutputStream(file, append)) {
			stream.write(data, 0, data.length);
		}
	}
}
