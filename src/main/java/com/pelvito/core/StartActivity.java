/*
 * Start screen where the user picks a province, a city hall, a language and whether to receive
 * notifications before continuing. On create it reads the saved installation's city hall to
 * preselect its province, then fills the spinners from the local database in the chosen language.
 * Changing the province reloads the city halls, and changing the language reloads all lists and
 * texts. On every resume the notifications box is matched to the device's default channel setting.
 * When online, the access button shows a progress dialog and, depending on the installation
 * status, posts the installation, runs the initialization request or opens the loading activity.
 */
package com.pelvito.core;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvito.core.adapter.SpinnerAdapter;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersLocale;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.ProvinceData;

import java.util.ArrayList;

public class StartActivity extends InitialActivity {

    private Spinner spProvince = null;
    private Spinner spCityHall = null;
    private Spinner spLanguage = null;
    private TextView tvWelcome = null;
    private TextView tvWelcomeMessage = null;
    private Button btnAccess = null;
    private CheckBox cbNotifications = null;
    /**
     * Language id used for every database read and for the language spinner's selection.
     */
    private String langSelected = null;
    private int provinceIdSelected;
    private int cityHallIDSelected;
    /**
     * Kept parallel to the province spinner's list, so a spinner position indexes this array
     * directly.
     */
    private ProvinceData[] provinces = null;
    /**
     * Parallel to the city hall spinner's list; never null after loadCityHalls, which replaces a
     * null result with an empty array.
     */
    private CityHallData[] cityHalls = null;
    /**
     * Device channel setting seen on the previous check, used to tell whether the user changed it
     * while away.
     */
    private boolean notifActivadasSettingsDeviceOLD;


