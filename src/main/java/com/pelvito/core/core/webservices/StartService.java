/*
 * Sends the municipality start request built from the stored installation and, on an OK reply,
 * writes the returned lists to the local database and passes them to every registered listener.
 * startMunicipyService points its DataLoader at this instance and sends the request through the
 * shared RetroClient. The reply is handled in the Retrofit callback: the cover page is refreshed
 * first, and only when that succeeds are the lists inserted, the optional login or version and
 * help checks run, old splash images removed and startMunicipyFinish called. Other reply codes
 * either call restoreInstallationWithState or refresh the cover from stored parameters, and
 * listeners are not notified.
 */
package com.pelvito.core.core.webservices;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.enumerados.WS_TipoVer;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersHelp;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersLifeCycleApp;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.core.helpers.HelpersSplashImage;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.PortadaInterface;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.data.StartMunicipyData;
import com.pelvito.core.model.response.StartMunicipyResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartService implements HelpersIdentification.IdentificationInterface {
    /**
     * Delays in milliseconds passed to Handler.postDelayed for the update alert; the longer value
     * on the next line is chosen when HelpersSplashImage reports a splash image is showing.
     */
    private static final int __DELAY_DEFAULT_SOFTWARE_UPDATE__ = 500;
    private static final int __DELAY_SOFTWARE_UPDATE_WHILE_SPLASHING_IMAGE__ = 2500;
    /**
     * Static and shared by every StartService instance. CopyOnWriteArrayList lets
     * startMunicipyFinish iterate while a listener adds or removes itself inside its callback. add
     * does not check for duplicates, so a listener registered twice is called twice.
     */
    private static final List<UpdateStartInterface> listeners = new CopyOnWriteArrayList<>();
    /**
     * Static guard so only one update alert is scheduled while the class stays loaded; it goes
     * back to false only when showing the alert throws.
     */
    private static boolean softwareUpdatedDisplayed;
    private final DataLoader dataLoader = new DataLoader();
    /**
     * Application context taken in the constructor, used by the callbacks and by
     * identificationUserLoginSuccessfully to start MainActivity.
     */
    Context appContext;
    /**
     * These result fields are set by DataLoader on an OK reply with a successful cover update,
     * just before startMunicipyFinish reads them.
     */
    ArrayList<CityHallData> listCityHallData;
    ArrayList<ProvinceData> listProvinceData;
    ArrayList<MenuData> listMenuData;
    ArrayList<MenuItemData> listMenuItemData;
    ArrayList<CategoryData> listCategoryData;
    ArrayList<CategoryItemData> listCategoryItemData;
    ArrayList<ServiceData> listServiceData;
    ArrayList<ServiceItemData> listServiceItemData;
    int code;
    String msg;
    ParamData paramData;

    /**
     * Only TIPO_VER_NEW_UPDATE does anything; every other value falls out of the switch. new
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * as the reply callback does.
     */
    final void checkVerType(WS_TipoVer verType) {
        switch (verType) {
            case TIPO_VER_NEW_UPDATE:
                if (!softwareUpdatedDisplayed) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            final Activity activity;

                            try {
                                // The activity is looked up when the delayed task runs, not when
                                // it is posted, so the alert goes to whatever activity is current
                                // after the delay; if there is none, nothing is shown but the
                                // guard stays true.
                                activity = ActivityBase.getCurrentActivity();
                                if (activity != null) {
                                    Helpers.getInstance().showAlert(activity, activity.getString(R.string.title_software_update), activity.getString(R.string.description_software_update), activity.getString(R.string.cancel_software_update), activity.getString(R.string.update_software_update), false, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Open the store app, falling back to the web store page
                                            try {
                                                // Tries the store app's URI scheme first.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.example.cityapp")));
                                            } catch (ActivityNotFoundException e) {
                                                // Reached when no installed app handles that scheme,
                                                // so the same listing is opened as a web page
                                                // instead.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.cityapp")));
                                            }
                                        }
                                    });
                                }
                            } catch (Exception error) {
                                // Resetting the guard lets a later TIPO_VER_NEW_UPDATE reply
                                // schedule the alert again.
                                softwareUpdatedDisplayed = false;
                                Helpers.getInstance().sendExceptionToCrashlytics(error);
                            }
                        }
                    }, HelpersSplashImage.getInstance().isSplashingImage() ? __DELAY_SOFTWARE_UPDATE_WHILE_SPLASHING_IMAGE__ : __DELAY_DEFAULT_SOFTWARE_UPDATE__);
                    // Set right after posting, not inside the task, so a second call during the
                    // delay does not post a second alert.
                    softwareUpdatedDisplayed = true;
                }
                break;
        }
    }

    /**
     * Hands the current field values to each listener in registration order; the lists are the
     * same objects for all listeners.
     */
    final void startMunicipyFinish() {
        for (UpdateStartInterface updateStartInterface : listeners) {
            updateStartInterface.updateStart(code, msg, paramData, listCityHallData, listProvinceData, listMenuData,
                    listMenuItemData, listCategoryData, listCategoryItemData, listServiceData,
                    listServiceItemData);
        }
    }

    @Override
    public void identificationUserLoginSuccessfully(Object object, TypeFromIdentification typeFromIdentification) {
        HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__NINGUNO__);

        if (!HelpersLifeCycleApp.isMainActivityCreated()) {
            HelpersLifeCycleApp.avoidSyncDataFirstTimeMainActivity();
            HelpersIdentification.getInstance(appContext).clearAllUserIdentifications();

            Intent intent = new Intent();
            intent.setClass(appContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        } else {
            HelpersIdentification.getInstance(appContext).checkAndContinueIdentificationWorkFlow();
        }
    }

    @Override
    public void identificationUserLoginCanceled(Object object, TypeFromIdentification typeFromIdentification) {
    }

    public StartService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Asynchronous: results arrive later through the listeners, and only for an OK reply.
     * performLoginUser allows the login attempt; performCheckVerAndHelpTypes allows the version
     * alert and help check when no login is started.
     */
    public void startMunicipyService(boolean performCheckVerAndHelpTypes, boolean performLoginUser) {
        this.dataLoader.setTarget(this);
        this.dataLoader.startMunicipy(getRestClient(), performCheckVerAndHelpTypes, performLoginUser);
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    /**
     * Removal uses equals; a listener that is never removed stays referenced by the static list.
     */
    public static void removeUpdateInterface(UpdateStartInterface updateStartInterface) {
        listeners.remove(updateStartInterface);
    }

    public static void setUpdateInterface(UpdateStartInterface updateStartInterface) {
        listeners.add(updateStartInterface);
    }

    /**
     * Sends the request and handles the reply for the StartService set through setTarget; the
     * callbacks read target when they run, so setTarget must be called before startMunicipy.
     */
    public static class DataLoader {
        StartService target;

        void startMunicipy(final RetroClient client, final boolean performCheckVerAndHelpTypes, final boolean performLoginUser) {
            final Context context;

            RestService restService = client.getRestService();
            context = this.target.appContext;

            final StartMunicipyData startMunicipyData = new StartMunicipyData();

            // Read once and captured, so the request, the cover update and the parameter reads in
            // the callbacks all use the same municipality id.
            final int idMun = HelpersDataBase.getInstance().getInstallation().getIdMun();

            startMunicipyData.setID(HelpersDataBase.getInstance().getInstallation().getIdApp());
            startMunicipyData.setMunID(idMun);
            // Version and build are fixed values sent with every request.
            startMunicipyData.setVersion("1.4");
            startMunicipyData.setBuild(Integer.toString(20230116));

            // The newest stored update date of menu, categories and services for this municipality
            // is sent as text with the request.
            startMunicipyData.setDate_menu(String.valueOf(HelpersDataBase.getInstance().getMaxDateUpdateMenu(idMun)));
            startMunicipyData.setDate_cats(String.valueOf(HelpersDataBase.getInstance().getMaxDateUpdateCategory(idMun)));
            startMunicipyData.setDate_serv(String.valueOf(HelpersDataBase.getInstance().getMaxDateUpdateService(idMun)));

            // The request is asynchronous; success and failure run later on the callback thread.
            restService.startMunicipy(startMunicipyData, new Callback<StartMunicipyResponse>() {
                public void success(final StartMunicipyResponse startMunicipyResponse, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // Reply codes not listed below are ignored, and listeners are not notified.
                    switch (startMunicipyResponse.getCode()) {
                        case WS_Code.WS_CODE_OK:
                            // Everything else waits for the cover update: data is inserted only
                            // when success is true.
                            HelpersPortada.updateWebPortada(idMun, startMunicipyResponse.getPortada(), HelpersDataBase.getInstance().getInstallation().getLang(), new PortadaInterface() {
                                @Override
                                public void updatePortada(boolean success, Exception exception) {
                                    if (success) {

                                        // Read before insertMunicipyParams replaces the stored
                                        // parameters, so the old splash image names can be
                                        // compared with the new ones below.
                                        ParamData parameter = HelpersDataBase.getInstance().readParamFromMunicipy(idMun);

                                        target.listCityHallData = HelpersDataBase.getInstance().insertMunicipies(startMunicipyResponse.getMunLst(), true);
                                        target.listProvinceData = HelpersDataBase.getInstance().insertProvinces(startMunicipyResponse.getProLst(), true);
                                        target.listMenuData = HelpersDataBase.getInstance().insertMunicipyMenu(startMunicipyResponse.getMenu(), true);
                                        target.listMenuItemData = HelpersDataBase.getInstance().insertMuncipyMenuItems(startMunicipyResponse.getMenu_items());
                                        target.listCategoryData = HelpersDataBase.getInstance().insertMunicipyCategories(startMunicipyResponse.getCategories(), true);
                                        target.listCategoryItemData = HelpersDataBase.getInstance().insertMunicipyCategoriesItems(startMunicipyResponse.getCat_items());
                                        target.listServiceData = HelpersDataBase.getInstance().insertMunicipyServices(startMunicipyResponse.getServices(), true);
                                        target.listServiceItemData = HelpersDataBase.getInstance().insertMunicipyServicesItems(startMunicipyResponse.getServ_items());
                                        target.paramData = HelpersDataBase.getInstance().insertMunicipyParams(startMunicipyResponse.getParams(), startMunicipyResponse.getCustom(), startMunicipyResponse.getLogin(), startMunicipyResponse.getPortada(), startMunicipyData.getMunID(), WS_Config_Parameters.WS_START_CONFIG_PARAMETER);

                                        // Short-circuits, so login is not attempted when
                                        // performLoginUser is false. target is passed as the
                                        // identification listener, so a successful login later
                                        // reaches identificationUserLoginSuccessfully.
                                        boolean identificationLogin = performLoginUser
                                                && HelpersIdentification.getInstance(target.appContext).login(target, null, TypeFromIdentification.FROM_INSTALLATION, target.paramData);

                                        // When a login was started, the version alert and help
                                        // check are skipped and the installation is marked
                                        // __IDENTIFICATION__ instead.
                                        if (!identificationLogin) {
                                            if (performCheckVerAndHelpTypes) {
                                                target.checkVerType(WS_TipoVer.fromValue(startMunicipyResponse.getVer()));
                                                HelpersHelp.getInstance().checkHelpType(target.paramData);
                                            }
                                        } else {
                                            HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__IDENTIFICATION__);
                                        }

                                        // Drop cached splash images that are no longer referenced
                                        if (parameter.getImagePortrait() != null && !parameter.getImagePortrait().equals(target.paramData.getImagePortrait())) {
                                            HelpersSplashImage.getInstance().removeSplashImage(context, parameter.getImagePortrait());
                                        }

                                        if (parameter.getImageLandscape() != null && !parameter.getImageLandscape().equals(target.paramData.getImageLandscape())) {
                                            HelpersSplashImage.getInstance().removeSplashImage(context, parameter.getImageLandscape());
                                        }

                                        // Splash images for the new parameters are downloaded only
                                        // in multi-entity mode.
                                        if (HelpersDataBase.getInstance().isMultiEntidad()) {
                                            HelpersSplashImage.getInstance().downloadFilesWithURLs(
                                                    context, new String[]{target.paramData.getImagePortrait(), target.paramData.getImageLandscape()});
                                        }

                                        // code and msg are set last so listeners receive them
                                        // together with the lists.
                                        target.code = startMunicipyResponse.getCode();
                                        target.msg = startMunicipyResponse.getMsg();

                                        target.startMunicipyFinish();
                                    } else if (!Helpers.getInstance().isNetworkException(exception)) {
                                        Helpers.getInstance().showAlert(ActivityBase.getCurrentActivity(), null, context.getString(R.string.error_msg_portada), context.getString(R.string.error_cancel_button_portada), context.getString(R.string.error_retry_button_portada), false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startMunicipy(client, performCheckVerAndHelpTypes, performLoginUser);
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        // Both codes call restoreInstallationWithState with __INSTALLATION_POST__;
                        // no data is stored and listeners are not notified.
                        case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO:
                        case WS_Code.WS_CODIGO_ERROR_ID_BLOQUEADO_O_MUNICIPIO_NO_VALIDO:
                            Helpers.getInstance().restoreInstallationWithState(context, ESTADO_INSTALACION.__INSTALLATION_POST__, true);
                            break;
                        case WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR: {
                            // Uses the stored parameters and their stored cover array; no lists
                            // are inserted, no version alert is checked and listeners are not
                            // notified.
                            final ParamData data = HelpersDataBase.getInstance().readParamFromMunicipy(idMun);
                            HelpersPortada.updateWebPortada(idMun, data.getWebPortadaArray(), HelpersDataBase.getInstance().getInstallation().getLang(), new PortadaInterface() {
                                @Override
                                public void updatePortada(boolean success, Exception exception) {
                                    if (success) {
                                        if (HelpersDataBase.getInstance().isMultiEntidad()) {
                                            HelpersSplashImage.getInstance().downloadFilesWithURLs(
                                                    context, new String[]{data.getImagePortrait(), data.getImageLandscape()});
                                        }

                                        if (performCheckVerAndHelpTypes) {
                                            HelpersHelp.getInstance().checkHelpType(data);
                                        }
                                    } else if (!Helpers.getInstance().isNetworkException(exception)) {
                                        // Same retry alert as in the OK case; retrying sends the
                                        // full request again.
                                        Helpers.getInstance().showAlert(ActivityBase.getCurrentActivity(), null, context.getString(R.string.error_msg_portada), context.getString(R.string.error_cancel_button_portada), context.getString(R.string.error_retry_button_portada), false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startMunicipy(client, performCheckVerAndHelpTypes, performLoginUser);
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        }
                        // Calls restoreInstallationWithState with __INSTALLATION_GET__.
                        case WS_Code.WS_ERROR_INVALID_TOKEN:
                            Helpers.getInstance().restoreInstallationWithState(context, ESTADO_INSTALACION.__INSTALLATION_GET__, true);
                            break;
                    }
                }

                // Transport and HTTP failures are ignored, so listeners get no call at all and
                // callers should not wait on one.
                public void failure(RetrofitError error) {
                }
            });
        }


        public void setTarget(StartService target) {
            this.target = target;
        }
    }
}
