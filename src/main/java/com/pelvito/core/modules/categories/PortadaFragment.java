package com.pelvito.core.modules.categories;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersGPS;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.helpers.HelpersPortada;
import com.pelvito.core.interfaces.UpdateLocationInterface;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.FragmentBase;
import com.pelvito.core.modules.services.model.data.ServicesData;
import com.pelvito.core.natives.biid_sdk.fragments.NativeMainFragment;
import com.pelvito.core.natives.biid_sdk.helpers.NativeHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragmento que contiene el WebView de la portada. Hereda de FragmentBase.
 */

public class PortadaFragment extends FragmentBase implements HelpersIdentification.IdentificationInterface
{

    /**
     * Constantes necesarias
     */
    public static final String TAG = "TagPortada";
    private static final String __PAGINA_EN_BLANCO_WEBVIEW__ = "about:blank";
    /**
     * Same value as __PERMISSION_CAMERA_REQUEST_CODE__. They do not clash, because this one is
     * only matched in onActivityResult and that one only in onRequestPermissionsResult.
     */
    private static final int __NATIVE_BIID_SDK_REQUEST_CODE__ = 1;
    /**
     * The arguments go in unquoted as JavaScript literals, for example idApp 7 and coordinates
     * 40.4168, -3.7038 give "javascript:appINI(7,40.4168,-3.7038)".
     */
    private static final String __JAVASCRIPT_APPINI_PORTADA__ = "javascript:appINI(%s,%s,%s)";
    private static final String __JAVASCRIPT_WEB_PORTADA__ = "javascript:appToWeb_Portada(%s)";
    private static final int __PERMISSION_CAMERA_REQUEST_CODE__ = 1;
    private static final int __CAMERA_QR_REQUEST_CODE__ = 2;

    // Referencias al layout
    private LinearLayout linearProgressBar;
    protected ProgressBar mProgress1;
    protected ProgressBar mProgress2;
    private RelativeLayout cityHallSelected;
    private TextView cityHallNameSelected;
    private WebView webView;

    // Variables para cargar la portada.
    private ParamData paramData;
    private String lang;


    // Variables especiles.
    private boolean webViewCargado;                 // Determina si el webView se ha cargado
    private ServicesData serviceSelected;           // Servicio seleccionado

