package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.InstallationData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallationTest extends AppTest {

    @Test
    public void newInstallReachesStartScreenWithProvincesAndCityHalls() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        StartActivity start = next(StartActivity.class);
        assertEquals(2, ((Spinner) start.findViewById(R.id.act_start_sp_province)).getCount());
        assertEquals(2, ((Spinner) start.findViewById(R.id.act_start_sp_cityhall)).getCount());
    }

    @Test
    public void accessRegistersTheInstallationAndOpensTheCityHallMenu() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, installation.getStatusInstallation());
        assertEquals(2, installation.getIdMun());
        assertTrue(main.findViewById(R.id.RecyclerView) != null);
    }
}
