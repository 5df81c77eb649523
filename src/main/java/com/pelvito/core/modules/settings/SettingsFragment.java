package com.pelvito.core.modules.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateConfigInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.modules.settings.customViews.CustomCheckBoxPreference;
import com.pelvito.core.modules.settings.customViews.CustomListPreference;
import com.pelvito.core.modules.settings.customViews.CustomPreference;
import com.pelvito.core.modules.settings.customViews.CustomPreferenceCategory;

import java.util.ArrayList;

/**
 * Settings screen. It also receives config replies from RestTask through UpdateConfigInterface,
 * and registers for them on every resume.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements UpdateConfigInterface {

    //region - Constants

        public static final String TAG = "Settings";
        /**
         * Divider sizes are in dp and are converted to pixels in customGUI.
         */
        private static final int __HEIGH_LINE_DIVIDER_IN_DP__ = 1;
        private static final int __PADDING_LINE_DIVIDER_IN_DP__ = 20;

    //endregion

    //region - Params

        private ParamData paramConfigCityHall;
        private CityHallData dataConfigCityHall;
        private String[] languages;
        private MainActivity contextActivity;

    //endregion

    //region - LayoutReferences

    private CustomPreferenceCategory infoCategory,
            configCategory;

    private CustomPreference versionPreference,
            buildPreference,
            appIDPreference,
            entityPreferenceSelected;

    private CustomListPreference listPreferenceLanguage;
    private CustomCheckBoxPreference cbPreferenceNotification;

    //endregion

    //region - Interface Methods

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.fragment_settings, rootKey);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set on the activity before super.onCreate so the preference views
            // inflated afterwards use PreferencesTheme. The cast requires the host to be
            // MainActivity.
            contextActivity = (MainActivity) getActivity();
            contextActivity.setTheme(R.style.PreferencesTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // References can only be looked up after super.onCreateView has inflated the
            // preferences. configGUI in onViewCreated depends on them being filled.
            getReferencesLayout();

            // Both optional entries start detached and disabled. configChangeMunicipy and
            // configChangeLanguage re-add them only when the configuration allows it.
            removePreferenceInConfig(entityPreferenceSelected);
            removePreferenceInConfig(listPreferenceLanguage);

            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            configGUI();
        }

        @Override
        public void onResume() {
            // This fragment registers again on each resume, so config replies reach it rather than
            // any screen registered earlier.
            super.onResume();

            // Seteamos listener para recibir datos de servidor
                RestTask.getInstance(contextActivity).setUpdateConfigInterface(this);

            // Cerramos el menú lateral
                contextActivity.cerrarMenuLateral();
        }

        /**
         * The progress dialog is hidden before the result check, so it also closes on the early
         * returns.
         */
        @Override
        public void updateConfig(int resultCode, String message, String lang, int noti, boolean alertsEnabled, ParamData paramData, ArrayList<MenuData> menuData, ArrayList<MenuItemData> menuItemData, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData, ArrayList<ServiceData> serviceData, ArrayList<ServiceItemData> serviceItemData, WS_TipoModificacionConfig tipoModificacionConfig, boolean manualChange) {

            // Ocultamos el progressDialog
                Helpers.getInstance().hideProgressDialog();

            // Comprobación de errores: 0 y 18 continúan, 12 se ignora, el resto muestra el mensaje
                switch (resultCode) {
                    case WS_Code.WS_CODE_OK:
                    case WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR: {break;}
                    case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO: {return;}
                    default: {Helpers.getInstance().showToast(contextActivity,message,Toast.LENGTH_LONG); return;}
                }

            // Tratamos el resultado
                switch (tipoModificacionConfig) {

                    // On Android 7 and later the activity is recreated so everything reloads in
                    // the new language. Older versions refresh this fragment in place. There,
                    // updateGenericVariables must follow the data update, and configChangeLanguage
                    // must run before loadTexts, which reads the selected entry.
                    case IDIOMA:{

                        // Actualizamos datos si Android >= 7
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                // Actualizamos el idioma en la activity e iniciamos
                                    contextActivity.recreateActivityByChangeLanguage();
                            }
                        // Si no actualizamos solo el fragment
                            else{

                                // Actualizamos la configuración con el idioma elegido
                                    dataConfigCityHall = contextActivity.updateDataAfterChangeLanguage();

                                // Actualizamos los datos genéricos
                                    updateGenericVariables();

                                // Configuramos la opción de idioma en  pantalla
                                    configChangeLanguage();

                                // Se ha de actualizar los datos para Android < 7
                                    loadTexts();
                        }

                        break;
                    }
                    // The checkbox changes only here. Its change listener always returns false, so
                    // a tap alone never flips it.
                    case ALERTAS:{

                        // Pasamos a marcar el checkbox con el valor correspondiente
                            cbPreferenceNotification.setChecked(alertsEnabled);

                        break;
                    }
                }
        }

    //endregion

    //region - Init GUI

        private void getReferencesLayout() {

            // Referencias a la categoria de info
                infoCategory = findPreference("pref_info_category");
                versionPreference = findPreference("pref_version");
                buildPreference = findPreference("pref_build");
                appIDPreference = findPreference("pref_app_id");

            // Referencias a la categoria de configuración
                configCategory = findPreference("pref_config_category");
                // Keys must exist in R.xml.fragment_settings. customGUI and initializeListener use
                // every reference without a null check.
                entityPreferenceSelected = findPreference("pref_key_cityhall_selected");
                listPreferenceLanguage = findPreference("pref_key_language_selected");
                cbPreferenceNotification = findPreference("pref_key_notifications");
            }

        /**
         * Call this before anything that reads paramConfigCityHall or dataConfigCityHall.
         */
        private void updateGenericVariables(){

            // Obtenemos la configuración
                paramConfigCityHall = contextActivity.getParamConfigCityHall();
                dataConfigCityHall = contextActivity.getDataConfigCityHall();
        }

        /**
         * Order matters. The config objects are read first because customGUI and
         * configChangeMunicipy use them. Language entries are built before loadTexts writes their
         * summary.
         */
        public void updateGUI() {
            updateGenericVariables();
            customGUI();
            configChangeMunicipy();

            configChangeLanguage();
            configAlerts();

            loadTexts();
        }

        private void loadTexts() {

            // Cargamos los textos para INFO
                infoCategory.setTitle(R.string.settings_info);
                // Version and build summaries are fixed strings in code. The app id comes from the
                // stored installation.
                versionPreference.setSummary("1.4");
                buildPreference.setSummary(String.valueOf(20230116));
                appIDPreference.setSummary(String.valueOf(HelpersDataBase.getInstance().getInstallation().getIdApp()));

            // Cargamos los textos para CONFIGURACIÓN
                configCategory.setTitle(R.string.settings_config);

                // Opción MUNICIPIO
                    if(entityPreferenceSelected != null && paramConfigCityHall.cambioDeMunicipioEnConfiguracionHabilitado()) {
                        // Titles are set only when municipality change is enabled. Otherwise the
                        // entry stays detached.
                        entityPreferenceSelected.setTitle(getString(R.string.settings_entity_title_selected));
                        entityPreferenceSelected.setSummary(getString(R.string.settings_entity_description_selected, dataConfigCityHall.getDescMunicipio()));
                    }

                // Opción IDIOMA
                    if(listPreferenceLanguage != null) {
                        // languages is null until configChangeLanguage has run. With one language
                        // or none, the entry keeps its XML texts and is detached anyway.
                        if (languages != null && languages.length > 1) {
                            listPreferenceLanguage.setTitle(getString(R.string.settings_language_title_selected));
                            // A null value means the stored language matched no listed entry, so
                            // an empty name is shown instead of calling getEntry.
                            listPreferenceLanguage.setSummary(getString(R.string.settings_language_description_selected, (listPreferenceLanguage.getValue() != null ? listPreferenceLanguage.getEntry().toString() : "")));
                            listPreferenceLanguage.setPositiveButtonText(R.string.accept);
                            listPreferenceLanguage.setNegativeButtonText(R.string.cancel);
                        }
                    }

                // Opción ALERTAS
                    cbPreferenceNotification.setTitle(getString(R.string.settings_notifications_title_selected));
                    cbPreferenceNotification.setSummary(getString(R.string.settings_notifications_description_selected));
        }

        private void initializeListener(){

            // Listener opción MUNICIPIO
            entityPreferenceSelected.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the default click handling in place.
                    contextActivity.launchChangeMunicipyActivity(false);
                    return false;
                }
            });

            // Listener opción IDIOMA
            listPreferenceLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Actualizamos en backend el idioma; el valor se aplica al recibir la respuesta
                        RestTask.getInstance(contextActivity).config(
                                HelpersDataBase.getInstance().getInstallation().getIdMun(),
                                newValue.toString(),
                                String.valueOf(HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend()),
                                WS_TipoModificacionConfig.IDIOMA,
                                true,
                                false
                        );

                    // False rejects the change in the preference itself, so a failed request
                    // leaves the shown language unchanged.
                    return false;
                }
            });

            // Listener opción ALERTAS
            cbPreferenceNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // Enabling is refused only while both the device default channel and the backend
                // alerts are off. With backend alerts on, the request is sent even when the device
                // channel is off, so alerts can still be turned off.
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Lógica de las alertas:

                    // 1. Si no están activas las notificaciones en Android y tampoco en el backend
                    if(!HelpersNotifications.getInstance().isDefaultChannelEnabledNotificationInSettingDevice() && !HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend()){

                        // Mostramos mensaje para indicar que debe activar las notificaciones en Android
                            Helpers.getInstance().showToast(contextActivity, getResources().getString(R.string.error_notification), Toast.LENGTH_LONG);
                    }

                    // 2. Se comprueba conexión
                    else if(Helpers.getInstance().isConnectedToInternet(contextActivity)){

                        // Actualizamos en backend el estado de las alertas
                            InstallationData installacion = HelpersDataBase.getInstance().getInstallation();

                            // The stored municipality and language are kept. newValue is the
                            // checkbox Boolean, sent as "true" or "false".
                            RestTask.getInstance(contextActivity).config(
                                    installacion.getIdMun(),
                                    installacion.getLang(),
                                    String.valueOf(newValue),
                                    WS_TipoModificacionConfig.ALERTAS,
                                    true,
                                    false
                            );
                    }

                    // 3. Error -> Sin conexión a INTERNET
                    else Helpers.getInstance().showToast(contextActivity, getResources().getString(R.string.error_network_title), Toast.LENGTH_LONG);

                    // The checkbox flips only in updateConfig, so the toast paths leave it as it
                    // was.
                    return false;
                }
            });
        }

        private void customGUI() {

            // Aplicamos los colores de PARAM

            // region - Divider

                // Aplico color al fondo de la pantalla
                    int colorFondo = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorFondo());
                    getListView().setBackgroundColor(colorFondo);

                // Aplicamos el divider según la configuración
                    if(paramConfigCityHall.isCfgConLinea()) {

                        // Aplicamos el color del divider
                            int colorLine = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorLinea());
                            ColorDrawable colorDrawable = new ColorDrawable(colorLine);

                        // Padding para mover la línea
                            int paddingPixels = Helpers.getInstance().convertirDP_a_Pixel(contextActivity, __PADDING_LINE_DIVIDER_IN_DP__);

                        // Aplicamos el Drawable agregando el padding anterior y en el resto de parámetros no movemos/modificamos nada
                            InsetDrawable secondDrawable = new InsetDrawable(colorDrawable, paddingPixels, 0, 0, 0);

                        // Aplicamos el divider según el color y el padding
                            setDivider(secondDrawable);

                        // Aplicamos la altura del divider
                            int heightLineInPixels = Helpers.getInstance().convertirDP_a_Pixel(contextActivity, __HEIGH_LINE_DIVIDER_IN_DP__);
                            // This must come after setDivider, which takes the height from the
                            // drawable. A ColorDrawable reports no intrinsic height.
                            setDividerHeight(heightLineInPixels);
                    }

                    // No se usa divider
                    else{
                        // Both calls are needed so no divider space stays reserved.
                        setDivider(null);
                        setDividerHeight(0);
                    }

            // endregion

            // region - Set Params en controles

                // Variables auxiliares para almacenar los colores a usar por grupo
                int colorCAT, colorTIT, colorTXT, colorCheck;

                // Color categorías
                    colorCAT = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorCAT());

                // Color para los titulares
                    colorTIT = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorTIT());

                // Color para textos normales y checkbox
                    colorTXT = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorTXT());
                    // colorCheck is used only by the alerts checkbox.
                    colorCheck = Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getCfgColorCheck());

                // Aplicamos colores

                    infoCategory.setParamGUI(colorCAT);
                    versionPreference.setParamGUI(colorTIT, colorTXT);
                    buildPreference.setParamGUI(colorTIT, colorTXT);
                    appIDPreference.setParamGUI(colorTIT, colorTXT);

                    configCategory.setParamGUI(colorCAT);
                    entityPreferenceSelected.setParamGUI(colorTIT, colorTXT);
                    listPreferenceLanguage.setParamGUI(colorTIT, colorTXT);
                    // The adapter is refreshed after all colours are set, so bound rows redraw
                    // with them.
                    cbPreferenceNotification.setParamGUI(colorTIT, colorTXT, colorCheck);

            // endregion

            // region - Refresh list preference

                getListView().getAdapter().notifyDataSetChanged();

            //endregion

        }

        /**
         * Runs from onViewCreated, after getReferencesLayout has filled every reference.
         */
        private void configGUI(){

            // Creamos listener para capturar eventos en preference
                initializeListener();

            // Actualizamos las preferencias
                updateGUI();
        }

    //endregion

    //region - Config MUNICIPY

        private void configChangeMunicipy(){

            // Miramos si está habilitado en la configuración el cambio de municipio
                if(!paramConfigCityHall.cambioDeMunicipioEnConfiguracionHabilitado()) removePreferenceInConfig(entityPreferenceSelected);
                else addPreferenceInConfig(entityPreferenceSelected);

        }

        /**
         * The checkbox shows the backend alert state, not the device channel state.
         */
        private void configAlerts(){

            // Marcamos el checkbox según el estado de las alertas en el backend
                cbPreferenceNotification.setChecked(HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend());
        }

    //endregion

    //region - Config LANGUAGE

    private void configChangeLanguage() {

        // Si es null volvemos a consultar los languages
            if(languages == null) languages = HelpersDataBase.getInstance().readAllLanguages(HelpersDataBase.getInstance().getInstallation().getIdMun());

        // Miramos si tiene más de un idioma
            if(languages.length > 1){

                // Obtenemos el número de string que mapea los lenguajes disponibles
                int[] idLanguageResource = new int[languages.length];
                // languages is read once per fragment instance and kept while non-null. count
                // holds only codes that have a string resource with the same name; the others are
                // dropped. For example, codes es, ca and xx with no xx resource give count 2 and a
                // two-entry list.
                int count = 0;
                for (int i = 0; i < languages.length; i++) {
                    idLanguageResource[i] = getResources().getIdentifier(languages[i], "string", contextActivity.getPackageName());
                    if (idLanguageResource[i] != 0) count++;
                }

                // Chequeamos si hay más de un idioma
                if (count > 1) {

                    // idxKey packs the kept codes densely, so descriptionLanguage and keysLanguage
                    // stay parallel and are each count long.
                    int idxKey = 0;

                    // Seteamos las descripciones aplicando idioma
                        CharSequence descriptionLanguage[] = new CharSequence[count];

                    // Seteamos las keys del list preference
                        CharSequence keysLanguage[] = new CharSequence[count];

                    // Cogemos el idioma de InstallationData
                        String langInstalationData = HelpersDataBase.getInstance().getInstallation().getLang();

                    // Almacena el índice a marcar
                        int indexMark = -1;

                    // Rellenamos los datos para enviar a list preference
                        for (int i = 0; i < languages.length; i++) {
                            // indexMark indexes the packed arrays, not languages. It stays -1 when
                            // the stored language has no resource or is absent, and then the value
                            // is cleared.
                            if (idLanguageResource[i] != 0) {

                                // Vemos las descripciones
                                    descriptionLanguage[idxKey] = getResources().getString(idLanguageResource[i]);

                                // Vemos las keys
                                    keysLanguage[idxKey] = languages[i];

                                // Miramos si la key marca el del usuario para marcar en la GUI
                                    if (langInstalationData.equals(languages[i])) indexMark = idxKey;

                                // Pasamos a indexar el siguiente
                                    idxKey++;
                            }
                        }

                    // Seteamos las entries antes de añadir
                        listPreferenceLanguage.setEntries(descriptionLanguage);

                    // Seteamos los valores de las keys
                        listPreferenceLanguage.setEntryValues(keysLanguage);

                    // Pasamos a marcar el idioma
                        if (indexMark != -1)
                            listPreferenceLanguage.setValueIndex(indexMark);
                        else
                            listPreferenceLanguage.setValue(null);


                    // Agregamos la preference de idioma
                    if (configCategory.findPreference(listPreferenceLanguage.getKey()) == null)
                        addPreferenceInConfig(listPreferenceLanguage);

                } else removePreferenceInConfig(listPreferenceLanguage);

            } else removePreferenceInConfig(listPreferenceLanguage);
        }

    //endregion

    //region - Add/Remove Preferences

        private void addPreferenceInConfig(Preference preference){
            // Re-enables the entry, because removePreferenceInConfig disables it as well as
            // detaching it.
            configCategory.addPreference(preference);
            preference.setEnabled(true);
        }

        private void removePreferenceInConfig(Preference preference){
            // The field keeps the detached preference, so it can be added back later.
            configCategory.removePreference(preference);
            preference.setEnabled(false);
        }

    //endregion

}
