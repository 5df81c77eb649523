/*
 * Shows a service page or a given URL inside a WebView, with an offline panel, progress bars,
 * action-bar buttons and native bridges for files, QR scanning and contacts. onCreate reads the
 * launch extras in getParameters, binds views, then initGUI configures the WebView and its clients
 * and makes the first load through checkConnectionAndLoadURL. Every navigation passes through the
 * private shouldOverrideUrlLoading, which decides whether a URL opens elsewhere, starts login,
 * ends the screen or loads in place. The url field is shared by loading, the offline fallback, the
 * menu buttons and the JavaScript bridges. Broadcasts, permission results and activity results
 * return here and resume the pending step, such as a file upload callback or a saved vCard.
 */
package com.pelvito.core;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_TipoNativoServicio;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;
import com.pelvito.core.core.helpers.HelpersContacts;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersHelp;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersLifeCycleApp;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateConnectionInterface;
import com.pelvito.core.model.data.ServiceData;

/**
 * Works as a service screen when launched with a service id and as a plain browser for a URL
 * otherwise; goBack, onPageFinished and login handling branch on idService to tell the two apart.
 */
public class ServicesDetailActivity extends ActivityBase implements UpdateConnectionInterface, HelpersIdentification.IdentificationInterface {

    /**
     * Sentinel for idService meaning the screen was opened for a bare URL rather than a stored
     * service.
     */
    public static final int __NO_ID_SERVICE__ = -1;
    public static final String __PARAM_ID_SERVICE__ = "serviceId";
    public static final String __PARAM_URL__ = "url";
    /**
     * Extra holding a long that is passed to parseURL together with the URL, the same way a
     * service's update date is passed for service launches.
     */
    public static final String __PARAM_PARSE_AND_CH_FIELD_CACHE_URL__ = "parseAndChFieldCache";
    public static final String __PARAM_PLUS_FIELDS__ = "plus";
    public static final String __PARAM_TITLE_ACTIVITY__ = "titleActivity";
    public static final String __PARAM_VISIBILITY_ACTION_BAR__ = "visibilityActionBar";
    public static final String __PARAM_IS_HOT_CITYHALL_SERVICE__ = "isHotCityHall";
    public static final String __PARAM_CONTINUE_WITH_OTHER_PUSH_PLUS__ = "continueWithOtherPushPlus";
    public static final String __PARAM_TYPE_CHECK_URL_IDENTIFICATION__ = "typeCheckURLIdentification";
    /**
     * Result extra under which goBack returns the full URL that matched the finish prefix.
     */
    public static final String __RETURN_URL_FINISHED__ = "paramsURLFinished";
    private static final String __PAGINA_EN_BLANCO_WEBVIEW__ = "about:blank";
    private static final String __REFRESH_CHAT_SERVICE_EXTRA__ = "refreshChatServiceExtra";
    // onActivityResult
    private static final int __FILECHOOSER_REQUEST_CODE__ = 2;
    /**
     * Request codes for onActivityResult; they share values with the permission codes below, but
     * each set is read only in its own callback, so the overlap is harmless.
     */
    private static final int __FILECHOOSER_REQUEST_CODE_API_21__ = 3;
    private static final int __CAMERA_QR_REQUEST_CODE__ = 1;
    private static final int __READ_CONTACT_REQUEST_CODE__ = 4;
    //onRequestPermissionResult
    private static final int __PERMISSION_CAMERA_REQUEST_CODE__ = 1;
    private static final int __PERMISSION_READ_CONTACT_REQUEST_CODE__ = 2;
    private static final int __PERMISSION_WRITE_CONTACT_REQUEST_CODE__ = 3;
    /**
     * Static count of live instances across the process: incremented in onCreate before any early
     * return and decremented in onDestroy, so existsServicesDetailsCreated reports whether any
     * such screen still exists.
     */
    private static int numServicesDetailsCreated = 0;
    protected ProgressBar mProgress1;
    protected ProgressBar mProgress2;
    private boolean visibilityActionBar;
    private boolean isHotCityHallService;
    private boolean continueWithOtherPushPlush;
    /**
     * Decides which finish URL is watched in shouldOverrideUrlLoading and how goBack reports
     * reaching it; CHECK_URL_FINISH_NONE turns the check off.
     */
    private TypeCheckURL typeCheckURLToFinish;
    /**
     * Holds the finish prefix from TypeCheckURL.getUrlFinish, and is overwritten with the full
     * matching URL once reached, so the caller receives any query part.
     */
    private String urlFinished;
    /**
     * Becomes true once onCreateOptionsMenu has built the right-hand buttons, so onPageFinished
     * stops invalidating the menu after the first full load.
     */
    private boolean createdRightButtonsItemsActionBar;
    private LinearLayout pageOffline;
    private LinearLayout linearProgressBar;
    private WebView desc;
    private BroadcastReceiver chatServiceBroadcastReceiver;
    private int idService;
    private ServiceData service;
    /**
     * Extra button codes passed to updateRightBarButtonItems; taken from the service when there is
     * one, otherwise from the launch extras.
     */
    private String plusFields;
    /**
     * vCard text waiting for the write-contacts permission result; set by the contact bridge and
     * cleared in onRequestPermissionsResult whether permission was granted or not.
     */
    private String strDataVCardFormatContact;
    private String url; // Se actualiza en shouldOverrideUrlLoading
    private boolean paginaCargada;
    private boolean servicioLeido; // true en caso de estar leido el servicio o no aplique.
    /**
     * Pending upload callback for the older single-file chooser; must be answered and cleared in
     * onActivityResult, with null on cancel.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending upload callback for onShowFileChooser, answered with an array or null in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Non-null only while the offline panel is shown; created in mostrarPaginaError and released
     * in mostrarPaginaCorrecta and onPause.
     */
    private NetworkStateReceiver networkStateReceiver;


