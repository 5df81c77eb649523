/*
 * Shows a per-municipality help page in a full-screen popup, at most once per session unless
 * re-armed. checkHelpType decides whether to show: a reset request turns the stored show-help flag
 * back on and then falls into the display case, which, if the help URL is not empty and the
 * database still allows it, waits 500 ms (1500 ms while a splash image is showing) and loads the
 * page in a new WebView. The popup is built only in onPageFinished, once the page reaches progress
 * 100 with no main-page error. Reaching the finish URL closes the popup and may store show-help
 * false. The WebView, the popup and the static session flag are shared by all of these paths, and
 * both closePopupHelp and onDismiss destroy the WebView.
 */
package com.pelvito.core.core.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.model.data.ParamData;

import java.util.Map;

public class HelpersHelp implements PopupWindow.OnDismissListener {
    /**
     * When the finish URL carries the query parameter "help" with value "0", the municipality's
     * show-help flag is stored as false.
     */
    private final static String __PARAM_NAME_HELP_URL_FINISHED__ = "help";
    private final static String __PARAM_RESPONSE_HELP_URL_FINISHED__ = "0";

    /**
     * Delays in ms before building the help WebView: 500 normally, 1500 while a splash image is on
     * screen.
     */
    private final static int __DELAY_DEFAULT_HELP__ = 500;
    private final static int __DELAY_HELP_WHILE_SPLASHING_IMAGE__ = 1500;

    /**
     * Set as soon as a display is attempted in checkHelpType; reset to false by a reset request,
     * by closePopupHelp(true), by a failed launch or by resetHelpDisplayedOnceSession.
     */
    private static boolean helpDisplayedOnceSession;

    private static volatile HelpersHelp instance = null;

    private Context context;
    private PopupWindow popupHelp;
    private WebView webView;
    /**
     * Prefix that marks the end of the help flow; resolved once, when the singleton is first
     * created.
     */
    private String urlFinished;
    /**
     * Municipality of the help currently loaded; set inside the delayed launch and read by
     * checkFinishedUrl when the finish URL is reached.
     */
    private int idMunicipy;



    //----------------------------------------
    // SINGLETON
    //----------------------------------------
    private HelpersHelp(Context _context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no Activity.
        context = _context.getApplicationContext();
    }

    public static synchronized HelpersHelp getInstance() {
        if (instance == null) {
            instance = new HelpersHelp(AppApplication.getAppContext());
            instance.urlFinished = TypeCheckURL.getUrlFinish(TypeCheckURL.CHECK_URL_FINISH_HELP);
        }

        return instance;
    }

    //--------------------------------
    // HELP: VISUALIZACIÓN POP-UP AYUDA
    //--------------------------------
    //Cierre de ventana de ayuda
    public void closePopupHelp(final boolean retryIfIsOpen){
        // Posts to the main looper because the popup and WebView must be touched on the UI thread,
        // while callers such as WebView callbacks may run elsewhere.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (popupHelp != null) {
                    popupHelp.dismiss();
                }
                // Destroys the WebView even when no popup was ever shown, for example after a load
                // error.
                if (webView != null) {
                    webView.destroy();
                }
                webView = null;

