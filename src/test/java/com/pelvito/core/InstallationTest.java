package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallationTest extends AppTest {

    @Test
    public void newInstallReachesStartScreenWithProvincesAndCityHalls() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        StartActivity start = next(StartActivity.class);
        Spinner provinces = start.findViewById(R.id.act_start_sp_province);
        assertTrue(provinces.getCount() >= 2);
    }
}