    public ServicesDetailActivity() {
        // Starts as a URL-launch screen; getParameters replaces this only when a service id extra
        // is present.
        idService = __NO_ID_SERVICE__;
    }

    /**
     * Stores the URL before the connectivity check so that, if offline, the reconnect path in
     * updateConnection loads this same URL later.
     */
    private void checkConnectionAndLoadURL(String url) {
        this.url = url;

        if (Helpers.getInstance().isConnectedToInternet(this)) {
            mostrarPaginaCorrecta();
        } else {
            mostrarPaginaError();
        }
    }

    /**
     * Fills url, service and the flags from the launch extras; the service id extra takes
     * precedence over the URL extra.
     */
    private void getParameters(Bundle extras) {
        // A null bundle reports an exception and finishes; onCreate then stops through its
        // isFinishing check, so nothing below reads the null bundle.
        if (extras == null) {
            Helpers.getInstance().sendExceptionToCrashlytics(new Exception("ServicesDetailActivity with bundle null"));
            finish();
            return;
        } else {
            if (extras.containsKey(__PARAM_ID_SERVICE__)) {
                idService = extras.getInt(__PARAM_ID_SERVICE__, __NO_ID_SERVICE__);

                if (idService != __NO_ID_SERVICE__) {
                    service = HelpersDataBase.getInstance().readDetailService(idService);

                    // Chat services listen for their own broadcast action so new messages refresh
                    // the page or reopen this screen.
                    if (isChatService()) {
                        registerChatServiceBroadcastReceiver(service.getIdServ());
                    }

                    // The service's update date is passed along with its URL, in the same form as
                    // the cache extra for URL launches.
                    url = Helpers.getInstance().parseURL(this, service.getUrl(), service.getDateUpdate());
                } else {
                    // An explicit -1 id finishes the screen, but the remaining extras are still
                    // read below; onCreate's isFinishing check prevents any loading.
                    finish();
                }
            } else if (extras.containsKey(__PARAM_URL__)) {
                url = extras.getString(__PARAM_URL__);

                if (extras.containsKey(__PARAM_PARSE_AND_CH_FIELD_CACHE_URL__)) {
                    url = Helpers.getInstance().parseURL(this, url, extras.getLong(__PARAM_PARSE_AND_CH_FIELD_CACHE_URL__));
                }
            } else {
                Helpers.getInstance().sendExceptionToCrashlytics(new Exception("ServicesDetailActivity con bundle pero sin contenido"));
                finish();
            }
        }

        // PDF links are rewritten once here so the first load never fetches the raw PDF; later
        // navigations are rewritten in the WebView client.
        if (url != null && Helpers.getInstance().isPDFUrl(url)) {
            url = Helpers.getInstance().getPDFUrlFormatted(url);
        }

        plusFields = service != null ? service.getPlus() : extras.getString(__PARAM_PLUS_FIELDS__, "");
        visibilityActionBar = extras.getBoolean(__PARAM_VISIBILITY_ACTION_BAR__, true);
        isHotCityHallService = extras.getBoolean(__PARAM_IS_HOT_CITYHALL_SERVICE__, false);
        continueWithOtherPushPlush = extras.getBoolean(__PARAM_CONTINUE_WITH_OTHER_PUSH_PLUS__, false);

        TypeCheckURL enumIDTypeURL;
        // A missing type means no finish URL is watched and goBack returns no URL.
        if (extras.containsKey(__PARAM_TYPE_CHECK_URL_IDENTIFICATION__)) {
            enumIDTypeURL = (TypeCheckURL) extras.getSerializable(__PARAM_TYPE_CHECK_URL_IDENTIFICATION__);
        } else {
            enumIDTypeURL = TypeCheckURL.CHECK_URL_FINISH_NONE;
        }

        typeCheckURLToFinish = enumIDTypeURL;
        urlFinished = TypeCheckURL.getUrlFinish(enumIDTypeURL);
    }

