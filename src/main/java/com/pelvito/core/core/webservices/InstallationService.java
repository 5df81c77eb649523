/*
 * Sends the installation choice as the body of a Retrofit POST and reports the result code and
 * message to one static listener. sendInstallationDataService points the instance's DataLoader at
 * itself, and the loader builds the body from the arguments, the stored app id and the device. Its
 * callback sets code and msg before installationFinish reads them. The listener must be set before
 * the call. Nothing is written locally until the server answers WS_CODE_OK, so a refused POST can
 * be sent again with other choices.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelvito.core.BuildConfig;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.model.data.InstallationPostData;
import com.pelvito.core.model.response.InstallationResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers the installation with the chosen city hall, language and alerts setting and the
 * device data. On success it stores the choice and moves the status to __INITIALIZATION_GET__,
 * then reports through the static listener.
 */
public class InstallationService {

    /**
     * Application context, used for the display metrics and the error title without holding on to
     * the calling activity.
     */
    private Context appContext;

    /**
     * Written by the callback and read by installationFinish. On a transport failure they hold
     * WS_CODE_ERROR_COMUNICACION and the network title; otherwise they hold the server's code and
     * message.
     */
    private int code;
    private String msg;

    /**
     * Each instance has its own loader, which keeps the instance as target so the callback can set
     * code and msg.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * This is static, so every instance reports to the last listener set.
     */
    private static UpdateInstallationInterface updateInstallationInterface = null;

    public InstallationService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Without a listener the result is dropped, though any database update made by the callback
     * stays.
     */
    private void installationFinish() {
        if (updateInstallationInterface != null) {
            updateInstallationInterface.updateInstallation(this.code, this.msg);
        }
    }

    /**
     * The three values are stored only after the server accepts them, in the callback below.
     */
    public void sendInstallationDataService(int idMun, String lang, boolean notificaciones) {
        this.dataLoader.setTarget(this);
        this.dataLoader.sendInstallationData(idMun, lang, notificaciones, getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    public static void setUpdateInterface(UpdateInstallationInterface updateInstallationInterface) {
        InstallationService.updateInstallationInterface = updateInstallationInterface;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public static class DataLoader {

        InstallationService target;

        public void setTarget(InstallationService target) {
            this.target = target;
        }

        /**
         * The arguments are final because the anonymous callback reads them again to store the
         * accepted choice.
         */
        void sendInstallationData(final int idMun, final String lang, final boolean notificaciones, final RetroClient restClient) {

            RestService mRestService = restClient.getRestService();

            InstallationPostData installationPostData = new InstallationPostData();
            // The app id is the one the earlier GET /installation stored.
            installationPostData.setID(HelpersDataBase.getInstance().getInstallation().getIdApp());
            installationPostData.setMunID(idMun);
            installationPostData.setLng(lang);
            // Sent as "true"/"false", as ConfigData does for alerts.
            installationPostData.setNoti(String.valueOf(notificaciones));
            installationPostData.setAppID(BuildConfig.APPLICATION_ID);
            installationPostData.setAppType("android");
            installationPostData.setDispoType(Build.MANUFACTURER);
            installationPostData.setDispo(Build.MODEL);
            installationPostData.setOS("Android");
            installationPostData.setOSVER(Build.VERSION.RELEASE);
            // Width and height in pixels joined by "x", so metrics of 1080 and 2340 are sent as
            // "1080x2340".
            DisplayMetrics metrics = Helpers.getInstance().getDisplayMetrics(target.appContext);
            installationPostData.setScreen(metrics.widthPixels + "x" + metrics.heightPixels);

            // The installation id travels in the body, so the query carries nothing.
            Map<String, String> options = new HashMap<String, String>();

            mRestService.sendInstallationData(installationPostData, options, new Callback<InstallationResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) {
                        return;
                    }

                    // A transport failure becomes WS_CODE_ERROR_COMUNICACION with the network
                    // title, which InitialActivity.mostrarError shows as the alert title.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.msg = target.appContext.getString(R.string.error_network_title);

                    target.installationFinish();
                }

                @Override
                public void success(InstallationResponse response, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // Only code 0 stores the choice and moves on to the initialization. Any other
                    // code is reported with the server's message and changes nothing.
                    if (response.getCode() == WS_Code.WS_CODE_OK) {
                        // The status is written last, so __INITIALIZATION_GET__ is reached only
                        // after the city hall, language and alerts flag are stored;
                        // LoadingActivity reads that status and goes straight to the
                        // initialization GET.
                        HelpersDataBase.getInstance().updateInstallationWithIDMunicipy(idMun);
                        HelpersDataBase.getInstance().updateInstallationWithLanguage(lang);
                        HelpersNotifications.getInstance().setAlertasActivadasInAlbantaBackend(notificaciones);
                        HelpersNotifications.getInstance().updateNotificationsSettingsDevice();
                        HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__INITIALIZATION_GET__);
                    }

                    // Set for both outcomes; InitialActivity.updateInstallation goes on to the GET
                    // only when the code is WS_CODE_OK.
                    target.code = response.getCode();
                    target.msg = response.getMsg();

                    target.installationFinish();
                }
            });
        }
    }
}
