/*
 * Checks service lists and what a tap on a service opens. Through an installed MainActivity, the
 * tests cover the new and lock marks and a web service's detail URL. They also cover the new mark
 * clearing once the detail is closed, native services starting their own action, a city hall
 * without categories opening on its services, and the drawer's category list and text filter. The
 * adapter test builds items by hand and runs both alignments. marks turns a row's two mark views
 * into "new", "lock", "new lock" or "".
 */
package com.pelvito.core.modules.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvito.core.AppTest;
import com.pelvito.core.ChangeMunicipyActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.MainScreenTest;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.enumerados.WS_TipoCandado;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.services.adapter.ServicesCenterAlignListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesLeftAlignListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesListAdapterBase;
import com.pelvito.core.modules.services.model.item.ServicesItemList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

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
        // The detail URL is the service path followed by the installation id, the language and the
        // cover key, for example service 111 in Spanish.
        assertEquals("http://localhost/ayto/serv/111/ia:" + HelpersDataBase.getInstance().getInstallation().getIdApp() + "/lng:es/ch:1704067200",
                shadowOf(page).getLastLoadedUrl());
        pageLoaded(page);
        detail.onBackPressed();
        // The detail finishes on back; its result is delivered to MainActivity by hand, which is
        // what updates the row's new mark.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Padrón has lost its new mark after being opened.
        assertEquals("", marks(main, 0));
        // Category 11 of city hall 1 now counts one new service, down from the two it had after
        // install.
        assertEquals(1, HelpersDataBase.getInstance().getTotalNewServices(11, 1));

        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        click(main, R.id.list_categories, "Servicios");
        click(main, R.id.list_services, "Consultar otro municipio"); // a native service: its action
        assertTrue(next(ChangeMunicipyActivity.class).getIntent().getBooleanExtra("is_hotChange_cityHall_selected", false));
    }

    @Test
    public void withoutCategoriesTheCityHallsServicesAreTheCover() {
        // This city hall has no categories, so the main screen opens directly on its services.
        MainActivity main = install("Costa Sur", "Puerto Alto", "Castellano");
        assertTrue(MainScreenTest.shown(main, "Services"));
        ViewGroup list = main.findViewById(R.id.list_services);
        assertEquals("Mareas", ((TextView) list.getChildAt(0).findViewById(R.id.item_cat_serv_title)).getText().toString());
        assertEquals("Escanear QR", ((TextView) list.getChildAt(1).findViewById(R.id.item_cat_serv_title)).getText().toString());
        main.onBackPressed();
        // Back from that list ends the activity, since there is no category screen to return to.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSearchDrawerListsTheCategoriesAndFiltersTheServicesByText() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.list_categories, "Trámites");
        // The drawer's category list switches from Trámites straight to Servicios.
        click(main, R.id.act_main_navigation_right_drawer_list_categories, "Servicios");
        assertEquals("Servicios", main.getTitle().toString());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.list_services)).getChildCount());
        ((EditText) main.findViewById(R.id.act_main_navigation_right_drawer_search)).setText("Qr");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.list_services);
        assertEquals(1, list.getChildCount());
        assertEquals("Escanear QR", ((TextView) list.getChildAt(0).findViewById(R.id.item_cat_serv_title)).getText().toString());
    }

    /** A list adapter draws its rows before its first update, then a row reused for a service without an icon. */
    @Test
    public void aServiceRowIsDrawnBeforeTheFirstUpdateAndAReusedRowKeepsNoFormerIcon() {
        Context context = RuntimeEnvironment.getApplication();
        ParamData param = new ParamData(1);
        // ParamData for city hall 1 with default GUI settings, which both adapters take.
        param.setDefaultCustomGUI();
        ArrayList<ServicesItemList> services = new ArrayList<>();
        // Service 112 has an icon URL, so the first drawn row holds a drawable.
        services.add(new ServicesItemList(112, "Mi carpeta", "", "http://localhost/ayto/img/serv_carpeta.png", 7, 0, 0, 0, ""));
        ArrayList<ServicesItemList> update = new ArrayList<>();
        update.add(new ServicesItemList(113, "Sin icono", "", "", 0, 0, 0, 0, ""));
        for (ServicesListAdapterBase adapter : new ServicesListAdapterBase[]{
                new ServicesLeftAlignListAdapter(context, services, param), new ServicesCenterAlignListAdapter(context, services, param)}) {
            ListView list = new ListView(context);
            // Drawn before any updateServicios call, so the adapter works from the constructor
            // list alone.
            View row = adapter.getView(0, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.item_cat_serv_img)).getDrawable());
            // Replaces the list with one icon-less item; the lock type and flags are passed but
            // not checked here.
            adapter.updateServicios(update, false, WS_TipoCandado.TIPO_CANDADO_CERRRADO, false, param);
            assertEquals("Sin icono", adapter.getItem(0).getTitle());
            // The reused row shows no drawable, so an empty URL clears the earlier icon.
            assertNull(((ImageView) adapter.getView(0, row, list).findViewById(R.id.item_cat_serv_img)).getDrawable());
        }
    }

    private static String marks(MainActivity main, int row) {
        // Idling first lets pending list changes reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((ViewGroup) main.findViewById(R.id.list_services)).getChildAt(row);
        // trim removes the trailing space when only the new mark is shown.
        return ((view.findViewById(R.id.item_cat_serv_img_new_service).getVisibility() == View.VISIBLE ? "new " : "")
                + (view.findViewById(R.id.item_cat_serv_img_security).getVisibility() == View.VISIBLE ? "lock" : "")).trim();
    }
}
