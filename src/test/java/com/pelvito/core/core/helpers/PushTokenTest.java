/*
 * Checks how FCMMessagingService.onNewToken gets tokens to the backend. A token arriving before
 * installation stays unconfirmed until the install sends it. After that, sends are counted by
 * watching the confirmation preference flip to false, so a repeated token or the no-token value
 * must start none, while a new one starts exactly one.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pelvito.core.AppTest;
import com.pelvito.core.core.fcm.FCMMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J26: the push token reaches POST /TokenPushApp once for each new token. */
public class PushTokenTest extends AppTest {

    @Test
    public void eachNewTokenIsSentOnceAndConfirmed() {
        HelpersNotifications notifications = HelpersNotifications.getInstance();
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        // before the installation there is no app id to send it with: the foreground sync sends it
        service.onNewToken("token-1");
        assertFalse(notifications.getRegistrationIdGuardadoEnBackend());
        install("Valle Norte", "Santa Eulalia", "Castellano");
        waitFor(notifications::getRegistrationIdGuardadoEnBackend);

        // each send first marks the token unconfirmed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A one-slot array lets the listener lambda count. Each write of false to the confirmation
        // key counts as one send started.
        int[] sends = new int[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
            if (HelpersNotifications.__PROPERTY_REG_ID_EN_BACKEND__.equals(key) && !p.getBoolean(key, true)) sends[0]++;
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        service.onNewToken("token-1");
        // Repeating the current token and passing the no-token value both leave the count at 0.
        service.onNewToken(HelpersNotifications.__SIN_TOKEN__);
        assertEquals(0, sends[0]);
        service.onNewToken("token-2");
        assertEquals(1, sends[0]);
        // After the single send for token-2, the flag turns true again once the backend confirms,
        // and the stored id is token-2.
        waitFor(notifications::getRegistrationIdGuardadoEnBackend);
        assertEquals("token-2", notifications.getRegistrationId());
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
