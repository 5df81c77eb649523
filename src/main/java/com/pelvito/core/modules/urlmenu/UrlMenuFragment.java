/*
 * Shows a web page for a menu entry in a WebView, and swaps to an offline panel while there is no
 * connection, retrying when the connection returns. The URL comes from the fragment arguments and
 * is loaded through checkConnectionAndLoadURL. A WebViewClient routes each navigation:
 * external-activity links, PDF links, login links and QR-camera links are handled natively, and
 * any other address is loaded in place and remembered in the url field. The chrome client passes
 * popup windows on to new web screens and keeps file-chooser callbacks in fields until
 * onActivityResult answers them. Two JavaScript bridges let the page ask for contact or file
 * actions, and only do so while the current url passes isServerUrl. A positive chat service id
 * adds a local broadcast receiver and refreshes the chat page by script once a page has finished
 * loading.
 */
package com.pelvito.core.modules.urlmenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;
import com.pelvito.core.core.helpers.HelpersContacts;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersLifeCycleApp;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateConnectionInterface;
import com.pelvito.core.modules.FragmentBase;

/**
 * Serves as both the listener handed to NetworkStateReceiver and the callback handed to
 * HelpersIdentification.login, so connectivity changes and login results both come back into this
 * fragment.
 */
public class UrlMenuFragment extends FragmentBase implements UpdateConnectionInterface, HelpersIdentification.IdentificationInterface{

    public static final String TAG = "UrlMenu";
    /**
     * Argument keys read in onViewCreated. A missing key falls back to an empty string, to zero,
     * or to the parse-without-cache mode.
     */
    public static final String __PARAM_URL__ = "url";
    public static final String __PARAM_PLUS_FIELDS__ = "plusFields";
    public static final String __PARAM_PARSE_AND_CH_FIELD_CACHE_URL__ = "parseAndChFieldCache";
    public static final String __PARAM_ID_CHAT_SERVICE__ = "idChatService";
    /**
     * Activity request codes 1 to 4 are all distinct, so onActivityResult can tell the camera,
     * file-chooser and contact results apart.
     */
    private static final int __CAMERA_QR_REQUEST_CODE__ = 1;
    private static final int __READ_CONTACT_REQUEST_CODE__ = 4;
    private static final int __FILECHOOSER_REQUEST_CODE__ = 2;
    private static final int __FILECHOOSER_REQUEST_CODE_API_21__ = 3;

    /**
     * Permission codes are switched on only in onRequestPermissionsResult, a separate path from
     * onActivityResult, so sharing the value 1 with the camera activity code does not clash.
     */
    private static final int __PERMISSION_CAMERA_REQUEST_CODE__ = 1;
    private static final int __PERMISSION_READ_CONTACT_REQUEST_CODE__ = 2;
    private static final int __PERMISSION_WRITE_CONTACT_REQUEST_CODE__ = 3;

    /**
     * Passed unchanged to updateRightBarButtonItems when the options menu is built.
     */
    private String plusFields;
    /**
     * Zero, the default when the argument is absent, means the page is not a chat service; see
     * isChatService.
     */
    private int idChatService;
    private BroadcastReceiver chatServiceBroadcastReceiver;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Pending file-chooser callbacks. Each is answered exactly once, with a result or with null,
     * and then cleared so it cannot be answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Holds vCard text while the write-contacts permission is being requested;
     * onRequestPermissionsResult reads it and then clears it whatever the outcome.
     */
    private String strDataVCardFormatContact;
    /**
     * Set to true the first time a page finishes at progress 100 and never set back. It gates the
     * menu buttons and the chat refresh.
     */
    private boolean paginaCargada;

    private WebView desc;
    private LinearLayout pageOffline, linearProgressBar;
    protected ProgressBar mProgress1, mProgress2;
    /**
     * Current page address, reassigned on reloads, on QR results and on each navigation the
     * WebView loads itself. The bridges, the menu and the reconnect reload all read it.
     */
    private String url;

