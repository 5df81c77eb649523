/*
 * Fetches the installed city hall's configuration through a Retrofit callback and hands the
 * outcome to one static listener. An instance points its DataLoader at itself, and the loader
 * sends the request with the stored app id. The callback then writes the code, message, language
 * and stored lists into the instance's fields, and initializationFinish passes them on.
 * setUpdateInterface must run before initializationService, or the data is stored but reported to
 * nobody. On a fresh instance the lists reach the listener as null after a network failure or any
 * non-zero code, since only the success branch fills them.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.InitializationConfigResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Downloads the first full configuration of the installed city hall. On success it stores the
 * parameters, menus, categories, services and the alerts URL, marks the installation as done
 * (__NINGUNO__) and reports through the static listener.
 */
public class InitializationService {

    /**
     * Application context, so the instance can read string resources without holding on to the
     * calling activity.
     */
    private Context appContext;

    /**
     * Result fields, written only by the callback and read only by initializationFinish. On a
     * transport failure code is WS_CODE_ERROR_COMUNICACION; otherwise it is the server's code.
     */
    private int code;
    private String msg;
    private String lang;
    /**
     * paramData and the lists are whatever the insert calls returned, and are set only when the
     * server answers WS_CODE_OK.
     */
    private ParamData paramData;
    private ArrayList<MenuData> listMenuData;
    private ArrayList<MenuItemData> listMenuItemData;
    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;

    /**
     * Each instance has its own loader, which keeps the instance as target so the anonymous
     * callback can write its private result fields.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * This is static, so every instance reports to the last listener set.
     */
    private static UpdateInitializationInterface updateInitializationInterface = null;

    public InitializationService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * With no listener set the result is dropped, but the database writes and the status change
     * made by the callback remain.
     */
    private void initializationFinish() {
        if (updateInitializationInterface != null) {
            updateInitializationInterface.updateInitialization(this.code, this.msg, this.lang, this.paramData, this.listMenuData, this.listMenuItemData,
                    this.listCategoryData, this.listCategoryItemData, this.listServiceData, this.listServiceItemData);
        }
    }

    /**
     * Returns as soon as the request is sent; the result arrives later through
     * initializationFinish.
     */
    public void initializationService() {
        this.dataLoader.setTarget(this);
        this.dataLoader.initializationApp(getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    /**
     * Replaces the listener for every instance, including one whose request is still in flight.
     */
    public static void setUpdateInterface(UpdateInitializationInterface updateInitializationInterface) {
        InitializationService.updateInitializationInterface = updateInitializationInterface;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public static class DataLoader {

        InitializationService target;

        public void setTarget(InitializationService target) {
            this.target = target;
        }

        /**
         * The app id is read from the stored installation when the request starts, so it must
         * already hold the id that GET /installation saved.
         */
        void initializationApp(final RetroClient restClient) {

            RestService mRestService = restClient.getRestService();

            Map<String, String> options = new HashMap<String, String>();
            options.put("ID", String.valueOf(HelpersDataBase.getInstance().getInstallation().getIdApp()));

            mRestService.initializationApp(options, new Callback<InitializationConfigResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) {
                        return;
                    }

                    // A transport failure becomes code WS_CODE_ERROR_COMUNICACION with the network
                    // title as its message, which InitialActivity.mostrarError shows as the alert
                    // title.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.msg = target.appContext.getString(R.string.error_network_title);

                    target.initializationFinish();
                }

                @Override
                public void success(InitializationConfigResponse response, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // Only code 0 stores the configuration and ends the installation. Any other
                    // code is reported with the server's message and the status stays
                    // __INITIALIZATION_GET__.
                    if (response.getCode() == WS_Code.WS_CODE_OK) {
                        // The city hall is the one InstallationService stored when the POST
                        // succeeded.
                        final int idMun = HelpersDataBase.getInstance().getInstallation().getIdMun();

                        // What each insert returns is exactly what the listener receives, so the
                        // screen gets the stored data rather than the raw response.
                        target.paramData = HelpersDataBase.getInstance().insertMunicipyParams(response.getParams(), response.getCustom(), response.getLogin(), response.getPortada(), idMun, WS_Config_Parameters.WS_INITIALIZATION_CONFIG_PARAMETER);
                        target.listMenuData = HelpersDataBase.getInstance().insertMunicipyMenu(response.getMenu(), false);
                        target.listMenuItemData = HelpersDataBase.getInstance().insertMuncipyMenuItems(response.getMenu_items());
                        target.listCategoryData = HelpersDataBase.getInstance().insertMunicipyCategories(response.getCategories(), false);
                        target.listCategoryItemData = HelpersDataBase.getInstance().insertMunicipyCategoriesItems(response.getCat_items());
                        target.listServiceData = HelpersDataBase.getInstance().insertMunicipyServices(response.getServices(), false);
                        target.listServiceItemData = HelpersDataBase.getInstance().insertMunicipyServicesItems(response.getServ_items());
                        // The status is written after every insert, so if one of them throws, the
                        // status stays __INITIALIZATION_GET__ and LoadingActivity sends this
                        // request again on the next start.
                        HelpersDataBase.getInstance().updateInstallationWithUrlAlerts(response.getUrlnoti());

                        // Installed: an app id with status __NINGUNO__ (SQLInstallation.requiereInstalacion).
                        HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__NINGUNO__);
                    }

                    // Set for both outcomes of the code check; the language is read after any
                    // update above.
                    target.code = response.getCode();
                    target.msg = response.getMsg();
                    // As ConfigService does in its third argument, the installation language is
                    // passed on.
                    target.lang = HelpersDataBase.getInstance().getInstallation().getLang();

                    target.initializationFinish();
                }
            });
        }
    }
}
