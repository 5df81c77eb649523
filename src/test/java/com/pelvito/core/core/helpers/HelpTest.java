package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pelvito.core.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The help popup of a city hall whose params ask for it (Santa Eulalia: ayuda 1, /ayuda/2): shown
 * once its page has loaded, and no more once the page's finish URL says help=0.
 */
public class HelpTest extends AppTest {

    @Test
    public void theHelpPageOfTheCityHallShowsInAPopupOverTheApp() throws Exception {
        install("Valle Norte", "Santa Eulalia", "Castellano");

        WebView help = helpPage();
        assertEquals("http://localhost/ayto/ayuda/2/ia:" + HelpersDataBase.getInstance().getInstallation().getIdApp() + "/lng:es", help.getUrl());
        assertTrue(shown().isShowing());
        assertTrue(((ViewGroup) shown().getContentView()).getChildAt(0) == help);
    }

    @Test
    public void onlyTheFinishUrlWithHelp0StopsItAtTheNextStarts() throws Exception {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        finish(helpPage(), "http://localhost/ayto/app/FinAyuda");
        restart();
        finish(helpPage(), "http://localhost/ayto/app/FinAyuda?help=0");
        assertFalse(HelpersDataBase.getInstance().readIdentification(2).getShowHelpBoolean());

        restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ReflectionHelpers.getField(HelpersHelp.getInstance(), "webView"));
        settled();
    }

    /** Waits for the help page the app loads off screen, then ends its load: the popup opens. */
    private static WebView helpPage() throws Exception {
        WebView[] help = new WebView[1];
        waitFor(() -> (help[0] = ReflectionHelpers.getField(HelpersHelp.getInstance(), "webView")) != null);
        pageLoaded(help[0]);
        return help[0];
    }

    /** The page goes to the URL, as the popup's link to it does; the popup closes, its page destroyed. */
    private static void finish(WebView help, String url) {
        PopupWindow popup = shown();
        assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, url));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(shadowOf(help).wasDestroyCalled());
    }

    private static PopupWindow shown() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
