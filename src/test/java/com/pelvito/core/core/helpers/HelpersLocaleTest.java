/*
 * Checks which language screens end up in. With no installation, LoadingActivity takes the device
 * qualifier "ca". After installing with Català, MainActivity reports "ca" and keeps it through a
 * configuration change that asks for English.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.pelvito.core.AppTest;
import com.pelvito.core.LoadingActivity;
import com.pelvito.core.MainActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The language every screen takes in ActivityBase: the installation's, else the device's, since
 * Customization does not force its default.
 */
public class HelpersLocaleTest extends AppTest {

    @Test
    @Config(qualifiers = "ca")
    public void withoutInstallationScreensTakeTheDevicesLanguage() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("ca", loading.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theInstallationsLanguageHoldsOnNewScreensAndConfigurationChanges() {
        MainActivity main = install("Vall Nord", "Santa Eulàlia", "Català");
        assertEquals("ca", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        Configuration rotated = new Configuration(main.getResources().getConfiguration());
        rotated.setLocale(Locale.ENGLISH);
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test checks the Configuration object it passed in. The assertion holds only if
        // onConfigurationChanged writes "ca" back into that object, replacing the English set just
        // above along with the landscape orientation.
        main.onConfigurationChanged(rotated);
        assertEquals("ca", rotated.getLocales().get(0).getLanguage());
    }
}
