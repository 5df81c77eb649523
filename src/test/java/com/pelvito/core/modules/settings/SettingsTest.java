/*
 * Checks the settings screen opened from the drawer. Each test installs and refreshes, then reads
 * or changes a preference. It covers the version, build and installation id summaries, a language
 * change that is sent and recreates MainActivity in the new language, and an alerts checkbox that
 * only changes when the change is sent and the device's notifications are on. snackbar reads the
 * current message and removes the bar, so a later call sees only a newer one.
 */
package com.pelvito.core.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersNotifications;

import org.junit.Test;

/**
 * Each test reaches SettingsFragment through openSettings, so the drawer entry's label must stay
 * "Ajustes" in Spanish.
 */
public class SettingsTest extends AppTest {

    @Test
    public void showsVersionBuildAndInstallationId() {
        SettingsFragment settings = openSettings(installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano"));
        assertEquals("1.4", settings.findPreference("pref_version").getSummary());
        assertEquals("20230116", settings.findPreference("pref_build").getSummary());
        // The app id summary is the installation id stored in the database.
        assertEquals(String.valueOf(HelpersDataBase.getInstance().getInstallation().getIdApp()), settings.findPreference("pref_app_id").getSummary());
    }

    /** The list offers the city hall's languages; the chosen one is sent, then the screen comes back in it. */
    @Test
    public void aNewLanguageIsSentAndTheScreenReturnsInIt() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        ListPreference language = openSettings(main).findPreference("pref_key_language_selected");
        // The entries are the city hall's two languages, in this order.
        assertEquals("[Català, Castellano]", java.util.Arrays.toString(language.getEntries()));
        // callChangeListener runs the listener as a user's pick would; the language is sent before
        // anything is applied.
        language.callChangeListener("ca");
        // Changing the language recreates MainActivity, and the static weak reference then points
        // to the new instance, which is how the wait detects it.
        waitFor(() -> MainActivity.getWeakReferenceActivity() != main);
        MainActivity again = MainActivity.getWeakReferenceActivity();
        assertEquals("ca", HelpersDataBase.getInstance().getInstallation().getLang());
        assertEquals("ca", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Configuració", again.getTitle().toString());
        SettingsFragment settings = (SettingsFragment) again.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        // The city hall's name comes back in the new language as well.
        assertTrue(settings.findPreference("pref_key_cityhall_selected").getSummary().toString().endsWith("Vilanova del Riu"));
    }

    /** Turning alerts off is sent; turning them on again is refused while the device's channel is off. */
    @Test
    public void alertsAreSentAndRefusedWhileTheDeviceChannelIsOff() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        CheckBoxPreference alerts = openSettings(main).findPreference("pref_key_notifications");
        assertTrue(alerts.isChecked());
        alerts.performClick();
        // Polled, because the box only unchecks after the change has been sent.
        waitFor(() -> !alerts.isChecked());
        assertFalse(HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend());

        // Notifications are now off at device level.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        alerts.performClick();
        // Turning alerts on is refused locally with error_notification and the box stays off.
        assertEquals(main.getString(R.string.error_notification), snackbar(main));
        assertFalse(alerts.isChecked());
    }

    @Test
    public void offlineLanguageAndAlertsChangesShowTheNetworkError() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        SettingsFragment settings = openSettings(main);
        // No active network from here on.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ListPreference) settings.findPreference("pref_key_language_selected")).callChangeListener("ca");
        assertEquals(main.getString(R.string.error_network_title), snackbar(main));
        CheckBoxPreference alerts = settings.findPreference("pref_key_notifications");
        alerts.performClick();
        assertEquals(main.getString(R.string.error_network_title), snackbar(main));
        // Neither change was applied: the box stays checked and the stored language stays "es".
        assertTrue(alerts.isChecked());
        assertEquals("es", HelpersDataBase.getInstance().getInstallation().getLang());
    }

    /** Taps the drawer's settings item, as a user does. */
    static SettingsFragment openSettings(MainActivity main) {
        // R.id.RecyclerView is the drawer's list.
        click(main, R.id.RecyclerView, "Ajustes");
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    }

    private static String snackbar(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text == null) return null;
        // The view two levels above the text is the bar; removing it from its parent keeps this
        // message from being read again. Returns null when no bar is shown.
        View bar = (View) text.getParent().getParent();
        ((ViewGroup) bar.getParent()).removeView(bar);
        return text.getText().toString();
    }
}
