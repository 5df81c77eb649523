package com.pelvito.core.natives.biid_sdk.helpers;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.modules.services.ServicesFragment;

/**
 * Plain stand-in for the identity SDK that this helper fronts, which can't be had: there is no SDK
 * user, so no security level can be verified and only services that require none are shown. It
 * is reached only while R.bool.use_biid_sdk is true.
 */
public class NativeHelper {
    private static NativeHelper instance;

    private NativeHelper() {
    }

    public static synchronized NativeHelper getInstance() {
        if (instance == null) {
            instance = new NativeHelper();
        }
        return instance;
    }

    /**
     * Whether the SDK user meets the level the service requires before its content is shown.
     */
    public boolean verificarEstadoUsuarioRequeridoAntesDeVerContenidoServicio(WS_TipoSecurity security) {
        return security == WS_TipoSecurity.SECURITY_NO_REQUERIDO;
    }

    /**
     * Checks the level of the selected service (result is the SDK's answer under requestCode, null
     * before asking it) and, when it is met, shows the service's details.
     */
    public void checkeoDetallesServicio(Activity activity, Fragment fragment, int requestCode, WS_TipoSecurity security, Intent result) {
        if (verificarEstadoUsuarioRequeridoAntesDeVerContenidoServicio(security) && fragment instanceof ServicesFragment) {
            ((ServicesFragment) fragment).verDetallesServicio(null);
        }
    }
}
