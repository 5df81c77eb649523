package com.pelvito.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.custom.Customization;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Base of the screens that install the app: the loading screen and the start screens. It runs the
 * installation POST and the initialization GET, and opens MainActivity once both have succeeded.
 */
public class InitialActivity extends ActivityBase implements UpdateInstallationInterface, UpdateInitializationInterface {

    /**
     * Languages of the installation's city hall, filled by cargarIdiomas.
     */
    protected String[] languages = null;

    // region Idiomas

    protected void cargarIdiomas() {
        this.languages = HelpersDataBase.getInstance().readAllLanguages(HelpersDataBase.getInstance().getInstallation().getIdMun());
    }

    /**
     * Always one of the languages of the installation's city hall, when it has any.
     */
    protected String obtenerIdiomaInicial() {
        return elegirIdioma(HelpersDataBase.getInstance().readAllLanguages(HelpersDataBase.getInstance().getInstallation().getIdMun()));
    }

    /**
     * Picks, in this order, the installation's language, the language the app shows now and the
     * default language, the first that the city hall has; otherwise the city hall's first one.
     */
    private String elegirIdioma(String[] idiomas) {
        String[] candidatos = {HelpersDataBase.getInstance().getInstallation().getLang(),
                getResources().getConfiguration().locale.getLanguage(),
                Customization.__IDIOMA_POR_DEFECTO__};
        if (idiomas == null || idiomas.length == 0) {
            return Customization.__IDIOMA_POR_DEFECTO__;
        }
        for (String candidato : candidatos) {
            for (String idioma : idiomas) {
                if (idioma.equals(candidato)) {
                    return idioma;
                }
            }
        }
        return idiomas[0];
    }

    // endregion

    // region Instalación

    /**
     * Without a language or alerts choice from the user, the city hall's initial language and the
     * alerts setting the start screen would propose are sent.
     */
    protected void realizarInstallationPOST(int idMunicipio) {
        boolean notificaciones = HelpersNotifications.getInstance().isDefaultChannelEnabledNotificationInSettingDevice()
                && HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend();
        realizarInstallationPOST(idMunicipio, elegirIdioma(HelpersDataBase.getInstance().readAllLanguages(idMunicipio)), notificaciones);
    }

    protected void realizarInstallationPOST(int idMunicipio, String lang, boolean notificaciones) {
        RestTask.getInstance(this).setUpdateInstallationInterface(this);
        RestTask.getInstance(this).sendDataInstallation(idMunicipio, lang, notificaciones);
    }

    protected void realizarInitializationGet() {
        RestTask.getInstance(this).setUpdateInitializationInterface(this);
        RestTask.getInstance(this).initializationApp();
    }

    @Override
    public void updateInstallation(int errorCode, String errorDesc) {
        // On success the status is already __INITIALIZATION_GET__.
        if (errorCode == WS_Code.WS_CODE_OK) {
            realizarInitializationGet();
        } else {
            mostrarError(errorCode, errorDesc);
        }
    }

    @Override
    public void updateInitialization(int errorCode, String errorDesc, String lang, ParamData param, ArrayList<MenuData> menus, ArrayList<MenuItemData> menusItems,
                                     ArrayList<CategoryData> categorys, ArrayList<CategoryItemData> categorysItems, ArrayList<ServiceData> servicios, ArrayList<ServiceItemData> serviciosItems) {
        // On success the installation is done (status __NINGUNO__).
        if (errorCode == WS_Code.WS_CODE_OK) {
            Bundle extras = new Bundle();
            extras.putBoolean(MainActivity.__CHECK_HELP_EXTRA__, true);
            launchActivity(MainActivity.class, extras);
        } else {
            mostrarError(errorCode, errorDesc);
        }
    }

    /**
     * Code -1 is a network failure and its description is the error title.
     */
    protected void mostrarError(int errorCode, String errorDesc) {
        mostrarError(errorCode, errorDesc, null);
    }

    protected void mostrarError(int errorCode, String errorDesc, DialogInterface.OnClickListener listener) {
        if (errorCode == WS_Code.WS_CODE_ERROR_COMUNICACION) {
            Helpers.getInstance().showAlert(this, errorDesc, getString(R.string.error_network_message), null, getString(R.string.dialog_continue), false, listener);
        } else {
            Helpers.getInstance().showAlert(this, null, errorDesc, null, null, false, listener);
        }
    }

    // endregion

    // region Metodos auxiliares

    /**
     * Starts cls as the only activity of a new task, with the given extras, and finishes this one.
     */
    protected void launchActivity(Class<?> cls, Bundle extras) {
        Helpers.getInstance().hideProgressDialog();
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void visualizarTeclado(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns true when the keyboard was showing and has been hidden.
     */
    protected boolean ocultarTeclado() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // endregion
}
