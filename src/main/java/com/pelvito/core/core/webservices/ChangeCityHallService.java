/*
 * Asks the server to switch the app to another municipality, stores what it returns and reports
 * the outcome to one listener shared by every instance. changeCityHallService hands this instance
 * to its DataLoader, which builds the request from the stored installation and the newest category
 * and service update dates for that municipality. On an OK reply, on a nothing-to-update reply, or
 * on a failed request with stored parameters, the loader first runs updateWebPortada, then saves
 * or rereads the municipality parameters and runs a login check. The listener is told at once when
 * that check returns false, or later through identificationUserLoginSuccessfully. When
 * updateWebPortada fails, an alert lets the user repeat the whole request.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.PortadaInterface;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.ChangeCityHallResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeCityHallService implements HelpersIdentification.IdentificationInterface {

    /**
     * Holding the application context rather than the caller's context means pending callbacks
     * keep no activity alive; it supplies strings and the HelpersIdentification instance.
     */
    public Context appContext;

    /**
     * Result fields are filled by the DataLoader callbacks and handed over together in
     * changeCityHallFinish. A path that does not set a field passes on whatever an earlier request
     * left in it.
     */
    private int code;
    private String msg;

    private ParamData paramData;

    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;

    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so one listener serves every instance; each instance reports to whichever listener
     * was set most recently.
     */
    private static UpdateChangeCityHallInterface updateChangeCityHallInterface = null;

    public ChangeCityHallService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Does nothing when no listener is set, so results arriving after removeUpdateInterface are
     * dropped.
     */
    private void changeCityHallFinish() {
        if (updateChangeCityHallInterface != null) {
            updateChangeCityHallInterface.updateChangeCityHall(this.code, this.msg, this.paramData,
                    this.listCategoryData, this.listCategoryItemData, this.listServiceData, this.listServiceItemData);
        }
    }

    /**
     * Rebinds the loader to this instance before each request; the callbacks read target when they
     * fire, not when the request is sent.
     */
    public void changeCityHallService(int munID) {
        this.dataLoader.setTarget(this);
        this.dataLoader.changeCityHall(munID, getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    public static void setUpdateInterface(UpdateChangeCityHallInterface updateChangeCityHallInterface) {
        ChangeCityHallService.updateChangeCityHallInterface = updateChangeCityHallInterface;
    }

    public static void removeUpdateInterface(UpdateChangeCityHallInterface updateChangeCityHallInterface) {
        // Only the listener given is cleared; another one set since then stays.
        if (ChangeCityHallService.updateChangeCityHallInterface == updateChangeCityHallInterface)
            ChangeCityHallService.updateChangeCityHallInterface = null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void identificationUserLoginCanceled(Object obj, TypeFromIdentification fromIdentification) {
        // A cancelled login only hides the progress dialog; the listener is not called, so the
        // caller gets no result for this request.
        Helpers.getInstance().hideProgressDialog();
    }

    @Override
    public void identificationUserLoginSuccessfully(Object obj, TypeFromIdentification fromIdentification) {
        // Reached when the login check in a DataLoader callback returned true and later succeeded;
        // the fields set before that check are reported now.
        this.changeCityHallFinish();
    }

    //------------------------------------------------------------------------------------------------------------------
    public static class DataLoader {

        /**
         * Instance whose fields the callbacks fill; each callback returns early while it is null.
         */
        ChangeCityHallService target;

        public void setTarget(ChangeCityHallService target) {
            this.target = target;
        }

        void changeCityHall(final int munID, final RetroClient restClient) {

            RestService mRestService = restClient.getRestService();
            final InstallationData installation = HelpersDataBase.getInstance().getInstallation();

            // The newest stored update dates for munID's categories and services are sent as
            // strings, together with the app id from the stored installation.
            String maxDateUpdateCategory = String.valueOf(HelpersDataBase.getInstance().getMaxDateUpdateCategory(munID));
            String maxDateUpdateService = String.valueOf(HelpersDataBase.getInstance().getMaxDateUpdateService(munID));

            ChangeCityHallData changeCityHallData = new ChangeCityHallData(installation.getIdApp(), munID, maxDateUpdateCategory, maxDateUpdateService);

            mRestService.changeCityHall(changeCityHallData, new Callback<ChangeCityHallResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) {
                        return;
                    }

                    // On a failed request, the stored parameters for munID are used instead. If
                    // none are stored, a communication error with the network title is reported.
                    target.paramData = HelpersDataBase.getInstance().readParamFromMunicipy(munID);

                    if (target.paramData != null) {
                        HelpersPortada.updateWebPortada(munID, target.paramData.getWebPortadaArray(), installation.getLang(), new PortadaInterface() {

                            @Override
                            public void updatePortada(boolean result, Exception exception) {
                                // A failed update shows the retry alert. A successful one goes on
                                // to the login check, which sets WS_CODE_OK and reports here only
                                // when it returns false; otherwise the report waits for
                                // identificationUserLoginSuccessfully, and a cancel ends with no
                                // report.
                                if (result) {
                                    // comprobar login
                                    if (HelpersIdentification.getInstance(target.appContext).login(target, null, TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY, target.paramData) == false) {
                                        target.code = WS_Code.WS_CODE_OK;
                                        target.changeCityHallFinish();
                                    }
                                }
                                else {
                                    showAlertPortadaException(munID, restClient, exception);
                                }
                            }
                        });
                    }
                    else {
                        target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                        target.msg = target.appContext.getString(R.string.error_network_title);
                        target.changeCityHallFinish();
                    }
                }

                @Override
                public void success(final ChangeCityHallResponse response, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // The server's code is kept as the reported code on every branch below.
                    target.code = response.getCode();

                    // default is written first, but as in any switch it runs only for codes that
                    // match none of the cases; its break keeps it from falling into the WS_CODE_OK
                    // block.
                    switch (response.getCode()) {
                        default: {
                            target.msg = response.getMsg();
                            target.changeCityHallFinish();
                        }
                        break;

                        case WS_Code.WS_CODE_OK: {
                            // The municipality parameters, categories, services and their items
                            // are written only after updateWebPortada succeeds. A failed update
                            // therefore leaves them as they were and offers a retry.
                            HelpersPortada.updateWebPortada(munID, response.getPortada(), installation.getLang(), new PortadaInterface() {

                                @Override
                                public void updatePortada(boolean result, Exception exception) {
                                    if (result) {
                                        // insertMunicipyParams returns the ParamData that is
                                        // reported and passed to the login check; the four insert
                                        // calls below return the lists handed to the listener.
                                        target.paramData = HelpersDataBase.getInstance().insertMunicipyParams(
                                                response.getParams(), response.getCustom(), response.getLogin(), response.getPortada(), munID, WS_Config_Parameters.WS_MUNICHANGE_CONFIG_PARAMETER);

                                        target.listCategoryData = HelpersDataBase.getInstance().insertMunicipyCategories(response.getCategories(), true);
                                        target.listCategoryItemData = HelpersDataBase.getInstance().insertMunicipyCategoriesItems(response.getCat_items());
                                        target.listServiceData = HelpersDataBase.getInstance().insertMunicipyServices(response.getServices(), true);
                                        target.listServiceItemData = HelpersDataBase.getInstance().insertMunicipyServicesItems(response.getServ_items());

                                        // comprobar login
                                        if (HelpersIdentification.getInstance(target.appContext).login(target, null, TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY, target.paramData) == false) {
                                            // No code assignment is needed here, because code
                                            // already holds the server's WS_CODE_OK from above.
                                            target.changeCityHallFinish();
                                        }
                                    }
                                    else {
                                        showAlertPortadaException(munID, restClient, exception);
                                    }
                                }
                            });
                        }
                        break;

                        case WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR: {
                            // With nothing new from the server, the stored parameters supply the
                            // array for updateWebPortada. After that update, the parameters are
                            // read again for the report and the login check.
                            ParamData storedParamData = HelpersDataBase.getInstance().readParamFromMunicipy(munID);

                            HelpersPortada.updateWebPortada(munID, storedParamData.getWebPortadaArray(), installation.getLang(), new PortadaInterface() {

                                @Override
                                public void updatePortada(boolean result, Exception exception) {
                                    if (result) {
                                        target.paramData = HelpersDataBase.getInstance().readParamFromMunicipy(munID);

                                        // comprobar login
                                        if (HelpersIdentification.getInstance(target.appContext).login(target, null, TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY, target.paramData) == false) {
                                            target.changeCityHallFinish();
                                        }
                                    }
                                    else {
                                        showAlertPortadaException(munID, restClient, exception);
                                    }
                                }
                            });
                        }
                        break;

                        // Both id errors report the offline-data message together with the
                        // server's code.
                        case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO:
                        case WS_Code.WS_CODIGO_ERROR_ID_BLOQUEADO_O_MUNICIPIO_NO_VALIDO: {
                            target.msg = target.appContext.getString(R.string.act_offline_data);
                            target.changeCityHallFinish();
                        }
                        break;
                    }
                }
            });
        }

        /**
         * Hides the progress dialog and shows an alert with cancel and retry labels. The click
         * listener passed to showAlert opens a new progress dialog and reruns changeCityHall with
         * the same munID and client.
         */
        private void showAlertPortadaException(final int munID, final RetroClient restClient, final Exception exception) {

            Helpers.getInstance().hideProgressDialog();

            String titleMessage;
            String bodyMessage;

            // Network errors get the network title and message; any other exception gets no title
            // and the generic error_msg_portada text.
            if (Helpers.getInstance().isNetworkException(exception)) {
                titleMessage = target.appContext.getString(R.string.error_network_title);
                bodyMessage = target.appContext.getString(R.string.error_network_message);
            }
            else {
                titleMessage = null;
                bodyMessage = target.appContext.getString(R.string.error_msg_portada);
            }

            Helpers.getInstance().showAlert(ActivityBase.getCurrentActivity(), titleMessage, bodyMessage,
                    target.appContext.getString(R.string.error_cancel_button_portada),
                    target.appContext.getString(R.string.error_retry_button_portada),
                    false, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Helpers.getInstance().showProgressDialog(ActivityBase.getCurrentActivity(), R.string.settings_retrieve_data_new_cityhall);
                            // The rerun repeats the whole request, including rereading the
                            // installation and update dates. The listener is never told about the
                            // failed attempt.
                            changeCityHall(munID, restClient);
                        }
                    });
        }
    }
}
