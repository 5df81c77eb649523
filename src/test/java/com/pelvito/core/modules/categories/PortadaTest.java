/*
 * Checks the web cover. It is downloaded and unpacked under the files folder in a path built from
 * the city hall id and cover key, the index for the chosen language is loaded, and the WebView
 * client handles "c:" and "s:" links. HelpersPortada.updateWebPortada is called directly to show
 * that a stored cover answers at once, while a missing one is fetched and older folders are
 * removed. HelpersZip.unzip is tested on archives written by hand in a temporary folder. follow
 * hands a URL to the WebView's client as a tapped link would.
 */
package com.pelvito.core.modules.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.MainScreenTest;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.core.helpers.HelpersZip;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J11, J33: the web cover, downloaded for the city hall and language, and its c: and s: links. */
public class PortadaTest extends AppTest {

    @Test
    public void theCityHallsCoverIsDownloadedUnpackedAndShownInTheLanguage() {
        MainActivity main = install("Vall Nord", "Santa Eulàlia", "Català");
        WebView cover = main.findViewById(R.id.webview_portada);
        // The folder is city hall id 2 followed by the cover key stored in its parameters.
        File folder = new File(main.getFilesDir(), "2/1704067200");
        // Waiting for index_ca.htm, for the Català install, shows that download, unpacking and the
        // language choice have all finished.
        waitFor(() -> ("file://" + folder + "/index_ca.htm").equals(shadowOf(cover).getLastLoadedUrl()));
        // Every language's index is unpacked, not only the one shown.
        assertTrue(new File(folder, "index_es.htm").exists());
    }

    @Test
    public void coverLinksOpenACategorysServicesAndAService() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        WebView cover = main.findViewById(R.id.webview_portada);
        // "c:21" opens category 21; true means the client consumed the link, so the WebView does
        // not load it.
        assertTrue(follow(cover, "c:21"));
        assertTrue(MainScreenTest.shown(main, "Services"));
        assertEquals("Ciudad", main.getTitle().toString());
        View horarios = ((ViewGroup) main.findViewById(R.id.list_services)).getChildAt(0); // centred design
        // The first service shows the new mark.
        assertEquals(View.VISIBLE, horarios.findViewById(R.id.item_cat_serv_img_new_service).getVisibility());
        String coverUrl = shadowOf(cover).getLastLoadedUrl();
        main.onBackPressed();
        assertTrue(MainScreenTest.shown(main, "TagPortada"));
        assertEquals(coverUrl, shadowOf(cover).getLastLoadedUrl()); // the same cover, not loaded again
        assertTrue(follow(cover, "s:211"));
        // "s:211" opens the detail of service 211, whose id travels as the serviceId extra.
        assertEquals(211, next(ServicesDetailActivity.class).getIntent().getIntExtra("serviceId", 0));
        // An unknown service id is still consumed, but it shows an alert with
        // not_available_resource instead of opening a screen.
        assertTrue(follow(cover, "s:999"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.not_available_resource), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** J33's rules: a stored cover is kept, a missing one fetched again (once for two requests), older ones dropped. */
    @Test
    public void aStoredCoverIsKeptAndAMissingOneIsFetchedAgainDroppingOlderCovers() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        File index = new File(main.getFilesDir(), "2/1704067200/index_es.htm");
        waitFor(index::exists);
        ArrayList<Object> portada = HelpersDataBase.getInstance().readParamFromMunicipy(2).getWebPortadaArray();
        boolean[] done = new boolean[1];
        HelpersPortada.updateWebPortada(2, portada, "es", (ok, e) -> done[0] = ok);
        assertTrue(done[0]); // at once: nothing to fetch
        File older = new File(main.getFilesDir(), "2/1600000000");
        // Creates an older cover folder and deletes the current index, so the next request has to
        // fetch again and should drop the older folder.
        assertTrue(older.mkdirs() && index.delete());
        done[0] = false;
        boolean[] second = new boolean[1];
        synchronized (HelpersPortada.class) { // both requests are made before the download starts
            HelpersPortada.updateWebPortada(2, portada, "es", (ok, e) -> done[0] = ok);
            HelpersPortada.updateWebPortada(2, portada, "es", (ok, e) -> second[0] = ok);
        }
        // The first callback has not run yet, because the fetch is still pending.
        assertFalse(done[0]);
        waitFor(() -> done[0] && second[0] && index.exists() && !older.exists());
    }

    @Test
    public void aZipEntryInAFolderWithoutItsOwnEntryIsUnpackedAndOneOutsideTheCoverFolderIsRefused() throws Exception {
        // A unique folder per run, based on nanoTime, so files left by earlier runs cannot make
        // the exists checks pass.
        File dir = new File(System.getProperty("java.io.tmpdir"), "portada" + System.nanoTime());
        File zip = new File(dir, "portada.zip");
        assertTrue(dir.mkdirs());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only a file entry is written, with no entry for css/, so unzip must create the
            // parent folder itself.
            out.putNextEntry(new ZipEntry("css/portada.css"));
            out.write(1);
        }
        // unzip returns its error instead of throwing; null means success.
        assertEquals(null, HelpersZip.getInstance().unzip(zip.getPath(), dir + "/2/1"));
        assertTrue(new File(dir, "2/1/css/portada.css").exists());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry whose path climbs one level above the target folder.
            out.putNextEntry(new ZipEntry("../fuera.htm"));
            out.write(1);
        }
        assertTrue(HelpersZip.getInstance().unzip(zip.getPath(), dir + "/2/1") instanceof SecurityException);
        // The refused entry is not written next to the target either.
        assertFalse(new File(dir, "2/fuera.htm").exists());
    }

    /**
     * Returns the client's answer: true when the app handled the URL itself.
     */
    private static boolean follow(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }
}
