/*
 * Requests the app configuration from the web service for a municipality, language and alert
 * setting, applies the reply according to the kind of change, and hands the outcome to one static
 * listener. configService binds the nested DataLoader to this instance and starts the asynchronous
 * request. The Retrofit callback writes code, message, language, parameters and lists into this
 * instance's fields, and configFinish passes them all to the listener. For a municipality change,
 * the cover is refreshed first, then the data is stored and a user identification is tried. When
 * that identification starts, identificationUserLoginSuccessfully later repeats the request as a
 * manual change with login.
 */
package com.pelvito.core.core.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersHelp;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersLocale;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.core.helpers.HelpersSplashImage;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.PortadaInterface;
import com.pelvito.core.interfaces.UpdateConfigInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.InitializationConfigResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Servicio de configuración de la aplicación, se encarga de hacer reeinicialización
 */
public class ConfigService implements HelpersIdentification.IdentificationInterface {
    /**
     * Application context from the constructor, used for the connectivity check and for string
     * resources, so the service holds no Activity.
     */
    Context appContext;
    /**
     * One loader per service; its target is set again on each configService call before the
     * request goes out.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so one listener is shared by every ConfigService instance; while it is null, every
     * result is dropped.
     */
    private static UpdateConfigInterface updateConfigInterface;
    /**
     * Replaces any earlier listener without telling it.
     */
    public static void setUpdateInterface(UpdateConfigInterface updateConfigInterface) {
        ConfigService.updateConfigInterface = updateConfigInterface;
    }

    public static void removeUpdateInterface(UpdateConfigInterface updateConfigInterface) {
        // Only the listener given is cleared; another one set since then stays.
        if (ConfigService.updateConfigInterface == updateConfigInterface)
            ConfigService.updateConfigInterface = null;
    }

    /**
     * Result fields that DataLoader fills before configFinish. They persist between calls, so a
     * branch that leaves a field alone passes on whatever an earlier call stored. For example, a
     * language change leaves the menu and service lists as the last municipality change set them.
     */
    String langSelected;
    int noti;
    boolean notifActivadas;
    ParamData paramData;
    ArrayList<MenuData> listMenuData;
    ArrayList<MenuItemData> listMenuItemData;
    ArrayList<CategoryData> listCategoryData;
    ArrayList<CategoryItemData> listCategoryItemData;
    ArrayList<ServiceData> listServiceData;
    ArrayList<ServiceItemData> listServiceItemData;
    WS_TipoModificacionConfig tipoModificacion;
    boolean manualChange;
    int code;
    String msg;

