/*
 * Feeds FCMMessagingService data messages built with RemoteMessage.Builder and inspects what the
 * NotificationManager shadow holds afterwards. receive clears earlier notifications first, so each
 * call returns only what that message posted. The tests check the channel, title and tap intent of
 * a notice, the refreshed notice count and the cover's refresh call. They also check that an
 * unknown sender or type posts nothing. Count and cover changes happen asynchronously, so waitFor
 * polls for them.
 */
package com.pelvito.core.core.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvito.core.AppTest;
import com.pelvito.core.R;
import com.pelvito.core.TrampolineNotificationActivity;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** J24: data messages as Firebase hands them to the service. */
public class FCMMessagingTest extends AppTest {

    /** Hands the service a data message from the given sender, as Firebase does; returns what it posts. */
    public static List<Notification> receive(String from, String... data) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this cancel, the returned list would also hold notifications from earlier calls
        // in the same test.
        manager.cancelAll();
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.googleapis.com").addData("from", from);
        // The varargs are key and value pairs. An odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < data.length; i += 2) builder.addData(data[i], data[i + 1]);
        // A new service is built and created for every message, so no service state carries over
        // between calls.
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(builder.build());
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The accepted sender id comes from the firebase_cloud_messaging_id resource. Any other "from"
     * value is used below as a foreign sender.
     */
    public static String sender() {
        return RuntimeEnvironment.getApplication().getString(R.string.firebase_cloud_messaging_id);
    }

    @Test
    public void messagePostsOnChannelZeroAndRefreshesTheNoticeCount() {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        Context context = RuntimeEnvironment.getApplication();
        int before = HelpersPreferences.getInstance().retrieveNotifications(context);
        // The backend gains one notice for this installation, so the count that the app refreshes
        // after the message is expected to be before + 1.
        BackendServer.pushNotice(HelpersDataBase.getInstance().getInstallation().getIdApp(), "Corte de agua");
        List<Notification> posted = receive(sender(), "type", "message", "title", "Aviso", "content", "Corte de agua");
        assertEquals(1, posted.size());
        assertEquals("0", posted.get(0).getChannelId());
        // Channel "0" must exist on the manager as well as be named on the notification.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("0"));
        assertEquals("Aviso", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap intent targets TrampolineNotificationActivity and carries the message type.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(TrampolineNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("message", tap.getStringExtra("type"));
        waitFor(() -> HelpersPreferences.getInstance().retrieveNotifications(context) == before + 1);
    }

    @Test
    public void chatMessageWithNoChatScreenOpenRefreshesTheCoverCounter() {
        WebView cover = install("Valle Norte", "Santa Eulalia", "Castellano").findViewById(R.id.webview_portada);
        assertEquals(1, receive(sender(), "type", "messageChatService", "title", "T", "content", "C", "serviceid", "211").size());
        // String.valueOf guards against a null last URL until the cover has been asked to run its
        // appINI( call.
        waitFor(() -> String.valueOf(shadowOf(cover).getLastLoadedUrl()).startsWith("javascript:appINI("));
    }

    @Test
    public void otherSendersAndOtherTypesPostNothing() {
        install("Valle Norte", "Santa Eulalia", "Castellano");
        // A foreign sender with a valid type, and the right sender with type "other", each post
        // nothing.
        assertTrue(receive("999999999999", "type", "message", "title", "T", "content", "C").isEmpty());
        assertTrue(receive(sender(), "type", "other", "title", "T", "content", "C").isEmpty());
    }
}
