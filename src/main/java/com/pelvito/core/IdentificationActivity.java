package com.pelvito.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.helpers.DocumentValidator;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersBiometric;
import com.pelvito.core.core.helpers.HelpersCryptography;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.custom.Customization;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.IdentificationData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Login screen for one municipality, offering up to three form-based methods (username/password,
 * census record, document) plus social network, register and help entries, each shown according to
 * the municipality's ParamData. Only one form panel is the selected one at a time, tracked in
 * fieldsContainerSelected.
 */
public class IdentificationActivity extends ActivityBase implements UpdateStartInterface, HelpersBiometric.BiometricListener, TextWatcher {

    private static final int 	__MIN_CHARS_VALIDATE_TEXTFIELDS__ 	= 	3; /** Mínimo de caracteres para habilitar el botón de login */
    public  static final String __PARAM_ID_MUNICIPY__             	= 	"paramIdMunicipy"; /** ID del municipio al que se realiza la identificación. */
    public  static final String __PARAM_TYPE_FROM_IDENTIFICATION__ 	= 	"paramTypeFromIdentification"; /** Describe desde donde se ha pedido la pantalla de identificación */
    public  static final String __PARAM_USE_FINGER_PRINT__ 			= 	"paramUseFingerPrint"; /** Indica si se debe lanzar el lector de huella digital */
    public  static final String __PARAM_SHOW_TOAST__ 				= 	"paramShowToast"; /** Indica si se debe mostrar el Toast de identificación en uso */

    public  static final String __SECRET_PASSWORD__ 		        = 	"******"; /** Para enmascarar la contraseña */
    public  static final int 	__URL_REQUEST_CODE__ 		        = 	1; /** Request Code para saber que callback es */

    private static final String __DATE_FORMAT__ 			        = 	"dd/MM/yyyy"; /** Formato de fecha */

    /**
     * Static count of live instances, shared by every instance of this Activity. It rises in
     * onCreate and falls in onDestroy, so isRunning is true while any instance exists, including
     * one that is finishing.
     */
    private static int          countRunnig                         =       0; /** Indica si se está ejecutando la Activity */

    private int 	                    idMunicipy; /** ID del municipio al que se realiza la identificación. */
    private TypeFromIdentification	    typeFromIdentification; /** Describe desde donde se ha pedido la pantalla de identificación */
    private ParamData 			        paramData; /** Datos de la parametrización general del municipio */
    private IdentificationData 		    identificationData; /** Datos de la identificación */
    private HelpersIdentification 	    helpersIdentification; /** Instancia de helpers para usarlo fuera de este Activity */
    private HelpersBiometric 		    fingerPrint; /** Instancia de lector de huella digital */
    private boolean 				    useFingerPrint; /** Indica si se debe lanzar el lector de huella digital */
    private ScrollView 			        scrollView; /** Referencia al ScrollView */
    private LinearLayout 	            containerIdentificationView; /** Referencia al contendor de la Identificación */
    private TextView 			        nameMunicipy; /** Referencia al TextView con el nombre del municipio */
    /**
     * Set on the first field focus and cleared whenever the keyboard is hidden. Moving focus
     * between fields while it is true does not re-center.
     */
    private boolean 				    tecladoVisible; /** Variable que indica si el teclado está visible o oculto. */
    /**
     * The panel currently open and centered; null when none is open. Hiding a panel clears this
     * only if it was the selected one, and a null value hides the keyboard.
     */
    private View 				        fieldsContainerSelected; /** Referencia al contendor seleccionado para centrarlo en la pantalla */
    private TextView 				    textLoginDescription; /** Referencia al TextView con la descripción del Login */
    private TextView 				    textRegisterDescription; /** Referencia al TextView con la descripción del Registro */
    private LinearLayout 			    containerUP; /** Referencia al contenedor del acceso por Usuario y Contraseña */
    private Button 				        btnUP; /** Referencia al botón del acceso por Usuario y Contraseña */
    private LinearLayout 			    fieldsUP; /** Referencia al contenedor de los campos del acceso por Usuario y Contraseña */
    private EditText 				    userNameEditText; /** Referencia al editText con el usuario */
    private EditText 				    passwordEditText; /** Referencia al editText con la contraseña */
    private Button 				        accessUPButton; /** Referencia al botón para acceder por Usuario y Contraseña */
    private CheckBox 				    saveUPCheckBox; /** Referencia al Checkbox de guardar los datos del acceso por Usuario y Contraseña */
    private TextView 				    rescuePasswordTextView; /** Referencia al TextView del olvido de la contraseña */
    private RelativeLayout 		        bottomLineUP; /** Referencia a la línea del formulario del acceso por Usuario y Contraseña */
    private LinearLayout 			    containerPadron; /** Referencia al contenedor del acceso por Padrón */
    private Button 				        btnPadron; /** Referencia al botón del acceso por Padrón */
    private LinearLayout 			    fieldsPadron; /** Referencia al contenedor de los campos del acceso por Padrón */
    private EditText 				    userNamePadronEditText; /** Referencia al editText del nombre para el acceso por Padrón */
    private EditText 				    surname1PadronEditText; /** Referencia al editText del primer apellido para el acceso por Padrón */
    private EditText 				    surname2PadronEditText; /** Referencia al editText del segundo apellido para el acceso por Padrón */
    private EditText 				    birthdayPadronEditText; /** Referencia al editText de la fecha de nacimiento para el acceso por Padrón */
    private EditText 				    numDocPadronEditText; /** Referencia al editText del número de documento para el acceso por Padrón */
    private Button 				        accessPadronButton; /** Referencia al botón para acceder por Padrón */
    private CheckBox 				    savePadronCheckBox; /** Referencia al Checkbox de guardar los datos del acceso por Padrón */
    private RelativeLayout 		        bottomLinePadron; /** Referencia a la línea del formulario para el acceso por Padrón */
    private LinearLayout 			    containerID; /** Referencia al contenedor para el acceso por tipo y número de documento */
    private Button 				        btnID; /** Referencia al botón para el acceso por tipo y número de documento */
    private LinearLayout 			    fieldsID; /** Referencia al contenedor para los campos del acceso por tipo y número de documento */
    private Spinner 				    typeDocSpinner; /** Referencia al spinner del tipo de documento */
    private EditText 				    numDocEditText; /** Referencia al editText del número de documento */
    private Button 				        accessIDButton; /** Referencia al botón para acceder por tipo y número de documento */
    private CheckBox 				    saveIDCheckBox; /** Referencia al Checkbox de guardar los datos del acceso por tipo y número de documento */
    private RelativeLayout 		        bottomLineID; /** Referencia a la línea del formulario para el acceso por tipo y número de documento */
    private LinearLayout 			    containerRS;    /** Referencia al contenedor para el acceso por redes sociales */
    private Button 				        btnRS; /** Referencia al botón para el acceso por redes sociales */
    private RelativeLayout 		        bottomLineRS; /** Referencia a la línea del botón para el acceso por redes sociales */
    private LinearLayout 	            containerRegistoIdentification; /** Referencia al contenedor para el registro */
    private Button 	                    btnRegister; /** Referencia al botón para el registro */
    private LinearLayout 			    containerHelpIdentification; /** Referencia al contenedor para la ayuda */
    private Button 				        btnHelp; /** Referencia al botón de ayuda */

