/*
 * Drives the web views of the drawer menu, the service detail screen and the identification
 * register page. It uses Robolectric's WebView shadow: follow asks the view's WebViewClient
 * whether the app takes a URL, where true means the app handles it and false means the page loads
 * it. loadLink asserts false, loads the URL and waits for pageLoaded. The tests then read the last
 * loaded URL, the activity's finishing state and result, or the activities started.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.helpers.HelpersDataBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J14, J17, J18: the web pages of the drawer, of a service and of the identification flows. */
public class ServicesDetailTest extends AppTest {

    /**
     * From the identification screen's register button, the register page opens with the
     * installation id and language in its URL. An intermediate step stays in the view. The finish
     * URL is taken by the app and ends the screen with RESULT_OK. The result carries
     * CHECK_URL_FINISH_NEW_REGISTER and the full finish URL, query string included.
     */
    @Test
    public void anIdentificationWebPageEndsOnItsFinishUrlAndHandsItBack() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.list_categories, "Trámites");
        click(main, R.id.list_services, "Mi carpeta"); // asks for identification, whose screen offers the register page
        IdentificationActivity screen = next(IdentificationActivity.class);
        screen.findViewById(R.id.btnNewRegisterIdentification).performClick();
        UrlWebViewActivity register = next(UrlWebViewActivity.class);
        WebView page = register.findViewById(R.id.webView);
        assertEquals("http://localhost/ayto/registro/1/ia:" + HelpersDataBase.getInstance().getInstallation().getIdApp() + "/lng:es",
                shadowOf(page).getLastLoadedUrl());
        // A step inside the register flow is not taken, so the screen must stay open.
        assertFalse(follow(page, "http://localhost/ayto/registro/1/paso2"));
        assertFalse(register.isFinishing());
        String finish = "http://localhost/ayto/app/FinRegistro?usuario=nuevo";
        assertTrue(follow(page, finish));
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(TypeCheckURL.CHECK_URL_FINISH_NEW_REGISTER, result.getSerializableExtra("typeCheckURLIdentification"));
        assertEquals(finish, result.getStringExtra("paramsURLFinished"));
    }

    @Test
    public void aPagesLoginLinkAsksForIdentificationAndItsLogoutEndsThePage() throws Exception {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        click(main, R.id.RecyclerView, "Turismo");
        WebView menuPage = main.findViewById(R.id.module_urlmenu_detail_desc);
        // The login link is taken by the app and opens identification marked FROM_EMBED_URL. The
        // same check is repeated on the detail screen below.
        assertTrue(follow(menuPage, "http://localhost/ayto/app/login"));
        assertEquals(TypeFromIdentification.FROM_EMBED_URL, next(IdentificationActivity.class).getIntent().getSerializableExtra("paramTypeFromIdentification"));
        // On the menu page, logout is loaded by the page and the drawer returns to the cover. On
        // the detail screen, the same logout finishes the activity.
        loadLink(menuPage, "http://localhost/ayto/app/logout");
        assertTrue(MainScreenTest.shown(main, "TagPortada")); // back to the cover

        main.launchServiceDetails(211, "Horarios");
        ServicesDetailActivity detail = next(ServicesDetailActivity.class);
        WebView page = detail.findViewById(R.id.webView);
        assertTrue(follow(page, "http://localhost/ayto/app/login"));
        assertEquals(TypeFromIdentification.FROM_EMBED_URL, next(IdentificationActivity.class).getIntent().getSerializableExtra("paramTypeFromIdentification"));
        loadLink(page, "http://localhost/ayto/app/logout");
        assertTrue(detail.isFinishing());
    }

    /** The page the user went on to is still shown once the screen is recreated (rotation). */
    @Test
    public void aRecreatedScreenKeepsThePageTheUserWentOnTo() throws Exception {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        main.launchServiceDetails(211, "Horarios");
        // A separate controller is built from the intent the main screen started, so the test can
        // recreate it. setup runs the activity through create, start and resume.
        ActivityController<ServicesDetailActivity> detail = Robolectric.buildActivity(ServicesDetailActivity.class, started(ServicesDetailActivity.class)).setup();
        WebView page = detail.get().findViewById(R.id.webView);
        String link = "http://localhost/ayto/serv/211/horario_verano";
        // the engine's back/forward list, which Robolectric's view keeps only when told
        shadowOf(page).pushEntryToHistory(page.getUrl());
        // Between the two history pushes, the view's history holds the first page and then the
        // link. Recreating is expected to restore the later one.
        loadLink(page, link);
        shadowOf(page).pushEntryToHistory(link);
        // recreate saves the instance state, destroys the activity and builds a new one. That is
        // why the web view is looked up again on detail.get().
        detail.recreate();
        assertEquals(link, ((WebView) detail.get().findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void withoutExtrasTheScreenCloses() {
        // An intent with no extras is enough: create alone must leave the activity finishing.
        ServicesDetailActivity detail = Robolectric.buildActivity(ServicesDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServicesDetailActivity.class)).create().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aThirdPartyPageInTheViewCannotUseTheAppsBridges() throws Exception {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        // A handler for PDFs over http is registered, so a file bridge call that did start a
        // viewer would show up as a started activity.
        installApp(Intent.ACTION_VIEW, "http", "application/pdf");
        click(main, R.id.RecyclerView, "Turismo");
        assertNoBridge(main.findViewById(R.id.module_urlmenu_detail_desc));
        main.launchServiceDetails(211, "Horarios");
        assertNoBridge(next(ServicesDetailActivity.class).findViewById(R.id.webView));
    }

    /** A third-party page loaded in the view asks the file bridge to show a file. */
    private static void assertNoBridge(WebView page) throws Exception {
        // A foreign page is not taken by the app, so it loads inside the app's own view.
        assertFalse(follow(page, "http://www.example.org/"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The message goes to the interface named by javascript_view_file_interface and carries a
        // local PDF URL.
        postMessage(page, page.getContext().getString(R.string.javascript_view_file_interface), "http://localhost/ayto/doc/bando_fiestas.pdf");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean follow(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** A link the page loads itself (not taken by the app), up to its end. */
    private static void loadLink(WebView page, String url) throws Exception {
        assertFalse(follow(page, url));
        page.loadUrl(url);
        pageLoaded(page);
    }
}
