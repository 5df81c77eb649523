package com.pelvito.core.modules.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_DesignOPC;
import com.pelvito.core.core.helpers.CustomActionBarDrawerToggle;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.FragmentBase;
import com.pelvito.core.modules.categories.model.data.CategoriesData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.pelvito.core.modules.services.adapter.CategoriesSearchListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesCenterAlignListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesLeftAlignListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesListAdapterBase;
import com.pelvito.core.modules.services.model.data.ServicesData;
import com.pelvito.core.modules.services.model.item.ServicesItemList;
import com.pelvito.core.natives.biid_sdk.fragments.NativeMainFragment;
import com.pelvito.core.natives.biid_sdk.helpers.NativeHelper;

import java.util.ArrayList;

/**
 * Fragmento principal de la aplicación.
 */
public class ServicesFragment extends FragmentBase implements HelpersIdentification.IdentificationInterface {

    public static final String TAG = "Services";

    /**
     * Clave del Extra para la categoría seleccionada.
     */
    public static final String __EXTRA_ID_CATEGORY_SELECTED__ = "CategorySelected";

    //PRIVADAS

    /**
     * Código del servicio no encontrado.
     */
    private static final int __SERVICE_NOT_FOUND__ = -1;


    /**
     * Código para los permisos de la cámara.
     */
    private static final int __PERMISSION_CAMERA_REQUEST_CODE__ = 0x01;

    /**
     * Código para ver los detalles de los servicios.
     */
    private static final int __DETAILS_SERVICE_REQUEST_CODE__ = 0x01;

    /**
     * Código para llamar a la SDK de FIRMA-MOBILE.
     */
    private static final int __NATIVE_BIID_SDK_REQUEST_CODE__ = 0x02;

    /**
     * Código para llamar a la cámara para la lectura de un QR.
     */
    private static final int __CAMERA_QR_REQUEST_CODE__ = 0x03;

    /**
     * Alto de la linea divisora.
     */
    private static final int __HEIGH_LINE_DIVIDER_IN_DP__ = 1;

    /**
     * Padding a ambos lados de la linea. Así no la ve pegada a los laterales.
     */
    private static final int __PADDING_LINE_DIVIDER_IN_DP__ = 18;

    /**
     * Identificador cuanto no hay ninguna categoría seleccionada.
     */
    private static final int __CATEGORY_SELECTED_NONE__ = -1;

    /**
     * Id of the category used to filter services. It starts at 0 and is replaced by the argument
     * or by a drawer click. It is matched against CategoriesItemList.getId(), not against a list
     * position.
     */
    private int idCategory;

    /**
     * Parametro de configuración para poder acceder mientras veamos los parametros.
     * Ya hay uno general que obtenemos pero es que cuando obtenemos el de configuración existe más información util
     */
    private ParamData paramConfigCityHall;

    /**
     * Parametro del municipio.
     * En este caso es el del codigo de municipio que está seleccionado.
     * Lo necesito para obtener el diseño.
     */
    private ParamData paramCityHallSelected;

    /**
     * Si existe el municipio en caliente.
     * Si existe lo recogemos de las variables de sesión.
     */
    private boolean isHotCityHall;

    /**
     * La OPC que tenemos cargada. La localizamos en el origen por si deshabilitan las OPC.
     */
    private WS_DesignOPC designOPCTmp;

    /**
     * Texto ingresado para buscar en los servicios.
     */
    private String textoBusqueda;

    /**
     * Categorías del municipio seleccionado.
     */
    private ArrayList<CategoriesItemList> categoriesItemList;

    /**
     * Servicios del municipio seleccionado.
     */
    private ArrayList<ServicesItemList> stateList;

    /**
     * Servicio pulsado o seleccionado copiamos el servicio aqui para poder acceder al él en el onActivityResult.
     */
    private ServicesItemList serviceSelected;

    /**
     * Datos del municipio selecionado.
     */
    private CityHallData dataCityHallSelected;

    //CONTROLES

    private RelativeLayout cityHallSelected;

    private TextView cityHallNameSelected;