    public static boolean isRunning(){
        return countRunnig!=0;
    }

    public TypeFromIdentification getTypeFromIdentification(){

        return typeFromIdentification;

    }

    public int getIdMunicipy(){

        return idMunicipy;

    }

    public void setTypeFromIdentification(TypeFromIdentification typeFromIdentification){

        this.typeFromIdentification = typeFromIdentification;

        // Skips the back-arrow update while no toolbar is set, so this may be called before
        // configToolBar.
        if(super.toolBar != null){

            super.visibilityBackButton(getSupportActionBar(), typeFromIdentification != TypeFromIdentification.FROM_INSTALLATION);

        }

    }

    //region Overrides

    /**
     * Método encargado de obtener los parámetros pasados al activity.
     * Si no hay estado guardado se usan los extras del Intent.
     * @param savedInstanceState Estado guardado del Activity
     * @return true si se han obtenido los parámetros o false si se cierra el Activity
     */
    public boolean getParameters(Bundle savedInstanceState) {

        // When restoring state, the saved bundle is read; on first creation the Intent extras are
        // read instead. Either source must be non-null here.
        if(savedInstanceState == null){

            savedInstanceState = getIntent().getExtras();

        }

        // Obtenemos parametros
        if(savedInstanceState.containsKey(__PARAM_ID_MUNICIPY__)){

            // The municipality id key is the only one required. A missing origin type is left as
            // null, and the fingerprint flag defaults to false.
            idMunicipy 			    = 	savedInstanceState.getInt(__PARAM_ID_MUNICIPY__);
            typeFromIdentification 	= 	(TypeFromIdentification) savedInstanceState.getSerializable(__PARAM_TYPE_FROM_IDENTIFICATION__);
            useFingerPrint          =   savedInstanceState.getBoolean(__PARAM_USE_FINGER_PRINT__, false);

            return true;
        }
        else{

            // Without a municipality id the screen cannot load its data, so it closes. onCreate
            // then skips all initialisation.
            finish();
            return false;

        }

    }

    /**
     * Método sobrecargado de la superclase que obtiene el id del layout de este Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Counted before getParameters can call finish, so the decrement in onDestroy keeps the
        // count balanced on that path too.
        countRunnig++;

        setTheme(R.style.DefaultActivityTheme);

        super.onCreate(savedInstanceState);

        // Indicamos el layout
        setContentView(R.layout.activity_identification);

        // Obtenemos las referencias de los elementos gráficos
        getReferencesLayout();

        // Obtenemos los parametros
        if(getParameters(savedInstanceState)){

            // Se inicializan las variables internas
            initializeVariables();

            // Se configura la toolBar

            configToolBar(getString(R.string.title_activity_identification), typeFromIdentification != TypeFromIdentification.FROM_INSTALLATION);

            // Se configuran los listeners
            configListener();

            // Tratamos la interfaz gráfica inicial
            configInitialGUI(savedInstanceState != null);

        }

    }

    /**
     * Guarda los parámetros que getParameters lee al recrear el Activity.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt(__PARAM_ID_MUNICIPY__, idMunicipy);
        outState.putSerializable(__PARAM_TYPE_FROM_IDENTIFICATION__, typeFromIdentification);
        outState.putBoolean(__PARAM_USE_FINGER_PRINT__, useFingerPrint);

    }

    /**
     * Método sobrecargado al pulsar la flecha hacia atrás de la aplicación.
     * Se llama al método genérico goBack.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            goBack();

        }

        // Every menu item is reported as handled, not just the home arrow.
        return true;

    }

    /**
     * Método sobrecargado al pulsar el botón hacia atrás.
     * Se llama al método genérico goBack salvo que se haya accedido desde la pantalla principal
     * de lanzamiento de la aplicación.
     */
    @Override
    public void onBackPressed() {

        // When the screen was opened from installation, back does nothing and super is not called.
        // The user must log in to leave.
        if(typeFromIdentification != TypeFromIdentification.FROM_INSTALLATION){

            goBack();

        }

    }

    /**
     * Método sobrecargado que se llama cuando la Activity pasa a ser la principal.
     * En él se muestra / oculta el teclado si es necesario.
     */
    @Override
    protected void onResume() {

        // Shows the keyboard again only when a panel is selected and a visible EditText has focus;
        // otherwise it hides it and clears focus.
        super.onResume();

        // Visualizamos el teclado si fuese necesario.
        visualizarTeclado();

    }

    /**
     * Método sobrecargado que se llama cuando la Activity deja de ser la principal.
     * En él se oculta el teclado.
     */
    @Override
    protected void onPause() {

        // The keyboard is hidden but focus is kept, so onResume can show it again for the same
        // field.
        ocultarTeclado(false);

        super.onPause();

    }

    /**
     * Método sobrecargado que se llama cuando el sistema destruye el Activity.
     */
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    protected void onDestroy() {

        // Matches the increment at the start of onCreate.
        --countRunnig;

        // Stops RestTask from calling updateStart on a destroyed Activity. The registration is
        // made in configListener.
        RestTask.getInstance(this).removeUpdateStartMunicipyInterface(this);

        super.onDestroy();

    }

