package com.pelvito.core.modules.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvito.core.AppTest;
import com.pelvito.core.ChangeMunicipyActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.MainScreenTest;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.helpers.HelpersDataBase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J12, J17: a category's services or the whole city hall's, and what a tap on one opens. */
public class ServicesTest extends AppTest {

    @Test
    public void servicesShowLockAndNewMarksAndAnOpenedServiceIsNoLongerNew() throws Exception {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.list_categories, "Trámites");
        assertEquals("new", marks(main, 0)); // Padrón
        assertEquals("new lock", marks(main, 1)); // Mi carpeta asks for identification
        click(main, R.id.list_services, "Padrón");
        ServicesDetailActivity detail = next(ServicesDetailActivity.class);
        WebView page = detail.findViewById(R.id.webView);
        assertEquals("http://localhost/ayto/serv/111/ia:" + HelpersDataBase.getInstance().getInstallation().getIdApp() + "/lng:es/ch:1704067200",
                shadowOf(page).getLastLoadedUrl());
        pageLoaded(page);
        detail.onBackPressed();
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("", marks(main, 0));
        assertEquals(1, HelpersDataBase.getInstance().getTotalNewServices(11, 1));

        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        click(main, R.id.list_categories, "Servicios");
        click(main, R.id.list_services, "Consultar otro municipio"); // a native service: its action
        assertTrue(next(ChangeMunicipyActivity.class).getIntent().getBooleanExtra("is_hotChange_cityHall_selected", false));
    }

    @Test
    public void withoutCategoriesTheCityHallsServicesAreTheCover() {
        MainActivity main = install("Costa Sur", "Puerto Alto", "Castellano");
        assertTrue(MainScreenTest.shown(main, "Services"));
        ViewGroup list = main.findViewById(R.id.list_services);
        assertEquals("Mareas", ((TextView) list.getChildAt(0).findViewById(R.id.item_cat_serv_title)).getText().toString());
        assertEquals("Escanear QR", ((TextView) list.getChildAt(1).findViewById(R.id.item_cat_serv_title)).getText().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSearchDrawerListsTheCategoriesAndFiltersTheServicesByText() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.list_categories, "Trámites");
        click(main, R.id.act_main_navigation_right_drawer_list_categories, "Servicios");
        assertEquals("Servicios", main.getTitle().toString());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.list_services)).getChildCount());
        ((EditText) main.findViewById(R.id.act_main_navigation_right_drawer_search)).setText("Qr");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.list_services);
        assertEquals(1, list.getChildCount());
        assertEquals("Escanear QR", ((TextView) list.getChildAt(0).findViewById(R.id.item_cat_serv_title)).getText().toString());
    }

    private static String marks(MainActivity main, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((ViewGroup) main.findViewById(R.id.list_services)).getChildAt(row);
        return ((view.findViewById(R.id.item_cat_serv_img_new_service).getVisibility() == View.VISIBLE ? "new " : "")
                + (view.findViewById(R.id.item_cat_serv_img_security).getVisibility() == View.VISIBLE ? "lock" : "")).trim();
    }
}
