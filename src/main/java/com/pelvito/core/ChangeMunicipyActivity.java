/*
 * Screen for choosing a municipality: a spinner of provinces and a list of the selected province's
 * municipalities, both read from the local database in the installation language. Tapping a
 * municipality shows a progress dialog and sends one request through the RestTask singleton. That
 * request is changeCityHall when esCambioEnCaliente is set, or config with type MUNICIPIO
 * otherwise. The activity registers itself for three RestTask callbacks in configListeners and
 * removes them in onDestroy. A successful change or config callback returns the municipality's
 * ParamData as a RESULT_OK extra and finishes, and a successful updateStart reloads both lists.
 */
package com.pelvito.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvito.core.adapter.SpinnerProvincesAdapter;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.interfaces.UpdateConfigInterface;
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

import java.util.ArrayList;

public class ChangeMunicipyActivity extends ActivityBase implements UpdateChangeCityHallInterface, UpdateConfigInterface, UpdateStartInterface{

    /**
     * Callers pass the province id and the flag as intent extras and read the returned ParamData
     * under the result key; the first two keys are also used for saved state.
     */
    public static final String __PARAM_ID_PROVINCE_SELECTED__ = "id_initial_province";
    public static final String __PARAM_IS_HOT_CHANGE_CITYHALL__ = "is_hotChange_cityHall_selected";
    public static final String __PARAM_RESULT_CITY_HALL_SELECTED__ = "param_result_cityHall_selected";
    /**
     * Private because only saved state uses it; the intent never carries a municipality index.
     */
    private static final String __PARAM_INDEX_CITY_HALL_SELECTED__ = "index_cityHall_selected";


    private Spinner provinceSpinner;
    private ListView municipiesProvinceListView;

    /**
     * These arrays line up with the spinner positions and the list positions, so an adapter
     * position indexes them directly.
     */
    private ProvinceData[] provincesData;
    private CityHallData[] cityHallsData;
    private ParamData params;