    private ListView listServicesView;

    private ListView listCategoriesViewDrawer;

    private RelativeLayout linearLayoutEmpty;

    private RelativeLayout linearLayoutCategories;

    private EditText txtSearch;

    private TextView emptyServicesText;

    //ADAPTADORES

    /**
     * Adaptador para los servicios.
     */
    private ServicesListAdapterBase servicesAdapter;

    /**
     * Adaptador para las categorías del dráwer.
     * Reutilizamos el adaptador.
     */
    private CategoriesSearchListAdapter listCategoriesAdapter;


    /**
     * An empty search text makes contains("") match every service. NINGUNO means the first
     * updateServices builds an adapter unless the loaded design value equals NINGUNO's.
     */
    public ServicesFragment() {
        textoBusqueda = "";

        designOPCTmp = WS_DesignOPC.NINGUNO;
    }

    //==============================================================================================
    //ACTIVITY LIFECYCLE
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu participation is requested before super.onCreate, the same order as in the
        // native fragments.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Both lists are created once per instance and later cleared and refilled in place. The
        // reference handed to the adapters always points to the same object.
        categoriesItemList = new ArrayList<>();
        stateList = new ArrayList<>();
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.module_services_list_fragment, container, false);

        // The drawer controls are looked up on contextActivity, not on this view, so they belong
        // to the activity layout.
        this.getReferencesLayout(view);

        // A new view's list has no adapter yet, so the next updateServices builds one as for the
        // first view.
        designOPCTmp = WS_DesignOPC.NINGUNO;

        return view;
    }


    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must follow onCreateView: both calls use the references from getReferencesLayout.
        this.configGUI();
        this.configListerners();

        // Comprobamos si venimos de un clic desde las categorías.
        if (getArguments() != null) {
            // A missing extra gives 0. With no arguments at all, idCategory keeps its current
            // value.
            idCategory = getArguments().getInt(__EXTRA_ID_CATEGORY_SELECTED__, 0);
        }

        // The first render passes true, so categoriesItemList is filled before updateTitle indexes
        // it.
        this.updateGUI(true, true);
    }

    @Override
    public void onDestroyView() {
        // Borramos los campos.
        if (txtSearch != null) {
            // The watcher is removed before the text is cleared. Otherwise setText("") would call
            // updateGUI while the view is being destroyed. The search field lives in the activity,
            // so the reset also stops old text leaking into the next view.
            txtSearch.removeTextChangedListener(txtSearchWatcher);

            txtSearch.setText("");
            textoBusqueda = "";
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Flips the right drawer to the opposite of the state CustomActionBarDrawerToggle
            // reports.
            contextActivity.toggleRightDrawer(!CustomActionBarDrawerToggle.getMenuLateralAbierto());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Canceled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This shares 0x01 with the camera permission code. They do not clash because
                // permission results arrive through onRequestPermissionsResult.
                case __DETAILS_SERVICE_REQUEST_CODE__:
                    try {
                        // The position is looked up by id, because the list may have been filtered
                        // again since the click. A null serviceSelected or adapter ends in the
                        // catch and is reported, not thrown.
                        final int servicePosition = getPositionService(serviceSelected.getId());

                        if (servicePosition != __SERVICE_NOT_FOUND__) {
                            // Añadir marcas
                            servicesAdapter.detallesServicioLeido(servicePosition);

                            contextActivity.customGUI(false);
                        }
                    } catch (final Exception e) {
                        Helpers.getInstance().sendExceptionToCrashlytics(e);
                    }

                    break;

                case __NATIVE_BIID_SDK_REQUEST_CODE__:
                    // Relies on serviceSelected, which the list click sets before the SDK is
                    // launched.
                    NativeHelper.getInstance().checkeoDetallesServicio(contextActivity, this, __NATIVE_BIID_SDK_REQUEST_CODE__, serviceSelected.getEnumSecurity(), intent);

                    break;

                // Reads the "url" extra from the returned intent, so an OK result must carry one.
                // The service's plus value is passed along.
                case __CAMERA_QR_REQUEST_CODE__:
                    //Abrimos la url que venga del QR
                    Helpers.getInstance().launchURLWebView(contextActivity, null, intent.getStringExtra("url"), null, serviceSelected.getPlus(), true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);

                    break;
            }
        }
    }

    //==============================================================================================
    //PRIVADAS
    //==============================================================================================

    private void configListerners() {

        cityHallSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Abrimos el ChangeMunicipyActivity
                contextActivity.launchChangeMunicipyActivity(true);
            }
        });

        // The position indexes categoriesItemList, whose index 0 is the "all categories" entry.
        // Categories are not reloaded, so only the services are filtered again by the new id.
        listCategoriesViewDrawer.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Marcamos el elemento del adaptador como seleccionado para que se aclare el fondo
                //Parámetro que obtiene el nuevo idCategoria si cambia

                idCategory = categoriesItemList.get(position).getId();

                view.setSelected(true);

                updateGUI(false, true);
            }
        });

        listCategoriesViewDrawer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listServicesView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                contextActivity.supportInvalidateOptionsMenu();
                // The position indexes stateList, the already filtered list the adapter shows.
                serviceSelected = stateList.get(position);

                // Comprobamos si se puede lanzar la aplicación o actividad.
                if (!checkIfLaunchActivity(serviceSelected)) {
                    // When login returns true, the service is not opened here.
                    // identificationUserLoginSuccessfully checks it again and opens it.
                    itemServiceSelected(serviceSelected);
                }
            }
        });
    }

    /**
     * Obtenemos todas las referencias de las vistas.
     *
     * @param view View para poder obtener los resources, lo usamos para solo pasar una vez por esta función.
     */

    private void getReferencesLayout(final View view) {

        cityHallSelected = (RelativeLayout) view.findViewById(R.id.cityHallSelected);
        cityHallNameSelected = (TextView) view.findViewById(R.id.title_province_or_cityhall);

        listServicesView = (ListView) view.findViewById(R.id.list_services);

        linearLayoutEmpty = (RelativeLayout) view.findViewById(R.id.module_services_empty_content);
        emptyServicesText = (TextView) view.findViewById(R.id.module_services_empty_text);

        // The drawer views come from the activity, so they outlive this fragment's view.
        linearLayoutCategories = (RelativeLayout) contextActivity.findViewById(R.id.act_main_navigation_right_drawer_categories);

        txtSearch = (EditText) contextActivity.findViewById(R.id.act_main_navigation_right_drawer_search);
        listCategoriesViewDrawer = (ListView) contextActivity.findViewById(R.id.act_main_navigation_right_drawer_list_categories);
    }

    /**
     * Configuración inicial de la pantalla.
     * No depende del contenido del layout.
     */
    private void configGUI() {

        listServicesView.setTextFilterEnabled(true);

        contextActivity.setRigthDrawer(true);

        // The drawer list belongs to the activity, so this fragment's adapter is set on it again.
        if (listCategoriesAdapter == null) {
            listCategoriesAdapter = new CategoriesSearchListAdapter(contextActivity, R.layout.right_drawer_categories_row, contextActivity.getParamConfigCityHall());
        }
        listCategoriesViewDrawer.setAdapter(listCategoriesAdapter);

        this.configurarBusqueda();
    }

    /**
     * Detectamos por dónde ha venido nuestro Fragment.
     *
     */
    private void updateGenericVariables() {

        //Recogo los parametros para saber cómo debo mostar los datos.
        paramConfigCityHall = contextActivity.getParamConfigCityHall();
        paramCityHallSelected = contextActivity.getParamCityHallSelected();

        //Si estamos en el municipio caliente con lo obtenido del paramCityHallSelected es suficiente
        isHotCityHall = contextActivity.existsHotCityHall();

        dataCityHallSelected = contextActivity.getDataCityHallSelected();
    }

    /**
     * Actualizamos los controles que tenga el layout.
     * Todo el custom.
     */
    private void customGUI() {
        // Requires updateGenericVariables to have run, since every color comes from the two params
        // it loads.
        Helpers helpers = Helpers.getInstance();

        //Color de fondo del selector del municipio
        cityHallSelected.setBackgroundColor(helpers.parserColor(contextActivity, paramConfigCityHall.getMppalColorFondoCM()));
        //Texto de los títulos del selector del municipio
        cityHallNameSelected.setTextColor(helpers.parserColor(contextActivity, paramConfigCityHall.getMppalColorTXTCM()));

        //Color de fondo de los servicios
        listServicesView.setBackgroundColor(helpers.parserColor(contextActivity, paramCityHallSelected.getMopcColorFondo()));

        //Color del titulo de los servicios
        emptyServicesText.setTextColor(helpers.parserColor(contextActivity, paramCityHallSelected.getMopcColorTIT()));

        //Líneas de separación
        if (paramCityHallSelected.isMopcConLinea()) {
            ColorDrawable divideColor = new ColorDrawable(helpers.parserColor(contextActivity, paramCityHallSelected.getMopcColorLinea()));

            int paddingMargen = helpers.convertirDP_a_Pixel(contextActivity, __PADDING_LINE_DIVIDER_IN_DP__);
            InsetDrawable idSeparadorIzquierda = null;

            // Si es alineación centrada.
            // Separamos a izquierda y derecha del divider. Así no queda pegada.
            if (WS_DesignOPC.fromValue(paramCityHallSelected.getDesignOpc()) == WS_DesignOPC.ALINEACION_CENTRADA) {
                // Centered design insets both ends, other designs only the left. At density 2.0,
                // 18 dp gives a 36 px inset.
                idSeparadorIzquierda = new InsetDrawable(divideColor, paddingMargen, 0, paddingMargen, 0);
            } else {
                idSeparadorIzquierda = new InsetDrawable(divideColor, paddingMargen, 0, 0, 0);
            }

            listServicesView.setDivider(idSeparadorIzquierda);

            //Grosor de las lineas
            listServicesView.setDividerHeight(helpers.convertirDP_a_Pixel(contextActivity, __HEIGH_LINE_DIVIDER_IN_DP__));
        } else {
            // Both divider and height are reset, so a line from an earlier design does not remain.
            listServicesView.setDivider(null);
            listServicesView.setDividerHeight(0);
        }
        //Customizo como podamos el menú de búsqueda

        linearLayoutCategories.setBackgroundColor(helpers.parserColor(contextActivity, paramConfigCityHall.getMenuColorFondo()));
        // The list is transparent, so the drawer layout's color and alpha show through.
        listCategoriesViewDrawer.setBackgroundColor(Color.TRANSPARENT);

        // Must follow setBackgroundColor: getBackground() is the drawable just set there, and
        // Drawable alpha runs 0–255.
        linearLayoutCategories.getBackground().setAlpha(getResources().getInteger(R.integer.transparency_menu));

        // El menú de las categorías.
        // lo activamos con la categoría seleccionada.
        listCategoriesViewDrawer.setItemChecked(obtenerPosicionCategoriaSeleccionada(), true);
    }

    /**
     * Función que puede venir del evento click y del evento de se tan para actualizar los servicios con el adaptador
     * Se optimiza con el flag updateAdaptador
     * No se envia las categorías desde el elemento del click porque lo obtenemos del spinner.
     *
     * @param refreshAllItems Indica si hay que actualizar todos los items o solo el item.
     */
    public synchronized void updateGUI(final boolean updateCategories, final boolean refreshAllItems) {

        // Recogemos todas las variables genéricas
        // Del que ha hecho el refresh.
        updateGenericVariables();

        // Order matters. The title needs the categories loaded, and customGUI runs last so it
        // checks the category at its current position in the list.
        updateCityHallSelected();

        if (updateCategories) {
            // Actualizamos las categorías
            refreshCategories();
        }

        //Y la actualizamos en la actividad principal
        updateTitle();

        // Itera sobre las categorías obtenidas.
        // Si hay elementos mostramos los controles sino
        // Indicamos que no hay elementos.
        updateServices(refreshAllItems);

        this.customGUI();
    }


    /**
     * Actualizamos el municipio seleccionado.
     */
    private void updateCityHallSelected() {

        // Definimos los controles para el municipio seleccionado.
        if (paramConfigCityHall.cambioDeMunicipioEnCalienteHabilitado(false)) {
            // Shows the municipality name only while hot switching is enabled. The else branch
            // clears it so a stale name is not kept.
            cityHallNameSelected.setText(dataCityHallSelected.getDescMunicipio());

            cityHallSelected.setVisibility(View.VISIBLE);
        } else {
            // Se borra el título sino se queda el título.
            cityHallSelected.setVisibility(View.GONE);
            cityHallNameSelected.setText("");
        }
    }

    /**
     * Cargamos las categorías disponibles.
     */
    private void refreshCategories() {
        // A null result leaves only the "all categories" entry.
        final CategoriesData[] categories = HelpersDataBase.getInstance().readAllCategories(dataCityHallSelected.getIdMunicipio(), HelpersDataBase.getInstance().getInstallation().getLang());

        categoriesItemList.clear();
        // Index 0 is always this entry, so category N from the database sits at position N+1.
        categoriesItemList.add(new CategoriesItemList(getResources().getString(R.string.all_categories)));

        if (categories != null) {
            for (final CategoriesData category : categories) {
                final CategoriesItemList item = new CategoriesItemList(category.getCategoriesId(), category.getCategoriesTitle(), category.getCategoriesDescription(), category.getCategoriesIcon(), 0);

                categoriesItemList.add(item);
            }
        }

        //Actualizamos el adaptador de las categorías
        if (listCategoriesAdapter != null) {
            listCategoriesAdapter.updateCategorires(categoriesItemList, paramConfigCityHall);
        }
    }

    /**
     * Actualizamos el título de la actividad con las categoría si está seleccionada.
     */
    private void updateTitle() {
        if (paramCityHallSelected.isWithCat()) {
            // Requires idCategory to match a loaded category whenever isWithCat is true, because
            // the position found is used directly as an index.
            String title = categoriesItemList.get(obtenerPosicionCategoriaSeleccionada()).getTitle();

            // A category titled "#" shows an empty title.
            title = title.equals("#") ? "" : title;

            //Le asignamos la categoria seleccionada en el título.
            contextActivity.setTitle(title);
        } else {
            //Cargamos el title por defecto
            contextActivity.updateTitle();
        }
    }

    /**
     * Actualizamos el listado de servicios.
     */
    private void updateServices(final boolean refreshAllItems) {

        final ServicesData[] servicios = HelpersDataBase.getInstance().
                readAllServices(paramCityHallSelected.isWithCat(), idCategory, dataCityHallSelected.getIdMunicipio(),
                        HelpersDataBase.getInstance().getInstallation().getLang());


        //Reiniciamos la lista.
        stateList.clear();

        // Both sides are lowercase with the default locale. Typing "Tax" stores "tax", which
        // matches "Local Taxes". Filtering here, not in the database read, keeps the empty message
        // tied to the filtered result.
        if (servicios != null && servicios.length > 0) {
            for (final ServicesData servicio : servicios) {
                //La búsqueda del texto la sacamos aquí para que no se vea afectado el estado vacio.
                if (servicio.getServicesTitle().toLowerCase().contains(textoBusqueda)
                        || servicio.getServicesDescription().toLowerCase().contains(textoBusqueda)) {

                    final ServicesItemList item;
                    item = new ServicesItemList(servicio.getServicesId(), servicio.getServicesTitle(), servicio.getServicesDescription(),
                            servicio.getServicesIcon(), servicio.getServicesSecurity(), servicio.getServicesLoaded(), servicio.getServicesType(), servicio.getServicesIdNat(), servicio.getServicesPlus());

                    stateList.add(item);
                }
            }
        }

        //Actualizamos el adaptador con los servicios.
        //Cambiamos el adapter sino tenemos el correcto.
        if (designOPCTmp.getValue() != paramCityHallSelected.getDesignOpc()) {
            // The adapter is only rebuilt when the design value changes. Otherwise it is reused
            // and refreshed below.
            switch (WS_DesignOPC.fromValue(paramCityHallSelected.getDesignOpc())) {
                case ALINEACION_CENTRADA:
                    servicesAdapter = new ServicesCenterAlignListAdapter(contextActivity, stateList, paramCityHallSelected);
                    break;

                default:
                    servicesAdapter = new ServicesLeftAlignListAdapter(contextActivity, stateList, paramCityHallSelected);
                    break;
            }

            listServicesView.setAdapter(servicesAdapter);

            // Recorded after the new adapter is set, so the next call compares against the design
            // now shown.
            designOPCTmp = WS_DesignOPC.fromValue(paramCityHallSelected.getDesignOpc());
        }

        // Indicamos si se actualiza todo el listado.
        if (servicesAdapter != null) {
            // Tenemos que pasarle el param siempre para actualizar cualquier configuración.
            // Idioma OPC, Plus etc...
            servicesAdapter.updateServicios(stateList, isHotCityHall, paramCityHallSelected.getCandado(), refreshAllItems, paramCityHallSelected);
        }

        //Miro si hay algún elemento en la lista para mostrar el mensaje de que no hay servicios
        linearLayoutEmpty.setVisibility(stateList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Devuelve la posición de la categoriá seleccionada en las categorias que hay cargadas
     *
     * @return posición de la categoría o -1 si no se encuentra.
     */
    private int obtenerPosicionCategoriaSeleccionada() {
        // Returns the first match in list order, or -1 when no category has that id.
        for (int position = 0; position < categoriesItemList.size(); position++) {
            if (categoriesItemList.get(position).getId() == idCategory) {
                return position;
            }
        }

        // Si no hay nada seleccionado.
        return __CATEGORY_SELECTED_NONE__;
    }

    public void verDetallesServicio(final ServicesItemList item) {
        // A null item falls back to the last clicked service.
        ServicesItemList service = (item == null) ? serviceSelected : item;

        final Intent intent = new Intent(contextActivity, ServicesDetailActivity.class);

        intent.putExtra("serviceId", service.getId());
        intent.putExtra("isHotCityHall", isHotCityHall);
        // The action bar may be missing, in which case an empty title is sent.
        intent.putExtra("titleActivity", contextActivity.getSupportActionBar() != null ? contextActivity.getSupportActionBar().getTitle() : "");

        // The result returns to onActivityResult under the details code.
        startActivityForResult(intent, __DETAILS_SERVICE_REQUEST_CODE__);
        // Activity Animation
        contextActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Controlador del buscador.
     */
    TextWatcher txtSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Nothing.
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // s is compared before lowercasing while textoBusqueda is stored lowercase. Typing "A"
            // stores "a", so any text with capitals counts as changed and refreshes every time.
            if (!textoBusqueda.equals(s.toString())) {
                textoBusqueda = s.toString();

                //Buscamos en minusculas
                textoBusqueda = textoBusqueda.toLowerCase();

                //Actualizamos la lista.
                updateGUI(false, true);
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Nothing.
        }
    };

    /**
     * The text is reset before the watcher is attached, so the reset itself triggers no refresh.
     */
    private void configurarBusqueda() {
        txtSearch.setHint(R.string.action_search);
        textoBusqueda = "";
        txtSearch.setText(textoBusqueda);

        //Buscamos por el texto escrito
        txtSearch.addTextChangedListener(txtSearchWatcher);
    }

    /**
     * Devuelve la posición de un servicio basado en su ID.
     *
     * @param serviceId ID a buscar.
     * @return posición del servicio o __SERVICE_NOT_FOUND__ si no se encuentra.
     */
    private int getPositionService(final int serviceId) {
        // Linear scan over the filtered list. Returns the first match, or __SERVICE_NOT_FOUND__
        // when the service is filtered out or absent.
        for (int position = 0; position < stateList.size(); position++) {
            if (stateList.get(position).getId() == serviceId) {
                return position;
            }
        }

        return __SERVICE_NOT_FOUND__;
    }

    private boolean checkIfLaunchActivity(ServicesItemList service) {
        // Passes this fragment as the callback and FROM_SERVICE, which
        // identificationUserLoginSuccessfully switches on.
        return HelpersIdentification.getInstance(contextActivity).login(paramCityHallSelected.getIdMun(), ServicesFragment.this, service, service.getEnumSecurity(), TypeFromIdentification.FROM_SERVICE);
    }

    @Override
    public void identificationUserLoginSuccessfully(@NonNull Object object, @NonNull TypeFromIdentification from) {
        switch (from) {
            case FROM_SERVICE:
                ServicesItemList service = (ServicesItemList) object;

                // Lanzamos la actividad asociada porque el usuario ha iniciado sesión en el servicio con altas seguridad.
                if (getPositionService(service.getId()) == __SERVICE_NOT_FOUND__) {
                    serviceSelected = null;

                    Helpers.getInstance().showAlert(contextActivity, null, getString(R.string.not_available_resource), null, null, false, null);
                } else {
                    itemServiceSelected(service);
                }
                break;
        }
    }

    @Override
    public void identificationUserLoginCanceled(@NonNull Object object, @NonNull TypeFromIdentification from) {

    }

    // SOLICITUD DE PERMISOS

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the camera request is handled. Other codes are left to super.
            case __PERMISSION_CAMERA_REQUEST_CODE__:
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    // Lanzamos la camara
                    // con la actividad  y la funcioón del Fragmento de esa actividad.
                    HelpersCamera.getInstance().launchCameraActivity(contextActivity, ServicesFragment.this, __CAMERA_QR_REQUEST_CODE__, true);
                } else {
                    // When the permission is refused, no camera is launched and only a toast is
                    // shown.
                    Helpers.getInstance().showToast(contextActivity, getString(R.string.no_permission_camera), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Cuando le damos click a un servicio.
     *
     * @param service servicio pulsado.
     */
    private void itemServiceSelected(final ServicesItemList service) {
        // Types and native ids without a case do nothing.
        switch (service.getEnumType()) {
            case TIPO_SERVICIO_NATIVO:
                // Funciones de los servicios propios de la aplicación.
                switch (service.getEnumIdNat()) {
                    case TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CALIENTE:
                        contextActivity.launchChangeMunicipyActivity(true);

                        break;

                    case TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CONFIGURACION:
                        contextActivity.launchChangeMunicipyActivity(false);

                        break;

                    case TIPO_NATIVO_IDENTIDAD_FMS:
                        // When use_biid_sdk is false, this native service does nothing.
                        if (contextActivity.getResources().getBoolean(R.bool.use_biid_sdk)) {
                            // Cargamos la pantalla.
                            contextActivity.replaceNativeFragment(NativeMainFragment.class, null, true, true);
                        }

                        break;

                    // Any permission reply comes back through onRequestPermissionsResult with
                    // __PERMISSION_CAMERA_REQUEST_CODE__.
                    case TIPO_NATIVO_CAMARA_QR:
                        // Pedimos los permisos de la cámara y, si están concedidos, lanzamos la actividad
                        // con la actividad  y la funcioón del Fragmento de esa actividad.
                        HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(contextActivity, ServicesFragment.this, __PERMISSION_CAMERA_REQUEST_CODE__, __CAMERA_QR_REQUEST_CODE__, true);

                        break;
                }
                break;

            case TIPO_SERVICIO_URL:
                // Acceso desde la SDK de Biid
                if (getResources().getBoolean(R.bool.use_biid_sdk)) {
                    // No intent is passed here. onActivityResult calls the same helper again with
                    // the returned intent under __NATIVE_BIID_SDK_REQUEST_CODE__.
                    NativeHelper.getInstance().checkeoDetallesServicio(contextActivity, this, __NATIVE_BIID_SDK_REQUEST_CODE__, service.getEnumSecurity(), null);
                } else {
                    // Vemos las dos pantalla de los detalles con el servicios.
                    verDetallesServicio(service);
                }

                break;
        }
    }
}
