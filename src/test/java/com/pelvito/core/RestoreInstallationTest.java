/*
 * Each test installs the app for a municipality, then changes what the test backend or the stored
 * installation holds so that the app's next server call fails. It then expects the app to pass
 * through LoadingActivity to StartActivity, in that order, and checks what the database keeps.
 * Both server-forget cases end in assertPostState, which expects the old installation id at the
 * post-installation step. The token case instead expects a new id. The installation id is read
 * after installAndRefresh and before the change, so it can be compared once the app is back at the
 * start.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import androidx.preference.CheckBoxPreference;

import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.modules.settings.SettingsFragment;

import org.junit.Test;

import backend.BackendServer;

/** Server codes that take the app back to the installation step, with the data the code says removed. */
public class RestoreInstallationTest extends AppTest {

    /** 12 on the refresh (13 takes the same branch): the city hall's data goes, the installation and geography stay. */
    @Test
    public void anInstallationTheServerNoLongerKnowsGoesBackToChoosingTheCityHall() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        int id = HelpersDataBase.getInstance().getInstallation().getIdApp();
        // The backend drops the id inside the leave-and-return step, so the request the app makes
        // on returning meets an installation the server no longer knows.
        leaveAndReturn(main, () -> BackendServer.forgetInstallation(id));
        next(LoadingActivity.class);
        next(StartActivity.class);
        assertPostState(id);
    }

    /** 12 on a settings change. */
    @Test
    public void aSettingsChangeForAnInstallationTheServerNoLongerKnowsGoesBackToChoosingTheCityHall() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        int id = HelpersDataBase.getInstance().getInstallation().getIdApp();
        click(main, R.id.RecyclerView, "Ajustes");
        BackendServer.forgetInstallation(id);
        ((CheckBoxPreference) ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG)).findPreference("pref_key_notifications")).performClick();
        next(LoadingActivity.class);
        next(StartActivity.class);
        assertPostState(id);
    }

    /** 99 (the token no longer matches): everything goes and the app installs itself anew. */
    @Test
    public void aRejectedTokenStartsANewInstallation() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        leaveAndReturn(main, () -> {
            // Prefixing "X" keeps the stored token non-empty but different from the one the
            // backend issued. Writing it back through updateInstallation makes the next request
            // carry it.
            installation.setToken("X" + installation.getToken());
            HelpersDataBase.getInstance().updateInstallation(installation);
        });
        // The reinstall asks for permissions on the loading screen, and the test answers with
        // false before expecting the start screen.
        answerPermissions(next(LoadingActivity.class), false);
        next(StartActivity.class);
        // The old object still holds the previous id, so a different id from the database proves a
        // new installation was made.
        assertNotEquals(installation.getIdApp(), HelpersDataBase.getInstance().getInstallation().getIdApp());
        assertNull(HelpersDataBase.getInstance().readParamFromMunicipy(1));
    }

    /**
     * The post-installation state: the same installation id, status __INSTALLATION_POST__, and no
     * parameters for municipality 1. The "es" province list still holds 2 entries, so the
     * geography outlives the city hall's data.
     */
    private static void assertPostState(int id) {
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        assertEquals(id, installation.getIdApp());
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_POST__, installation.getStatusInstallation());
        assertNull(HelpersDataBase.getInstance().readParamFromMunicipy(1));
        assertEquals(2, HelpersDataBase.getInstance().readAllProvinces("es").length);
    }
}
