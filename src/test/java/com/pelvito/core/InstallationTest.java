/*
 * Tests the first run: LoadingActivity's permission requests, StartActivity's province and city
 * hall spinners, StartWithCodeActivity's code path, and what a finished installation stores and
 * shows. The tests use the AppTest helpers to launch or install. They then check the stored
 * InstallationData (status and municipality id), the drawer rows, or the intent a later launch
 * starts. The answers to the permission requests decide which city hall the start screen proposes:
 * a simulated position when location is granted, or the first in the list when it is refused.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvito.core.core.fcm.FCMMessagingService;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.InstallationData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class InstallationTest extends AppTest {

    @Test
    public void newInstallReachesStartScreenWithProvincesAndCityHalls() {
        launch();
        StartActivity start = next(StartActivity.class);
        // The test backend has two provinces, and the selected one has two city halls.
        assertEquals(2, ((Spinner) start.findViewById(R.id.act_start_sp_province)).getCount());
        assertEquals(2, ((Spinner) start.findViewById(R.id.act_start_sp_cityhall)).getCount());
    }

    /** A new install asks for notifications, then for location, and sends the device's position. */
    @Test
    public void grantedLocationMakesTheStartScreenProposeTheNearestCityHall() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(loading).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the notification request lets the flow go on to ask for location.
        answerPermissions(loading, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.8);
        location.setLongitude(1.0);
        // The shadow LocationManager hands this position to the app. The start screen then selects
        // the city hall nearest to it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertEquals("Santa Eulalia", proposedCityHall(next(StartActivity.class)));
    }

    @Test
    public void refusedLocationMakesTheStartScreenProposeTheFirstCityHall() {
        launch();
        // With no position, the first city hall of the list stays selected.
        assertEquals("Villanueva del Río", proposedCityHall(next(StartActivity.class)));
    }

    private static String proposedCityHall(StartActivity start) {
        Spinner cityHalls = start.findViewById(R.id.act_start_sp_cityhall);
        // Builds the selected row with the adapter, so the result is the text the user sees.
        return ((TextView) cityHalls.getAdapter().getView(cityHalls.getSelectedItemPosition(), null, cityHalls)).getText().toString();
    }

    @Test
    public void accessRegistersTheInstallationAndOpensTheCityHallMenuInTheChosenLanguage() {
        // The Catalan names check that the whole flow ran in the chosen language.
        MainActivity main = install("Vall Nord", "Santa Eulàlia", "Català");
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        // __NINGUNO__ marks an installation with nothing pending.
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, installation.getStatusInstallation());
        assertEquals(2, installation.getIdMun());
        assertEquals(Arrays.asList("Inici", "Turisme", "Avisos", "Altres municipis", "Lector QR", "Configuració"),
                drawerRows(main));
    }

    /** Costa Sur's one city hall takes the first row, where the spinner already was. */
    @Test
    public void anotherProvinceInstallsTheCityHallItShows() {
        launch();
        StartActivity start = next(StartActivity.class);
        select(start.findViewById(R.id.act_start_sp_province), "Costa Sur");
        // The province change alone selects the first row, which holds the only city hall. The
        // adapter's item here is the name itself.
        assertEquals("Puerto Alto", ((Spinner) start.findViewById(R.id.act_start_sp_cityhall)).getSelectedItem());
        start.findViewById(R.id.act_start_bt_access).performClick();
        next(MainActivity.class);
        // Puerto Alto is installed as municipality 3.
        assertEquals(3, HelpersDataBase.getInstance().getInstallation().getIdMun());
    }

    @Test
    public void aCodeTypedOnTheStartWithCodeScreenInstalls() {
        typeCode("SEUL");
        // An accepted code finishes the installation and goes straight to the main screen.
        next(MainActivity.class);
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, installation.getStatusInstallation());
        assertEquals(2, installation.getIdMun());
    }

    @Test
    public void anUnknownCodeShowsTheErrorTextUntilTheCodeIsEdited() {
        // "NADA" matches no city hall code.
        StartWithCodeActivity start = typeCode("NADA");
        View error = start.findViewById(R.id.errorCodeTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The status stays at __INSTALLATION_POST__, so nothing was installed.
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_POST__, HelpersDataBase.getInstance().getInstallation().getStatusInstallation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(error.getTranslationY() > 0); // slid down by its height
        ((EditText) start.findViewById(R.id.codeMunicipyEditText)).setText("NAD");
        assertEquals(View.VISIBLE, error.getVisibility()); // fading out
        // Another second lets the fade-out end, and the error view is then hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void anInstalledLauncherOpensMainActivityHandingOnTheNotificationExtras() {
        install("Valle Norte", "Villanueva del Río", "Castellano");
        // The loop below drains the activities the install left queued, so the next one read is
        // the one this launch starts.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        Intent notification = new Intent().putExtra(FCMMessagingService.__TYPE_NOTIFICATION__, 1)
                .putExtra(FCMMessagingService.__GCM_FIELD_TYPE__, "1");
        // With the installation finished, LoadingActivity goes straight to MainActivity and passes
        // the notification extras on.
        Robolectric.buildActivity(LoadingActivity.class, notification).setup();
        Intent started = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(FCMMessagingService.__TYPE_NOTIFICATION__, 0));
        assertEquals("1", started.getStringExtra(FCMMessagingService.__GCM_FIELD_TYPE__));
        // MainActivity is also asked to check for help.
        assertTrue(started.getBooleanExtra(MainActivity.__CHECK_HELP_EXTRA__, false));
    }

    /**
     * The start-with-code screen as LoadingActivity opens it in that installation mode: once the
     * automatic GET /installation has stored the city halls. The code is typed and accepted.
     */
    private static StartWithCodeActivity typeCode(String code) {
        launch();
        // The installation request runs asynchronously after launch, so the status is polled
        // before the code screen is built.
        waitFor(() -> HelpersDataBase.getInstance().getInstallation().getStatusInstallation() == ESTADO_INSTALACION.__INSTALLATION_POST__);
        // Built directly, instead of being taken from the started-activity queue.
        StartWithCodeActivity start = Robolectric.buildActivity(StartWithCodeActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.codeMunicipyEditText)).setText(code);
        start.findViewById(R.id.acceptButtonCode).performClick();
        return start;
    }

    private static List<String> drawerRows(MainActivity main) {
        // Only rows the RecyclerView has laid out are its children, so this lists the visible
        // drawer rows.
        ViewGroup rows = main.findViewById(R.id.RecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
        }
        return titles;
    }
}
