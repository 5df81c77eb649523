/*
 * Drives the biometric login through Robolectric's BiometricManager and BiometricPrompt shadows,
 * reusing IdentificationTest's helpers for the login form, dialogs and links. loginAndAnswerOffer
 * installs Villanueva del Río and logs in to its secured service 112 with user and password. It
 * answers the offer to use biometrics and then waits until the report of that answer to the
 * backend is no longer pending. Each test then reopens identification from the page's login link
 * and drives the prompt or the device's biometric state. The tests check the stored choice,
 * alerts, timeouts and whether the screen finishes.
 */
package com.pelvito.core.core.helpers;

import static com.pelvito.core.IdentificationTest.alert;
import static com.pelvito.core.IdentificationTest.closed;
import static com.pelvito.core.IdentificationTest.follow;
import static com.pelvito.core.IdentificationTest.loginUP;
import static com.pelvito.core.IdentificationTest.message;
import static com.pelvito.core.IdentificationTest.openSecuredService;
import static com.pelvito.core.IdentificationTest.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.pelvito.core.AppTest;
import com.pelvito.core.IdentificationActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;

/**
 * Tests for the biometric offer, the prompt's success and error paths, and the case where
 * biometrics leave the device.
 */
public class BiometricTest extends AppTest {

    /**
     * Sets whether the device can authenticate and grants USE_BIOMETRIC, so availability depends
     * only on the enrolled flag.
     */
    private static void biometrics(boolean enrolled) {
        Context context = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(enrolled);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    }

    /**
     * The report of the user's choice counts as pending while the key is present in the default
     * preferences.
     */
    private static boolean reportPending() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains(HelpersIdentification.__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__);
    }

    /** Logs in to Villanueva del Río's secured service and answers the offer to use biometrics. */
    private static ServicesDetailActivity loginAndAnswerOffer(int button) {
        biometrics(true);
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        loginUP(screen, "Clave2024");
        press(screen.getString(R.string.title_dialog_use_biometric), button);
        ServicesDetailActivity page = next(ServicesDetailActivity.class);
        closed(screen);
        // The tests that follow must start with the choice already reported.
        waitFor(() -> !reportPending());
        return page;
    }

    /** The page's login link asks for identification again (forced). */
    private static IdentificationActivity loginLink(ServicesDetailActivity page) {
        // The URL is built from the configured server domain plus /app/login and is followed
        // through the page's web view client.
        follow(page.findViewById(R.id.webView), Helpers.getInstance().getDomainUrlServer() + "/app/login");
        return next(IdentificationActivity.class);
    }

    private static void awaitPrompt() {
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    }

    @Test
    public void acceptedOfferIsReportedAndTheFingerprintThenLogsIn() {
        // Accepting stores the fingerprint choice on identification 1.
        ServicesDetailActivity page = loginAndAnswerOffer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(HelpersDataBase.getInstance().readIdentification(1).getUseFingerPrintBoolean());
        IdentificationActivity screen = loginLink(page);
        awaitPrompt();
        // A successful prompt must end with the identification screen finishing.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // the backend takes the fingerprint login only after the report of the choice
        waitFor(screen::isFinishing);
    }

    /** A system cancel prompts again after 500 ms; a lockout alerts and keeps biometrics off for 30 s. */
    @Test
    public void promptErrors() {
        IdentificationActivity screen = loginLink(loginAndAnswerOffer(DialogInterface.BUTTON_POSITIVE));
        awaitPrompt();
        // Keeping the first prompt lets the wait below tell a new prompt from the old one.
        BiometricPrompt first = ShadowBiometricPrompt.getCurrentPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "");
        // After a system cancel the prompt must come back, and as a different object.
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null && ShadowBiometricPrompt.getCurrentPrompt() != first);

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "");
        waitFor(() -> alert() != null && screen.getString(R.string.error_description_invalid_biometric).equals(message(alert())));
        assertFalse(HelpersBiometric.isBiometricAvailable(screen));
        // Advancing the main looper by 30 s must make biometrics available again, while the screen
        // stays open through it all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(HelpersBiometric.isBiometricAvailable(screen));
        assertFalse(screen.isFinishing());
    }

    /** A user cancel (back or a touch outside) ends the prompt; the login form stays. */
    @Test
    public void aUserCancelEndsThePrompt() {
        IdentificationActivity screen = loginLink(loginAndAnswerOffer(DialogInterface.BUTTON_POSITIVE));
        awaitPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "");
        // Two seconds is longer than the 500 ms retry after a system cancel, so no prompt
        // returning shows that a user cancel does not retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(screen.isFinishing());
    }

    /** A declined offer is reported; it comes back on the third login after. */
    @Test
    public void declinedOfferIsReportedAndOfferedAgainEveryThirdLogin() {
        // Declining stores the choice off for identification 1.
        ServicesDetailActivity page = loginAndAnswerOffer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(HelpersDataBase.getInstance().readIdentification(1).getUseFingerPrintBoolean());
        // Logins 1 and 2 close the screen without an offer. Login 3 shows the offer again, and it
        // is declined again.
        for (int login = 1; login <= 3; login++) {
            IdentificationActivity screen = loginLink(page);
            loginUP(screen, "Clave2024");
            // without an offer the screen closes at once
            if (login < 3) closed(screen);
            else press(page.getString(R.string.title_dialog_use_biometric), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void biometricsGoneFromTheDeviceAreReportedOff() {
        ServicesDetailActivity page = loginAndAnswerOffer(DialogInterface.BUTTON_POSITIVE);
        // Biometrics become unavailable before the next login link is followed.
        biometrics(false);
        loginLink(page);
        // The stored choice is turned off, the change is reported, and no prompt is shown.
        assertFalse(HelpersDataBase.getInstance().readIdentification(1).getUseFingerPrintBoolean());
        waitFor(() -> !reportPending());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }
}