    private void getReferencesLayout() {
        linearProgressBar = findViewById(R.id.linearProgressBar);
        mProgress1 = findViewById(R.id.progressBar1);
        mProgress2 = findViewById(R.id.progressBar2);
        pageOffline = findViewById(R.id.pageOffline);
        desc = findViewById(R.id.webView);
    }

    /**
     * Ends the screen; llegarUrlFinished is true only when shouldOverrideUrlLoading matched the
     * finish prefix, and false for back and home.
     */
    private void goBack(boolean llegarUrlFinished) {
        // Service screens report RESULT_OK only once onPageFinished marked the service as read,
        // and use a slide-out animation.
        if (idService != __NO_ID_SERVICE__) { // Si viene de servicio.
            if (servicioLeido) {
                setResult(RESULT_OK, new Intent());
            }

            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            if (llegarUrlFinished) {
                // Identification flows hand the type and the full matched URL back to the caller,
                // while the help type is handled in place by HelpersHelp and sets no result.
                switch (typeCheckURLToFinish) {
                    case CHECK_URL_FINISH_RED_SOCIAL:
                    case CHECK_URL_FINISH_RESCUE_PASSWORD:
                    case CHECK_URL_FINISH_NEW_REGISTER:
                        Intent intent = new Intent();
                        intent.putExtra(__PARAM_TYPE_CHECK_URL_IDENTIFICATION__, typeCheckURLToFinish);
                        intent.putExtra(__RETURN_URL_FINISHED__, urlFinished);

                        setResult(RESULT_OK, intent);
                        break;
                    case CHECK_URL_FINISH_HELP:
                        HelpersHelp.getInstance().checkFinishedUrl(this, urlFinished);
                        break;
                    case CHECK_URL_FINISH_NONE:
                    default:
                        // do nothing
                        break;
                }
            }

            // Runs after any finish-URL handling, whether or not the finish URL was reached.
            if (continueWithOtherPushPlush) {
                HelpersIdentification.getInstance(this).checkAndContinueIdentificationWorkFlow();
            }

            finish();
        }
    }

    /**
     * Loads the current url and swaps the offline panel for the WebView; the network receiver is
     * no longer needed once online.
     */
    private void mostrarPaginaCorrecta() {
        desc.loadUrl(url);

        desc.setVisibility(View.VISIBLE);
        pageOffline.setVisibility(View.INVISIBLE);

        unRegisterNetworkStateReceiver();
    }

