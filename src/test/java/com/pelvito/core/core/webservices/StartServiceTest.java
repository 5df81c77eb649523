/*
 * Checks the refresh the app runs when it returns to the foreground. Each of the first three tests
 * installs with the inherited installAndRefresh, changes local or server state, calls
 * leaveAndReturn and then polls with waitFor until the refreshed rows, dialog or cover appear. The
 * state changes are deleted database rows, a newer version set on BackendServer, and removed
 * covers. The last test calls JsonConverter directly, with no app, to show that a body whose read
 * fails raises ConversionException.
 */
package com.pelvito.core.core.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.database.RotacodeAppDB;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.core.ws.JsonConverter;
import com.pelvito.core.model.response.InstallationResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;

import backend.BackendServer;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/** The city hall refresh (POST /start) the app makes when it comes back to the foreground. */
public class StartServiceTest extends AppTest {

    /** The app holds no menu 102, category 12 nor service 112: the refresh on return brings them. */
    @Test
    public void returningToTheAppBringsTheCityHallsNewMenusCategoriesAndServices() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        Context app = RuntimeEnvironment.getApplication();
        // The three rows are deleted through the database opened with the password from the
        // resources, so none of them is held locally before the return and only the refresh can
        // restore them.
        for (String sql : new String[]{"DELETE FROM menu WHERE menu_id = 102", "DELETE FROM category WHERE category_id_cat = 12", "DELETE FROM services WHERE services_id_serv = 112"}) {
            RotacodeAppDB.getInstance(app).getWritableDatabase(app.getString(R.string.pwd_database)).execSQL(sql);
        }
        // An empty action, so the only difference before and after the return is the deleted rows.
        leaveAndReturn(main, () -> { });
        // Polled rather than asserted at once, because the refresh answer arrives asynchronously;
        // service 112 being readable again shows the rows came back.
        waitFor(() -> HelpersDataBase.getInstance().readDetailService(112) != null);
        assertEquals("Servicios", HelpersDataBase.getInstance().readCategory(1, 12, "es").getCategoriesTitle());
    }

    @Test
    public void aNewVersionOpensTheUpdatePromptThatLeadsToTheStore() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        // The backend will report version 2 on the next refresh, which is what makes the return
        // open the update prompt.
        BackendServer.setNextVer(2);
        leaveAndReturn(main, () -> { });
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts to the main looper before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.cityapp", store.getDataString());
    }

    /** Nothing changed on the server (code 18): the stored parameters bring back the web cover. */
    @Test
    public void withNothingToUpdateTheStoredParametersRestoreTheCover() {
        MainActivity main = installAndRefresh("Valle Norte", "Santa Eulalia", "Castellano");
        // The cover key comes from city hall 2's stored parameters; it is read before the covers
        // are removed so the same key can be awaited after the return.
        int cover = HelpersDataBase.getInstance().readParamFromMunicipy(2).getDatePortada();
        waitFor(() -> HelpersPortada.getIndexWebPortada(2, cover, "es") != null);
        // Every local cover is dropped, so only the code 18 path, which rebuilds from stored
        // parameters, can make the index reappear.
        HelpersPortada.removeAllPortadas();
        leaveAndReturn(main, () -> { });
        waitFor(() -> HelpersPortada.getIndexWebPortada(2, cover, "es") != null);
    }

    /** A body whose read fails is a conversion error, not an empty answer taken as success. */
    @Test
    public void aResponseCutOffWhileReadingIsAnError() {
        // The empty byte array is never read, because in() is overridden to return a stream whose
        // first read throws IOException.
        TypedInput cut = new TypedByteArray("application/json", new byte[0]) {
            @Override
            public InputStream in() {
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                };
            }
        };
        assertThrows(ConversionException.class, () -> new JsonConverter().fromBody(cut, InstallationResponse.class));
    }
}
