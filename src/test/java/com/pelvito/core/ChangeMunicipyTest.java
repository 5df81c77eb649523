/*
 * Tests the two ways of reaching ChangeMunicipyActivity: the drawer's "Otros municipios" row and
 * the settings' city hall preference. Each test drives the real screens. choose() then taps a city
 * hall, waits for the screen to finish and replays its result into MainActivity by hand. From the
 * drawer the province spinner is hidden. From settings it is shown, and selectProvince() and
 * texts() find spinner rows and list items by their visible text.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.modules.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChangeMunicipyTest extends AppTest {

    /** The drawer's hot change shows the other city hall's categories; the installation keeps its own. */
    @Test
    public void hotChangeShowsTheOtherCityHallWithoutChangingTheInstallation() {
        MainActivity main = installAndRefresh("Valle Norte", "Santa Eulalia", "Castellano");
        click(main, R.id.RecyclerView, "Otros municipios");
        ChangeMunicipyActivity change = next(ChangeMunicipyActivity.class);
        // From the drawer the province spinner is gone, so only the current province's city halls
        // are offered.
        assertEquals(View.GONE, change.findViewById(R.id.spinner_sel_provinces).getVisibility());
        // texts() gathers every non-empty label under the list in layout order, so this is the
        // list of rows as shown.
        assertEquals(List.of("Santa Eulalia", "Villanueva del Río"), texts(change.findViewById(R.id.item_cityHall_selected)));
        choose(main, change, "Villanueva del Río");
        // These categories belong to the chosen city hall, Villanueva del Río, and not to the
        // installed one.
        assertEquals(List.of("Trámites", "Gestiones en línea", "Servicios", "Utilidades de la app"), texts(main.findViewById(R.id.list_categories)));
        // Id 2 is Santa Eulalia, as the settings test below shows, so the hot change left the
        // installation where it was.
        assertEquals(2, HelpersDataBase.getInstance().getInstallation().getIdMun());
    }

    /** The settings' city hall entry changes the installation's city hall, with its menu. */
    @Test
    public void settingsChangeMakesTheChosenCityHallTheInstallationsWithItsMenu() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.RecyclerView, "Ajustes");
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG)).findPreference("pref_key_cityhall_selected").performClick();
        ChangeMunicipyActivity change = next(ChangeMunicipyActivity.class);
        Spinner provinces = change.findViewById(R.id.spinner_sel_provinces);
        // From settings the spinner is shown, so a city hall of any province can be picked.
        assertEquals(View.VISIBLE, provinces.getVisibility());
        // Changing province reloads the city hall list. Costa Sur has Puerto Alto alone.
        selectProvince(provinces, "Costa Sur");
        assertEquals(List.of("Puerto Alto"), texts(change.findViewById(R.id.item_cityHall_selected)));
        // Santa Eulalia is in Valle Norte, so the province is switched back before choosing it.
        selectProvince(provinces, "Valle Norte");
        choose(main, change, "Santa Eulalia");
        // Unlike the hot change, this choice stores id 2 in the installation.
        assertEquals(2, HelpersDataBase.getInstance().getInstallation().getIdMun());
        ViewGroup drawer = main.findViewById(R.id.RecyclerView);
        List<String> menu = new ArrayList<>();
        // Only rows the RecyclerView has laid out are its children, so this reads the drawer as
        // far as it is on screen.
        for (int i = 0; i < drawer.getChildCount(); i++) menu.add(((TextView) drawer.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
        assertEquals(List.of("Inicio", "Turismo", "Avisos", "Otros municipios", "Lector QR", "Ajustes"), menu);
    }

    /** Taps the city hall, waits for the answer and hands the screen's result to MainActivity. */
    private static void choose(MainActivity main, ChangeMunicipyActivity change, String cityHall) {
        click(change, R.id.item_cityHall_selected, cityHall);
        // The screen finishes once the chosen city hall has been handled, so waiting on
        // isFinishing also waits for that request.
        waitFor(change::isFinishing);
        // Hands the original intent, result code and result data to MainActivity as if the system
        // delivered onActivityResult.
        shadowOf(main).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // Runs what MainActivity posted while handling the result, so the caller's assertions see
        // the refreshed views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectProvince(Spinner provinces, String name) {
        for (int i = 0; i < provinces.getCount(); i++) {
            // getView with a null convertView builds a fresh row, so rows can be matched whether
            // or not they are on screen.
            if (texts(provinces.getAdapter().getView(i, null, provinces)).contains(name)) {
                provinces.setSelection(i);
                // Idling lets the selection's listener and what it posts run before the caller
                // reads the city hall list.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A province that is not in the spinner fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty labels are skipped so blank fields don't add entries. A row with the title "Santa
        // Eulalia" and an empty subtitle gives one entry.
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Recurses depth-first, parent before children, so the texts keep their top-to-bottom
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