    /**
     * Remembers the page the WebView was on, unless it is the blank page, so reconnecting resumes
     * it instead of the first URL.
     */
    private void mostrarPaginaError() {
        if (desc.getUrl() != null && !desc.getUrl().equals(__PAGINA_EN_BLANCO_WEBVIEW__)) {
            url = desc.getUrl();
            desc.stopLoading();
        }

        pageOffline.setVisibility(View.VISIBLE);
        // Loading the blank page clears the failed content from the hidden WebView; the check
        // above skips this blank URL on the next error.
        desc.loadUrl(__PAGINA_EN_BLANCO_WEBVIEW__);
        desc.setVisibility(View.INVISIBLE);
        linearProgressBar.setVisibility(View.GONE);

        // From here, updateConnection brings the page back when the receiver reports a stable
        // connection.
        registerNetworkStateReceiver();
    }

    /**
     * Hides the soft keyboard of the focused view; any failure is ignored since this runs only
     * while the screen is finishing.
     */
    private void ocultarTeclado() {
        try {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls the page's RefreshPage JavaScript function, skipped until the first full load because
     * the function may not be defined yet.
     */
    private void refreshChatService() {
        if (paginaCargada) {
            desc.loadUrl("javascript:RefreshPage()", null);

            // Chat notifications are cleared only when this screen is in front and the app is in
            // the foreground, that is, when the user can see the refreshed chat.
            if (ActivityBase.getCurrentActivity() == this && !HelpersLifeCycleApp.getInstance().isInBackground()) {
                HelpersNotifications.getInstance().clearChatServiceNotificationsInSystem(service.getIdServ());
            }
        }
    }

    /**
     * The receiver object is created once; the broadcast action is the chat constant followed by
     * the service id, so each chat service gets its own action.
     */
    private void registerChatServiceBroadcastReceiver(final int idService) {
        try {
            if (chatServiceBroadcastReceiver == null) {
                chatServiceBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A refresh-only broadcast updates the page in place; any other broadcast
                        // relaunches this activity with CLEAR_TOP and SINGLE_TOP, and onNewIntent
                        // then receives the service id.
                        if (intent.getExtras() != null && intent.getExtras().getBoolean(Helpers.__CHAT_ONLY_REFRESH_PARAM__, false)) {
                            refreshChatService();
                        } else {
                            Intent intentForStartActivity = new Intent(ServicesDetailActivity.this, ServicesDetailActivity.class);
                            intentForStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intentForStartActivity.putExtra(__REFRESH_CHAT_SERVICE_EXTRA__, idService);
                            startActivity(intentForStartActivity);
                        }
                    }
                };
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    chatServiceBroadcastReceiver, new IntentFilter(Helpers.__CHAT_SERVICE_BROADCAST__ + idService));
        } catch (Exception e) {

        }
    }