    // Metodo que crea la vista del fragment.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_categories_portada, container, false);
        getReferencesLayout(view);
        return view;
    }

    // Metodo que recoje las referencias de los objetos.
    private void getReferencesLayout(View view) {
        linearProgressBar = view.findViewById(R.id.linearProgressBar);
        mProgress1 = view.findViewById(R.id.progressBar1);
        mProgress2 = view.findViewById(R.id.progressBar2);

        cityHallSelected = view.findViewById(R.id.cityHallSelected);
        cityHallNameSelected = view.findViewById(R.id.title_province_or_cityhall);
        webView = view.findViewById(R.id.webview_portada);
    }

    // Metodo que escoge que tipo  de accion se debe realizar al seleccionar un servicio.
    private void itemServiceSelected(ServicesData serviceData) {
        // Service types or native ids not listed here are ignored.
        switch (serviceData.getEnumType()) {
            case TIPO_SERVICIO_URL:
                contextActivity.launchServiceDetails(serviceData.getServicesId(), serviceData.getServicesTitle());
                break;
            case TIPO_SERVICIO_NATIVO:
                switch (serviceData.getEnumIdNat()) {
                    case TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CALIENTE:
                        contextActivity.launchChangeMunicipyActivity(true);
                        break;
                    case TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CONFIGURACION:
                        contextActivity.launchChangeMunicipyActivity(false);
                        break;
                    case TIPO_NATIVO_CAMARA_QR:
                        HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(contextActivity, this,
                                __PERMISSION_CAMERA_REQUEST_CODE__, __CAMERA_QR_REQUEST_CODE__, true);
                        break;
                    case TIPO_NATIVO_IDENTIDAD_FMS:
                        // With use_biid_sdk set to false, this service does nothing.
                        if (contextActivity.getResources().getBoolean(R.bool.use_biid_sdk)) {
                            contextActivity.replaceNativeFragment(NativeMainFragment.class, null, true, true);
                        }
                        break;
                }
                break;
        }
    }

    // Metodo que configura el fragmento.
    private void configGUI() {
        // Desactivamos el drawer que no vamos a usar.
        contextActivity.setRigthDrawer(false);
        // Configuramos la barra de progreso y su color.
        mProgress1.getProgressDrawable().setColorFilter(ContextCompat.getColor(contextActivity, R.color.color_progress_bar), PorterDuff.Mode.SRC_IN);
        mProgress2.getProgressDrawable().setColorFilter(ContextCompat.getColor(contextActivity, R.color.color_progress_bar), PorterDuff.Mode.SRC_IN);
    }

    // Metodo que configura los listeners necesarios.
    private void configListerners() {
        cityHallSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nos dirigimos al activity de cambio de municipalidad.
                contextActivity.launchChangeMunicipyActivity(true);
            }
        });
    }

    // Metodo que personaliza el layout.
    private void customGUI() {
        // This local ParamData hides the field and comes from getParamConfigCityHall, not from the
        // selected city hall.
        ParamData paramData = contextActivity.getParamConfigCityHall();

        // Actualizamos color de fondo y texto
        cityHallSelected.setBackgroundColor(Helpers.getInstance().parserColor(contextActivity, paramData.getMppalColorFondoCM()));
        cityHallNameSelected.setTextColor(Helpers.getInstance().parserColor(contextActivity, paramData.getMppalColorTXTCM()));
    }

    // Metodo que se ejecuta cuando el usuario se ha identificado correctamente.
    @Override
    public void identificationUserLoginSuccessfully(Object arg, TypeFromIdentification typeFromIdentification) {
        switch (typeFromIdentification) {
            case FROM_SERVICE:
                itemServiceSelected(serviceSelected);
                break;
        }
    }

    @Override
    public void identificationUserLoginCanceled(Object arg, TypeFromIdentification typeFromIdentification) {
    }

    // Metodo que actualiza la seccion que muestra el municipio que se ha seleccionado.
    private void updateCityHallSelected() {
        // The bar is shown only when hot municipality switching is enabled. When hidden, the name
        // is cleared too.
        if (contextActivity.getParamCityHallSelected().cambioDeMunicipioEnCalienteHabilitado(false)) {
            cityHallNameSelected.setText(contextActivity.getDataCityHallSelected().getDescMunicipio());
            cityHallSelected.setVisibility(View.VISIBLE);
        } else {
            cityHallSelected.setVisibility(View.GONE);
            cityHallNameSelected.setText("");
        }
    }

    // Metodo que comprueba si se ha cambiado los datos genericos.
    private boolean updateGenericVariables() {
        boolean cambioDeMunicipio = false;

        // A null paramData means the first run, which never counts as a municipality change.
        if ((this.paramData != null) && (this.paramData.getIdMun() != contextActivity.getParamCityHallSelected().getIdMun())) {
            cambioDeMunicipio = true;
        }

        this.paramData = contextActivity.getParamCityHallSelected();
        this.lang = contextActivity.getDataCityHallSelected().getIdioma();

        return cambioDeMunicipio;
    }


    /**
     * ***********************************
     * *********** SOBREESCRITURA ********
     * ***********************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Any load still in progress is stopped before the view hierarchy is torn down.
            webView.stopLoading();
        }

        super.onDestroyView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configuramos el fragment
        configGUI();
        configListerners();


        // Configuramos el webView
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the appINI and appToWeb_Portada calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages are never served from the cache, so every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Forzamos la apertura de varias ventanas y setUserAgent
        webSettings.setSupportMultipleWindows(true);
        // The app's marker is appended to the default user agent rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + getString(R.string.user_agent_webview));
        // Las cookies de terceros deben estar permitidas
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Las scrollBar se superponen dentro del contenido
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);


        // Configuramos el WebChrome para el correcto funcionamiento de webView
        webView.setWebChromeClient(new WebChromeClient() {
            // Metodo para abrir una ventanada el cual se necesita para ciertas url.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // Creamos un webView auxiliar que recibe la url de la nueva ventana.
                final WebView newWebView = new WebView(view.getContext());
                // This auxiliary WebView is never shown. It only catches the first URL of the new
                // window and always returns true, so it never loads anything itself.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        if (!Helpers.getInstance().checkExternalActivity(contextActivity, url)) {
                            if (Helpers.getInstance().isPDFUrl(url)) {
                                url = Helpers.getInstance().getPDFUrlFormatted(url);
                            }

                            // Lanza una nueva ventana con scroller.
                            Helpers.getInstance().launchURLWebView(contextActivity, null, url, null, null, true,
                                    TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                        }
                        return true;
                    }
                });
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                // Como la carga de la nueva url se hará en la nueva activity, se devuelve en true.
                return true;
            }

            // Metodo que se ejecuta al cambiar el progreso del webView.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Both bars always show the same progress.
                mProgress1.setProgress(newProgress);
                mProgress2.setProgress(newProgress);
            }
        });

        // Configuramos el WebViewClient para el correcto funcionamiento de webView
        webView.setWebViewClient(new WebViewClient() {
            // Metodo para realizar ciertas acciones segun la url cargada en el webView.
            private boolean shouldOverrideUrlLoading(String url) {
                if (Helpers.getInstance().checkExternalActivity(contextActivity, url)) {
                    return true;
                }
                // Compreuba si la url es un PDF
                if (Helpers.getInstance().isPDFUrl(url)) {
                    url = Helpers.getInstance().getPDFUrlFormatted(url);
                    // A hit-test type other than UNKNOWN_TYPE means the last touch landed on an
                    // element, so the PDF opens in a separate WebView screen. Otherwise, for
                    // example on a redirect, it replaces the current page.
                    if (webView.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        Helpers.getInstance().launchURLWebView(contextActivity, null, url, null, null, true,
                                TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                    } else {
                        webView.loadUrl(url);
                    }
                    return true;
                }

                // Compreuba si es una categoría
                String[] splitURL = url.toLowerCase().split(":");
                if ((splitURL.length == 2) && (splitURL[0].toLowerCase().equals("c"))) {
                    if (HelpersDataBase.getInstance().readCategory(paramData.getIdMun(), Integer.valueOf(splitURL[1]), lang) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("CategorySelected", Integer.valueOf(splitURL[1]));
                        contextActivity.replaceFrameContainer("Services", bundle);
                    }
                    // True is returned even when the category is not found, so a "c:" link never
                    // becomes a real navigation in the WebView.
                    return true;
                }

                // Compreuba si es una servicio.
                if ((splitURL.length == 2) && (splitURL[0].toLowerCase().equals("s"))) {
                    // The result is kept in the field, not a local, because the login callback,
                    // the QR result and the native SDK result all read serviceSelected later.
                    serviceSelected = HelpersDataBase.getInstance().readService(paramData.getIdMun(), Integer.valueOf(splitURL[1]), lang);
                    if (serviceSelected == null) {
                        Helpers.getInstance().showAlert(contextActivity, null, getString(R.string.not_available_resource), null, null, false, null);
                    } else {
                        // When login returns false the service opens at once. Otherwise it opens
                        // from identificationUserLoginSuccessfully with FROM_SERVICE, using the
                        // serviceSelected stored above.
                        if (!HelpersIdentification.getInstance(contextActivity).login(paramData.getIdMun(), PortadaFragment.this,
                                null, serviceSelected.getEnumSecurity(), TypeFromIdentification.FROM_SERVICE))
                            itemServiceSelected(serviceSelected);
                    }
                    return true;
                }

                // Returning false lets the WebView load any other URL itself.
                return false;
            }

            // Metodo que se ejecuta al cerrar la carga de una pagina web.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Compreobamos el progreso para determinar la finalización de la progressBar
                if (view.getProgress() == 100) {
                    // Solo se actua la primera vez que termina la carga.
                    if (!webViewCargado) {
                        webViewCargado = true;

                        // Ocultar ProgressBar
                        linearProgressBar.setVisibility(View.GONE);

                        // Ejecutamos el javascript de la portada
                        executeJavaScriptWebPortada();
                        executeAppIniJavascript();
                    }
                }
            }

            // Metodo que se ejecuta a la esperar a empezar la carga de una pagina web.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Mostrar ProgressBar
                linearProgressBar.setVisibility(URLUtil.isFileUrl(url) ? View.GONE : View.VISIBLE);

                // Reiniciamos la variable que controla que el webView este cargado.
                webViewCargado = false;
            }

            // Metodo que intercepta una petición.
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // shouldInterceptRequest runs off the UI thread, and view.getUrl() must be read on
                // it, so the check is posted. The request itself is never blocked, because super
                // is returned.
                view.post(new Runnable() {
                    public void run() {
                        // Comprobamos que se haya cargado el objeto con frames.
                        if (view.getUrl() != null) {
                            // Only while the loaded page's URL contains "frames" are intercepted
                            // PDF requests opened in the document viewer. Elsewhere they load
                            // normally.
                            if (view.getUrl().toLowerCase().contains("frames")) {
                                // Si la url es del tipo pdf, abrir en visor de documentos.
                                if (Helpers.getInstance().isPDFUrl(url)) {
                                    Helpers.getInstance().launchURLWebView(contextActivity, null,
                                            Helpers.getInstance().getPDFUrlFormatted(url), null, null, true,
                                            TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                                }
                            }
                        }
                    }
                });

                // Seguimos con el comportamiento estandar.
                return super.shouldInterceptRequest(view, url);
            }

            // Metodo necesario para poner acciones cuando cargue el objeto cargado.
            @TargetApi(21)
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // On API 21+ requests arrive here and are passed to the String version, so the
                // frames/PDF check runs on every version.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlLoading(url);
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 24+ navigation arrives here and is passed to the same URL rules as older
                // versions.
                return shouldOverrideUrlLoading(request.getUrl().toString());
            }
        });

        // Cargamos la URL web.
        updateGUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // appINI is only re-sent once a load has completed. Before that, onPageFinished sends it.
        if (webViewCargado) {
            executeAppIniJavascript();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case __PERMISSION_CAMERA_REQUEST_CODE__:
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    // Once the permission is granted, the camera opens directly without asking
                    // again.
                    HelpersCamera.getInstance().launchCameraActivity(contextActivity, this, __CAMERA_QR_REQUEST_CODE__, true);
                } else
                    Helpers.getInstance().showToast(contextActivity, getString(R.string.no_permission_camera), Toast.LENGTH_LONG);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Only RESULT_OK results are handled. Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case __NATIVE_BIID_SDK_REQUEST_CODE__:
                    // Comprobaremos que es correcto
                    NativeHelper.getInstance().checkeoDetallesServicio(contextActivity, this, __NATIVE_BIID_SDK_REQUEST_CODE__,
                            serviceSelected.getEnumSecurity(), result);
                    break;

                case __CAMERA_QR_REQUEST_CODE__:
                    // The scanner returns the text under the "url" extra. getServicesPlus() comes
                    // from the service that launched the camera.
                    String url = result.getStringExtra("url");
                    Helpers.getInstance().launchURLWebView(contextActivity, null, url, null, serviceSelected.getServicesPlus(),
                            true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                    break;
            }
        }
    }


    /**
     * ***********************************
     * *********** OTROS METODOS *********
     * ***********************************
     */

    // Metodo principal que se ejecuta para cargar una pagina web.
    public synchronized void updateGUI() {
        // On the first call there is no previous municipality, so this is false and no blank page
        // is loaded. After a municipality change, about:blank is requested first so the old page
        // is left before the new index is loaded, even when both resolve to the same path.
        if (updateGenericVariables()) {
            cargarURL(__PAGINA_EN_BLANCO_WEBVIEW__);
        }

        // Se ejecuta la url.
        cargarURL();
        updateCityHallSelected();
        customGUI();

        // Cerramos el menu lateral
        contextActivity.cerrarMenuLateral();
        // Same rule as in onResume: appINI is re-sent only after a finished load.
        if (webViewCargado) executeAppIniJavascript();
    }

    // Metodo que carga la url en el WebView si no es la que ya esta cargada.
    private void cargarURL(String url) {
        // The comparison ignores case. A WebView with nothing loaded yet (null URL) always loads.
        if (webView.getUrl() == null || !webView.getUrl().toLowerCase().equals(url.toLowerCase())) {
            webView.loadUrl(url);
        }
    }

    // Metodo para cargar la url en el webView.
    private void cargarURL() {
        // Obtenemos el index web, ya que es un html con interfaz javascript el cual comunica la app con la web.
        String urlIndexWeb = HelpersPortada.getIndexWebPortada(paramData.getIdMun(), paramData.getDatePortada(), lang);
        // about:blank stays as the fallback when there is neither a downloaded index nor a bundled
        // asset for the language.
        String url = __PAGINA_EN_BLANCO_WEBVIEW__;

        // Comprobamos que el index web se encuentre creado.
        if (urlIndexWeb != null) {
            // A downloaded index takes precedence over the one bundled in the assets.
            url = "file://" + urlIndexWeb;
        } else {
            String path = String.format("portadaWeb/index_%s.htm", lang);
            try {
                String[] listaPF = getResources().getAssets().list("portadaWeb");
                List<String> lista = Arrays.asList(listaPF);
                // Ahora comprobamos si existe el de cada idioma, si no se cargará la página en blanco.
                if (lista.contains(String.format("index_%s.htm", lang))) {
                    url = "file:///android_asset/" + path;
                }
            } catch (IOException e) {
            }
        }

        // Provocamos la carga de la url.
        cargarURL(url);
    }

    // Metodo que ejecuta el javacript en el webView una vez cargado.
    public void executeAppIniJavascript() {
        // Comprobamos que se ha añadido un objeto a un contexto para evitar algun error.
        if (isAdded() && getResources().getBoolean(R.bool.execute_javascript_appINI_portada)) {

            // Comprobamos si se geoposicion esta habilitado
            if (!getResources().getBoolean(R.bool.geoposition_enabled)) {
                executeAppIniJavascript(HelpersDataBase.getInstance().getInstallation().getIdApp(), 0, 0);
            } else {
                // The location arrives in a callback, so the fragment may have been detached by
                // then. The overload below checks isAdded() again for that reason.
                HelpersGPS.getInstance().getCoordinatesLocation(new UpdateLocationInterface() {
                    @Override
                    public void updateLocation(Location location) {
                        executeAppIniJavascript(HelpersDataBase.getInstance().getInstallation().getIdApp(),
                                location.getLatitude(),
                                location.getLongitude());
                    }
                });
            }
        }
    }

    private void executeAppIniJavascript(final int idApp, final double latitud, final double longitud) {
        try {
            // Comprobamos que se ha añadido un objeto a un contexto para evitar algun error.
            if (isAdded()) {
                // View.post runs the call on the UI thread, where WebView methods must be called.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The coordinates are narrowed to float, so only about 7 significant
                            // digits reach the page. A float formatted with %s uses
                            // Float.toString, so the decimal point does not depend on the locale.
                            webView.loadUrl(String.format(Locale.getDefault(),
                                    __JAVASCRIPT_APPINI_PORTADA__, idApp, (float) latitud, (float) longitud), null);
                        } catch (Exception e) {
                            Helpers.getInstance().sendExceptionToCrashlytics(e);
                        }
                    }
                });

            }
        } catch (Exception e) {
            Helpers.getInstance().sendExceptionToCrashlytics(e);
        }
    }

    // Metodo que ejecuta el Javascript de la web de la portada.
    private void executeJavaScriptWebPortada() {
        try {
            // Comprobamos que se ha añadido un objeto a un contexto para evitar algun error.
            if (isAdded() && getResources().getBoolean(R.bool.execute_javacript_web_portada) && Helpers.getInstance().isConnectedToInternet(contextActivity)) {
                // Runs only with a network connection. With idApp 7 the call is
                // "javascript:appToWeb_Portada(7)".
                webView.loadUrl(String.format(__JAVASCRIPT_WEB_PORTADA__, HelpersDataBase.getInstance().getInstallation().getIdApp()), null);
            }
        } catch (Exception e) {
            Helpers.getInstance().sendExceptionToCrashlytics(e);
        }
    }

}
