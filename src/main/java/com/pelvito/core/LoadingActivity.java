package com.pelvito.core;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersGPS;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.custom.Customization;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.interfaces.UpdateLocationInterface;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.InstallationPostData;
import com.pelvito.core.model.data.ProvinceData;

import java.util.ArrayList;

/**
 * Launcher. It shows only a progress wheel and goes on by the installation status: the
 * automatic installation request, the installation step of the build's installation mode, the
 * initialization request, or MainActivity once installed.
 */
public class LoadingActivity extends InitialActivity implements UpdateCityHallsInterface {

    private static final int __PERMISSION_NOTIFICATIONS_REQUEST_CODE__ = 1;
    private static final int __PERMISSION_LOCATION_REQUEST_CODE__ = 2;

    /** Whether this screen has asked already (each is asked once, before GET /installation). */
    private boolean notificacionesPedidas = false;
    private boolean localizacionPedida = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        initializeData();
    }

    /**
     * Also called by Helpers.restoreInstallationWithState when this screen is already showing.
     */
    public void initializeData() {
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        // Without an installation id there is nothing installed yet: the status of an empty table
        // also reads __NINGUNO__.
        if (!installation.existsIdApp()) {
            realizarInstallationGET();
            return;
        }
        switch (installation.getStatusInstallation()) {
            case __INSTALLATION_GET__:
                realizarInstallationGET();
                break;
            case __INSTALLATION_POST__:
                realizarPasoModoInstalacion();
                break;
            case __INITIALIZATION_GET__:
                realizarInitializationGet();
                break;
            default:
                // Installed (__NINGUNO__) or waiting for the login wall (__IDENTIFICATION__, which
                // MainActivity's first start resolves through /start). The notification extras
                // this screen was started with are handed on.
                Bundle extras = new Bundle();
                if (getIntent().getExtras() != null) {
                    extras.putAll(getIntent().getExtras());
                }
                extras.putBoolean(MainActivity.__CHECK_HELP_EXTRA__, true);
                launchActivity(MainActivity.class, extras);
                break;
        }
    }

    /**
     * GET /installation with the device's coordinates, or 0,0 when geoposition is disabled. The
     * notification and location permissions are asked for first; the request goes on with the
     * answers (onRequestPermissionsResult).
     */
    private void realizarInstallationGET() {
        if (!notificacionesPedidas) {
            notificacionesPedidas = true;
            if (HelpersNotifications.getInstance().requestPermission(this, __PERMISSION_NOTIFICATIONS_REQUEST_CODE__)) {
                return;
            }
        }
        if (!localizacionPedida && getResources().getBoolean(R.bool.geoposition_enabled) && !HelpersPermisos.canAccessLocation(this)) {
            localizacionPedida = true;
            HelpersPermisos.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, __PERMISSION_LOCATION_REQUEST_CODE__);
            return;
        }
        RestTask.getInstance(this).setUpdateInterface(this);
        if (!getResources().getBoolean(R.bool.geoposition_enabled)) {
            RestTask.getInstance(this).retrieveCityHall(0, 0);
        } else {
            HelpersGPS.getInstance().getCoordinatesLocation(new UpdateLocationInterface() {
                @Override
                public void updateLocation(Location location) {
                    RestTask.getInstance(getApplicationContext()).retrieveCityHall(location.getLatitude(), location.getLongitude());
                }
            });
        }
    }

    /**
     * Granted or refused, the installation request goes on: without the location permission
     * HelpersGPS answers 0,0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == __PERMISSION_NOTIFICATIONS_REQUEST_CODE__ || requestCode == __PERMISSION_LOCATION_REQUEST_CODE__) {
            realizarInstallationGET();
        }
    }

    private void realizarPasoModoInstalacion() {
        switch (Customization.__MODO_INSTALACION__) {
            case __MODO_INSTALACION_AUTOMATICO__:
                // The city hall is the one the automatic request chose.
                realizarInstallationPOST(HelpersDataBase.getInstance().getInstallation().getIdMun());
                break;
            case __MODO_INSTALACION_VIA_CODIGO__:
                launchActivity(StartWithCodeActivity.class, null);
                break;
            default:
                launchActivity(StartActivity.class, null);
                break;
        }
    }

    @Override
    public void updateCityHalls(int errorCode, String errorDesc, InstallationPostData installationPost, String token, ArrayList<CityHallData> ayuntamientos, ArrayList<ProvinceData> provincias) {
        // On success the status is now __INSTALLATION_POST__.
        if (errorCode == WS_Code.WS_CODE_OK) {
            initializeData();
        } else {
            mostrarError(errorCode, errorDesc);
        }
    }

    /**
     * This screen has nothing to tap, so accepting an error starts over from the stored status.
     */
    @Override
    protected void mostrarError(int errorCode, String errorDesc) {
        mostrarError(errorCode, errorDesc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initializeData();
            }
        });
    }
}
