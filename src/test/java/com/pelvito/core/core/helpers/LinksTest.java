/*
 * Drives the app's link handling through Robolectric shadows, starting from the loaded Agenda page
 * of the drawer. menuPage installs the app, opens and loads that page, and drains any activity
 * starts. viewer feeds it a PDF link and checks the cargapdf URL of the viewer activity it opens.
 * share fires the viewer's toolbar item, and started waits for the next intent and checks its
 * action. The tests then assert on chooser and FileProvider intents, on error snackbars and
 * dialogs, and on the intent each link scheme hands to an app installed for it.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.UrlWebViewActivity;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Links of the app's pages: PDFs through the viewer URL and shared through the FileProvider, files
 * shown by the system viewer, and mailto/tel/sms/skype/whatsapp links handed to other apps.
 */
public class LinksTest extends AppTest {

    /**
     * The share test reads this file back and expects the %PDF header, so it must download. The
     * bando-2019 path is the file the failure test expects the server to lack.
     */
    private static final String PDF = "http://localhost/ayto/doc/bando_fiestas.pdf";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPdfLinkOpensInTheViewerWhoseShareSendsTheFile() throws Exception {
        share(viewer(PDF));

        // The share is wrapped in a chooser, and the real send intent is its EXTRA_INTENT. That
        // intent carries the file as a content URI under the FileProvider authority, named after
        // the last segment of the PDF URL.
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelvito.core.providerSharedFiles/shared_files/bando_fiestas.pdf", file.toString());
        // Opening the URI through the content resolver checks that the file was written where the
        // provider serves it, not only that a URI was built.
        try (InputStream in = app.getContentResolver().openInputStream(file)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.US_ASCII).startsWith("%PDF"));
        }
    }

    /** A PDF gone from the server: the share tells the user it failed. */
    @Test
    public void aShareWhosePdfFailsToDownloadIsReported() throws Exception {
        UrlWebViewActivity viewer = viewer("http://localhost/ayto/doc/bando-2019.pdf");
        share(viewer);
        // The error is checked only after the latest dialog has closed, which marks the end of the
        // download attempt.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.errorIOExceptionShare), ((TextView) viewer.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** The viewer left while the PDF downloads for its share: no failure is reported. */
    @Test
    public void aShareDownloadedAfterTheViewerIsLeftReportsNoFailure() throws Exception {
        UrlWebViewActivity viewer = viewer(PDF);
        share(viewer);
        // The viewer is finished before the download ends, so its layout never gets a snackbar and
        // findViewById returns null.
        viewer.finish();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(viewer.findViewById(R.id.snackbar_text));
    }

    @Test
    public void aFileFromThePageOpensInTheSystemViewer() throws Exception {
        WebView page = menuPage();
        // An activity taking http PDFs is registered so that the view intent resolves. Without it
        // the same message reports no app, as the last test shows.
        installApp(Intent.ACTION_VIEW, "http", "application/pdf");

        // The message goes to the page's JavaScript interface, named by the string resource, as if
        // the page script had posted the file URL.
        postMessage(page, app.getString(R.string.javascript_view_file_interface), PDF);

        Intent view = started(Intent.ACTION_VIEW);
        assertEquals(Uri.parse(PDF), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void mailTelSmsSkypeAndWhatsappLinksGoToTheAppsThatTakeThem() throws Exception {
        WebView page = menuPage();
        // Each pair is a link and the action expected for it: mailto and skype as SENDTO, tel as
        // DIAL, sms and whatsapp as VIEW.
        String[][] links = {{"mailto:ana@example.org", Intent.ACTION_SENDTO}, {"tel:973000111", Intent.ACTION_DIAL},
                {"sms:600111222", Intent.ACTION_VIEW}, {"skype:ana.garcia", Intent.ACTION_SENDTO}, {"whatsapp://send?phone=600111222", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            // An app is installed for each link's own action and scheme before that link is tried,
            // so each started intent is matched to its own link.
            installApp(link[1], Uri.parse(link[0]).getScheme(), null);
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link[0]));
            assertEquals(Uri.parse(link[0]), started(link[1]).getData());
        }
    }

    @Test
    public void aMailLinkKeepsTheCaseOfItsSubjectAndBody() throws Exception {
        WebView page = menuPage();
        // The percent-encoded capitals in subject and body must reach the intent unchanged.
        // Comparing parsed Uris compares the whole string.
        String link = "mailto:ana@example.org?subject=Cita%20Previa&body=Hola%20Ana";
        installApp(Intent.ACTION_SENDTO, "mailto", null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(Uri.parse(link), started(Intent.ACTION_SENDTO).getData());
    }

    @Test
    public void withoutAnAppForTheLinkTheUserIsTold() throws Exception {
        WebView page = menuPage();
        // No app is installed here, so the link is still consumed, but no activity starts and an
        // alert explains why.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:973000111"));
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_no_activity_found_dialog), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // With checkActivities on, startActivity fails for intents that no installed app resolves.
        // That drives the file-view path to its snackbar error.
        shadowOf(app).checkActivities(true);
        postMessage(page, app.getString(R.string.javascript_view_file_interface), PDF);
        assertEquals(app.getString(R.string.errorNoActivityShare), ((TextView) page.getRootView().findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** The page of the drawer's URL item Agenda, loaded. */
    private static WebView menuPage() throws Exception {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.RecyclerView, "Agenda");
        WebView page = main.findViewById(R.id.module_urlmenu_detail_desc);
        pageLoaded(page);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return page;
    }

    /** The viewer the menu page opens for a link to the PDF, its page loaded. */
    private static UrlWebViewActivity viewer(String pdf) throws Exception {
        WebView page = menuPage();
        // shouldOverrideUrlLoading is called directly, so the hit test result is set to make the
        // call look like a tap on an anchor pointing to the PDF.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, pdf));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pdf));

        UrlWebViewActivity viewer = next(UrlWebViewActivity.class);
        // The viewer loads the PDF through the server's cargapdf page. The PDF URL is form-encoded
        // into the file parameter (":" becomes %3A and "/" becomes %2F), and a page-width zoom
        // fragment is added.
        String viewerUrl = "http://localhost/ayto/app/cargapdf?file=" + URLEncoder.encode(pdf, "UTF-8") + "#zoom=page-width";
        assertEquals(viewerUrl, viewer.getIntent().getStringExtra("url"));
        WebView viewerPage = viewer.findViewById(R.id.webView);
        assertEquals(viewerUrl, viewerPage.getUrl());
        pageLoaded(viewerPage);
        return viewer;
    }

    /** The viewer's share item. */
    private static void share(UrlWebViewActivity viewer) {
        ((Toolbar) viewer.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(Helpers.__ID_ITEM_MENU_SHARE_FILE__, 0);
    }

    /** The next activity the app starts, which must have the action. */
    private static Intent started(String action) {
        Intent[] started = new Intent[1];
        // Waits until any activity start is recorded and takes the first one. An unrelated earlier
        // start would fail the action check.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(action, started[0].getAction());
        return started[0];
    }
}