    /**
     * Método sobrecargado que se llama cuando se invoca este Activity por segunda vez.
     * En él se actualiza el tipo de origen de la identificación o se relanza el Activity
     * si el municipio es diferente.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Obtenemos los extras
        Bundle extras = intent.getExtras();

        //region Actualizamos toolBar y flags
        if(extras != null){

            // Si es otro municipio diferente, se cierra la Activity y se invoca de nuevo con el nuevo municipio
            if(idMunicipy != intent.getIntExtra(__PARAM_ID_MUNICIPY__, idMunicipy)){

                // getIntExtra defaults to the current id, so an Intent without the key counts as
                // the same municipality. A different id restarts the screen with the new Intent,
                // because every field and panel depends on idMunicipy.
                finish();
                startActivity(intent);

            }
            else{

                // Obtenemos el tipo desde donde se llama a la identificación.
                if(extras.containsKey(__PARAM_TYPE_FROM_IDENTIFICATION__)){

                    // Obtenemos el valor
                    typeFromIdentification = (TypeFromIdentification) extras.getSerializable(__PARAM_TYPE_FROM_IDENTIFICATION__);

                    // Actualizamos la visibilidad del botón de ir hacia atrás.
                    if(super.toolBar != null){

                        super.visibilityBackButton(getSupportActionBar(), typeFromIdentification != TypeFromIdentification.FROM_INSTALLATION);

                    }

                }

            }

            //endregion

            // Comprobamos si se debe mostrar un Toast para indicar que la identificación está en uso
            if(extras.getBoolean(__PARAM_SHOW_TOAST__, false)){

                // This check runs after both branches, so the toast also appears when the screen
                // is being restarted for another municipality.
                Helpers.getInstance().showToast(this, getString(R.string.title_identification_in_use), Toast.LENGTH_LONG);

            }

        }

    }

    /**
     * Método sobrecargado tras pasar por una URL
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful WebView results with request code 1 are handled. The help page is
        // launched without a request code, so it never comes back here.
        if(resultCode == RESULT_OK){

            if(requestCode == __URL_REQUEST_CODE__){

                // Sin los datos de finalización no se continúa
                if(!data.hasExtra("typeCheckURLIdentification") || !data.hasExtra("paramsURLFinished")){

                    // This early return also skips the super call below.
                    return;

                }

                TypeCheckURL 	typeFinished 		= 	(TypeCheckURL) data.getSerializableExtra("typeCheckURLIdentification");

                // Only a social-network finish triggers a login check. Register and
                // password-recovery results arrive here too but are ignored.
                switch (typeFinished){

                    //region Caso de finalización por redes sociales
                    case CHECK_URL_FINISH_RED_SOCIAL:

                        // Validamos el login por redes sociales con los parametros retornados por el WebView
                        helpersIdentification.checkLoginRS(this, idMunicipy, typeFromIdentification, data.getStringExtra("paramsURLFinished"));

                        break;
                    //endregion

                    default:
                        break;

                }

            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    //endregion

    //region Administración del Layout

    /**
     * Método encargado de obtener las referencias a los elementos del Layout.
     */
    private void getReferencesLayout(){

        // Layout - Obtenemos referencias al ScrollView
        scrollView 				        = 	findViewById(R.id.scrollbuttonsIdentification);
        containerIdentificationView 	= 	findViewById(R.id.containerIdentification);

        // Layout - Obtenemos referencia al TextView con el nombre del municipio
        nameMunicipy 					= 	findViewById(R.id.nameMunicipyIdentification);
        textLoginDescription 			= 	findViewById(R.id.textLoginDescriptionIdentification);

        // Layout - Obtenemos referencias del botón de Usuario y Contraseña (UP)
        containerUP 					= 	findViewById(R.id.containerUPIdentification);
        btnUP 							= 	findViewById(R.id.btnUPIdentification);
        fieldsUP 						= 	findViewById(R.id.fieldsUPIdentification);
        userNameEditText				= 	findViewById(R.id.userNameIdentificationEditText);
        passwordEditText 				= 	findViewById(R.id.passwordIdentificationEditText);
        accessUPButton 					= 	findViewById(R.id.accessUPIdentificationButton);
        saveUPCheckBox 					= 	findViewById(R.id.saveUPIdentificationCheckBox);
        rescuePasswordTextView 			= 	findViewById(R.id.rescuePasswordIdentificationTextView);
        bottomLineUP 					= 	findViewById(R.id.bottomLineUP);

        // Layout - Obtenemos referencias del botón de Padrón
        containerPadron             	=   findViewById(R.id.containerPadronIdentification);
        btnPadron 						= 	findViewById(R.id.btnPadronIdentification);
        fieldsPadron 					= 	findViewById(R.id.fieldsPadronIdentification);
        userNamePadronEditText			= 	findViewById(R.id.userNamePadronIdentificationEditText);
        surname1PadronEditText 			= 	findViewById(R.id.surname1PadronIdentificationEditText);
        surname2PadronEditText 			= 	findViewById(R.id.surname2PadronIdentificationEditText);
        birthdayPadronEditText 			= 	findViewById(R.id.birthDayPadronIdentificationEditText);
        numDocPadronEditText 			= 	findViewById(R.id.numDocPadronIdentificationEditText);
        accessPadronButton 				= 	findViewById(R.id.accessPadronIdentificationButton);
        savePadronCheckBox 				= 	findViewById(R.id.savePadronIdentificationCheckBox);
        bottomLinePadron 				= 	findViewById(R.id.bottomLinePadron);

        // Layout - Obtenemos referencias del botón de ID (Documento de Identificación)
        containerID                 	=   findViewById(R.id.containerIDIdentification);
        btnID 							= 	findViewById(R.id.btnIDIdentification);
        fieldsID 						= 	findViewById(R.id.fieldsIDIdentification);
        typeDocSpinner 					= 	findViewById(R.id.typeDocIdentificationEditText);
        numDocEditText 					= 	findViewById(R.id.numDocIdentificationEditText);
        accessIDButton 					= 	findViewById(R.id.accessIDIdentificationButton);
        saveIDCheckBox 					= 	findViewById(R.id.saveIDIdentificationCheckBox);
        bottomLineID 					= 	findViewById(R.id.bottomLineID);

        // Layout - Obtenemos referencias del botón de Acceso por redes socilaes (RS)
        containerRS                 	=   findViewById(R.id.containerRSIdentification);
        btnRS 							= 	findViewById(R.id.btnRSIdentification);
        bottomLineRS 					= 	findViewById(R.id.bottomLineRS);

        // Layout - Obtenemos referencias del botón de Registro
        containerRegistoIdentification  =   findViewById(R.id.containerRegistoIdentification);
        textRegisterDescription 		= 	findViewById(R.id.textRegisterDescriptionIdentification);
        btnRegister 					= 	findViewById(R.id.btnNewRegisterIdentification);

        // Layout - Obtenemos referencias del botón de Ayuda
        containerHelpIdentification     =   findViewById(R.id.containerHelpIdentification);
        btnHelp 						= 	findViewById(R.id.btnHelpIdentification);

    }

    /**
     * Método encargado de inicializar las variables internas de la clase.
     * Se cargarán los parámetros generales del municipio actual y los datos de la identificación.
     */
    private void initializeVariables(){

        // Inicializamos los helpers pa identificación
        helpersIdentification = HelpersIdentification.getInstance(this);
        helpersIdentification.setIdentificationActivity(this);

        // Obtenemos la referencia a la identificación del SGBD
        updateReferencesSGBD();

    }

    /**
     * Método encargado de cargar los datos generales desde la SGBD.
     */
    private void updateReferencesSGBD(){

        // Obtenemos los parametros desde el SGBD interno
        paramData =  HelpersDataBase.getInstance().readParamFromMunicipy(idMunicipy);

        // Obtenemos los datos de la identificación desde el SGBD interno
        identificationData = HelpersDataBase.getInstance().readIdentification(idMunicipy);

    }

    /**
     * Método encargado de configurar la interfaz gráfica de inicio.
     */
    private void configInitialGUI(boolean exitsSaveInstance){

        // Configuramos los textos generales
        configText();

        // Cambiamos el color de las líneas de los input text
        changeDefaultTintColorView(userNameEditText);
        changeDefaultTintColorView(passwordEditText);
        changeDefaultTintColorView(userNamePadronEditText);
        changeDefaultTintColorView(surname1PadronEditText);
        changeDefaultTintColorView(surname2PadronEditText);
        changeDefaultTintColorView(birthdayPadronEditText);
        changeDefaultTintColorView(numDocPadronEditText);
        changeDefaultTintColorView(typeDocSpinner);
        changeDefaultTintColorView(numDocEditText);

        // Configuramos el guardar datos
        configSaveCredentials(accessUPButton, saveUPCheckBox);
        configSaveCredentials(accessIDButton, saveIDCheckBox);
        configSaveCredentials(accessPadronButton, savePadronCheckBox);

        // Configuramos el spinner de tipo de documento de identificación
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.document_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeDocSpinner.setAdapter(adapter);

        // Validamos campos
        rellenarYValidarCampos();

        // Actualizamos la interfaz gráfica
        updateGUI(false);

        // Lanzamos la autenticación por huella si procede
        if(!exitsSaveInstance && useFingerPrint){

            // Biometric login is only offered on a fresh creation, not when the Activity is
            // recreated from saved state, for example after rotation.
            launchFingerPrint();

        }

    }

