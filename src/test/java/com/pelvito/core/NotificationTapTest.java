/*
 * Each test posts an FCM data message through FCMMessagingTest and sends the notification's
 * content PendingIntent, as the system does on a tap. tap() requires the trampoline screen to
 * finish itself. The tests then read the started intents to see where the tap leads. That depends
 * on whether the app is installed, whether a screen is alive and what kind of message it is.
 * shownUrl() reads the url argument of the "UrlMenu" fragment rather than a WebView.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvito.core.core.fcm.FCMMessagingTest;
import com.pelvito.core.core.fcm.FCMServiceSelectedNotification;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** J25: a tap on a posted notification, started as the system starts its PendingIntent. */
public class NotificationTapTest extends AppTest {

    /** Posts a data message and taps its notification: the trampoline runs and finishes. */
    private static PendingIntent tap(String... data) {
        // Uses the first posted notification. The data are given as key, value pairs in turn.
        PendingIntent tap = FCMMessagingTest.receive(FCMMessagingTest.sender(), data).get(0).contentIntent;
        try {
            // send() starts what the PendingIntent holds, as a tap on the notification does.
            tap.send();
        } catch (PendingIntent.CanceledException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
        assertTrue(next(TrampolineNotificationActivity.class).isFinishing());
        return tap;
    }

    private static String shownUrl(MainActivity main) {
        // The page fragment is added once the intent has been handled, so the test waits for it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UrlMenu") != null);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("UrlMenu");
        return fragment.getArguments().getString("url");
    }

    @Test
    public void messageTapWhileOpenShowsTheAlerts() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        PendingIntent tap = tap("type", "message", "title", "Aviso", "content", "Corte de agua");
        Intent toMain = started(MainActivity.class);
        // CLEAR_TOP brings the running MainActivity forward, so the test delivers the intent to
        // its onNewIntent itself.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        assertEquals(HelpersDataBase.getInstance().getInstallation().getUrlAlerts(), shownUrl(main));
        // below Android 12 the same tap starts the IntentService, which routes it the same way
        Intent intent = new Intent(shadowOf(tap).getSavedIntent()).setClass(main, FCMServiceSelectedNotification.class);
        Robolectric.buildService(FCMServiceSelectedNotification.class, intent).create().startCommand(0, 1);
        // The service starts MainActivity with the same message type.
        assertEquals("message", started(MainActivity.class).getStringExtra("type"));
    }

    @Test
    public void messageTapWithNoScreenAliveGoesThroughLoadingToTheAlerts() {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        // the last screen is gone (ActivityBase's weak reference was collected)
        ReflectionHelpers.setStaticField(ActivityBase.class, "currentActivity", null);
        // With no live screen, the tap goes through LoadingActivity before MainActivity.
        tap("type", "message", "title", "Aviso", "content", "Corte de agua");
        next(LoadingActivity.class);
        MainActivity main = next(MainActivity.class);
        assertEquals(HelpersDataBase.getInstance().getInstallation().getUrlAlerts(), shownUrl(main));
    }

    /** The notification a MainActivity was started with is not handled again when it is recreated (rotation). */
    @Test
    public void plusTapWithNoScreenAliveOpensItsPageOnceAcrossARecreate() {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        ReflectionHelpers.setStaticField(ActivityBase.class, "currentActivity", null);
        // A plus message with security level 0 for municipality 2, whose url "c:7" and plus data
        // go to the page.
        tap("type", "messagePlus", "title", "T", "content", "C", "url", "c:7", "nivel", "0", "plus", "a=1", "munid", "2");
        next(LoadingActivity.class);
        // MainActivity is built from the started intent, so it handles the notification as it is
        // created.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        // The first handling opens the page.
        started(UrlWebViewActivity.class);
        main.recreate();
        // Four seconds let any delayed work after the recreate run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Intent again;
        // None of the activities started after the recreate is the page again.
        while ((again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(UrlWebViewActivity.class.getName(), again.getComponent().getClassName());
        }
    }

    @Test
    public void tapWhileTheInstallationIsPendingOpensLoading() {
        tap("type", "message", "title", "Aviso", "content", "Corte de agua");
        // With no installation the tap leads to LoadingActivity. Refusing the permissions lets it
        // reach the start screen.
        answerPermissions(next(LoadingActivity.class), false);
        next(StartActivity.class);
    }

    /** Santa Eulalia's Turismo page is the chat of service 42 (/c:42), not of the unknown service 4. */
    @Test
    public void chatTapForAServiceWithNoItemOpensNoneWhoseIdStartsTheSame() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        tap("type", "messageChatService", "title", "T", "content", "C", "serviceid", "4");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown service shows the not-available alert, not the chat of service 42.
        assertEquals(main.getString(R.string.not_available_resource), IdentificationTest.message(IdentificationTest.alert()));
    }

    /** Puerto Alto has no alerts item; its Amarres page is the chat of service 31 (/c:31). */
    @Test
    public void chatTapAfterAMessageTapWithNoAlertsItemOpensTheChatItem() {
        MainActivity main = install("Costa Sur", "Puerto Alto", "Castellano");
        IdentificationActivity wall = next(IdentificationActivity.class);
        // Puerto Alto's wall has to be passed before its menu can be used.
        IdentificationTest.loginUP(wall, "Clave2024");
        IdentificationTest.closed(wall);
        waitFor(() -> HelpersDataBase.getInstance().getInstallation().getStatusInstallation() == ESTADO_INSTALACION.__NINGUNO__);
        tap("type", "message", "title", "Aviso", "content", "Corte de agua");
        // The alerts tap is delivered first. This city hall has no alerts item.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started(MainActivity.class));
        tap("type", "messageChatService", "title", "T", "content", "C", "serviceid", "31");
        // The later chat tap still opens the chat item of service 31.
        assertTrue(shownUrl(main).contains("/c:31"));
    }

    @Test
    public void plusTapOpensTheParsedUrlBehindItsSecurityLevelAndChatTapTheService() {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        tap("type", "messagePlus", "title", "T", "content", "C", "url", "c:7", "nivel", "0", "plus", "a=1", "munid", "2");
        Intent web = started(UrlWebViewActivity.class);
        // The page URL is built under the scanapp path from "c:7", and the plus data travel as
        // their own extra.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://localhost/ayto/scanapp/c:7/"));
        assertEquals("a=1", web.getStringExtra("plus"));
        // a plus message of a forced security level goes through identification first
        tap("type", "messagePlus", "title", "T", "content", "C", "url", "c:7", "nivel", "8", "plus", "", "munid", "2");
        // Security level 8 sends the tap to the login screen first.
        started(IdentificationActivity.class);
        tap("type", "messageChatService", "title", "T", "content", "C", "serviceid", "211");
        // A chat tap for service 211 opens that service's detail.
        assertEquals(211, started(ServicesDetailActivity.class).getIntExtra("serviceId", 0));
    }
}
