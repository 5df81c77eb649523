/*
 * Downloads a municipality's web cover as a zip, unpacks it into a per-municipality, per-cover
 * folder under the app's document directories, and reports the result to a PortadaInterface
 * listener. updateWebPortada is the entry point: it decides whether the stored cover is current
 * and, if not, starts downloadAndUnZiWebPortada on a new thread. Two static maps are changed only
 * under the class lock: one holds covers being downloaded and the other holds listeners waiting on
 * them, so concurrent requests for one cover share a single download. callListener clears both
 * entries and posts the outcome to each listener on the main thread. getIndexWebPortada then finds
 * the unpacked index page.
 */
package com.pelvito.core.core.helpers;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.enumerados.WS_TipoPortada;
import com.pelvito.core.interfaces.PortadaInterface;
import com.pelvito.core.model.data.ParamData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpersPortada
{
    /**
     * Directory type passed to HelpersIO.getListDirectories to pick the storage folders for
     * covers.
     */
    private static final String __DIRECTORIO_DOCUMENTOS__ = Environment.DIRECTORY_DOCUMENTS;

    /**
     * Cover ids now downloading, keyed by municipality id; it is read and changed only inside
     * class-locked methods or blocks, and a list stays in the map even after it empties.
     */
    private static SparseArray<List<Integer>> dicDownloading = new SparseArray<>();

    /**
     * Keyed by "municipality id/cover id". Listeners of requests that came while that cover was
     * downloading; they hear that download's result.
     */
    private static HashMap<String, List<PortadaInterface>> dicWaiting = new HashMap<>();

    public static final String __DIRECTORY_PATH_ASSET_WEB_PORTADA__ = "portadaWeb";

    public static final String __MAIN_PAGE_WEBVIEW_CATEGORY__ = "index_%s.htm";

    public static final String __PATH_ASSET_WEB_PORTADA__ = "file:///android_asset/" + __DIRECTORY_PATH_ASSET_WEB_PORTADA__ + "/" + __MAIN_PAGE_WEBVIEW_CATEGORY__;

    /**
     * The existence check keeps each cover id at most once in a municipality's list.
     */
    private static synchronized void addDownloadingFileWithIdMunicipy(int idMunicipy, final int idUltimaPortada) {
        if( !existDownloadingFileWithIdMunicipy(idMunicipy, idUltimaPortada) ) {
            List<Integer> list = dicDownloading.get(idMunicipy);
            if (list == null)
                list = new ArrayList<>();
            list.add(Integer.valueOf(idUltimaPortada));
            dicDownloading.put(idMunicipy, list);
        }
    }

    /**
     * Ends a download: it unmarks the cover, reports the same outcome to each listener that queued
     * behind it, and then reports to the requesting listener.
     */
    private static synchronized void callListener(final PortadaInterface listener, final boolean success, int idMunicipy, final int idUltimaPortada, final Exception e) {
        removeDownloadingFileWithIdMunicipy(idMunicipy, idUltimaPortada);
        // The waiting list is removed before the recursive calls, so each queued listener hears
        // the result once; inside the recursion the key is already gone, so it goes only one level
        // deep.
        List<PortadaInterface> waiting = dicWaiting.remove(idMunicipy + "/" + idUltimaPortada);
        if (waiting != null)
            for (PortadaInterface other : waiting)
                callListener(other, success, idMunicipy, idUltimaPortada, e);
        // A null listener is skipped; others are posted to the main looper, so updatePortada runs
        // on the UI thread even though the download ends on a worker thread.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.updatePortada(success, e);
                }
            });
        }
    }

    /**
     * The synchronized modifier covers only starting the thread; the work inside takes the class
     * lock itself where it needs it.
     */
    private static synchronized void downloadAndUnZiWebPortada(final int idMunicipy, final ArrayList<Object> paramsPortada, final PortadaInterface listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without params there is no cover id, so the failure is reported under id -1.
                if (paramsPortada == null)
                    callListener(listener, false, idMunicipy, -1, null);
                else {
                    // Index 1 holds the zip URL and index 2 holds the cover id, which is stored as
                    // a Double and truncated to int.
                    final String urlZipPortada = (String) paramsPortada.get(1);
                    final int idUltimaPortada = ((Double) paramsPortada.get(2)).intValue();
                    // Hemos recibido una nueva Portada para guardar. The check and the mark are one
                    // locked step, so two requests for one cover never download it together.
                    synchronized (HelpersPortada.class) {
                        if (existDownloadingFileWithIdMunicipy(idMunicipy, idUltimaPortada)) {
                            addWaitingListener(idMunicipy, idUltimaPortada, listener);
                            return;
                        }
                        addDownloadingFileWithIdMunicipy(idMunicipy, idUltimaPortada);
                    }
                    Exception e = null;
                    // Each storage folder is tried in turn until one both downloads and unzips; e
                    // keeps the last error so it can be reported if every folder fails.
                    for (String destinoZipPortada : getPathsFolderPortada()) {
                        try {
                            // The layout is <folder>/<municipality>/<cover>, so municipality 5 and
                            // cover 12 give <folder>/5/12; the zip is staged under <folder>/tmp/
                            // with the URL's file name.
                            String destinoWebPortada = destinoZipPortada + "/" + idMunicipy;
                            destinoWebPortada += "/" + idUltimaPortada;
                            destinoZipPortada = destinoZipPortada + "/tmp/" + HelpersIO.getInstance().getFileNameFromUrl(urlZipPortada);
                            e = HelpersIO.getInstance().downloadFile(urlZipPortada, destinoZipPortada);
                            if (e == null) {
                                e = HelpersZip.getInstance().unzip(destinoZipPortada, destinoWebPortada);
                                if (e == null) {
                                    // Success is reported before the temporary zip and the older
                                    // covers are removed.
                                    callListener(listener, true, idMunicipy, idUltimaPortada, null);
                                    HelpersIO.getInstance().removeFileOrDirectory(destinoZipPortada);
                                    // Deletes sibling cover folders whose numeric name is lower:
                                    // with cover 12 installed, folders 9 and 11 are removed and 12
                                    // stays.
                                    for (String nombreCarpeta : HelpersIO.getInstance().getFilesDirectory(destinoWebPortada.substring(0, destinoWebPortada.lastIndexOf("/")))) {
                                        if (Integer.parseInt(nombreCarpeta) < idUltimaPortada) {
                                            HelpersIO.getInstance().removeFileOrDirectory(destinoWebPortada.substring(0, destinoWebPortada.lastIndexOf("/")) + "/" + nombreCarpeta);
                                        }
                                    }
                                    // Returning here skips the failure report below; callListener
                                    // has already unmarked the cover.
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            e = ex;
                        }
                    }
                    // A null e at this point means the folder list was empty; only errors that are
                    // not network errors go to Crashlytics.
                    if( e != null && !Helpers.getInstance().isNetworkException(e) )
                        Helpers.getInstance().sendExceptionToCrashlytics(e);
                    callListener(listener, false, idMunicipy, idUltimaPortada, e);
                }
            }
        }).start();
    }

    /**
     * Queues a listener under a key such as "5/12" so it hears the result of the download already
     * running for that cover; the list is created on first use.
     */
    private static synchronized void addWaitingListener(int idMunicipy, int idUltimaPortada, PortadaInterface listener) {
        String key = idMunicipy + "/" + idUltimaPortada;
        List<PortadaInterface> waiting = dicWaiting.get(key);
        if (waiting == null)
            dicWaiting.put(key, waiting = new ArrayList<>());
        waiting.add(listener);
    }

    private static synchronized boolean existDownloadingFileWithIdMunicipy(int idMunicipy, final int idUltimaPortada) {
        List<Integer> list = dicDownloading.get(idMunicipy);
        return list != null && list.contains(Integer.valueOf(idUltimaPortada));
    }

    /**
     * Returns a file path, not a URL, checking each storage folder in order; municipality 5, cover
     * 12 and "es" look for <folder>/5/12/index_es.htm. The method returns null if no folder has
     * the page or if a step throws.
     */
    public static synchronized String getIndexWebPortada(int idMunicipy, int idUltimaPortada, String language) {
        try {
            for (String folderPortada : getPathsFolderPortada()) {
                try {
                    String destinoWebPortada = folderPortada + "/" + idMunicipy;
                    destinoWebPortada += "/" + idUltimaPortada;
                    String urlIndexPortada = destinoWebPortada + "/" + String.format(__MAIN_PAGE_WEBVIEW_CATEGORY__, language);
                    if (HelpersIO.getInstance().existFile(urlIndexPortada)) {
                        return urlIndexPortada;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Deletes each cover storage folder whole, with every municipality and version, and swallows
     * any error.
     */
    public static synchronized void removeAllPortadas() {
        try {
            for (String folderPortada : getPathsFolderPortada()) {
                HelpersIO.getInstance().removeDirectoryRecursively(new File(folderPortada));
            }
        } catch (Exception e) {
        }
    }

    /**
     * An emptied list stays in the map, and existDownloadingFileWithIdMunicipy treats it the same
     * as no entry.
     */
    private static synchronized void removeDownloadingFileWithIdMunicipy(int idMunicipy, final int idUltimaPortada) {
        List<Integer> list = dicDownloading.get(idMunicipy);
        if (list != null) {
            list.remove( Integer.valueOf(idUltimaPortada));
            dicDownloading.put(idMunicipy, list);
        }
    }

    /**
     * Only the first params entry is used, and its element 0 is the cover type. The method reports
     * success at once when there is nothing to download, when the cover is of list type, or when
     * the stored cover matches and its index page exists; otherwise it downloads the cover or
     * joins a running download.
     */
    public static synchronized void updateWebPortada(int idMunicipy, ArrayList<Object> todosLosParamsPortada, String language, PortadaInterface listener) {
        if (todosLosParamsPortada == null || todosLosParamsPortada.size() == 0 || WS_TipoPortada.fromValue(((Double)((List)todosLosParamsPortada.get(0)).get(0)).intValue()) == WS_TipoPortada.TIPO_PORTADA_LISTADO) {
            if (listener != null)
                listener.updatePortada(true, null);
        }
        else {
            // El WS esta enviando al menos 1 portada y no es de tipo listado;
            // usamos los parametros de la primera.
            ArrayList<Object> paramsPortada = (ArrayList<Object>) todosLosParamsPortada.get(0);
            int idUltimaPortadaWS = ((Double) paramsPortada.get(2)).intValue();
            ParamData paramsApp = HelpersDataBase.getInstance().readParamFromMunicipy(idMunicipy);
            // A download is needed when no params are stored for the municipality or when the
            // stored id (getDatePortada) differs from the service's, for example stored 11 against
            // service 12.
            boolean descargarPortadaWeb = paramsApp == null || idUltimaPortadaWS != paramsApp.getDatePortada();
            // These immediate reports run on the caller's thread; they are not posted to the main
            // looper as in callListener.
            if( !descargarPortadaWeb && getIndexWebPortada(idMunicipy, idUltimaPortadaWS, language) != null ) {
                if (listener != null)
                    listener.updatePortada(true, null);
            }
            else {
                // La versión de la Portada no coincide en el WS y en el Local o
                // bien no disponemos de la portada, la intentamos descargar.
                // While this cover downloads, the listener waits for that download's result.
                if (!existDownloadingFileWithIdMunicipy(idMunicipy, idUltimaPortadaWS))
                    downloadAndUnZiWebPortada(idMunicipy, paramsPortada, listener);
                else
                    addWaitingListener(idMunicipy, idUltimaPortadaWS, listener);
            }
        }
    }

    private static synchronized String[] getPathsFolderPortada() {
        return HelpersIO.getInstance().getListDirectories(AppApplication.getAppContext(), true, __DIRECTORIO_DOCUMENTOS__, false);
    }
}
