/*
 * Tests IdentificationActivity, the login screen shown before a secured service or as a wall at
 * install, against the test backend. Its static helpers reach the screen from a category list or a
 * web cover link, fill its forms, and find and press the latest AlertDialog through ShadowDialog.
 * NotificationTapTest reuses some of them. The tests check what the screen starts next
 * (ServicesDetailActivity with the service id, or LoadingActivity), the stored identification's
 * login flag, and whether the screen finishes. Dialogs appear asynchronously, so helpers wait on a
 * dialog's title before reading or pressing it.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.modules.services.model.item.ServicesItemList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class IdentificationTest extends AppTest {

    /** Taps the first category, then the service with that id, as a user does on a list cover. */
    public static IdentificationActivity openSecuredService(MainActivity main, int idService) {
        // Categories arrive asynchronously, so the list must exist and hold rows before row 0 is
        // tapped.
        waitFor(() -> main.findViewById(R.id.list_categories) != null && ((ListView) main.findViewById(R.id.list_categories)).getCount() > 0);
        tap(main.findViewById(R.id.list_categories), 0);
        waitFor(() -> main.findViewById(R.id.list_services) != null && ((ListView) main.findViewById(R.id.list_services)).getCount() > 0);
        ListView services = main.findViewById(R.id.list_services);
        // Taps each row whose service id matches. An id that isn't in the list taps nothing.
        for (int i = 0; i < services.getCount(); i++) {
            if (((ServicesItemList) services.getItemAtPosition(i)).getId() == idService) tap(services, i);
        }
        return next(IdentificationActivity.class);
    }

    private static void tap(ListView list, int position) {
        // Fires the list's item listener as a real tap would, with a row built by the adapter
        // instead of one on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Follows a link of a page as its WebView would. */
    public static void follow(WebView page, String url) {
        // Calls the WebViewClient the app set on the page, so the app's own link handling decides
        // what the link does.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private static void type(IdentificationActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static AlertDialog alert() {
        // Gives null when no dialog was shown or the latest one is not an AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    public static String message(AlertDialog dialog) {
        // The framework's alert layout shows the message in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static boolean showing(String title) {
        AlertDialog dialog = alert();
        // String.valueOf turns a missing title into "null", so a dialog without a title doesn't
        // match a real title.
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Waits for an alert with that title and presses its button (DialogInterface.BUTTON_*). */
    public static AlertDialog press(String title, int button) {
        waitFor(() -> showing(title));
        AlertDialog dialog = alert();
        // Returns the pressed dialog so the caller can still read its message afterwards.
        dialog.getButton(button).performClick();
        return dialog;
    }

    /** Waits for the screen to finish, then destroys it as the system does. */
    public static void closed(Activity screen) {
        waitFor(screen::isFinishing);
        // Finishing does not run onDestroy here. Calling it means whatever the screen does on
        // destroy has run before the test goes on.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    public static void loginUP(IdentificationActivity screen, String password) {
        // The user name is fixed. The backend accepts the password "Clave2024" and refuses
        // "Clave2023" (see loginErrorsFromTheServer).
        type(screen, R.id.userNameIdentificationEditText, "vecino");
        type(screen, R.id.passwordIdentificationEditText, password);
        screen.findViewById(R.id.accessUPIdentificationButton).performClick();
    }

    @Test
    public void securedServiceShowsTheCityHallsOptionsAndOpensAfterUserAndPassword() {
        // For service 112 of Villanueva del Río the screen offers user/password and padron login,
        // but not document login.
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.containerUPIdentification).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.containerPadronIdentification).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.containerIDIdentification).getVisibility());
        loginUP(screen, "Clave2024");
        assertEquals(112, started(ServicesDetailActivity.class).getIntExtra("serviceId", 0));
        // Here the login flag is stored as identification 1. The Santa Eulalia document tests read
        // identification 2.
        assertTrue(HelpersDataBase.getInstance().readIdentification(1).getUserLoginBoolean());
        // After starting the service the login screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLoginFormComesBackAfterARotation() {
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        Bundle state = new Bundle();
        // Saving state and then destroying the screen is what the system does on a rotation. The
        // screen is rebuilt with the same intent and the saved bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        IdentificationActivity rotated = Robolectric.buildActivity(IdentificationActivity.class, screen.getIntent()).setup(state).get();
        // The rebuilt screen stays open and its form still logs in.
        assertFalse(rotated.isFinishing());
        loginUP(rotated, "Clave2024");
        assertEquals(112, started(ServicesDetailActivity.class).getIntExtra("serviceId", 0));
    }

    @Test
    public void padronLoginOpensTheService() {
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        // Switches the screen to the padron form before its fields are filled.
        screen.findViewById(R.id.btnPadronIdentification).performClick();
        type(screen, R.id.userNamePadronIdentificationEditText, "Ana");
        type(screen, R.id.surname1PadronIdentificationEditText, "Garcia");
        type(screen, R.id.surname2PadronIdentificationEditText, "Lopez");
        type(screen, R.id.birthDayPadronIdentificationEditText, "15/03/1980");
        type(screen, R.id.numDocPadronIdentificationEditText, "12345678Z");
        screen.findViewById(R.id.accessPadronIdentificationButton).performClick();
        assertEquals(112, started(ServicesDetailActivity.class).getIntExtra("serviceId", 0));
        assertTrue(HelpersDataBase.getInstance().readIdentification(1).getUserLoginBoolean());
    }

    /** Puerto Alto walls the app at install (back can't pass it); its secured menu item then opens without asking. */
    @Test
    public void loginWallAtInstallThenTheSecuredMenuItemOpensWithoutAsking() {
        MainActivity main = install("Costa Sur", "Puerto Alto", "Castellano");
        IdentificationActivity wall = next(IdentificationActivity.class);
        // Back does not close the wall, so the app can't be reached without logging in.
        wall.onBackPressed();
        assertFalse(wall.isFinishing());
        loginUP(wall, "Clave2024");
        closed(wall);
        // The installation's status returns to __NINGUNO__ only after the wall's login. The menu
        // is used after that.
        waitFor(() -> HelpersDataBase.getInstance().getInstallation().getStatusInstallation() == ESTADO_INSTALACION.__NINGUNO__);
        click(main, R.id.RecyclerView, "Amarres");
        // The secured "Amarres" item shows its page without a second login screen.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UrlMenu") != null);
    }

    /** Santa Eulalia's web cover links the forced service 212; the document login confirms a PIN. */
    private static IdentificationActivity openDocumentLogin() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        // The cover is a WebView. follow() routes the "s:212" link through the app's WebViewClient
        // like a tapped link.
        waitFor(() -> main.findViewById(R.id.webview_portada) != null);
        follow(main.findViewById(R.id.webview_portada), "s:212");
        IdentificationActivity screen = next(IdentificationActivity.class);
        // This city hall offers document login and no padron login.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.containerIDIdentification).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.containerPadronIdentification).getVisibility());
        // Shows the document form.
        screen.findViewById(R.id.btnIDIdentification).performClick();
        return screen;
    }

    @Test
    public void documentLoginConfirmsThePinAndOpensTheForcedService() {
        IdentificationActivity screen = openDocumentLogin();
        type(screen, R.id.numDocIdentificationEditText, "12345678Z");
        screen.findViewById(R.id.accessIDIdentificationButton).performClick();
        // The server asks for a PIN to be confirmed. Pressing the positive button sends the
        // confirmation.
        press(screen.getString(R.string.title_dialog_confirm_pin_identification), DialogInterface.BUTTON_POSITIVE);
        assertEquals(212, started(ServicesDetailActivity.class).getIntExtra("serviceId", 0));
        assertTrue(HelpersDataBase.getInstance().readIdentification(2).getUserLoginBoolean());
    }

    @Test
    public void wrongDocumentNumberIsCaughtBeforeAnyRequest() {
        IdentificationActivity screen = openDocumentLogin();
        type(screen, R.id.numDocIdentificationEditText, "12345678A");
        // Counts the dialogs shown so far, so the check below can see that exactly one more
        // appears.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.accessIDIdentificationButton).performClick();
        // the alert alone: a login shows its progress dialog before its request
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The local document number check shows its own message, not one from the server.
        assertEquals(screen.getString(R.string.error_invalid_num_document_identification), message(alert()));
    }

    /** A PIN confirmed with a ticket the server no longer holds (a newer one was asked for) is refused once. */
    @Test
    public void rejectedTicketShowsTheServersMessageAndIsNotOfferedAgain() {
        IdentificationActivity screen = openDocumentLogin();
        type(screen, R.id.numDocIdentificationEditText, "12345678Z");
        screen.findViewById(R.id.accessIDIdentificationButton).performClick();
        String confirm = screen.getString(R.string.title_dialog_confirm_pin_identification);
        waitFor(() -> showing(confirm));
        AlertDialog first = alert();
        // A second press asks for a new ticket while the first confirm dialog is still open. The
        // wait needs a second confirm dialog that is a different object from the first.
        screen.findViewById(R.id.accessIDIdentificationButton).performClick();
        waitFor(() -> alert() != first && showing(confirm));
        // Confirming the older dialog sends the ticket the server replaced, which it refuses.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = press(screen.getString(R.string.error_title_invalid_identification), DialogInterface.BUTTON_POSITIVE);
        assertEquals("La verificación ha sido rechazada", message(error));
        // The error is still the latest dialog, so no new confirm dialog was offered after the
        // refusal.
        assertEquals(error, alert());
        assertFalse(HelpersDataBase.getInstance().readIdentification(2).getUserLoginBoolean());
    }

    /** A wrong password (40) shows the server's message; a login the server no longer knows (12) reinstalls. */
    @Test
    public void loginErrorsFromTheServer() {
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        loginUP(screen, "Clave2023");
        AlertDialog error = press(screen.getString(R.string.error_title_invalid_identification), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Los datos de identificación no son correctos", message(error));
        // After a wrong password the screen stays open for another try.
        assertFalse(screen.isFinishing());
        assertFalse(HelpersDataBase.getInstance().readIdentification(1).getUserLoginBoolean());

        BackendServer.forgetInstallation(HelpersDataBase.getInstance().getInstallation().getIdApp());
        loginUP(screen, "Clave2024");
        // The login answered for an unknown installation sends the app back to LoadingActivity,
        // with the status reset to __INSTALLATION_POST__ so it registers again.
        started(LoadingActivity.class);
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_POST__, HelpersDataBase.getInstance().getInstallation().getStatusInstallation());
    }
}