    /**
     * Método encargado de configurar los listeners de este Activity.
     */
    private void configListener(){

        // Listener para saber cuando termina la actualización del municipio
        RestTask.getInstance(this).setUpdateStartMunicipyInterface(this);

        //region Listeners superiores
        scrollView.getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

            }

        });
        //endregion

        //region Listeners de los click de los botones
        btnUP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                // Counts all six entries, including register and help. When only one is visible
                // its panel cannot be collapsed: for example, if only username/password is shown,
                // the count is 1 and the tap does nothing.
                if(numButtonsVisibles() > 1){

                    setVisibilityUPFields(fieldsUP.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, true);

                }

            }

        });

        btnPadron.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                if(numButtonsVisibles() > 1){

                    setVisibilityPadronFields(fieldsPadron.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, true);

                }

            }

        });

        birthdayPadronEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty or unparsable field opens the picker on today's date.
                mostrarDatePickerDialog(parseDateString(birthdayPadronEditText.getText().toString()), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // The calendar keeps the current time of day, but only the date survives
                        // formatting. DatePicker months are zero-based like Calendar.MONTH, so
                        // they pass straight through: 5 March 1990 becomes "05/03/1990".
                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        birthdayPadronEditText.setText(parseToModifiedDate(calendar.getTime()));


                    }

                });

            }

        });

        btnID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                if(numButtonsVisibles() > 1){

                    setVisibilityIDFields(fieldsID.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, true);

                }

            }

        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                // Toca lanzar la url de registro
                Helpers.getInstance().launchURLWebView(IdentificationActivity.this, getString(R.string.webview_title_registro), paramData.getRegistroURL(), Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__, null, true, TypeCheckURL.CHECK_URL_FINISH_NEW_REGISTER, false, __URL_REQUEST_CODE__);

            }

        });
        //endregion

        //region Listeners de los click de la cuenta-ciudadano e InfoMunicipy
        accessUPButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                // Validamos el login por usuario y contraseña
                helpersIdentification.checkLoginUP(IdentificationActivity.this, idMunicipy, typeFromIdentification, userNameEditText.getText().toString(), passwordEditText.getText().toString(), saveUPCheckBox.isChecked());

            }

        });

        accessPadronButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                // Validamos el login contra el padrón
                helpersIdentification.checkLoginPadron(IdentificationActivity.this, idMunicipy, typeFromIdentification, userNamePadronEditText.getText().toString(), surname1PadronEditText.getText().toString(), surname2PadronEditText.getText().toString(), birthdayPadronEditText.getText().toString(), numDocPadronEditText.getText().toString(), savePadronCheckBox.isChecked());

            }

        });

        accessIDButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                if(validarDocumento()){

                    // Inverse of the mapping used when filling the form: spinner position 0
                    // becomes type value 1. The spinner array order must therefore match the
                    // WS_DocumentTypeLogin values.
                    helpersIdentification.checkLoginID(IdentificationActivity.this, idMunicipy, typeFromIdentification,  WS_DocumentTypeLogin.fromValue(typeDocSpinner.getSelectedItemPosition() + 1), numDocEditText.getText().toString(), saveIDCheckBox.isChecked());

                }
                else{

                    // Mostramos mensaje de error indicando que se debe verificar los datos
                    Helpers.getInstance().showAlert(IdentificationActivity.this, null, getString(R.string.error_invalid_num_document_identification), null, getString(R.string.accept_button_invalid_num_document_identification), false, null);

                }

            }

        });

        btnRS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);

                // Toca lanzar la url de la red social
                Helpers.getInstance().launchURLWebView(IdentificationActivity.this, getString(R.string.webview_title_socialnet), paramData.getRedSocURL(), Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__, null, true, TypeCheckURL.CHECK_URL_FINISH_RED_SOCIAL, false, __URL_REQUEST_CODE__);

            }

        });

        rescuePasswordTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(false);
                Helpers.getInstance().launchURLWebView(IdentificationActivity.this, getString(R.string.webview_title_olvido), paramData.getOlvidoURL(), Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__, null, true, TypeCheckURL.CHECK_URL_FINISH_RESCUE_PASSWORD, false, __URL_REQUEST_CODE__);

            }

        });

        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ocultarTeclado(true);
                Helpers.getInstance().launchURLWebView(IdentificationActivity.this, getString(R.string.webview_title_help), paramData.getHelpURL(), null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);

            }

        });
        //endregion

        //region Listeners focus de los campos
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Only the first focus while the keyboard is hidden centers the panel. The 150 ms
                // delay lets the keyboard start resizing the window first.
                if(hasFocus && !tecladoVisible){

                    centerFieldsContainerSelected(true);

                    tecladoVisible = true;

                }

            }

        };

        userNameEditText.setOnFocusChangeListener(focusListener);
        passwordEditText.setOnFocusChangeListener(focusListener);
        numDocEditText.setOnFocusChangeListener(focusListener);
        userNamePadronEditText.setOnFocusChangeListener(focusListener);
        surname1PadronEditText.setOnFocusChangeListener(focusListener);
        surname2PadronEditText.setOnFocusChangeListener(focusListener);
        birthdayPadronEditText.setOnFocusChangeListener(focusListener);
        numDocPadronEditText.setOnFocusChangeListener(focusListener);

        //endregion

        //region Listeners para realizar validación en los TextEdit
        userNameEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        numDocEditText.addTextChangedListener(this);
        userNamePadronEditText.addTextChangedListener(this);
        surname1PadronEditText.addTextChangedListener(this);
        surname2PadronEditText.addTextChangedListener(this);
        birthdayPadronEditText.addTextChangedListener(this);
        numDocPadronEditText.addTextChangedListener(this);
        //endregion

    }

    /**
     * Método encargado de configurar los textos generales de la interfaz gráfica.
     */
    private void configText(){

        // Ponemos las descripciones de login y registro según el caso
        switch (Customization.__TYPE_GUI_IDENTIFICATION__){

            // Both text-enabled layout types show the login and register descriptions.
            case WITH_TEXT_WITHOUT_SAVE_CREDENTIALS:
            case WITH_TEXT_WITH_SAVE_CREDENTIALS:

                // Mostramos los textos
                textLoginDescription.setText(R.string.login_description_identification);
                textRegisterDescription.setText(R.string.register_description_identification);

                textLoginDescription.setVisibility(View.VISIBLE);
                textRegisterDescription.setVisibility(View.VISIBLE);

                break;

            case WITHOUT_TEXT_WITH_SAVE_CREDENTIALS:

                // Ocultamos los textos
                textLoginDescription.setVisibility(View.GONE);
                textRegisterDescription.setVisibility(View.GONE);

                break;

        }

    }

    /**
     * Método encargado de configurar el Checkbox de guardar credenciales.
     * @param loginButton Botón que lanza la función del login.
     * @param saveCredentials Checkbox encargado de indicar si se deben guardar las credenciales.
     */
    private void configSaveCredentials(Button loginButton, CheckBox saveCredentials){

        // Ocultamos el checkbox si se ha indicado que es conveniente en el Customization.
        boolean offset = false;
        // Only WITH_TEXT_WITHOUT_SAVE_CREDENTIALS hides the checkbox; every other layout type
        // shows it.
        switch (Customization.__TYPE_GUI_IDENTIFICATION__){

            case WITH_TEXT_WITHOUT_SAVE_CREDENTIALS:
                saveCredentials.setVisibility(View.GONE);
                offset = true;
                break;

            default:
                saveCredentials.setVisibility(View.VISIBLE);
                break;

        }

        if(saveCredentials.getVisibility() != View.VISIBLE){

            // The casts require the login button to sit in a LinearLayout whose own parent is a
            // LinearLayout. The button row is centered when the checkbox is hidden.
            LinearLayout parentContainer = ((LinearLayout) loginButton.getParent());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentContainer.getLayoutParams();
            params.gravity = Gravity.CENTER;
            parentContainer.setLayoutParams(params);

        }

        // All three access buttons get the bordered background on every call, whichever pair is
        // passed in.
        if(offset){

            accessUPButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_with_gray_border_background));
            accessIDButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_with_gray_border_background));
            accessPadronButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_with_gray_border_background));

        }

    }

    /**
     * Método encargado de actualizar la GUI según la parametrización del municipio y la identificación.
     */
    private void updateGUI(boolean forceShowFields){

        // Obtenemos el nombre del municipio
        nameMunicipy.setText(HelpersDataBase.getInstance().readDetailCityHall(idMunicipy, HelpersDataBase.getInstance().getInstallation().getLang()).getDescMunicipio());

        //region Visibilidad botón UP
        setVisibilityBtn(containerUP, paramData.isIdentificationUP(), forceShowFields);
        //endregion

        //region Visibilidad botón Padrón
        setVisibilityBtn(containerPadron, paramData.isIdentificationPadron(), forceShowFields);
        //endregion

        //region Visibilidad botón ID
        setVisibilityBtn(containerID, paramData.isIdentificationID(), forceShowFields);
        //endregion

        //region Visibilidad botón Redes Sociales
        setVisibilityBtn(containerRS, isVisibleBtnIdentificationRS(), forceShowFields);
        //endregion

        //region Visibilidad botón Registro
        setVisibilityBtn(containerRegistoIdentification, isVisibleBtnRegistro(), forceShowFields);
        //endregion

        //region Visibilidad botón Ayuda
        setVisibilityBtn(containerHelpIdentification, isVisibleBtnHelp(), forceShowFields);
        //endregion

        // Dibujamos las lineas inferiores
        drawBottomLines();

    }

    //endregion

    //region Administración de Campos

    /**
     * Método encargado de obtener el número de botones visibles de acceso a la aplicación.
     * @return Número de botones visibles
     */
    private int numButtonsVisibles(){

        // Counts the six header containers that are VISIBLE; GONE and INVISIBLE both count as
        // hidden.
        int result;

        result = containerUP.getVisibility() == View.VISIBLE ? 1 : 0;
        result += containerPadron.getVisibility() == View.VISIBLE ? 1 : 0;
        result += containerID.getVisibility() == View.VISIBLE ? 1 : 0;
        result += containerRS.getVisibility() == View.VISIBLE ? 1 : 0;
        result += containerRegistoIdentification.getVisibility() == View.VISIBLE ? 1 : 0;
        result += containerHelpIdentification.getVisibility() == View.VISIBLE ? 1 : 0;

        return result;

    }

    /**
     * Método encargado de validar los campos del formulario por si se activa el botón de Login
     */
    private void validarCampos(){

        // Username/password needs both fields at three or more characters. The census form needs
        // name and first surname at three or more, plus a non-empty birthday and document number;
        // the second surname is never checked. The document form only needs a non-empty number.
        accessUPButton.setEnabled(userNameEditText.getText().toString().length() >= __MIN_CHARS_VALIDATE_TEXTFIELDS__ && passwordEditText.getText().toString().length() >= __MIN_CHARS_VALIDATE_TEXTFIELDS__);
        accessPadronButton.setEnabled(userNamePadronEditText.getText().toString().length() >= __MIN_CHARS_VALIDATE_TEXTFIELDS__ && surname1PadronEditText.getText().toString().length() >= __MIN_CHARS_VALIDATE_TEXTFIELDS__ && !Helpers.getInstance().isEmptyString(birthdayPadronEditText.getText().toString()) && !Helpers.getInstance().isEmptyString(numDocPadronEditText.getText().toString()));
        accessIDButton.setEnabled(!Helpers.getInstance().isEmptyString(numDocEditText.getText().toString()));

    }

    /**
     * Método encargado de rellenar y validar los datos del formulario según los parámetros de la identificación.
     */
    private void rellenarYValidarCampos() {

        // Obtenemos el nombre del municipio
        nameMunicipy.setText(HelpersDataBase.getInstance().readDetailCityHall(idMunicipy, HelpersDataBase.getInstance().getInstallation().getLang()).getDescMunicipio());

        //region Nombre de usuario y contraseña
        if(!Helpers.getInstance().isEmptyString(identificationData.getUserNameUP())){

            // Comprobamos si debemos decodificar el usuario
            if(HelpersIdentification.getInstance(this).areEncryptedCredentials()){

                // The username is decrypted only when stored credentials are flagged as encrypted.
                // In the census branch only the document number goes through decrypt; names and
                // birthday are used as stored.
                userNameEditText.setText(HelpersCryptography.decrypt(identificationData.getUserNameUP(), true,false));

            }
            else{

                userNameEditText.setText(identificationData.getUserNameUP());

            }

            // The real password is never put in the field, only this six-character mask. The mask
            // passes the three-character minimum, so stored credentials enable the button at once.
            // The login call then receives the mask text unless the user types a new password.
            passwordEditText.setText(__SECRET_PASSWORD__);

            saveUPCheckBox.setChecked(true);

        }
        else{

            // Text listeners are already registered at this point, because configListener runs
            // before configInitialGUI. Each setText here re-runs validarCampos, and the final call
            // at the end of this method also covers fields whose text did not change.
            userNameEditText.setText("");
            passwordEditText.setText("");

            saveUPCheckBox.setChecked(false);

        }
        //endregion

        //region Padrón
        if(!Helpers.getInstance().isEmptyString(identificationData.getUserNamePadron())){

            userNamePadronEditText.setText(identificationData.getUserNamePadron());
            surname1PadronEditText.setText(identificationData.getSurname1Padron());
            surname2PadronEditText.setText(identificationData.getSurname2Padron());
            birthdayPadronEditText.setText(identificationData.getBirthdayPadron());

            // Comprobamos si debemos decodificar el número de documento
            if(HelpersIdentification.getInstance(this).areEncryptedCredentials()){

                numDocPadronEditText.setText(HelpersCryptography.decrypt(identificationData.getNumDocPadron(), true,false));

            }
            else{

                numDocPadronEditText.setText(identificationData.getNumDocPadron());

            }

            savePadronCheckBox.setChecked(true);

        }
        else{

            userNamePadronEditText.setText("");
            surname1PadronEditText.setText("");
            surname2PadronEditText.setText("");
            birthdayPadronEditText.setText("");
            numDocPadronEditText.setText("");

            savePadronCheckBox.setChecked(false);

        }
        //endregion

        //region ID
        WS_DocumentTypeLogin typeDocID = WS_DocumentTypeLogin.fromValue(identificationData.getTypeDocID());
        // The spinner index is the document type value minus one, so a stored value of 3 selects
        // position 2. DOCUMENT_TYPE_NONE falls back to the first entry. The second argument
        // animates the selection.
        typeDocSpinner.setSelection(typeDocID != WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE ? typeDocID.getValue() - 1 : 0, true);

        if(!Helpers.getInstance().isEmptyString(identificationData.getNumDocID())) {

            // Comprobamos si debemos decodificar el número de documento
            if(HelpersIdentification.getInstance(this).areEncryptedCredentials()){

                numDocEditText.setText(HelpersCryptography.decrypt(identificationData.getNumDocID(), true,false));

            }
            else{

                numDocEditText.setText(identificationData.getNumDocID());
            }

            saveIDCheckBox.setChecked(true);

        }
        else{

            numDocEditText.setText("");

            saveIDCheckBox.setChecked(false);

        }
        //endregion

        // Validamos campos
        validarCampos();

    }

    /**
     * Método que valida un documento (NIF, NIE o Pasaporte) para el caso de identificación.
     * @return true si se ha validado correctamente o false si se muestra un mensaje de error
     * indicando que se debe revisar el documento introducido.
     */
    private boolean validarDocumento(){

        String 	            NIF_NIE_Passport 	= 	numDocEditText.getText().toString();
        boolean             result              =   false;

        // Same position-plus-one mapping as the login call. A type not listed here leaves result
        // false, so the error alert is shown.
        switch (WS_DocumentTypeLogin.fromValue(typeDocSpinner.getSelectedItemPosition() + 1)){

            case DOCUMENT_TYPE_NIF:
                result = DocumentValidator.validateNIF(NIF_NIE_Passport);
                break;

            case DOCUMENT_TYPE_NIE:
                result = DocumentValidator.validateNIE(NIF_NIE_Passport);
                break;

            // Any passport text is accepted. Emptiness is already excluded, because the access
            // button stays disabled while the number is empty.
            case DOCUMENT_TYPE_PASSPORT:
                result = true;
                break;

        }

        return result;

    }

    /**
     * Método encargado de formatear un String a la máscara del formato de fecha.
     */
    private String parseToModifiedDate(Date date) {

        // The same dd/MM/yyyy pattern must be used by parseDateString, or a stored birthday would
        // no longer reopen on its own date in the picker.
        return new SimpleDateFormat(__DATE_FORMAT__, Locale.getDefault()).format(date);

    }

    /**
     * Método encargado de mostrar un DatePickerDialog.
     * @param originalDate Fecha que se usará para inicializar el DatePickerDialog
     * @param onDateSetListener Listener encargado de escuchar cuando el usuario establece una fecha.
     */
    private void mostrarDatePickerDialog(Date originalDate, DatePickerDialog.OnDateSetListener onDateSetListener){

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(originalDate);

        int year 	= 	calendar.get(Calendar.YEAR);
        int month 	= 	calendar.get(Calendar.MONTH);
        int day 	= 	calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(this, onDateSetListener, year, month, day);

        datePicker.show();

    }

    /**
     * Método encargado de formatear un String de la máscara del formato de fecha a API Date.
     */
    private Date parseDateString(String serverDateString) {

        // Damos formato solo a la fecha
        Date dateToShow;

        try {

            dateToShow = new SimpleDateFormat(__DATE_FORMAT__, Locale.getDefault()).parse(serverDateString);

        } catch (Exception e) {

            // Any parse failure, including an empty string, falls back to the current date instead
            // of failing.
            dateToShow = new Date();

        }

        return dateToShow;

    }

    //endregion

    //region Administración de teclado y scroll

    /**
     * Método encargado de mostrar el teclado.
     */
    private void visualizarTeclado(){

        // Every condition is required: a selected panel, a focused and visible EditText, and a
        // window token. Missing any one hides the keyboard instead.
        if(fieldsContainerSelected != null && getCurrentFocus() != null && getCurrentFocus() instanceof EditText && getCurrentFocus().getVisibility() ==  View.VISIBLE && getCurrentFocus().getWindowToken() != null){

            InputMethodManager inf = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inf.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            tecladoVisible = true;

        }
        else{

            ocultarTeclado(true);

        }

    }

    /**
     * Método encargado de ocultar el teclado.
     * @param clearFocus true para quitar también el foco de la vista actual
     */
    private void ocultarTeclado(boolean clearFocus){

        // hideSoftInputFromWindow needs an attached focused view; without one only the window mode
        // is changed.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            if(clearFocus){

                getCurrentFocus().clearFocus();

            }

        }

        // Applied even when nothing has focus, so the soft-input state and tecladoVisible are
        // always reset together.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tecladoVisible = false;

    }

    /**
     * Método que centra el container seleccionado en caso de que el scroll lo necesite.
     */
    private void centerFieldsContainerSelected(boolean withDelay){

        // Revalidamos
        scrollView.invalidate();

        // Posted rather than run inline, so it measures heights after the visibility changes have
        // been laid out. Focus changes use 150 ms to let the keyboard start resizing the window;
        // panel toggles pass 0, which still defers to the next loop.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Medida de seguridad para asegurarnos que existe un contenedor seleccionado ya que no sabemos si se pulsó a la siguiente. Y el marge para que el layout quede completo
                int margeScreen = scrollView.getHeight() * 5 / 100; // (5% marge)

                // The margin is 5% of the scroll height, in integer arithmetic: a height of 1000
                // gives 50. Centering only happens while the panel plus that margin fits on
                // screen, e.g. 1000 > 50 + 200. A taller panel is left where it is.
                if(fieldsContainerSelected != null && scrollView.getHeight() > margeScreen + fieldsContainerSelected.getHeight()){

                    // With the keyboard up, it scrolls relatively by half the panel height.
                    // Otherwise it scrolls to an absolute position that scales the panel's centre
                    // from content coordinates to screen height. Example: top 600, height 200,
                    // content 2000, screen 1000 gives 50 + 1000 * 700 / 2000 = 400.
                    if(tecladoVisible){

                        scrollView.smoothScrollBy(0, fieldsContainerSelected.getHeight() / 2);

                    }
                    else{

                        // Hayamos el centro del buttonSeleccionado
                        int buttonCenterPosition = margeScreen + scrollView.getHeight() * (fieldsContainerSelected.getTop() + (fieldsContainerSelected.getHeight() / 2)) / containerIdentificationView.getHeight();

                        // Nos desplazamos hacia el centro
                        scrollView.smoothScrollTo(0, buttonCenterPosition);

                    }

                }

            }

        }, withDelay ? 150 : 0);

    }

    //endregion

    //region Administración de visibilidad

    private void setVisibilityBtn(View defaultHeaderContainer, boolean visibility, boolean forceShowFields){

        // Obtenemos el contenedor a mostrar
        LinearLayout fieldsContainer = null;
        // Only the username/password, census and document headers own a field panel. For the other
        // containers only the header visibility is changed.
        if(defaultHeaderContainer == containerUP){

            fieldsContainer = fieldsUP;

        }
        else if(defaultHeaderContainer == containerPadron){

            fieldsContainer = fieldsPadron;

        }
        else if(defaultHeaderContainer == containerID){

            fieldsContainer = fieldsID;

        }

        // Actualizamos la visibilidad del botón
        setVisibilityAnimation(defaultHeaderContainer, visibility ? View.VISIBLE : View.GONE);

        if(fieldsContainer != null){

            // Actualizamos el resto de visibilidades
            if(fieldsContainer == fieldsUP){

                setVisibilityUPFields(getInitialVisibilityUPFields(forceShowFields), false);

            }
            else if(fieldsContainer == fieldsPadron){

                setVisibilityPadronFields(getInitialVisibilityPadronFields(forceShowFields), false);

            }
            else{

                setVisibilityIDFields(getInitialVisibilityIDFields(forceShowFields), false);

            }

        }

    }

    /**
     * With selectView true and VISIBLE, the other two panels are collapsed so only this one stays
     * open. Refreshes pass false and leave the other panels as they are. Only this panel controls
     * the password-recovery link.
     */
    private void setVisibilityUPFields(int visibility, boolean selectView){

        // Actualizamos el contenedor
        setVisibilityAnimation(fieldsUP, visibility);

        // Ocultamos las otras opciones abiertas para dejar visible esta
        if(selectView && visibility == View.VISIBLE){

            setVisibilityAnimation(fieldsPadron, View.GONE);
            setVisibilityAnimation(fieldsID, View.GONE);

            this.fieldsContainerSelected = fieldsUP;

        }
        else{

            if(visibility == View.VISIBLE){

                this.fieldsContainerSelected = fieldsUP;

            }
            else{

                // Verificamos si se debe desasignar si este era el contenedor seleccionado
                if(this.fieldsContainerSelected == fieldsUP){

                    this.fieldsContainerSelected = null;

                }

            }

        }

        // Verificamos si se debe mostrar el botón de Olvido
        setVisibilityAnimation(rescuePasswordTextView, visibility == View.VISIBLE && isVisibleBtnOlvido() ? View.VISIBLE : View.GONE);

        // Verificamos si se debe esconder el teclado
        if(fieldsContainerSelected == null){

            // No panel is left selected, so the keyboard has no field to serve and is hidden.
            ocultarTeclado(true);

        }

        // Centramos el nuevo contenedor
        centerFieldsContainerSelected(false);

    }

    /**
     * Same selection rules as the username/password panel, without the recovery link.
     */
    private void setVisibilityPadronFields(int visibility, boolean selectView){

        // Actualizamos el contenedor
        setVisibilityAnimation(fieldsPadron, visibility);

        // Ocultamos las otras opciones abiertas para dejar visible esta
        if(selectView && visibility == View.VISIBLE){

            setVisibilityAnimation(fieldsUP, View.GONE);
            setVisibilityAnimation(fieldsID, View.GONE);

            this.fieldsContainerSelected = fieldsPadron;

        }
        else{

            if(visibility == View.VISIBLE){

                this.fieldsContainerSelected = fieldsPadron;

            }
            else{

                // Verificamos si se debe desasignar si este era el contenedor seleccionado
                if(this.fieldsContainerSelected == fieldsPadron){

                    this.fieldsContainerSelected = null;

                }

            }

        }

        // Verificamos si se debe esconder el teclado
        if(fieldsContainerSelected == null){

            ocultarTeclado(true);

        }

        // Centramos el nuevo contenedor
        centerFieldsContainerSelected(false);

    }

    /**
     * Same selection rules as the username/password panel, without the recovery link.
     */
    private void setVisibilityIDFields(int visibility, boolean selectView){

        // Actualizamos el contenedor
        setVisibilityAnimation(fieldsID, visibility);

        // Ocultamos las otras opciones abiertas para dejar visible esta
        if(selectView && visibility == View.VISIBLE){

            setVisibilityAnimation(fieldsUP, View.GONE);
            setVisibilityAnimation(fieldsPadron, View.GONE);

            this.fieldsContainerSelected = fieldsID;

        }
        else{

            if(visibility == View.VISIBLE){

                this.fieldsContainerSelected = fieldsID;

            }
            else{

                // Verificamos si se debe desasignar si este era el contenedor seleccionado
                if(this.fieldsContainerSelected == fieldsID){

                    this.fieldsContainerSelected = null;

                }
                
            }

        }

        // Verificamos si se debe esconder el teclado
        if(fieldsContainerSelected == null){

            ocultarTeclado(true);

        }

        // Centramos el nuevo contenedor
        centerFieldsContainerSelected(false);

    }

    /**
     * Decides whether the username/password panel is open after a GUI refresh. forceShowFields is
     * false on creation and true after a municipality update, so a panel the user had open stays
     * open across the refresh.
     */
    private int getInitialVisibilityUPFields(boolean forceShowFields){

        // Because && binds tighter than ||, this reads as (no social-network button and
        // username/password is the only form method enabled) or (forced, enabled, and this panel
        // was the selected one). With username/password alone and no social button, the panel
        // starts open; with username/password and document both enabled, both start closed until
        // tapped.
        return (!isVisibleBtnIdentificationRS() && (paramData.isIdentificationUP() && !paramData.isIdentificationPadron() && !paramData.isIdentificationID()) || (forceShowFields && paramData.isIdentificationUP() && fieldsContainerSelected == fieldsUP)) ? View.VISIBLE : View.GONE;

    }

    /**
     * Same rule as the username/password panel: open when the census record is the only form
     * method and there is no social button, or when forcing and this panel was selected.
     */
    private int getInitialVisibilityPadronFields(boolean forceShowFields){

        return (!isVisibleBtnIdentificationRS() && (!paramData.isIdentificationUP() && paramData.isIdentificationPadron() && !paramData.isIdentificationID()) || (forceShowFields && paramData.isIdentificationPadron() && fieldsContainerSelected == fieldsPadron)) ? View.VISIBLE : View.GONE;

    }

    /**
     * Same rule for the document panel: open when it is the only form method and there is no
     * social button, or when forcing and it was selected.
     */
    private int getInitialVisibilityIDFields(boolean forceShowFields){

        return (!isVisibleBtnIdentificationRS() && (!paramData.isIdentificationUP() && !paramData.isIdentificationPadron() && paramData.isIdentificationID()) || (forceShowFields && paramData.isIdentificationID() && fieldsContainerSelected == fieldsID)) ? View.VISIBLE : View.GONE;

    }

    /**
     * Método encargado de mostrar/ocultar los objetos según si tiene visibilidad.
     * @param view View a mostrar/ocultar
     * @param visibility View.VISIBLE para mostrar, cualquier otro valor para ocultar
     */
    private void setVisibilityAnimation(final View view, final int visibility){

        // Any value other than VISIBLE, including INVISIBLE, ends up as GONE.
        if(visibility == View.VISIBLE){

            animationShowView(view);

        }
        else{

            animationHideView(view);

        }

    }

    /**
     * Método que oculta una vista de forma brusca
     * @param view Vista a ocultar
     */
    private void animationHideView(View view){

        view.setVisibility(View.GONE);

    }

    /**
     * Método que muestra una vista de forma brusca
     * @param view Vista a mostrar
     */
    private void animationShowView(View view){

        view.setVisibility(View.VISIBLE);

    }

    /**
     * Método que cambia el color de la línea inferior de una vista al color de la identificación.
     * @param view Vista a la que se cambiará el color.
     */
    @SuppressWarnings("SameParameterValue")
    private void changeDefaultTintColorView(View view){

        // Tints the field underline; it is applied to the spinner as well as the text fields.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bottom_line_color_identification_theme)));

    }

    //endregion

    //region Administración del login

    /**
     * Método encargado de obtener si el botón de Registro está visible.
     */
    private boolean isVisibleBtnRegistro() {

        // The button needs both the parameter flag and a non-empty URL; either one missing hides
        // it.
        return paramData.isBtnRegistro() && !Helpers.getInstance().isEmptyString(paramData.getRegistroURL());

    }

    /**
     * Método encargado de obtener si el botón de Identificación por Redes Sociales está visible.
     */
    private boolean isVisibleBtnIdentificationRS() {

        // The social button also needs a non-empty URL. This check, not the raw flag, decides
        // whether form panels can start open.
        return paramData.isIdentificationRS() && !Helpers.getInstance().isEmptyString(paramData.getRedSocURL());

    }

    /**
     * Método encargado de obtener si el botón de Olvido está visible.
     */
    private boolean isVisibleBtnOlvido() {

        // The recovery link is shown only inside an open username/password panel, and only when
        // this returns true.
        return paramData.isBtnOlvido() && !Helpers.getInstance().isEmptyString(paramData.getOlvidoURL());

    }

    /**
     * Método encargado de obtener si el botón de ayuda al acceso está visible.
     */
    private boolean isVisibleBtnHelp() {

        // The help button needs both the flag and a non-empty help URL.
        return paramData.isBtnHelp() && !Helpers.getInstance().isEmptyString(paramData.getHelpURL());

    }

    /**
     * A new biometric helper is created on every launch, with this Activity as both context and
     * listener. Exceptions are reported through Helpers instead of ending the screen.
     */
    public void launchFingerPrint(){

        try{

            // Creamos la instancia del lector biométrico

            fingerPrint = new HelpersBiometric();

            // Lanzamos la autenticación

            fingerPrint.authenticate(this, this);


        }
        catch (Exception e){

            Helpers.getInstance().sendExceptionToCrashlytics(e);

        }

    }

    /**
     * Método encargado de ocultar / mostrar las líneas inferiores de cada botón de identificaicón según la parametrizacion.
     */
    private void drawBottomLines(){

        //region Línea inferior UP
        setVisibilityAnimation(bottomLineUP, (paramData.isIdentificationUP()) && (paramData.isIdentificationPadron() || paramData.isIdentificationID() || isVisibleBtnIdentificationRS() || isVisibleBtnRegistro() || isVisibleBtnHelp()) ? View.VISIBLE : View.GONE);
        //endregion

        //region Línea inferior Padrón
        setVisibilityAnimation(bottomLinePadron, (paramData.isIdentificationPadron()) && (paramData.isIdentificationID() || isVisibleBtnIdentificationRS() || isVisibleBtnRegistro() || isVisibleBtnHelp()) ? View.VISIBLE : View.GONE);
        //endregion

        //region Línea inferior ID
        setVisibilityAnimation(bottomLineID, paramData.isIdentificationID() && (isVisibleBtnIdentificationRS() || isVisibleBtnRegistro() || isVisibleBtnHelp()) ? View.VISIBLE : View.GONE);
        //endregion

        //region Línea inferior RS
        setVisibilityAnimation(bottomLineRS, paramData.isIdentificationRS() && (isVisibleBtnRegistro() || isVisibleBtnHelp()) ? View.VISIBLE : View.GONE);
        //endregion

    }

    /**
     * Método encargado de cerrar la identificación cancelando el login en curso.
     */
    private void goBack(){

        // Cancels any login still in progress before closing, so its result does not act on a
        // finished screen.
        ocultarTeclado(true);

        helpersIdentification.cancelLogin();

        finish();

    }

    //endregion

    //region Listeners

    @Override
    public void afterTextChanged(Editable editable) { }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int before, int after) { }

    /**
     * Called on every keystroke in any of the eight watched fields, so the access buttons track
     * the input live.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        // Realizamos la validación de campos
        validarCampos();

    }

    /**
     * Biometric success runs a login for the current municipality and origin type, using no text
     * from the form.
     */
    @Override
    public void onAuthenticatedBiometric() {

        helpersIdentification.checkLoginFingerPrint(IdentificationActivity.this, idMunicipy, typeFromIdentification);

    }

    /**
     * Cancelling leaves the form available for manual login.
     */
    @Override
    public void onCancelBiometric() {}

    /**
     * Only error code 7 shows an alert; every other code is ignored silently.
     */
    @Override
    public void onErrorBiometric(int errorCode) {

        switch (errorCode){

            case BiometricPrompt.ERROR_LOCKOUT:

                Helpers.getInstance().showAlert(this, getString(R.string.error_title_invalid_biometric), getString(R.string.error_description_invalid_biometric), null, getString(R.string.error_continue_invalid_biometric), false, null);

                break;

        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    //endregion

    @Override
    public void updateStart(int errorCode, String errorDesc, ParamData paramData, ArrayList<CityHallData> cityHallArray, ArrayList<ProvinceData> provinceArray, ArrayList<MenuData> menuDataArray, ArrayList<MenuItemData> menuItemDataArray, ArrayList<CategoryData> categoryDataArray, ArrayList<CategoryItemData> categoryItemDataArray, ArrayList<ServiceData> serviceDataArray, ArrayList<ServiceItemData> servicetemDataArray) {

        // Se vuelve a obtener los datos de la identificación
        updateReferencesSGBD();

        // Actualizamos interfaz gráfica de visibilidad de los campos
        updateGUI(true);

    }

}