    private int idProvinceSelected;
    private int indexProvinceSelected;
    /**
     * Position in cityHallsData of the last tapped row; the callbacks use it to look up the
     * municipality id when the server sends no ParamData.
     */
    private int indexCityHallSelected;
    /**
     * Province id as first received from saved state or the intent; it is the fallback when the
     * current id is not among the loaded provinces.
     */
    private int initialIdProvinceSelected;
    private boolean esCambioEnCaliente;

    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_change_municipy);
        getReferencesLayout();

        // bundle
        getParameters(savedInstanceState);

        // Must follow setContentView, because configToolBar looks for the toolbar in the inflated
        // layout.
        configToolBar(getString(R.string.back), true);

        // configGUI must run before updateGUI, because it sets lang, which both database queries
        // use.
        configGUI();
        updateGUI();
    }

    private void getReferencesLayout() {
        provinceSpinner = findViewById(R.id.spinner_sel_provinces);
        municipiesProvinceListView = findViewById(R.id.item_cityHall_selected);
    }
    private void getParameters(Bundle state) {
        // Saved state takes priority over the intent; the tapped municipality index is restored
        // only from saved state and is 0 on a fresh start.
        if (state != null) {
            idProvinceSelected = state.getInt(__PARAM_ID_PROVINCE_SELECTED__, 0);
            esCambioEnCaliente = state.getBoolean(__PARAM_IS_HOT_CHANGE_CITYHALL__, false);
            indexCityHallSelected = state.getInt(__PARAM_INDEX_CITY_HALL_SELECTED__, 0);
        } else {
            idProvinceSelected = getIntent().getIntExtra(__PARAM_ID_PROVINCE_SELECTED__, 0);
            esCambioEnCaliente = getIntent().getBooleanExtra(__PARAM_IS_HOT_CHANGE_CITYHALL__, false);
        }
        initialIdProvinceSelected = idProvinceSelected;
    }
    private void configGUI() {
        lang = HelpersDataBase.getInstance().getInstallation().getLang();
        configListeners();
    }

    private void configListeners() {

        // The same instance is registered for all three callbacks, and each registration has a
        // matching removal in onDestroy.
        RestTask.getInstance(this).setUpdateStartMunicipyInterface(this);
        RestTask.getInstance(this).setUpdateChangeCityHallInterface(this);
        RestTask.getInstance(this).setUpdateConfigInterface(this);

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position and the id are updated together, so updateGUI and saved state agree
                // with the spinner.
                indexProvinceSelected = position;
                idProvinceSelected = provincesData[position].getId();
                updateMunicipiesProvince(provincesData[position].getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // nada
            }
        });

        municipiesProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays up until one of the callbacks hides it.
                Helpers.getInstance().showProgressDialog(ChangeMunicipyActivity.this, R.string.settings_retrieve_data_new_cityhall);
                indexCityHallSelected = position;

                // si el cambio es en caliente llamamos al WS WS_ChangeCityHall en lugar de WS_Configuracion
                if (esCambioEnCaliente) {
                    // Only the municipality id is sent here. The config branch also sends the
                    // installation language, the alert setting as a string and the MUNICIPIO type,
                    // which updateConfig checks before finishing.
                    RestTask.getInstance(ChangeMunicipyActivity.this).changeCityHall(cityHallsData[indexCityHallSelected].getIdMunicipio());
                } else {
                    // Actualizar municipio por defecto del usuario
                    RestTask.getInstance(ChangeMunicipyActivity.this).config(cityHallsData[indexCityHallSelected].getIdMunicipio(),
                            HelpersDataBase.getInstance().getInstallation().getLang(),
                            String.valueOf(HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend()),
                            WS_TipoModificacionConfig.MUNICIPIO, true, false);
                }
            }
        });
    }

    private void updateGUI() {

        // params must be non-null here, because updateProvinces reads the colors and the
        // province-selector flag from it.
        params = HelpersDataBase.getInstance().readParamFromMunicipy(HelpersDataBase.getInstance().getInstallation().getIdMun());

        updateProvinces();

        // After updateProvinces the index is at least 0 whenever provinces were loaded, so the
        // list follows the resolved spinner entry.
        if (provincesData != null && indexProvinceSelected >= 0) {
            updateMunicipiesProvince(provincesData[indexProvinceSelected].getId());
        }
    }

    private void updateProvinces() {
        provincesData = HelpersDataBase.getInstance().readAllProvinces(lang);

        if (provincesData != null) {
            updateIndexProvinceSelected();

            int mppalColorFondoCm = Helpers.getInstance().parserColor(this, params.getMppalColorFondoCM());
            int mppalColorTxtCm = Helpers.getInstance().parserColor(this, params.getMppalColorTXTCM());

            // The adapter is created once and updated afterwards, so a reload after updateStart
            // keeps the same spinner adapter.
            if (provinceSpinner.getAdapter() == null){
                provinceSpinner.setAdapter(new SpinnerProvincesAdapter(this, provincesData, mppalColorFondoCm, mppalColorTxtCm));
            }else {
                ((SpinnerProvincesAdapter)provinceSpinner.getAdapter()).updateProvincesData(provincesData, mppalColorFondoCm, mppalColorTxtCm);
            }
            // Selecting the resolved position keeps the spinner in step with the list; the item
            // listener reloads the municipalities again when the spinner reports that position.
            provinceSpinner.setSelection(indexProvinceSelected);
        }
        // Hidden when the params turn off province selection; the list still shows the
        // municipalities of the resolved province.
        provinceSpinner.setVisibility(params.isSelProvincias() ? View.VISIBLE : View.GONE);
    }
    private void updateIndexProvinceSelected() {
        // Three passes: the current id, then the initial id, then position 0. Example with ids [3,
        // 7, 9], current 5 and initial 7: the first pass finds nothing, and the second resets the
        // id to 7 and picks index 1. Neither loop breaks early, so with duplicate ids the last
        // match wins.
        indexProvinceSelected = -1;
        for (int i = 0; i < provincesData.length; i++) {
            if (idProvinceSelected == provincesData[i].getId()) {
                indexProvinceSelected = i;
            }
        }
        if (indexProvinceSelected == -1) {
            idProvinceSelected = initialIdProvinceSelected;
            for (int i = 0; i < provincesData.length; i++) {
                if (idProvinceSelected == provincesData[i].getId()) {
                    indexProvinceSelected = i;
                }
            }
        }
        // When neither id is present the first province is shown, but idProvinceSelected keeps the
        // initial id until the spinner listener updates it.
        if (indexProvinceSelected == -1) {
            indexProvinceSelected = 0;
        }
    }
    private void updateMunicipiesProvince(int idProvince) {
        cityHallsData = HelpersDataBase.getInstance().readCityHallsProvince(idProvince, lang);
        // A null result becomes an empty array, so the adapter reports a count of 0.
        if (cityHallsData == null) {
            cityHallsData = new CityHallData[0];
        }
        // After the first creation the adapter is reused; updateCityHallsData swaps in the new
        // array and refreshes the list.
        if (municipiesProvinceListView.getAdapter() == null) {
            municipiesProvinceListView.setAdapter(new CityHallsProvinceAdapter(this, cityHallsData));
        }else{
            ((CityHallsProvinceAdapter)municipiesProvinceListView.getAdapter()).updateCityHallsData(cityHallsData);
        }
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack(){
        // overridePendingTransition follows finish so that closing uses the right-slide
        // animations. The back key and the home button both go through here, and without an
        // earlier setResult the caller receives the default cancelled result.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        RestTask.getInstance(this).removeUpdateStartMunicipyInterface(this);
        RestTask.getInstance(this).removeUpdateChangeCityHallInterface(this);
        RestTask.getInstance(this).removeUpdateConfigInterface(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: //ID del botón
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, so these values replace the ones getParameters set, but no list is
        // reloaded here. No default is given for the id, so a missing key yields 0.
        idProvinceSelected = savedInstanceState.getInt(__PARAM_ID_PROVINCE_SELECTED__);
        esCambioEnCaliente = savedInstanceState.getBoolean(__PARAM_IS_HOT_CHANGE_CITYHALL__, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The province id, the hot-change flag and the tapped municipality index survive
        // recreation.
        outState.putInt(__PARAM_ID_PROVINCE_SELECTED__, idProvinceSelected);
        outState.putBoolean(__PARAM_IS_HOT_CHANGE_CITYHALL__, esCambioEnCaliente);
        outState.putInt(__PARAM_INDEX_CITY_HALL_SELECTED__, indexCityHallSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateChangeCityHall(int result, String text, ParamData paramData, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData,
                                     ArrayList<ServiceData> services, ArrayList<ServiceItemData> itemServices) {
        // The dialog shown on tap is hidden before any outcome is handled.
        Helpers.getInstance().hideProgressDialog();
        // WS_CODE_NADA_QUE_ACTUALIZAR is treated like success and continues to the lookup below;
        // any other failure shows the server text and keeps the screen open.
        if (result != WS_Code.WS_CODE_OK && result != WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR) {
            Helpers.getInstance().showToast(this, text, Toast.LENGTH_LONG);
            return;
        }

        if (paramData == null) {
            // Without ParamData from the server, the stored parameters of the tapped municipality
            // are read from the local database.
            paramData = HelpersDataBase.getInstance().readParamFromMunicipy(cityHallsData[indexCityHallSelected].getIdMunicipio());
        }

        if (paramData != null) {
            Intent data = new Intent();
            data.putExtra(__PARAM_RESULT_CITY_HALL_SELECTED__, paramData);
            setResult(Activity.RESULT_OK, data);
            goBack();
        } else {
            // If neither source has parameters, the activity stays open and shows the offline
            // message.
            Helpers.getInstance().showToast(this, getString(R.string.act_offline_data), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updateConfig(int result, String text, String lang, int noti, boolean notifActivadas, ParamData params, ArrayList<MenuData> menu, ArrayList<MenuItemData> menuItem, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData, ArrayList<ServiceData> services, ArrayList<ServiceItemData> itemServices, WS_TipoModificacionConfig tipoModificacionConfig, boolean manualChange) {
        Helpers.getInstance().hideProgressDialog();
        // Order of checks: WS_CODE_ERROR_ID_NO_VALIDO returns silently, other failures show the
        // server text, and WS_CODE_NADA_QUE_ACTUALIZAR continues as success does.
        if (result != WS_Code.WS_CODE_OK) {
            // code 12 is ignored without a message
            if (result == WS_Code.WS_CODE_ERROR_ID_NO_VALIDO) {
                return;
            }
            if (result != WS_Code.WS_CODE_NADA_QUE_ACTUALIZAR) {
                Helpers.getInstance().showToast(this, text, Toast.LENGTH_LONG);
                return;
            }
        }

        // Only a MUNICIPIO change returns a result and finishes the screen; other modification
        // types are ignored here.
        switch (tipoModificacionConfig) {
            case MUNICIPIO:
                // params here is the callback argument, which hides the field of the same name;
                // when it is null, the stored parameters of the tapped municipality are used
                // instead.
                if (params == null) {
                    params = HelpersDataBase.getInstance().readParamFromMunicipy(cityHallsData[indexCityHallSelected].getIdMunicipio());
                }

                if (params != null) {
                    Intent data = new Intent();
                    data.putExtra(__PARAM_RESULT_CITY_HALL_SELECTED__, params);
                    setResult(Activity.RESULT_OK, data);
                    goBack();
                } else {
                    Helpers.getInstance().showToast(this, getString(R.string.act_offline_data), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateStart(int result, String text, ParamData params, ArrayList<CityHallData> cityHallsData, ArrayList<ProvinceData> provinces, ArrayList<MenuData> menu, ArrayList<MenuItemData> menuItem, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData, ArrayList<ServiceData> services, ArrayList<ServiceItemData> itemServices) {
        // Only a successful start response refreshes the screen, by reloading params, the
        // provinces and the current province's municipalities from the database.
        if (result == WS_Code.WS_CODE_OK) {
            updateGUI();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // CityHallsProvinceAdapter
    ////////////////////////////////////////////////////////////////////////////////////////////
    private class CityHallsProvinceAdapter extends ArrayAdapter<ProvinceData> {
        /**
         * The rows and the count come from this array, not from ArrayAdapter's own item list,
         * which is never filled; getCount is overridden for that reason.
         */
        private Context context;
        private CityHallData[] cityHallsData;

        CityHallsProvinceAdapter(Context context, CityHallData[] cityHallsData) {
            super(context, android.R.layout.simple_list_item_1);
            this.context = context;
            this.cityHallsData = cityHallsData;
        }

        @Override
        public int getCount() {
            return cityHallsData.length;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            CityHallsProvinceAdapter.ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
                holder = new CityHallsProvinceAdapter.ViewHolder();

                holder.cityHallNameTextView = view.findViewById(android.R.id.text1);

                view.setTag(holder);
            } else {
                holder = (CityHallsProvinceAdapter.ViewHolder) view.getTag();
            }

            // position is always below getCount, so it stays within cityHallsData.
            holder.cityHallNameTextView.setText(cityHallsData[position].getDescMunicipio());

            return view;
        }

        void updateCityHallsData(CityHallData[] cityHallsData){
            // notifyDataSetChanged makes the ListView call getCount and getView again against the
            // new array.
            this.cityHallsData = cityHallsData;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView cityHallNameTextView;
        }
    }
}