                // true re-arms the session flag so a later checkHelpType can try again; false
                // leaves it set so help stays hidden for the session.
                if(retryIfIsOpen){
                    helpDisplayedOnceSession = false;
                }
            }
        });
    }


    //Lanzamiento de URL BROWSER help pop-up
    private void launchURLWebViewCached(String url) {
        //Carga URL parseada según identificación
        WebSettings settings;

        //Configuracion del Web View
        webView = new WebView(ActivityBase.getCurrentActivity());

        //Settings del WebView
        settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Ignores the HTTP cache so the help page is always fetched fresh from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);                                       //#patch: fuerza recarga en contra de CACHE
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Required for onCreateWindow below to be called for links that open a new window.
        settings.setSupportMultipleWindows(true);
        // Appends an app-specific token from resources to the default user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " " + context.getString(R.string.user_agent_webview));
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        //Definición del WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A throwaway WebView receives the new-window request; its client returns true for
                // every URL, so it never loads anything itself and instead hands each URL to an
                // external activity or, after PDF reformatting, to launchURLWebView.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(!Helpers.getInstance().checkExternalActivity(null, url)) {
                            if(Helpers.getInstance().isPDFUrl(url)) {
                                url = Helpers.getInstance().getPDFUrlFormatted(url);
                            }

                            Helpers.getInstance().launchURLWebView(context, null, url, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                        }

                        return true;
                    }
                });

                // Handing the new WebView back through the transport and sending the message
                // completes the window creation WebView asked for.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });


        //Definición del WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // Set only by errors on the main page; onPageFinished reads it to choose between
            // showing and closing.
            boolean existsError;

            //Previene abrir ventanas externas
            private boolean shouldOverrideUrlLoading(String url) {

                //Compruebo si es una llamada a un telefono o URL externa
                if(Helpers.getInstance().checkExternalActivity(null, url)) {
                    // When checkExternalActivity returns true the URL is not loaded in this
                    // WebView.
                    return true;
                }

                if(Helpers.getInstance().isPDFUrl(url)) {
                    String formattedURL = Helpers.getInstance().getPDFUrlFormatted(url);

                    // A known hit-test type means the navigation came from a tapped element, so
                    // the PDF opens in a separate viewer; otherwise it replaces the current page
                    // here.
                    if (webView.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        Helpers.getInstance().launchURLWebView(context, null, formattedURL, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                    } else {
                        webView.loadUrl(formattedURL);
                    }

                    return true;
                }

                //Compruebo si es el final de una URL FINISHED
                if (url.toLowerCase().startsWith(urlFinished.toLowerCase())) {
                    //Cierre de panel de ayuda una vez completada (interno para prevenir evento posterior)
                    closePopupHelp(false);
                    // Reads the query of the finish URL to decide whether to stop showing help for
                    // this municipality.
                    checkFinishedUrl(context, url);
                    return true;
                }

                // false lets the WebView load the URL normally.
                return false;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the page itself counts; errors on images or scripts do not
                // stop the popup.
                if (view.getUrl().equals(failingUrl)) {
                    existsError = true;
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can also fire for intermediate loads, so the popup is shown only
                // at full progress and without a recorded error.
                if (view.getProgress() == 100 && !existsError) {
                    showPopup();
                } else if (existsError) {
                    // On error the WebView is destroyed and the session flag re-armed, so help can
                    // be tried again later.
                    closePopupHelp(true);
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //No se aceptan certificados no validos
                handler.cancel();
            }


            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Funnels the newer overload into the String one so both share the PDF-in-frames
                // check.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Both shouldOverrideUrlLoading overloads route through the private helper so old
                // and new API levels behave the same.
                return shouldOverrideUrlLoading(url);
            }

            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(request.getUrl().toString());
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                //#patch: interceptamos PDF dentro de frames y lo abrimos en ventana "externa"
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A PDF requested while the current page URL contains "frames" is opened
                        // in a separate WebView through launchURLWebView.
                        if(view.getUrl() != null && view.getUrl().toLowerCase().contains("frames") && Helpers.getInstance().isPDFUrl(url)) {
                            String formattedURL = Helpers.getInstance().getPDFUrlFormatted(url);
                            Helpers.getInstance().launchURLWebView(context, null, formattedURL, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                        }
                    }
                });

                // Returning the default response means the request still loads normally in this
                // view.
                return super.shouldInterceptRequest(view, url);
            }


            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,WebResourceError error){
                //Verificamos si el error fue encontrado en la página principal
                if (view.getUrl().equals(request.getUrl().toString())) {
                    existsError = true;
                }
            }

        });

        //Carga la página
        webView.loadUrl(url);
    }


    //---------------------------------
    // CHECK URL FINISHED
    //---------------------------------
    public void checkFinishedUrl(Context context, String url){
        // The parameters come from the URL query; only "help" equal to "0", compared ignoring
        // case, stores show-help false, and it does so for the municipality recorded when the help
        // was launched.
        Map<String, String> params = Helpers.getInstance().getParametersFromURL(url);

        //#patch: checkeamos el parametro de retorno de la URL finished
        if (params.containsKey(__PARAM_NAME_HELP_URL_FINISHED__) && params.get(__PARAM_NAME_HELP_URL_FINISHED__).equalsIgnoreCase(__PARAM_RESPONSE_HELP_URL_FINISHED__)) {
            //No mostraremos mas el popup Help
            saveAppHelp(idMunicipy, false);
        }
     }


    //------------------------------
    // CHECK HELP ENUM
    //------------------------------
    //Comprobación de tipo de ayuda (URL RESET)
    public void checkHelpType(final ParamData paramData) {
        // This local shadows the field; the field is only assigned inside the delayed launch
        // below.
        int idMunicipy = paramData.getIdMun();

        switch (paramData.getAyudaEnum()) {
            // No break: a reset stores show-help true, re-arms the session flag and falls through
            // to display the help at once.
            case TIPO_AYUDA_RESETEAR_: {
                saveAppHelp(idMunicipy, true);
                helpDisplayedOnceSession = false;
                //Continua con la visualizacion
            }

            case TIPO_AYUDA_VISUALIZAR: {
                //Comprobación de una sola visualización
                if(!helpDisplayedOnceSession) {
                    // Set before the URL and database checks, so an empty URL or a disabled flag
                    // still uses up the session's single attempt.
                    helpDisplayedOnceSession = true;

                    //Compruebo si POP es vacio o no tiene URL (o ya se ha servido este pop-up al usuario)
                    if(!Helpers.getInstance().isEmptyString(paramData.getAyudaURL()) && HelpersDataBase.getInstance().readIdentification(idMunicipy).getShowHelpBoolean()) {
                        final String urlHelp = Helpers.getInstance().parseURL(context, paramData.getAyudaURL(), Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__);

                        //Retrasamos Lanzamiento WEbVIew Caché con HELP hasta cerrar Splash
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // new Handler() binds to the calling thread's looper; e.g. with a
                                // splash image showing, the launch runs 1500 ms after this call,
                                // else 500 ms.
                                try {
                                    // Recorded here so checkFinishedUrl later saves the flag
                                    // against the municipality actually shown.
                                    HelpersHelp.this.idMunicipy = idMunicipy;
                                    launchURLWebViewCached(urlHelp);
                                }
                                catch (Exception exception) {
                                    // A failed launch re-arms the flag, so a later call can retry,
                                    // and the exception is reported.
                                    helpDisplayedOnceSession = false;
                                    Helpers.getInstance().sendExceptionToCrashlytics(exception);
                                }
                            }
                        }, HelpersSplashImage.getInstance().isSplashingImage() ? __DELAY_HELP_WHILE_SPLASHING_IMAGE__ : __DELAY_DEFAULT_HELP__);
                    }
                }

                break;
            }

            // Any other help type does nothing.
            default: {
                break;
            }
        }
    }


    //------------------------------------
    // CALLBACKS OnDismissListener
    //------------------------------------
    @Override
    public void onDismiss()
    {
        // The WebView is destroyed and both references are cleared, so the next showPopup is not
        // blocked by its null check.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        popupHelp = null;
    }


    //------------------------------
    // HELPS
    //------------------------------
    private void saveAppHelp(int idMunicipy, boolean showHelp) {
        // Persists the show-help flag per municipality; checkHelpType reads it back through
        // readIdentification.
        HelpersDataBase.getInstance().updateIdentificationWithShowHelp(idMunicipy, showHelp);
    }


    //------------------------------
    // Showing Teclado Methods
    //------------------------------
    private void ocultarTeclado(Activity activity) {
        // Check if no view has focus
        View vw = activity.getCurrentFocus();

        // Hides the keyboard only when some view holds focus, so it does not sit over the popup.
        if (vw != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    //------------------------------
    // SHOW MEthods
    //------------------------------
    private void showPopup() {
        // Guards against a second popup for the same page; onDismiss clears the field so a later
        // page can show one.
        if(popupHelp != null) {
            return;
        }

        try {
            Activity currentActivity = ActivityBase.getCurrentActivity();

            //Init Layout Relative
            RelativeLayout relativeLayout = new RelativeLayout(currentActivity);
            ViewGroup.LayoutParams relativeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeParams);
            relativeLayout.setBackgroundColor(Color.WHITE);

            //Init WebView
            ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The WebView that already loaded the page is moved into the layout; it was created
            // without a parent, so addView accepts it.
            webView.setLayoutParams(webViewParams);
            relativeLayout.addView(webView);

            //Init Pop-Up
            popupHelp = new PopupWindow(relativeLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            popupHelp.setAnimationStyle(R.style.AnimationPopupBanner);
            popupHelp.setFocusable(true);
            popupHelp.setOnDismissListener(this);
            ocultarTeclado(currentActivity);

            //Show Pop-Up
            webView.requestFocus();
            popupHelp.showAtLocation(webView, Gravity.CENTER, 0, 0);
        }
        catch (Exception exception) {
            // Any failure while building the popup closes it with retry and reports the exception.
            closePopupHelp(true);
            Helpers.getInstance().sendExceptionToCrashlytics(exception);
        }
    }


    //-----------------------
    // UTILS HELPS
    //-----------------------
    //Retorna a modo inicial de visualizacion de HELPS en la sesion
    public void resetHelpDisplayedOnceSession() {
        // Lets the help be shown again within the same session.
        helpDisplayedOnceSession = false;
    }
}
