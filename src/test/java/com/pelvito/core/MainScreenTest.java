/*
 * Drives MainActivity after an install. It checks the toolbar colour and title, the cover fragment
 * and back navigation, the drawer's rows, badges and pages, the window a drawer page opens, and
 * the splash on a later start. badge() scrolls the drawer to a row and binds it before reading the
 * row's counter. shownUrl() reads the last URL loaded into the drawer page's WebView. Between
 * drawer openings the backend's pushNotice and addCartLine change the counts, so the tests can see
 * that opening the drawer asks for them again.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;


import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersSplashImage;
import com.pelvito.core.model.data.ParamData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** J8, J9, J28, J34: the main screen, its drawer and its splash, as a user reaches them once installed. */
public class MainScreenTest extends AppTest {

    @Test
    public void theCityHallsColourAndCoverOpenAndBackLeavesFromTheCover() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // The toolbar takes the city hall's colour, and the title is the cover's.
        assertEquals(0xFF1F6FB2, ((ColorDrawable) main.findViewById(R.id.tool_bar).getBackground()).getColor());
        assertEquals("Inicio", main.getTitle().toString());
        // The cover is the fragment tagged "Categories".
        assertTrue(shown(main, "Categories"));
        click(main, R.id.RecyclerView, "Agenda");
        main.onBackPressed(); // from a drawer page back goes to the cover
        assertTrue(shown(main, "Categories"));
        // Back from the cover leaves the app.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDrawerShowsTheMenuInTheLanguageWithTheNoticeCountAndOpensItsPages() {
        MainActivity main = install("Vall Nord", "Vilanova del Riu", "Català");
        // idApp is part of every drawer page URL checked below.
        int idApp = HelpersDataBase.getInstance().getInstallation().getIdApp();
        assertEquals("Vilanova del Riu", ((TextView) main.findViewById(R.id.titleHeaderMenuLateral)).getText().toString());
        assertEquals("2", badge(main, 2)); // the city hall's notices
        // Adds a notice on the backend. The badge keeps showing 2 until the count is asked for
        // again.
        BackendServer.pushNotice(idApp, "Nou avís");
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up asks GET /NAvisos and opens the drawer
        waitFor(() -> "3".equals(badge(main, 2)));
        ViewGroup rows = main.findViewById(R.id.RecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
        assertEquals(List.of("Inici", "Agenda", "Avisos", "Altres municipis", "Lector QR", "Configuració"), titles);
        // The Avisos row's counter marker is drawn in the city hall's configured colour.
        assertEquals(0xFFE5A00D, ((ColorDrawable) ((ImageView) rows.getChildAt(2).findViewById(R.id.rowNew)).getDrawable()).getColor());
        // The first row is marked as the current page.
        assertTrue(rows.getChildAt(0).isSelected());
        // Row icons load asynchronously, so the test waits for one to be set.
        waitFor(() -> ((ImageView) rows.getChildAt(1).findViewById(R.id.rowIcon)).getDrawable() != null);

        click(main, R.id.RecyclerView, "Agenda");
        // A drawer page's URL carries the item, the installation id, the language code and a ch:
        // value from the menu data.
        assertEquals("http://localhost/ayto/menu/102/ia:" + idApp + "/lng:ca/ch:1706745600", shownUrl(main));
        click(main, R.id.RecyclerView, "Avisos");
        assertEquals("http://localhost/ayto/avisos/ia:" + idApp + "/lng:ca/ch:1704067200", shownUrl(main));
        click(main, R.id.RecyclerView, "Inici");
        assertTrue(shown(main, "Categories"));
    }

    @Test
    public void aLinkThatAPageOpensInANewWindowOpensInTheWebScreenAndTheWindowIsReleased() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.RecyclerView, "Agenda");
        WebView page = main.findViewById(R.id.module_urlmenu_detail_desc);
        // onCreateWindow puts the new window's WebView into this transport, which the message
        // carries.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The message targets the main looper, as the framework's would. Once the call returns,
        // the transport holds the window.
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView window = transport.getWebView();
        // The window's first link goes to UrlWebViewActivity as its url extra, and the window is
        // then destroyed.
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://localhost/ayto/menu/202");
        assertEquals("http://localhost/ayto/menu/202", next(UrlWebViewActivity.class).getIntent().getStringExtra("url"));
        assertTrue(shadowOf(window).wasDestroyCalled());
    }

    @Test
    public void theCartItemShowsTheCartCountOfTheLastOpeningOfTheDrawer() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // An empty badge means the cart counter is hidden before the drawer is first opened.
        assertEquals("", badge(main, 6));
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> "2".equals(badge(main, 6))); // the city hall's cart lines
        BackendServer.addCartLine(HelpersDataBase.getInstance().getInstallation().getIdApp(), "Multa de aparcamiento");
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // closes the drawer
        // Opening the drawer again asks for the count again and shows the added line.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> "3".equals(badge(main, 6)));
    }

    @Test
    public void theNextStartShowsTheCityHallsSplashImagesThenTheScreen() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // The city hall's parameters name the portrait and landscape splash images.
        ParamData params = main.getParamConfigCityHall();
        // Both images must be stored before the next start can show them.
        waitFor(() -> HelpersSplashImage.getInstance().existsImageBitMap(main, params.getImagePortrait())
                && HelpersSplashImage.getInstance().existsImageBitMap(main, params.getImageLandscape()));
        // On this first start the splash container is removed once it ends.
        waitFor(() -> main.findViewById(R.id.splashContainer) == null);
        main.finish();
        HelpersSplashImage.getInstance().setSplashImageYaConfigurado(false); // a new process
        // A fresh LoadingActivity stands for the next start of the app.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        MainActivity again = next(MainActivity.class);
        View splash = again.findViewById(R.id.splashContainer);
        // The splash starts fully opaque, on the city hall's colour.
        assertEquals(1f, splash.getAlpha(), 0f);
        assertEquals(0xFF1F6FB2, ((ColorDrawable) splash.getBackground()).getColor());
        assertTrue(((ImageView) again.findViewById(R.id.splashImage)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000)); // it shows for 3 s
        // After 2 s of the 3 s showing, the splash is still there.
        assertTrue(again.findViewById(R.id.splashContainer) != null);
        waitFor(() -> again.findViewById(R.id.splashContainer) == null);
    }

    /** Whether the main screen shows the fragment with that tag. */
    public static boolean shown(MainActivity main, String tag) {
        // Idling first commits pending fragment transactions, so the lookup sees the current page.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but hidden doesn't count as shown.
        return fragment != null && fragment.isVisible();
    }

    private static String badge(MainActivity main, int row) {
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.RecyclerView);
        // findViewHolderForAdapterPosition returns null for rows that aren't bound, so the row is
        // scrolled to and laid out first.
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View view = rows.findViewHolderForAdapterPosition(row).itemView;
        // Returns the counter's text only while its marker is visible, and "" otherwise.
        return view.findViewById(R.id.rowNew).getVisibility() == View.VISIBLE ? ((TextView) view.findViewById(R.id.rowNewTotal)).getText().toString() : "";
    }

    private static String shownUrl(MainActivity main) {
        // The URL the shadow recorded as the last one loaded into the drawer page's WebView.
        return shadowOf((WebView) main.findViewById(R.id.module_urlmenu_detail_desc)).getLastLoadedUrl();
    }
}