    /**
     * Set true before the first onResume so that call takes the initial branch of
     * updateCheckBoxNotifications.
     */
    private boolean isInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isInit = true;
        setContentView(R.layout.activity_start);
        // The views must be looked up before configInitialGUI, which uses all of them.
        getReferencesLayout();
        configInitialGUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateCheckBoxNotifications();
    }

    // region Metodos auxiliares

    @Override
    public void onBackPressed() {
        finish();
    }

    private void getReferencesLayout() {
        this.spProvince = this.findViewById(R.id.act_start_sp_province);
        this.spCityHall = this.findViewById(R.id.act_start_sp_cityhall);
        this.spLanguage = this.findViewById(R.id.act_start_sp_language);
        this.btnAccess = this.findViewById(R.id.act_start_bt_access);
        this.tvWelcome = this.findViewById(R.id.act_start_tv_welcome);
        this.tvWelcomeMessage = this.findViewById(R.id.act_start_tv_message);
        this.cbNotifications = this.findViewById(R.id.act_start_cb_notifications);
    }

    private void configInitialGUI() {
        // Must run first so langSelected and both selected ids exist before the lists are read and
        // their positions chosen.
        loadInitialVariables();
        loadListeners();
        loadProvinces();
        loadCityHalls();
        loadLanguages();
        loadTexts();
    }

    private void loadListeners() {
        this.spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only when the id really changes, so the callback for the selection set
                // by loadProvinces does not refill the city halls again.
                if (provinceIdSelected != provinces[position].getId()) {
                    provinceIdSelected = provinces[position].getId();
                    loadCityHalls();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.spCityHall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id rather than the position, so loadCityHalls can find the same city
                // hall again after a reload.
                cityHallIDSelected = cityHalls[position].getIdMunicipio();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // changeLanguage returns early for the current language, so the callback fired by
                // loadLanguages' own setSelection does not reload again.
                changeLanguage(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.cbNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check only sticks while the device's default notification channel is enabled;
                // otherwise the box is reset to unchecked and an error toast is shown.
                boolean configuracionModuloNotificaciones = HelpersNotifications.getInstance().isDefaultChannelEnabledNotificationInSettingDevice();

                if (configuracionModuloNotificaciones) {
                    cbNotifications.setChecked(isChecked);
                } else {
                    cbNotifications.setChecked(false);
                    Helpers.getInstance().showToast(StartActivity.this, getResources().getString(R.string.error_notification), Toast.LENGTH_LONG);
                }
            }
        });
        this.btnAccess.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a connection only a toast is shown and the installation status is not
                // read.
                if (Helpers.getInstance().isConnectedToInternet(getApplicationContext()) == true) {
                    Helpers.getInstance().showProgressDialog(StartActivity.this, R.string.act_start_process);
                    // Installation-post sends the chosen city hall, language and notification
                    // choice; initialization-get runs the inherited initialization; any other
                    // status goes straight to the loading activity.
                    switch (HelpersDataBase.getInstance().getInstallation().getStatusInstallation()) {
                        case __INSTALLATION_POST__:
                            realizarInstallationPOST();
                            break;
                        case __INITIALIZATION_GET__:
                            realizarInitializationGet();
                            break;
                        default:
                            launchActivity(LoadingActivity.class, null);
                            break;
                    }
                } else {
                    Helpers.getInstance().showToast(getApplicationContext(), getResources().getString(R.string.error_network_title), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * With the device channel off the box is always unchecked. On the first call it takes the
     * stored backend alert setting when one exists, otherwise the device setting. On later calls
     * it is overwritten only when the device setting changed since the last check, so a user's
     * manual uncheck survives a resume when settings are untouched. For example: on, then off,
     * then on across three resumes gives unchecked, then checked.
     */
    private void updateCheckBoxNotifications() {
        boolean notifActivadasSettingsDevice = HelpersNotifications.getInstance().isDefaultChannelEnabledNotificationInSettingDevice();
        if (notifActivadasSettingsDevice == true) {
            if (this.isInit == true) {
                boolean despuesDeActivar = false;
                if (HelpersNotifications.getInstance().existeConfigAlertas()) {
                    despuesDeActivar = HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend();
                } else {
                    despuesDeActivar = HelpersNotifications.getInstance().isDefaultChannelEnabledNotificationInSettingDevice();
                }
                this.cbNotifications.setChecked(despuesDeActivar);
            } else {
                if (notifActivadasSettingsDevice != this.notifActivadasSettingsDeviceOLD) {
                    this.cbNotifications.setChecked(notifActivadasSettingsDevice);
                }
            }
        } else {
            this.cbNotifications.setChecked(false);
        }
        // Recorded on every call so the next resume compares against this value.
        this.notifActivadasSettingsDeviceOLD = notifActivadasSettingsDevice;
        this.isInit = false;
    }
    /**
     * Reuses an existing adapter through setStateList instead of replacing it. A null result
     * leaves the spinner unchanged.
     */
    private void loadProvinces() {
        this.provinces = HelpersDataBase.getInstance().readAllProvinces(this.langSelected);
        if (this.provinces != null) {
            ArrayList<String> listProvinces = new ArrayList<>();
            int auxProvinceSelect = 0;
            for (int j = 0; j < this.provinces.length; j++) {
                ProvinceData provinceData = this.provinces[j];
                listProvinces.add(provinceData.getName());
                if (this.provinceIdSelected == provinceData.getId()) {
                    // Last match wins; an id not in the list leaves position 0 selected.
                    auxProvinceSelect = j;
                }
            }
            if (this.spProvince.getAdapter() == null) {
                SpinnerAdapter adp = new SpinnerAdapter(this, R.layout.custom_spinner, listProvinces);
                this.spProvince.setAdapter(adp);
            } else {
                SpinnerAdapter adp = (SpinnerAdapter) this.spProvince.getAdapter();
                adp.setStateList(listProvinces);
            }
            this.spProvince.setSelection(auxProvinceSelect);
        }
    }

    /**
     * Example: the saved city hall is the second of three in the province, so position 1 is
     * selected. If the saved id belongs to another province, position 0 is chosen and the id below
     * becomes the first city hall's.
     */
    private void loadCityHalls() {
        this.cityHalls = HelpersDataBase.getInstance().readCityHallsProvince(this.provinceIdSelected, this.langSelected);
        if (this.cityHalls == null) {
            this.cityHalls = new CityHallData[]{};
        }
        ArrayList<String> listCityHalls = new ArrayList<>();
        int auxCityHallSelect = 0;
        for (int j = 0; j < this.cityHalls.length; j++) {
            CityHallData cityHallData = this.cityHalls[j];
            listCityHalls.add(cityHallData.getDescMunicipio());
            if (this.cityHallIDSelected == cityHallData.getIdMunicipio()) {
                auxCityHallSelect = j;
            }
        }
        if (this.spCityHall.getAdapter() == null) {
            SpinnerAdapter adp = new SpinnerAdapter(this, R.layout.custom_spinner, listCityHalls);
            this.spCityHall.setAdapter(adp);
        } else {
            SpinnerAdapter adp = (SpinnerAdapter) this.spCityHall.getAdapter();
            adp.setStateList(listCityHalls);
        }
        this.spCityHall.setSelection(auxCityHallSelect);
        // The spinner reports no selection when the position stays the same, so the id of the
        // city hall shown is taken here.
        if (this.cityHalls.length > 0) {
            this.cityHallIDSelected = this.cityHalls[auxCityHallSelect].getIdMunicipio();
        }
        // With no city halls the button is disabled, so an installation is never posted without a
        // city hall from the list.
        this.btnAccess.setEnabled(this.cityHalls.length > 0);
    }

    /**
     * Derives the province from the saved city hall, so both spinners open on the installation's
     * current choice.
     */
    private void loadInitialVariables() {
        this.langSelected = obtenerIdiomaInicial();
        this.cityHallIDSelected = HelpersDataBase.getInstance().getInstallation().getIdMun();
        CityHallData cityHall = HelpersDataBase.getInstance().readDetailCityHall(this.cityHallIDSelected, this.langSelected);
        this.provinceIdSelected = cityHall.getIdProvincia();
    }

    private void loadLanguages() {
        // After this call languages holds language ids, each also the name of a string resource
        // whose text is the label shown.
        cargarIdiomas();
        if (this.languages == null) {
            // No puede ocurrir
        } else {
            ArrayList<String> listLanguages = new ArrayList<>();
            int auxLanguageSelect = 0;
            for (int j = 0; j < this.languages.length; j++) {
                String idiomanId = this.languages[j];
                listLanguages.add(this.getString(this.getResources().getIdentifier(idiomanId, "string", getPackageName())));
                if (this.langSelected.equals(idiomanId)) {
                    auxLanguageSelect = j;
                }
            }
            if (listLanguages.size() > 0) {
                if (this.spLanguage.getAdapter() == null) {
                    SpinnerAdapter adp = new SpinnerAdapter(this, R.layout.custom_spinner, listLanguages);
                    this.spLanguage.setAdapter(adp);
                } else {
                    SpinnerAdapter adp = (SpinnerAdapter) this.spLanguage.getAdapter();
                    adp.setStateList(listLanguages);
                }
                this.spLanguage.setSelection(auxLanguageSelect);
            }
        }
    }

    /**
     * Called again after a language change, so the labels are reread from resources in the new
     * language.
     */
    private void loadTexts() {
        this.tvWelcome.setText(this.getResources().getString(R.string.act_start_welcome));
        this.tvWelcomeMessage.setText(this.getResources().getString(R.string.act_start_message));
        this.btnAccess.setText(this.getResources().getString(R.string.act_start_access));
        this.cbNotifications.setText(this.getResources().getString(R.string.act_start_notifications));
    }

    /**
     * The locale is set before reloading, so the labels and database reads use the new language.
     * Provinces load before city halls because the city hall query depends on the province id.
     */
    private void changeLanguage(int position) {
        if (this.langSelected.equals(this.languages[position])) {
            return;
        }
        this.langSelected = this.languages[position];
        HelpersLocale.setLanguage(this, this.langSelected);
        this.loadLanguages();
        this.loadProvinces();
        this.loadCityHalls();
        this.loadTexts();
    }

    /**
     * Passes the selected city hall, the language and the checkbox state to the inherited
     * installation request.
     */
    private void realizarInstallationPOST() {
        super.realizarInstallationPOST(cityHallIDSelected, this.langSelected, this.cbNotifications.isChecked());
    }

    // endregion

}