    public UrlMenuFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would never be invoked
        // for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.module_urlmenu_fragment, container, false);
    }

    private void getReferencesLayout(View v) {
        linearProgressBar = v.findViewById(R.id.linearProgressBar);
        mProgress1 = v.findViewById(R.id.progressBar1);
        mProgress2 = v.findViewById(R.id.progressBar2);
        desc = v.findViewById(R.id.module_urlmenu_detail_desc);
        pageOffline = v.findViewById(R.id.pageOffline);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because every statement below uses the view fields it fills.
        getReferencesLayout(view);

        // Both progress bars are tinted with the same resource color through SRC_IN, which keeps
        // the drawable's shape but replaces its color.
        mProgress1.getProgressDrawable().setColorFilter(ContextCompat.getColor(contextActivity, R.color.color_progress_bar), android.graphics.PorterDuff.Mode.SRC_IN);
        mProgress2.getProgressDrawable().setColorFilter(ContextCompat.getColor(contextActivity, R.color.color_progress_bar), android.graphics.PorterDuff.Mode.SRC_IN);

        WebSettings settings = desc.getSettings();
        // JavaScript is needed for both bridges and for the RefreshPage call. LOAD_NO_CACHE makes
        // every load go to the network. File URLs may be opened, but scripts in them cannot reach
        // other files or other origins.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Multiple-window support is what makes the WebView call onCreateWindow below instead of
        // opening popups in the same view.
        settings.setSupportMultipleWindows(true);
        // Appends a resource suffix to the default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " " + getString(R.string.user_agent_webview));

        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(desc, true);

        desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        desc.setWebChromeClient(new WebChromeClient() {

            // Hands back a throwaway WebView through the transport. Its first navigation is
            // caught: the address goes to an external activity or a new web screen, and the
            // temporary view is never shown.
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView tempWebView = new WebView(view.getContext());
                tempWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // If checkExternalActivity returns true, nothing more is done here;
                        // otherwise PDF addresses are reformatted and opened in a separate web
                        // screen.
                        if(!Helpers.getInstance().checkExternalActivity(contextActivity, url)) {
                            if (Helpers.getInstance().isPDFUrl(url)) {
                                url = Helpers.getInstance().getPDFUrlFormatted(url);
                            }
                            Helpers.getInstance().launchURLWebView(contextActivity,
                                    null,
                                    url,
                                    null,
                                    null,
                                    true,
                                    TypeCheckURL.CHECK_URL_FINISH_NONE,
                                    false,
                                    null);
                        }
                        // The window's WebView only hands on its address, so it is released then.
                        new Handler(Looper.getMainLooper()).post(view::destroy);
                        // Returning true stops the temporary view from loading the address itself.
                        return true;
                    }
                });

                // The transport in resultMsg.obj receives the new view, and sendToTarget completes
                // the handshake; without it the window would never be attached.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(tempWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Both bars follow the same value, from 0 to 100.
                mProgress1.setProgress(newProgress);
                mProgress2.setProgress(newProgress);
            }

            @TargetApi(21)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // Stores the callback for onActivityResult under request code 3. Returning true
                // tells the WebView that the callback will be answered later.
                mUploadMessageArray = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                startActivityForResult(
                        Intent.createChooser(
                                intent,
                                "File Chooser"),
                        __FILECHOOSER_REQUEST_CODE_API_21__);

                return true;
            }
            // Older chooser hooks, not marked as overrides. The three-argument form delegates
            // here, and both the accept type and the capture hint are ignored, since the intent
            // always asks for any type.
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                startActivityForResult(
                        Intent.createChooser(
                                intent,
                                "File Chooser"),
                        __FILECHOOSER_REQUEST_CODE__);

            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

        });

        Bundle bundle = getArguments();
        // Used as-is when the fragment has no arguments.
        long parseAndChFieldCache = Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__;
        if (bundle != null) {
            url = bundle.getString(__PARAM_URL__, "");
            plusFields = bundle.getString(__PARAM_PLUS_FIELDS__, "");
            idChatService = bundle.getInt(__PARAM_ID_CHAT_SERVICE__, 0);
            parseAndChFieldCache = bundle.getLong(__PARAM_PARSE_AND_CH_FIELD_CACHE_URL__, Helpers.__PARSE_WITHOUT_CH_FIELD_CACHE_URL__);

            // A chat service page skips PDF reformatting and instead registers a receiver for its
            // own broadcast action.
            if (isChatService()) {
                registerChatServiceBroadcastReceiver(idChatService);
            } else if (Helpers.getInstance().isPDFUrl(url)) {
                url = Helpers.getInstance().getPDFUrlFormatted(url);
            }
        }

        // With an empty url, no client and no bridges are installed and nothing is loaded, so the
        // WebView stays blank.
        if (!"".equals(url)) {
            desc.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only a failure of the main page address shows the offline panel; a failing
                    // image or script on the page is ignored.
                    if (view.getUrl().equals(failingUrl)) {
                        mostrarPaginaError();
                    }
                }

                @TargetApi(21)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // The request-based overload only extracts the address and delegates to the
                    // string overload.
                    return shouldInterceptRequest(view, request.getUrl().toString());
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                    // The check is posted to the view's thread because shouldInterceptRequest is
                    // called off the main thread. When the top page address contains "frames" in
                    // any case, each PDF it requests also opens in a separate web screen.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.getUrl() != null && view.getUrl().toLowerCase().contains("frames")) {
                                if (Helpers.getInstance().isPDFUrl(url)) {
                                    Helpers.getInstance().launchURLWebView(contextActivity,
                                            null,
                                            Helpers.getInstance().getPDFUrlFormatted(url),
                                            null,
                                            null,
                                            true,
                                            TypeCheckURL.CHECK_URL_FINISH_NONE,
                                            false,
                                            null);
                                }
                            }
                        }
                    });

                    // The request itself is never replaced; super lets it load normally.
                    return super.shouldInterceptRequest(view, url);
                }

                @TargetApi(23)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Same main-page-only rule as the older error callback.
                    if (view.getUrl().equals(request.getUrl().toString())) {
                        mostrarPaginaError();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Pagina cargada completamente.
                    super.onPageFinished(view, url);
                    // onPageFinished can fire before loading is complete, so only full progress
                    // counts as a loaded page.
                    if (view.getProgress() == 100) {
                        paginaCargada = true; // Si entra aqui siempre es que se ha cargado una URL como pagina
                        // Invalidating the menu makes onCreateOptionsMenu run again, now with
                        // paginaCargada set to true.
                        contextActivity.supportInvalidateOptionsMenu();
                        contextActivity.resetAlertAndPushPlusNotificaciones();
                        linearProgressBar.setVisibility(View.GONE);
                        if (HelpersIdentification.isLogoutURL(url)) { // Al hacer logout, ponemos en posicion el Main Menu
                            contextActivity.openMainMenu();
                            RestTask.getInstance(contextActivity).startMunicipy(true, true); // Fuerza un refresco del municipio a la vuelta
                        } else if (isChatService())
                            refreshChatService();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shown on every page start and hidden again on completion or on error.
                    linearProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both overloads funnel into the private helper, so the routing rules live in
                    // one place.
                    return shouldOverrideUrlLoading(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(request.getUrl().toString());
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
                // Returns true to stop the WebView loading the URL itself. The checks run in
                // order: external activity, PDF, login, QR camera. A login call that returns false
                // falls through to the QR check and then to an ordinary load, which records the
                // address.
                private boolean shouldOverrideUrlLoading(String url) {
                    if (Helpers.getInstance().checkExternalActivity(contextActivity, url)) {   // Se trata a un link que abre alguna Activity, como maps, el directorio de telefonos, o similar
                        return true;
                    } else if (Helpers.getInstance().isPDFUrl(url)) {
                        String strUrlPdf = Helpers.getInstance().getPDFUrlFormatted(url);

                        // When the WebView cannot identify a touched element behind this
                        // navigation (UNKNOWN_TYPE), the formatted PDF loads in place; a
                        // navigation from a touched element opens in a new web screen instead.
                        if (desc.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            desc.loadUrl(strUrlPdf);
                        } else {
                            Helpers.getInstance().launchURLWebView(contextActivity,
                                    null,
                                    strUrlPdf,
                                    null,
                                    null,
                                    true,
                                    TypeCheckURL.CHECK_URL_FINISH_NONE,
                                    false,
                                    null
                            );
                        }
                        return true;
                    } else if (HelpersIdentification.isLoginURL(url)) {
                        // Passes the current page address, not the login link. When login returns
                        // true this navigation is dropped, and identificationUserLoginSuccessfully
                        // later loads the object it receives.
                        if (HelpersIdentification.getInstance(contextActivity).login(contextActivity.getParamConfigCityHall().getIdMun(),
                                UrlMenuFragment.this,
                                desc.getUrl(),
                                WS_TipoSecurity.SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION_FORZADA,
                                TypeFromIdentification.FROM_EMBED_URL)) {
                            return true;
                        }
                    }
                    if (TypeCheckURL.checkIfURLCamaraQR(url)) {
                        HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(contextActivity, UrlMenuFragment.this, __CAMERA_QR_REQUEST_CODE__, __PERMISSION_CAMERA_REQUEST_CODE__, true);
                        return true;
                    }
                    // Records the address so the menu, the bridges and the reconnect reload all
                    // use the page now being shown.
                    UrlMenuFragment.this.url = url;
                    return false;
                }
            });

            // Bridge names come from string resources; onDestroyView removes the bridges using the
            // same names.
            desc.addJavascriptInterface(new WebAppContactInterface(), getString(R.string.javascript_contact_interface));
            desc.addJavascriptInterface(new WebAppViewFileInterface(), getString(R.string.javascript_view_file_interface));

            // The initial address is parsed in the mode taken from the arguments before the
            // connection check.
            checkConnectionAndLoadURL(Helpers.getInstance().parseURL(contextActivity, url, parseAndChFieldCache));
        }

    }

    @Override
    public void identificationUserLoginSuccessfully(Object objUrl, TypeFromIdentification from) {
        // Only FROM_EMBED_URL is handled, and the object is cast to String and loaded; other
        // sources are ignored.
        switch (from) {
            case FROM_EMBED_URL:
                checkConnectionAndLoadURL((String) objUrl);
                break;
        }
    }

    @Override
    public void identificationUserLoginCanceled(Object o, TypeFromIdentification from) {

    }

    /**
     * Stores the address first, so that if the device is offline a later reconnection loads this
     * address.
     */
    private void checkConnectionAndLoadURL(String url) {
        this.url = url;
        if (Helpers.getInstance().isConnectedToInternet(contextActivity)) {
            mostrarPaginaCorrecta();
        } else {
            mostrarPaginaError();
        }
    }

    private void mostrarPaginaCorrecta() {
        pageOffline.setVisibility(View.INVISIBLE);
        desc.loadUrl(url);
        // The network receiver is only needed while the offline panel is visible, so it is
        // released once a load starts.
        unRegisterNetworkStateReceiver();
    }

    private void mostrarPaginaError() {
        pageOffline.setVisibility(View.VISIBLE);
        linearProgressBar.setVisibility(View.GONE);
        // Registration does nothing if a receiver already exists; see
        // registerNetworkStateReceiver.
        registerNetworkStateReceiver();
    }

    private void registerChatServiceBroadcastReceiver(int idChatService) {
        try {
            // The same receiver instance is reused on repeat calls. The action is the broadcast
            // name with the id appended, so id 7 listens for that name followed by "7". Any
            // exception is swallowed and the fragment goes on without the receiver.
            if (chatServiceBroadcastReceiver == null) {
                chatServiceBroadcastReceiver =  new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // With the refresh-only flag set, the page is just refreshed; otherwise
                        // goToMainActivity runs first and the page is then refreshed.
                        if (intent.getExtras() != null && intent.getExtras().getBoolean(Helpers.__CHAT_ONLY_REFRESH_PARAM__, false)) {
                            refreshChatService();
                        } else {
                            contextActivity.goToMainActivity();
                            refreshChatService();
                        }
                    }
                };
            }
            LocalBroadcastManager.getInstance(contextActivity).registerReceiver(chatServiceBroadcastReceiver, new IntentFilter(Helpers.__CHAT_SERVICE_BROADCAST__ + idChatService));
        } catch (Exception ex) { }
    }

    private void registerNetworkStateReceiver() {
        // The receiver is constructed with this fragment as its listener, so updateConnection gets
        // the changes. A non-null field marks it as registered.
        if (networkStateReceiver == null)
            networkStateReceiver = new NetworkStateReceiver(contextActivity, this, true);
    }

    private void unRegisterNetworkStateReceiver() {
        if (networkStateReceiver != null) {
            networkStateReceiver.unRegisterNetworkStateReceiver();
            // Cleared so that the next registration creates a new receiver.
            networkStateReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with desc.onPause in onPause.
        desc.onResume();
        if (isChatService())
            refreshChatService();
        // Restores the receiver that onPause dropped if the offline panel is still showing.
        if (pageOffline.getVisibility() == View.VISIBLE)
            registerNetworkStateReceiver();
    }

    @Override
    public void onPause() {
        desc.onPause();
        // Connectivity is not watched while the fragment is paused.
        unRegisterNetworkStateReceiver();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For results other than OK, only the file-chooser callbacks are answered, with null, so
        // the page's file input is not left waiting. Cancelled camera and contact requests do
        // nothing.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == __FILECHOOSER_REQUEST_CODE__) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }

            } else if (requestCode == __FILECHOOSER_REQUEST_CODE_API_21__) {
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }
        } else {
            switch(requestCode) {
                case __CAMERA_QR_REQUEST_CODE__:
                    // The QR screen returns the address to open in its "url" extra, which replaces
                    // the current url before the connection check.
                    url = data.getStringExtra("url");
                    if (Helpers.getInstance().isConnectedToInternet(contextActivity)) {
                        mostrarPaginaCorrecta();
                    } else {
                        mostrarPaginaError();
                    }
                    break;
                // The picked contact's URI and the WebView are handed to HelpersContacts together.
                case __READ_CONTACT_REQUEST_CODE__:
                    // Cargamos los datos de la agenda en la Web
                    HelpersContacts.getInstance().parseUriContactDataToVCard(contextActivity, data.getData(), desc);
                    break;
                case __FILECHOOSER_REQUEST_CODE__:
                    if (mUploadMessage != null) {
                        // Missing data yields a null result rather than an exception.
                        Uri result = data == null ? null : data.getData();
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                    break;
                case __FILECHOOSER_REQUEST_CODE_API_21__:
                    if (mUploadMessageArray != null) {
                        // The single picked URI is wrapped in a one-element array; missing data
                        // gives null, the same answer as a cancel.
                        Uri[] results = null;
                        if (data != null)
                            results = new Uri[]{data.getData()};
                        mUploadMessageArray.onReceiveValue(results);
                        mUploadMessageArray = null;
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The chat receiver exists only for chat pages, so it is unregistered only when one was
        // created.
        if (chatServiceBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(contextActivity).unregisterReceiver(chatServiceBroadcastReceiver);
        }

        if (desc != null) {
            // Stops loading and removes both bridges so the page can no longer call into this
            // fragment once its view is gone.
            desc.stopLoading();
            desc.removeJavascriptInterface(getString(R.string.javascript_contact_interface));
            desc.removeJavascriptInterface(getString(R.string.javascript_view_file_interface));
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Until a page has finished loading, no buttons are added and the menu stays empty.
        if (paginaCargada) {
            Helpers.getInstance().updateRightBarButtonItems(contextActivity, menu, url, plusFields);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ids not handled here.
        switch (item.getItemId()) {
            case Helpers.__ID_ITEM_MENU_CAMERA_QR__:
                HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(contextActivity, UrlMenuFragment.this, __CAMERA_QR_REQUEST_CODE__, __PERMISSION_CAMERA_REQUEST_CODE__, true);
                break;
            case Helpers.__ID_ITEM_MENU_SHARE_FILE__:
                // Sharing passes the current url together with the cache directory path.
                Helpers.getInstance().shareUrlPDF(contextActivity, url, contextActivity.getCacheDir().getAbsolutePath());
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case __PERMISSION_CAMERA_REQUEST_CODE__:
                // If granted, the camera opens directly; if denied, a toast explains why.
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    HelpersCamera.getInstance().launchCameraActivity(contextActivity, this, __CAMERA_QR_REQUEST_CODE__, true);
                } else {
                    Helpers.getInstance().showToast(contextActivity, getString(R.string.no_permission_camera), Toast.LENGTH_LONG);
                }
                break;
            case __PERMISSION_READ_CONTACT_REQUEST_CODE__:
                if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
                    HelpersContacts.getInstance().launchGetReadContactActivity(contextActivity, this, __READ_CONTACT_REQUEST_CODE__, true);
                } else {
                    Helpers.getInstance().showToast(contextActivity, getString(R.string.no_permission_contacts), Toast.LENGTH_LONG);
                }
                break;
            case __PERMISSION_WRITE_CONTACT_REQUEST_CODE__:
                // Whether contacts can be written is checked through canWriteContacts rather than
                // grantResults. The stored vCard is cleared in both branches.
                if (HelpersPermisos.canWriteContacts(contextActivity)) {
                    HelpersContacts.getInstance().launchAddContactActivity(contextActivity, strDataVCardFormatContact);
                } else {
                    Helpers.getInstance().showToast(contextActivity, getString(R.string.no_permission_contacts), Toast.LENGTH_LONG);
                }
                strDataVCardFormatContact = null;
                break;
        }
    }

    public void refreshChatService() { // Lo llamamos por aqui ya que a traves del WebViewClient ya hemos cargado la pagina del servicio de Chat
        if (paginaCargada) {
            // Runs the page's RefreshPage script. Before the first full load this does nothing,
            // because paginaCargada is still false.
            desc.loadUrl("javascript:RefreshPage()", null);
            if (ActivityBase.getCurrentActivity() == contextActivity && !HelpersLifeCycleApp.getInstance().isInBackground()) { // Nos aseguramos de que la actividad actual en pantalla es el Main Activity y que la aplicacion no esta en el background para quitar de las notificationes todas las generadas en dicho servicio de Chat
                HelpersNotifications.getInstance().clearChatServiceNotificationsInSystem(idChatService);
            }
        }
    }

    @Override
    public void updateConnection(boolean isConnected) {
        // Losing the connection is ignored here; only a restored connection matters.
        if (isConnected) {
            // Solo esta registrado el NetworkStateReceiver para este fragmento cuando estamos en la pagina Error offline, por lo que podemos cargar directamente la pagina correcta al tener restaurada la conexion
            if (pageOffline.getVisibility() == View.VISIBLE)
                mostrarPaginaCorrecta();
        }
    }

    /**
     * Private Class to interconnect between javascript and Android
     */
    private class WebAppViewFileInterface {

        // Must be public to be callable from javascript
        @JavascriptInterface
        public void postMessage(String sFileURLData) {
            // The check uses the fragment's url field, that is, the last address recorded, not the
            // page's own origin.
            if (!Helpers.getInstance().isServerUrl(url)) {
                return;
            }
            Helpers.getInstance().viewFileFromURL(contextActivity, sFileURLData);
        }
    }

    private class WebAppContactInterface {

        // Must be public to be callable from javascript
        @JavascriptInterface
        public void postMessage(String sData) {
            // Same server-address rule as the file bridge.
            if (!Helpers.getInstance().isServerUrl(url)) {
                return;
            }
            // The message format is code~data. For example, "0~BEGIN:VCARD…" adds a contact from
            // the text after the tilde, and "1" asks for a contact to be read. Other codes are
            // ignored. When the add helper returns false, the vCard is kept for
            // onRequestPermissionsResult.
            String[] arrData = sData.split("~");
            switch (Integer.parseInt(arrData[0])) {
                case 0:
                    if (!HelpersContacts.getInstance().checkPermissionContactsAndLaunchAddNewContactActivity(contextActivity, UrlMenuFragment.this, arrData[1], __PERMISSION_WRITE_CONTACT_REQUEST_CODE__, true))
                        strDataVCardFormatContact = arrData[1]; // String con los datos en formato vCard
                    break;
                case 1:
                    HelpersContacts.getInstance().checkPermissionContactsAndLaunchReadContactActivity(contextActivity, UrlMenuFragment.this, __PERMISSION_READ_CONTACT_REQUEST_CODE__, __READ_CONTACT_REQUEST_CODE__, true);
                    break;
            }
        }
    }

    private boolean isChatService() {
        // Chat ids start at 1; the zero default marks an ordinary page.
        return idChatService > 0;
    }
}
