/*
 * Checks the category list in two ways. Through an installed MainActivity, rows show a badge with
 * the count of new services, and a tap opens that category's services. Directly, on the two list
 * adapters that share CategoriesListAdapterBase, the items and a default-GUI ParamData are built
 * by hand, so no installation is needed. badge reads a row's count text only while its badge view
 * is visible and gives "" otherwise, so a hidden badge and an empty count compare the same.
 */
package com.pelvito.core.modules.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvito.core.AppTest;
import com.pelvito.core.ChangeMunicipyActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.MainScreenTest;
import com.pelvito.core.R;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.categories.adapter.CategoriesCenterAlignListAdapter;
import com.pelvito.core.modules.categories.adapter.CategoriesLeftAlignListAdapter;
import com.pelvito.core.modules.categories.adapter.CategoriesListAdapterBase;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** J10: the categories of a list cover, each with its count of new services. */
public class CategoriesTest extends AppTest {

    @Test
    public void categoriesCountTheirNewServicesAndOpenTheirServices() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // The header shows the chosen city hall's name once installation finishes.
        assertEquals("Villanueva del Río", ((TextView) main.findViewById(R.id.title_province_or_cityhall)).getText().toString());
        ViewGroup list = main.findViewById(R.id.list_categories);
        assertEquals("2", badge(list.getChildAt(0))); // Trámites: two web services not opened yet
        assertEquals("", badge(list.getChildAt(1))); // Servicios: native services are never new
        click(main, R.id.list_categories, "Trámites");
        assertTrue(MainScreenTest.shown(main, "Services"));
        assertEquals("Trámites", main.getTitle().toString());
        // Only the two services of Trámites are listed, matching the badge of 2 seen on the
        // categories screen.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.list_services)).getChildCount());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up goes back to the categories
        assertTrue(MainScreenTest.shown(main, "Categories"));
        main.findViewById(R.id.cityHallSelected).performClick(); // the city hall bar: another city hall
        // next returns the next started activity of that type; the extra is true when the change
        // is started from the city hall bar.
        assertTrue(next(ChangeMunicipyActivity.class).getIntent().getBooleanExtra("is_hotChange_cityHall_selected", false));
    }

    /** After an update, the adapter's items are the new ones, and a row reused for a category without an icon shows none. */
    @Test
    public void anUpdatedListGivesItsOwnItemsAndAReusedRowKeepsNoFormerIcon() {
        Context context = RuntimeEnvironment.getApplication();
        ParamData param = new ParamData(1);
        // ParamData for city hall 1 with default GUI settings, passed both to the constructors and
        // to updateCategories.
        param.setDefaultCustomGUI();
        ArrayList<CategoriesItemList> categories = new ArrayList<>();
        categories.add(new CategoriesItemList(11, "Trámites", "", "http://localhost/ayto/img/cat_tramites.png", 0));
        ArrayList<CategoriesItemList> update = new ArrayList<>();
        update.add(new CategoriesItemList(13, "Sin icono", "", "", 0));
        update.add(new CategoriesItemList(11, "Trámites", "", "http://localhost/ayto/img/cat_tramites.png", 0));
        // Both alignments run the same steps through their shared base type.
        for (CategoriesListAdapterBase adapter : new CategoriesListAdapterBase[]{
                new CategoriesLeftAlignListAdapter(context, categories, param), new CategoriesCenterAlignListAdapter(context, categories, param)}) {
            ListView list = new ListView(context);
            // With no convertView a fresh row is inflated and its icon is set from item 11's URL.
            View row = adapter.getView(0, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.item_cat_serv_img)).getDrawable());
            // After the update, position 0 holds the icon-less item 13 and position 1 holds item
            // 11, so the order comes from the new list, not the old one.
            adapter.updateCategories(update, false, false, param);
            assertEquals(11, adapter.getItem(1).getId());
            // Passing the earlier row as convertView reuses it; the null drawable shows an empty
            // URL clears the image instead of leaving item 11's icon.
            assertNull(((ImageView) adapter.getView(0, row, list).findViewById(R.id.item_cat_serv_img)).getDrawable());
        }
    }

    private static String badge(View row) {
        return row.findViewById(R.id.item_cat_serv_badge).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.item_cat_serv_badge_text)).getText().toString() : "";
    }
}
