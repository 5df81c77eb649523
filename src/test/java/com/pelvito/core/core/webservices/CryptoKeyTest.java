/*
 * Checks the crypto key behind saved credentials, using the login helpers of IdentificationTest on
 * secured service 112. A first login with the save box checked fetches a 24-character key and
 * stores the user name encrypted, and the page's login link later shows it decrypted in the form.
 * When the backend no longer knows the installation, that login sends the app back to
 * LoadingActivity, with the installation status reset to the POST state and no key stored.
 */
package com.pelvito.core.core.webservices;

import static com.pelvito.core.IdentificationTest.closed;
import static com.pelvito.core.IdentificationTest.follow;
import static com.pelvito.core.IdentificationTest.loginUP;
import static com.pelvito.core.IdentificationTest.openSecuredService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvito.core.AppTest;
import com.pelvito.core.IdentificationActivity;
import com.pelvito.core.LoadingActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;

import org.junit.Test;

import backend.BackendServer;

public class CryptoKeyTest extends AppTest {

    @Test
    public void firstLoginFetchesTheKeyAndSavedCredentialsStayEncryptedUnderIt() {
        IdentificationActivity screen = openSecuredService(install("Valle Norte", "Villanueva del Río", "Castellano"), 112);
        // No key exists before the first login; the login is what fetches it.
        assertFalse(HelpersDataBase.getInstance().existsCryptoKey());
        ((CheckBox) screen.findViewById(R.id.saveUPIdentificationCheckBox)).setChecked(true);
        loginUP(screen, "Clave2024");
        ServicesDetailActivity page = next(ServicesDetailActivity.class);
        closed(screen);
        assertEquals(24, HelpersDataBase.getInstance().getInstallation().getCryptoKey().length());
        // The stored name differs from the typed "vecino", so it was saved encrypted under the key
        // rather than as plain text.
        assertNotEquals("vecino", HelpersDataBase.getInstance().readIdentification(1).getUserNameUP());

        // the page's login link opens the screen again, the saved user decrypted
        follow(page.findViewById(R.id.webView), Helpers.getInstance().getDomainUrlServer() + "/app/login");
        IdentificationActivity again = next(IdentificationActivity.class);
        assertEquals("vecino", ((EditText) again.findViewById(R.id.userNameIdentificationEditText)).getText().toString());
    }

    @Test
    public void keyRequestOfAnInstallationTheServerNoLongerKnowsReinstalls() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // Makes the backend treat this app id as unknown, so the key request made during the login
        // fails on it.
        BackendServer.forgetInstallation(HelpersDataBase.getInstance().getInstallation().getIdApp());
        loginUP(openSecuredService(main, 112), "Clave2024");
        started(LoadingActivity.class);
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_POST__, HelpersDataBase.getInstance().getInstallation().getStatusInstallation());
        assertFalse(HelpersDataBase.getInstance().existsCryptoKey());
    }
}