    /**
     * Creates the receiver once, giving this activity as the listener whose updateConnection is
     * called on connectivity changes.
     */
    private void registerNetworkStateReceiver() {
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver(getApplicationContext(), this, true);
        }
    }

    /**
     * Nulling the reference lets registerNetworkStateReceiver create a new receiver the next time
     * the offline panel appears.
     */
    private void unRegisterNetworkStateReceiver() {
        if (networkStateReceiver != null) {
            networkStateReceiver.unRegisterNetworkStateReceiver();
            networkStateReceiver = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On success each request code completes its own pending action; on cancel only the two
        // file-chooser callbacks are answered, with null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case __FILECHOOSER_REQUEST_CODE__:
                    if (mUploadMessage != null) {
                        // The older chooser takes a single Uri, or null when the result carries no
                        // intent.
                        Uri result = data == null ? null : data.getData();
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }

                    break;
                case __FILECHOOSER_REQUEST_CODE_API_21__:
                    if (mUploadMessageArray != null) {
                        Uri[] resultados = null;

                        if (data != null) {
                            // Only one Uri is passed even if several files were picked, since just
                            // data.getData() is read.
                            resultados = new Uri[]{data.getData()};
                            mUploadMessageArray.onReceiveValue(resultados);
                        } else {
                            mUploadMessageArray.onReceiveValue(resultados);
                        }

                        mUploadMessageArray = null;
                    }

                    break;
                case __CAMERA_QR_REQUEST_CODE__:
                    // Blanks the WebView before loading the scanned URL so the old page does not
                    // stay visible during the connection check.
                    desc.loadUrl(__PAGINA_EN_BLANCO_WEBVIEW__);
                    checkConnectionAndLoadURL(data.getStringExtra("url"));

                    break;
                case __READ_CONTACT_REQUEST_CODE__:
                    // Turns the picked contact into vCard form and passes it to the WebView, which
                    // is given as the target.
                    HelpersContacts.getInstance().parseUriContactDataToVCard(this, data.getData(), desc);

                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case __FILECHOOSER_REQUEST_CODE__:
                    // Answering null tells the WebView the upload was canceled, releasing the
                    // page's file input.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    break;
                case __FILECHOOSER_REQUEST_CODE_API_21__:
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                        mUploadMessageArray = null;
                    }

                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void identificationUserLoginSuccessfully(Object params, TypeFromIdentification fromId) {
        switch (fromId) {
            case FROM_EMBED_URL:
                checkConnectionAndLoadURL((String) params);

                break;
            default:
                break;
        }
    }

    @Override
    public void identificationUserLoginCanceled(Object params, TypeFromIdentification fromId) {

    }

    /**
     * En esta clase se elimina la llamada al finish de la clase padre, ya que es posible que
     * queramos hacer o una u otra cosa.
     */
    @Override
    public void onBackPressed() {
        // Back never finishes a finish-URL flow as completed, so no identification result is
        // returned.
        goBack(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true for the home, QR and share items it handles, and defers other ids to the
        // parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(false);

                break;
            case Helpers.__ID_ITEM_MENU_CAMERA_QR__:
                // Requests camera permission if needed; the permission result or the scan result
                // comes back through the two callbacks below.
                HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(ServicesDetailActivity.this, null, __CAMERA_QR_REQUEST_CODE__, __PERMISSION_CAMERA_REQUEST_CODE__, true);

                break;
            case Helpers.__ID_ITEM_MENU_SHARE_FILE__:
                // Shares the current url, which tracks the last page accepted for loading in
                // place, using the cache directory.
                Helpers.getInstance().shareUrlPDF(this, url, getCacheDir().getAbsolutePath());

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Si no queremos barra de titulo ni barra de progreso tendremos que configurarlo aqui
     */
    protected void initGUI() {
        // Without the action bar the progress bars are hidden too, and onPageStarted keeps them
        // hidden.
        if (!visibilityActionBar) {
            toolBar.setVisibility(View.GONE);
            linearProgressBar.setVisibility(View.GONE);
        } else {
            mProgress1.getProgressDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.color_progress_bar), PorterDuff.Mode.SRC_IN);
            mProgress2.getProgressDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.color_progress_bar), PorterDuff.Mode.SRC_IN);
        }

        // Reset before the first load so onPageFinished marks the service as read exactly once.
        servicioLeido = false;

        final WebSettings webSettings = desc.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages are always fetched from the network, never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // File URLs may be loaded, but scripts in them cannot reach other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // With multiple windows enabled, target=_blank links and window.open reach onCreateWindow
        // below instead of replacing the current page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + getString(R.string.user_agent_webview));

        CookieManager.getInstance().setAcceptThirdPartyCookies(desc, true);

        desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        desc.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                        boolean launchExternal = Helpers.getInstance().checkExternalActivity(ServicesDetailActivity.this, newUrl);

                        if (!launchExternal) {
                            String urlToLaunch;

                            if (Helpers.getInstance().isPDFUrl(newUrl)) {
                                urlToLaunch = Helpers.getInstance().getPDFUrlFormatted(newUrl);
                            } else {
                                urlToLaunch = newUrl;
                            }

                            // PDFs are opened in their formatted form, with no finish URL watched
                            // in the new screen.
                            Helpers.getInstance().launchURLWebView(ServicesDetailActivity.this, null, urlToLaunch, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                        }

                        return true; // Si target=_blank devolvemos true para indicar que liberamos el paso
                    }
                });

                // Handing the new WebView back through the transport message is what lets the
                // WebView deliver the popup's URL to it.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                mProgress1.setProgress(progress);
                mProgress2.setProgress(progress);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMessageArray = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), __FILECHOOSER_REQUEST_CODE_API_21__);

                return true;
            }

            // Older-style chooser entry point without an override annotation; it uses request code
            // 2 so onActivityResult answers mUploadMessage.
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), __FILECHOOSER_REQUEST_CODE__);
            }

            // Variant with a capture argument, which is ignored; it uses the same chooser as the
            // two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                this.openFileChooser(uploadMsg, acceptType);
            }
        });

        desc.setWebViewClient(new WebViewClient() {
            /**
             * Funcion creada para que independientemente de la version se ejecute por igual
             */
            private boolean shouldOverrideUrlLoading(String newUrl) {
                final boolean llamadaExterna = Helpers.getInstance().checkExternalActivity(ServicesDetailActivity.this, newUrl);

                // checkExternalActivity is called first, so any URL it accepts never reaches the
                // later checks.
                if (llamadaExterna) {
                    return true;
                } else if (Helpers.getInstance().isPDFUrl(newUrl)) {
                    String urlFormateada = Helpers.getInstance().getPDFUrlFormatted(newUrl);

                    // A known hit-test type means a link the user touched, which opens in a new
                    // screen; otherwise the PDF came from a redirect or script and the formatted
                    // form replaces the current page.
                    if (desc.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        Helpers.getInstance().launchURLWebView(ServicesDetailActivity.this, null, urlFormateada, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                    } else {
                        desc.loadUrl(urlFormateada);
                    }

                    return true;
                } else if (service != null && HelpersIdentification.isLoginURL(newUrl)) {
                    // Login applies only to service screens; if login returns false the URL falls
                    // through to the remaining checks and can still load in place.
                    if (HelpersIdentification.getInstance(ServicesDetailActivity.this).login(service.getIdMun(), ServicesDetailActivity.this, desc.getUrl(), WS_TipoSecurity.SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION_FORZADA, TypeFromIdentification.FROM_EMBED_URL)) {
                        return true;
                    }
                }

                // Case-insensitive prefix test; for example a prefix P matches "P?code=1" in any
                // letter case, and that full URL replaces urlFinished before goBack returns it.
                if (typeCheckURLToFinish != TypeCheckURL.CHECK_URL_FINISH_NONE && newUrl.toLowerCase().startsWith(urlFinished.toLowerCase())) {
                    urlFinished = newUrl;
                    goBack(true);

                    return true;
                }

                // QR links open the scanner instead of loading; the scanned URL returns through
                // onActivityResult.
                if (TypeCheckURL.checkIfURLCamaraQR(newUrl)) {
                    HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(ServicesDetailActivity.this, null, __CAMERA_QR_REQUEST_CODE__, __PERMISSION_CAMERA_REQUEST_CODE__, true);

                    return true;
                }

                // El resto se capturaran y cargaran en el propio webView
                url = newUrl;

                // Keeping url in step here is what the menu, the share action and the JavaScript
                // bridges read as the current page.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only a complete load counts, since this callback can also fire while the page is
                // still loading.
                if (view.getProgress() == 100) {
                    paginaCargada = true;

                    if (!createdRightButtonsItemsActionBar) {
                        // Rebuilds the menu so onCreateOptionsMenu, now seeing paginaCargada, adds
                        // the right-hand buttons; after that the flag stops further rebuilds.
                        supportInvalidateOptionsMenu();
                    }

                    if (idService != __NO_ID_SERVICE__) {
                        // Hot city hall services are never marked as opened, and others are marked
                        // only once per screen.
                        if (!isHotCityHallService && !servicioLeido) {
                            HelpersDataBase.getInstance().checkOpenService(idService);

                            servicioLeido = true;
                        }
                    }

                    linearProgressBar.setVisibility(View.GONE);

                    // A logout page closes the screen and restarts the municipality request with
                    // both flags set.
                    if (HelpersIdentification.isLogoutURL(url)) {
                        finish();

                        RestTask.getInstance(ServicesDetailActivity.this).startMunicipy(true, true);
                    } else if (isChatService()) {
                        refreshChatService();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onPageFinished hides the bars again once progress reaches 100.
                if (visibilityActionBar) {
                    linearProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main page shows the offline panel; failed images or
                // scripts with other URLs are ignored.
                if (view.getUrl().equals(failingUrl)) {
                    mostrarPaginaError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // Newer callback forwarded to the string version so both API levels share one
                // check.
                return this.shouldInterceptRequest(view, request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // This runs off the UI thread, so the check is posted to the WebView's thread
                // before reading view.getUrl.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // La idea es que nunca se llegue a cargar un PDF en el web view tal cual y desencadene descargar lento
                        if (view.getUrl() != null && view.getUrl().toLowerCase().contains("frames") && Helpers.getInstance().isPDFUrl(url)) {
                            // A PDF requested from a page whose URL contains "frames" is opened in
                            // a new screen in its formatted form.
                            Helpers.getInstance().launchURLWebView(ServicesDetailActivity.this, null, Helpers.getInstance().getPDFUrlFormatted(url), null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                        }
                    }
                });

                // The request itself is never replaced; the default lets the WebView load it
                // normally.
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Same main-page test as the older error callback, comparing with the request URL.
                if (view.getUrl().equals(request.getUrl().toString())) {
                    mostrarPaginaError();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both override signatures route through the private check so behavior is the same
                // on every API level.
                return shouldOverrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(request.getUrl().toString());
            }
        });

        // Bridges are registered under names from resources and removed in onDestroy; both ignore
        // calls unless the url field passes isServerUrl.
        desc.addJavascriptInterface(new WebAppContactInterface(), getString(R.string.javascript_contact_interface));
        desc.addJavascriptInterface(new WebAppViewFileInterface(), getString(R.string.javascript_view_file_interface));

        // The first load happens only after the clients and bridges are set, so it goes through
        // the same handling as later loads.
        checkConnectionAndLoadURL(url);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted before the early return; onDestroy still runs for a screen that finishes here,
        // keeping the count balanced.
        numServicesDetailsCreated++;

        setContentView(R.layout.module_services_detail_activity);

        getParameters(getIntent().getExtras());
        // getParameters may have finished the screen for missing or invalid extras, and then no
        // views are bound or loaded.
        if (isFinishing()) {
            return;
        }
        getReferencesLayout();

        // The extras are non-null here because a null bundle finishes the screen above; the title
        // defaults to the back label.
        configToolBar(getIntent().getExtras().getString(__PARAM_TITLE_ACTIVITY__, getString(R.string.back)), true);

        initGUI();
    }

    /**
     * Definimos el menu de opciones a mostrar en decha de la ActionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No buttons appear until the first full load, since they depend on the loaded url;
        // onPageFinished triggers this again by invalidating the menu.
        if (visibilityActionBar && paginaCargada) {
            createdRightButtonsItemsActionBar = true;
            Helpers.getInstance().updateRightBarButtonItems(this, menu, url, plusFields);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        numServicesDetailsCreated--;

        // Unregisters the chat receiver registered in getParameters for chat services.
        if (chatServiceBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatServiceBroadcastReceiver);
        }

        if (desc != null) {
            desc.stopLoading();

            // Interface names come from the same resources used when they were added.
            desc.removeJavascriptInterface(getString(R.string.javascript_contact_interface));
            desc.removeJavascriptInterface(getString(R.string.javascript_view_file_interface));
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra(__REFRESH_CHAT_SERVICE_EXTRA__)) {
            // A matching chat service clears user identifications, closes any help popup and
            // refreshes in place; a broadcast for a different service replaces this screen with a
            // new one for that intent.
            if (isChatService() && intent.getIntExtra(__REFRESH_CHAT_SERVICE_EXTRA__, __NO_ID_SERVICE__) == idService) {
                HelpersIdentification.getInstance(this).clearAllUserIdentifications();
                HelpersHelp.getInstance().closePopupHelp(true);

                refreshChatService();
            } else {
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case __PERMISSION_CAMERA_REQUEST_CODE__:
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    HelpersCamera.getInstance().launchCameraActivity(ServicesDetailActivity.this, null, __CAMERA_QR_REQUEST_CODE__, true);
                } else {
                    Helpers.getInstance().showToast(ServicesDetailActivity.this, getString(R.string.no_permission_camera), Toast.LENGTH_LONG);
                }
                break;
            case __PERMISSION_READ_CONTACT_REQUEST_CODE__:
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    HelpersContacts.getInstance().launchGetReadContactActivity(ServicesDetailActivity.this, null, __READ_CONTACT_REQUEST_CODE__, true);
                } else {
                    Helpers.getInstance().showToast(ServicesDetailActivity.this, getString(R.string.no_permission_contacts), Toast.LENGTH_LONG);
                }
                break;
            case __PERMISSION_WRITE_CONTACT_REQUEST_CODE__:
                // The write case checks the permission directly instead of grantResults, then uses
                // the vCard saved by the contact bridge.
                if (HelpersPermisos.canWriteContacts(ServicesDetailActivity.this)) {
                    HelpersContacts.getInstance().launchAddContactActivity(ServicesDetailActivity.this, strDataVCardFormatContact);
                } else {
                    Helpers.getInstance().showToast(ServicesDetailActivity.this, getString(R.string.no_permission_contacts), Toast.LENGTH_LONG);
                }

                // Cleared in both outcomes so a later result cannot reuse an old vCard.
                strDataVCardFormatContact = null;

                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the WebView history so rotation can restore it instead of reloading.
        desc.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            // Restore failures are swallowed; the page loaded by onCreate stays.
            desc.restoreState(savedInstanceState); // Para que no recargue la pagina al girar
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    @Override
    protected void onResume() {
        // Resumes the WebView and refreshes a chat page, which refreshChatService skips until the
        // first load has finished.
        super.onResume();

        if (desc != null) {
            desc.onResume();
        }

        if (isChatService()) {
            refreshChatService();
        }

        // onPause drops the network receiver, so it is recreated here while the offline panel is
        // still shown.
        if (pageOffline.getVisibility() == View.VISIBLE) {
            registerNetworkStateReceiver();
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden only when the screen is closing, not on every pause.
        if (isFinishing()) {
            ocultarTeclado();
        }

        if (desc != null) {
            desc.onPause();
        }

        // No connectivity callbacks arrive while paused; onResume restores them if still offline.
        unRegisterNetworkStateReceiver();

        super.onPause();
    }

    @Override
    public void updateConnection(boolean connectionStable) {
        if (connectionStable && pageOffline.getVisibility() == View.VISIBLE) {
            mostrarPaginaCorrecta();
        }
    }

    /**
     * True while any instance is alive, based on the static counter updated in onCreate and
     * onDestroy.
     */
    public static boolean existsServicesDetailsCreated() {
        return numServicesDetailsCreated != 0;
    }

    /**
     * False for URL launches, because service is only read when a service id is given.
     */
    private boolean isChatService() {
        return service != null && service.getEnumIdNativo() == WS_TipoNativoServicio.TIPO_NATIVO_CHAT_SERVICE;
    }

    /**
     * Called from page JavaScript, on a thread other than the UI thread, with a URL whose file is
     * shown by viewFileFromURL.
     */
    private class WebAppViewFileInterface {
        @JavascriptInterface
        public void postMessage(String urlToViewFileFormat) {
            // Tests the activity's url field, the last navigation accepted for loading in place,
            // rather than any URL passed by the page.
            if (!Helpers.getInstance().isServerUrl(url)) {
                return;
            }

            Helpers.getInstance().viewFileFromURL(ServicesDetailActivity.this, urlToViewFileFormat);
        }
    }

    private class WebAppContactInterface {
        @JavascriptInterface
        public void postMessage(String parameters) {
            if (!Helpers.getInstance().isServerUrl(url)) {
                return;
            }

            String[] params = parameters.split("~");

            // 0: añadir contacto, 1: leer contacto
            switch (Integer.parseInt(params[0])) {
                case 0:
                    // When the call returns false, the vCard is kept for
                    // onRequestPermissionsResult, which adds the contact once write permission is
                    // answered.
                    if (!HelpersContacts.getInstance().checkPermissionContactsAndLaunchAddNewContactActivity(ServicesDetailActivity.this, null, params[1], __PERMISSION_WRITE_CONTACT_REQUEST_CODE__, true)) {
                        strDataVCardFormatContact = params[1];
                    }

                    break;
                case 1:
                    // Read permission and the picked contact return through the read-contact
                    // codes, and onActivityResult sends the vCard back to the WebView.
                    HelpersContacts.getInstance().checkPermissionContactsAndLaunchReadContactActivity(ServicesDetailActivity.this, null, __PERMISSION_READ_CONTACT_REQUEST_CODE__, __READ_CONTACT_REQUEST_CODE__, true);

                    break;
                default:
                    break;
            }
        }
    }
}
