package com.pelvito.core.modules.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvito.core.AppTest;
import com.pelvito.core.ChangeMunicipyActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.MainScreenTest;
import com.pelvito.core.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J10: the categories of a list cover, each with its count of new services. */
public class CategoriesTest extends AppTest {

    @Test
    public void categoriesCountTheirNewServicesAndOpenTheirServices() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        assertEquals("Villanueva del Río", ((TextView) main.findViewById(R.id.title_province_or_cityhall)).getText().toString());
        ViewGroup list = main.findViewById(R.id.list_categories);
        assertEquals("2", badge(list.getChildAt(0))); // Trámites: two web services not opened yet
        assertEquals("", badge(list.getChildAt(1))); // Servicios: native services are never new
        click(main, R.id.list_categories, "Trámites");
        assertTrue(MainScreenTest.shown(main, "Services"));
        assertEquals("Trámites", main.getTitle().toString());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.list_services)).getChildCount());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up goes back to the categories
        assertTrue(MainScreenTest.shown(main, "Categories"));
        main.findViewById(R.id.cityHallSelected).performClick(); // the city hall bar: another city hall
        assertTrue(next(ChangeMunicipyActivity.class).getIntent().getBooleanExtra("is_hotChange_cityHall_selected", false));
    }

    private static String badge(View row) {
        return row.findViewById(R.id.item_cat_serv_badge).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.item_cat_serv_badge_text)).getText().toString() : "";
    }
}