    /**
     * Only the application context is kept, so a short-lived context passed in is not retained.
     */
    public ConfigService(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * Envía el resultado de la configuración vía interfaz para que el receptor decida que hacer
     */
    final void configFinish(){
        // Sends every result field as it stands; nothing happens when no listener is set.
        if(updateConfigInterface!=null) updateConfigInterface.updateConfig(code, msg, langSelected, noti, notifActivadas, paramData, listMenuData, listMenuItemData, listCategoryData, listCategoryItemData, listServiceData, listServiceItemData, tipoModificacion, manualChange);
    }

    /**
     * Método para inicializar o reinicializar el servicio de configuración de la aplicación
     * @param munID
     * @param lang
     * @param noti
     * @param tipoModificacion
     * @param manualChange
     * @param login
     */
    public void configService(int munID, String lang, String noti, WS_TipoModificacionConfig tipoModificacion, boolean manualChange, boolean login){
        // The target must be set before config runs, because the callbacks write their results
        // into it.
        dataLoader.setTarget(this);
        // noti travels as a string and is parsed as a boolean only when the reply arrives.
        dataLoader.config(munID, lang, noti, tipoModificacion, manualChange, login, getRestClient());
    }

    /**
     * Reached after a successful identification that the municipality branch started instead of
     * finishing the flow itself.
     */
    @Override
    public void identificationUserLoginSuccessfully(Object object, TypeFromIdentification typeFromIdentification) {
        // The progress dialog can be shown only when the listener is an Activity; otherwise the
        // request reruns without a dialog.
        if(updateConfigInterface instanceof Activity) Helpers.getInstance().showProgressDialog((Activity)updateConfigInterface, R.string.settings_retrieve_data_new_cityhall);
        // The array is the one built at the login call, holding munID, lang, noti and
        // tipoModificacion in that order; the casts below depend on that order.
        Object[] args = (Object[]) object;
        // Forces manualChange and login to true, so a failure reaches the listener and a
        // successful reply also calls RestTask.startMunicipy. The loader keeps the target it
        // already had.
        dataLoader.config((int)args[0], (String)args[1], (String)args[2], (WS_TipoModificacionConfig)args[3], true, true, getRestClient());
    }

    /**
     * Every request goes through the shared RetroClient instance.
     */
    private RetroClient getRestClient(){
        return RetroClient.getInstance();
    }

    /**
     * A canceled identification only hides the dialog; the listener is not told, so configFinish
     * is never called for that request.
     */
    @Override
    public void identificationUserLoginCanceled(Object object, TypeFromIdentification typeFromIdentification) {
        Helpers.getInstance().hideProgressDialog();
    }

    /**
     * Carga de datos desde el WebService
     */
    public static class DataLoader{
        /**
         * Service that receives the results; the callbacks check it for null before writing into
         * it.
         */
        ConfigService target;
        /**
         * Checks connectivity, builds the request from the stored installation id, and sends it.
         * The reply is then applied by response code, and for OK or nothing-to-update also by the
         * kind of change.
         */
        public void config(final int munID, final String lang, final String noti, final WS_TipoModificacionConfig tipoModificacion, final boolean manualChange, final boolean login, final RetroClient restClient){
            //Marcamos como forzado el cambio de alertas
            if(tipoModificacion == WS_TipoModificacionConfig.ALERTAS && !manualChange) HelpersNotifications.getInstance().setForceChangeNotification(true);

            // When offline, only a manual change reports a communication error; an automatic
            // change ends silently with no callback.
            if(!Helpers.getInstance().isConnectedToInternet(target.appContext)){
                if(target!=null&&manualChange){
                    target.tipoModificacion = tipoModificacion;
                    target.manualChange = manualChange;
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.msg = target.appContext.getString(R.string.error_network_title);
                    target.configFinish();
                }
                return;
            }

            // The request carries the installation's app id together with the requested
            // municipality, language and alert string.
            ConfigData configData = new ConfigData(HelpersDataBase.getInstance().getInstallation().getIdApp(), munID, lang, noti);

            // Asynchronous: config returns at once, and the callbacks below run when the server
            // answers or the call fails.
            restClient.getRestService().config(configData, new Callback<InitializationConfigResponse>() {
                @Override
                public void success(final InitializationConfigResponse initializationConfigResponse, Response response) {
                    // Without a target there is nowhere to store or report the result, so the
                    // reply is ignored.
                    if (target == null) return;
                    final Context context = target.appContext;
                    // These fields are set before the switch so that every branch, including error
                    // codes, reports the same change kind, language and server message.
                    target.tipoModificacion = tipoModificacion;
                    target.manualChange = manualChange;
                    target.langSelected = lang;
                    // Only a case-insensitive "true" gives true; any other text, or null, turns
                    // the alerts off.
                    target.notifActivadas = Boolean.parseBoolean(noti);
                    target.code = initializationConfigResponse.getCode();
                    target.msg = initializationConfigResponse.getMsg();

                    // The reply's code picks the path; only OK and nothing-to-update apply the
                    // requested change.
                    switch (initializationConfigResponse.getCode()){
                        case WS_Code.WS_CODE_OK:
                        case WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR:
                            switch (tipoModificacion){
                                // A municipality change first swaps the cover and does the rest
                                // only after the cover update reports back.
                                case MUNICIPIO:
                                    //obtengo la portada anterior
                                    final ParamData paramDataTemp = HelpersDataBase.getInstance().readParamFromMunicipy(munID);

                                    //obtenemos los datos de la nueva portada
                                    ArrayList<Object> newPortada;
                                    // Code 18 keeps the cover stored for this municipality instead
                                    // of one from the response, when one is stored.
                                    if(initializationConfigResponse.getCode() == WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR && paramDataTemp != null) newPortada = paramDataTemp.getWebPortadaArray();
                                    else newPortada = initializationConfigResponse.getPortada();

                                    //actualizar la nueva portada
                                    HelpersPortada.updateWebPortada(munID, newPortada, lang, new PortadaInterface() {
                                        @Override
                                        public void updatePortada(boolean result, Exception ex) {
                                            // The municipality data, identification and splash
                                            // handling run only when the cover update succeeded.
                                            if(result){
                                                // Code 0, or code 18 with nothing stored for this
                                                // municipality, stores the new parameters, menus,
                                                // categories and services. Otherwise code 18 restores
                                                // the previous parameters, and noti and the lists
                                                // keep whatever they held before.
                                                if(initializationConfigResponse.getCode() == WS_Code.WS_CODE_OK || paramDataTemp == null){
                                                    target.noti = initializationConfigResponse.getNoti();
                                                    target.paramData = HelpersDataBase.getInstance().insertMunicipyParams(initializationConfigResponse.getParams(), initializationConfigResponse.getCustom(), initializationConfigResponse.getLogin(), initializationConfigResponse.getPortada(), munID, WS_Config_Parameters.WS_CONFIG_CONFIG_PARAMETER);
                                                    target.listMenuData= HelpersDataBase.getInstance().insertMunicipyMenu(initializationConfigResponse.getMenu(), false);
                                                    target.listMenuItemData= HelpersDataBase.getInstance().insertMuncipyMenuItems(initializationConfigResponse.getMenu_items());
                                                    target.listCategoryData = HelpersDataBase.getInstance().insertMunicipyCategories(initializationConfigResponse.getCategories(), false);
                                                    target.listCategoryItemData = HelpersDataBase.getInstance().insertMunicipyCategoriesItems(initializationConfigResponse.getCat_items());
                                                    target.listServiceData = HelpersDataBase.getInstance().insertMunicipyServices(initializationConfigResponse.getServices(), false);
                                                    target.listServiceItemData = HelpersDataBase.getInstance().insertMunicipyServicesItems(initializationConfigResponse.getServ_items());
                                                }
                                                else{
                                                    //restauramos los datos del municipio con los anteriores
                                                    target.paramData = paramDataTemp;
                                                }

                                                //Realizamos un identificación del usuario
                                                if(!HelpersIdentification.getInstance(context).login(target, new Object[]{munID, lang,noti,tipoModificacion}, TypeFromIdentification.FROM_WS_CHANGE_CONFIG, target.paramData)){
                                                    // Runs only when login returned false, meaning no
                                                    // identification was started. When it returns true,
                                                    // this response stops here and
                                                    // identificationUserLoginSuccessfully repeats the
                                                    // request.
                                                    HelpersDataBase.getInstance().updateInstallationWithIDMunicipy(munID);//update de install
                                                    //Hemos cambiado el municipio, así que borramos las ayudas mostradas en la sesión
                                                    HelpersHelp.getInstance().resetHelpDisplayedOnceSession(); //ayudas
                                                    // Help is checked again against the new parameters
                                                    // after the session's shown-once record has been
                                                    // cleared.
                                                    HelpersHelp.getInstance().checkHelpType(target.paramData);

                                                    //borrar los ficheros de la anterior imagen de splash
                                                    if(paramDataTemp!=null){
                                                        // An old splash file is deleted only when it existed
                                                        // and differs from the new one, so an image the new
                                                        // municipality still uses stays on disk.
                                                        if(paramDataTemp.getImagePortrait()!=null && !paramDataTemp.getImagePortrait().equals(target.paramData.getImagePortrait())) HelpersSplashImage.getInstance().removeSplashImage(context, paramDataTemp.getImagePortrait());
                                                        if(paramDataTemp.getImageLandscape()!=null && !paramDataTemp.getImageLandscape().equals(target.paramData.getImageLandscape())) HelpersSplashImage.getInstance().removeSplashImage(context, paramDataTemp.getImageLandscape());
                                                    }

                                                    //Descargar las imagenes de splash
                                                    if(HelpersDataBase.getInstance().isMultiEntidad()){
                                                        // New splash images are fetched only in multi-entity
                                                        // mode, in portrait then landscape order.
                                                        String[] urls = {target.paramData.getImagePortrait(), target.paramData.getImageLandscape()};
                                                        HelpersSplashImage.getInstance().downloadFilesWithURLs(context, urls);//download img
                                                    }

                                                    // Only when login was requested, as on the
                                                    // identification path, is the municipality restarted
                                                    // through RestTask.
                                                    if(login){
                                                        RestTask.getInstance(context).startMunicipy(false, false);
                                                    }

                                                    // Resets the code to the reply's code just before
                                                    // reporting, so the listener sees OK or
                                                    // nothing-to-update.
                                                    target.code = initializationConfigResponse.getCode();
                                                    target.configFinish();
                                                }
                                            }
                                            else{
                                                //Hay un error, hide progressDialog y muestras el mensaje de error
                                                Helpers.getInstance().hideProgressDialog();

                                                // A failure that is not a network error leaves the
                                                // title null, so the alert shows only the cover
                                                // error message.
                                                String title = null;
                                                String message = null;

                                                if (Helpers.getInstance().isNetworkException(ex)) {
                                                    title = context.getString(R.string.error_network_title);
                                                    message = context.getString(R.string.error_network_message);
                                                } else {
                                                    message = context.getString(R.string.error_msg_portada);
                                                }

                                                // Retry shows the progress dialog again and reruns
                                                // the whole config with the same arguments and
                                                // client. The cancel button has no listener here, so
                                                // the listener is never told about the failed cover.
                                                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Helpers.getInstance().showProgressDialog(ActivityBase.getCurrentActivity(),R.string.settings_retrieve_data_new_cityhall);
                                                        config(munID, lang, noti, tipoModificacion, manualChange, login, restClient);
                                                    }
                                                };
                                                Helpers.getInstance().showAlert(ActivityBase.getCurrentActivity(), title, message,
                                                        context.getString(R.string.error_cancel_button_portada),
                                                        context.getString(R.string.error_retry_button_portada),
                                                        false,
                                                        positiveListener);
                                            }
                                        }
                                    });
                                    break;
                                // A language change is stored in the installation and reported at
                                // once, without touching municipality data.
                                case IDIOMA:
                                    HelpersDataBase.getInstance().updateInstallationWithLanguage(lang);
                                    //Cambiar de idioma los recursos del proyecto
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                                        HelpersLocale.setLanguage(ActivityBase.getCurrentActivity(), lang);
                                    }
                                    target.configFinish();
                                    break;
                                // Stores the alert setting, pushes it to the device notification
                                // settings, and then clears the forced-change flag that config may
                                // have set for automatic changes.
                                case ALERTAS:
                                    HelpersNotifications.getInstance().setAlertasActivadasInAlbantaBackend(Boolean.parseBoolean(noti));
                                    //Update the notifications setting for the mobile device
                                    HelpersNotifications.getInstance().updateNotificationsSettingsDevice();

                                    //al terminar se vuelve a marcar que el cambio no fue forzado
                                    HelpersNotifications.getInstance().setForceChangeNotification(false);

                                    target.configFinish();
                                    break;
                            }

                            break;
                        // An invalid id makes the installation restore itself with the POST state,
                        // and the listener still gets this code and message.
                        case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO: //restaurar la instalación con POST
                            Helpers.getInstance().restoreInstallationWithState(context, ESTADO_INSTALACION.__INSTALLATION_POST__, true);
                            target.configFinish();
                            break;
                        // Any other code goes straight to the listener with the server's code and
                        // message, and no data is changed.
                        default:
                            target.configFinish();
                            break;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed call is reported only for manual changes, as a communication error
                    // with the network title as the message.
                    if(target!=null&&manualChange){
                        target.tipoModificacion = tipoModificacion;
                        target.manualChange = manualChange;
                        target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                        target.msg = target.appContext.getString(R.string.error_network_title);
                        target.configFinish();
                    }
                }
            });
        }

        /**
         * Must be called before config; config itself never sets the target.
         */
        public void setTarget(ConfigService target){
            this.target = target;
        }
    }
}
