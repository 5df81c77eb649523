package com.pelvito.core.core.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvito.core.ActivityBase;
import com.pelvito.core.LoadingActivity;
import com.pelvito.core.R;
import com.pelvito.core.UrlWebViewActivity;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.WS_TipoPlusServicio;
import com.pelvito.core.model.data.InstallationData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Helpers {

    private static volatile Helpers instance = null;

    /**
     * Menu item ids checked when an item is selected. They must stay distinct.
     */
    public static final int __ID_ITEM_MENU_SHARE_FILE__ = 99;
    public static final int __ID_ITEM_MENU_CAMERA_QR__ = 1;
    public static final String __CHAT_SERVICE_BROADCAST__ = "chatServiceBroadcast";
    public static final String __CHAT_ONLY_REFRESH_PARAM__ = "onlyRefreshchatServiceParam";
    public static final String __JAVASCRIPT_REFRESH_CHAT_SERVICE__ = "javascript:RefreshPage()";
    public static final String __CHAR_EMPTY_TITLE__ = "#";
    public static final String __CARRITO_IN_URL_LEFT_ITEM_MENU__ = "wanna_carrito";
    public static final String __URL_PARAM_FILE_PDF_DOCUMENT__ = "file";
    public static final String __URL_EXTRA_PARAM_PDF_DOCUMENT__ = "#zoom=page-width";
    /**
     * Not final, so it holds 0 unless assigned elsewhere. parseURL compares against its current
     * value.
     */
    public static int __PARSE_WITHOUT_CH_FIELD_CACHE_URL__;

    // PDF Helpers
    private static final String __PDF_EXTENSION__ =".pdf";
    private static final String __PDF_MYME_TYPE__ = "application/pdf";
    private static final String __URL_PDF_DOCUMENT_DOCS_GOOGLE_ = "http://docs.google.com/gview?embedded=true&url=";
    private static final String __URL_PDF_DOCUMENT__ = "/app/cargapdf?file=%s" + __URL_EXTRA_PARAM_PDF_DOCUMENT__;

    private static final String __URI_TEL__ = "tel:";
    private static final String __URI_MAIL__ = "mailto:";
    private static final String __URI_SMS__ = "sms:";
    private static final String __URI_SKYPE__ = "skype:";
    private static final String __URI_WHATSAPP__ = "whatsapp:";

    private ProgressDialog mProgress;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized Helpers getInstance() {
        if (instance == null) {
            instance = new Helpers();
        }
        return instance;
    }

    private Helpers() {

    }

    public void bringAppToForeground() {
        Activity currentActivity = ActivityBase.getCurrentActivity();
        Context context = currentActivity != null ? currentActivity.getApplicationContext() : null;

        if (context != null) {
            Intent i = new Intent(context, currentActivity.getClass());
            // NEW_TASK is required to start from the application context. SINGLE_TOP reuses the
            // instance if it is already on top.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.getApplicationContext().startActivity(i);
        }
    }

    /**
     * Valida url para que pueda ser en llamadas en teléfono, SMS, MAIL, SKYPE
     *
     * @param url
     * @return
     */
    public boolean checkExternalActivity(Context context, String url) {
        // The scheme is matched in lower case; the data handed to the target app keeps its case.
        String urlLowerCase = url.toLowerCase();
        Uri uri = Uri.parse(url).normalizeScheme();

        if (context == null) {
            context = ActivityBase.getCurrentActivity();
        }

        Intent intent = null;

        // Se verifica si tiene Intent definido.
        if (urlLowerCase.startsWith(__URI_MAIL__)) {
            intent = new Intent(Intent.ACTION_SENDTO, uri);

        } else if (urlLowerCase.startsWith(__URI_TEL__)) {
            intent = new Intent(Intent.ACTION_DIAL, uri);

        } else if (urlLowerCase.startsWith(__URI_SMS__)) {
            intent = new Intent(Intent.ACTION_VIEW, uri);

        } else if (urlLowerCase.startsWith(__URI_SKYPE__)) {
            intent = new Intent(Intent.ACTION_SENDTO, uri);

        } else if (urlLowerCase.startsWith(__URI_WHATSAPP__)) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        if (intent != null) {
            // Returns true whenever the scheme matches, even when no app handles it (an alert is
            // shown instead), so callers treat the URL as handled. A null url throws before
            // anything else.
            if (checkResolveActivityIntent(context, intent, true)) {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Verifica la disponiblidad de los servicio de Google Play Services
     * indicando el Activity donde se debe mostrar.
     *
     * @param activity
     * @return
     */
    public boolean checkGooglePlayServices(final Activity activity, int codigoError) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            // API del dispositivo no es soportada
            sendExceptionToCrashlytics(new Exception("Google Play Services con error: " + resultCode));

            if (apiAvailability.isUserResolvableError(resultCode)) {
                // codigoError is the request code the resolution dialog returns with. The dialog
                // cannot be dismissed by the user.
                Dialog dialog = apiAvailability.getErrorDialog(activity, resultCode, codigoError);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // When the error cannot be resolved, accepting the alert finishes the activity.
                getInstance().showAlert(activity, null, "La librería Google Play Services debe estar instalada y actualizada", null, null, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Verifica la versión de Google Play Services.
     *
     * @param context
     * @return
     */
    public boolean checkGooglePlayServicesVersion(Context context, long versionMinima) {
        boolean resultado = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode == ConnectionResult.SUCCESS) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                // getLongVersionCode combines versionCode and versionCodeMajor before the
                // comparison.
                if (PackageInfoCompat.getLongVersionCode(pInfo) >= versionMinima) {
                    resultado = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException -> ERROR
            }
        }
        return resultado;
    }

    /**
     * Verifica si existe un Activity para el Intent especificado
     *
     * @param context
     * @param intent
     */
    public boolean checkResolveActivityIntent(@NonNull Context context, @NonNull Intent intent, boolean showAlertDialogNotFound) {
        boolean resultado = intent.resolveActivity(context.getPackageManager()) != null;
        if (!resultado && showAlertDialogNotFound) {
            showAlert(context, null, context.getString(R.string.error_no_activity_found_dialog), null, context.getString(R.string.accept_btn_no_activity_found_dialog), false, null);
        }
        return resultado;
    }

    /**
     * Checkeo las versiones app para actualización
     */
    public void checkVersionUpdate(final Context context) {
        int versionAnterior = HelpersPreferences.getInstance().retrieveVersionUpdate(context);
        int versionActual = 1; // Se utiliza como "flag" de versión.

        // Runs once per change of the stored flag, then stores the current value so later launches
        // skip it.
        if (versionAnterior != versionActual) {
            if (versionAnterior < 1) {
                // TODO: Agregar actualizaciones de códigos aqui.
            }
            HelpersPreferences.getInstance().storeVersionUpdate(context, versionActual);
        }
    }

    /**
     * Limpia los datos de la app de sys, io, preferencias. Se vuelven a registrar las notificaciones.
     */
    public void cleanReinstallDataApp(final Context context) {
        // Elimino datos y reinstalo base de datos
        HelpersDataBase.getInstance().recreateAllDatabase();
        HelpersPreferences.getInstance().restoreDefaultsPreferencesInstallation(context);
        HelpersNotifications.getInstance().clearAllNotificationsInSystem();
        HelpersIO.getInstance().clearAllFilesApp(context);

        // Vuelvo a obtener el token y enviarlo al backend
        HelpersNotifications.getInstance().obtenerTokenYEnviarAlBackend();

        // Actualizo la bandera para el flujo de inicialización
        HelpersPreferences.getInstance().storeReInstallApp(context, false);
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        return metrics;
    }

    public int convertirDP_a_Pixel(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel. 10 dp at density 2.625 gives 26.25 + 0.5, which
        // truncates to 26.
        return (int) ((dp * scale) + 0.5f);

    }

    public int convertirPixel_a_DP(Context context, float pixel) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Reverse conversion, truncated. 26 px at density 2.625 gives 9, not 10.
        return (int) ((pixel - 0.5f) / scale);
    }

    /**
     * Whether the url is a page of the app's server; the javascript bridges serve only those.
     */
    public boolean isServerUrl(String url) {
        return url != null && url.startsWith(getDomainUrlServer() + "/");
    }

    /**
     * A través de la url base de la aplicación se obtiene el dominio
     *
     * @return String
     */
    public String getDomainUrlServer() {
        String resultado = "";
        try {
            String urlBase = getUrlServer();
            URL url = new URL(urlBase);
            resultado = url.getProtocol() + "://" + url.getHost();

            // Subdominio del servidor
            final String subDomain = AppApplication.getAppContext().getString(R.string.url_subdomain_server);
            if (!isEmptyString(subDomain)) {
                resultado += "/" + subDomain;
            }

        } catch (MalformedURLException mue) {
            // Nothing to do
        }
        return resultado;
    }

    /**
     * Recibe la url de un archivo PDF y devuelve la url de un archivo en PDF para que se visualiza en el WebView.
     *
     * @param pdfUrl
     * @return El string de la URL del PDF
     */
    public String getPDFUrlFormatted(String pdfUrl) {
        String pdfUrlResultado = pdfUrl;

        try {
            // If encoding fails, the raw URL is inserted unencoded.
            pdfUrlResultado = URLEncoder.encode(pdfUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return getDomainUrlServer() + String.format(__URL_PDF_DOCUMENT__, pdfUrlResultado);
    }

    @Deprecated
    public String getPDFUrlDocsGoogle(String pdfUrl) {
        return __URL_PDF_DOCUMENT_DOCS_GOOGLE_ + pdfUrl;
    }

    public Map<String, String> getParametersFromURL(String url) {
        Map<String, String> resultado = new LinkedHashMap<>();

        // Only the text between the first and second "?" is read as the query.
        String paramsStr[] = url.split("\\?");

        if (paramsStr.length > 1) {
            // Se separan los parámetros
            String[] parts = paramsStr[1].split("&");

            // Recorro los parametros del URL
            for (String parte : parts) {
                int posicion = parte.indexOf("=");
                if (posicion != -1) {
                    // Caracteres previo al "=" (clave parametro) se lo convierte a minúscula.
                    resultado.put(parte.toLowerCase().substring(0, posicion), parte.substring(posicion + 1));
                }
            }
        }

        return resultado;
    }

    /**
     * Modalidad del dispositivo
     *
     * @param context
     * @return true cuando el dispositivo se encuentra en modo Portrait
     */
    public boolean isModePortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Verifica si la App no tiene ninguna Activity en curso.
     *
     * @return
     */
    public boolean isAppOpenForNotification() {
        // Returns true only when no activity is current.
        return ActivityBase.getCurrentActivity() == null;
    }

    /**
     * Checkea si el estring es vacío o nulo
     *
     * @param cadena
     * @return true si la cadena es vacía o nula
     */
    public boolean isEmptyString(String cadena) {
        // Only null and "" count as empty. " " does not.
        return !(cadena != null && cadena.length() > 0);
    }

    /**
     * Verifica si es una url de un PDF
     *
     * @param url
     * @return
     */
    public boolean isPDFUrl(String url) {
        // Decode de la url para que sea más fácil tratar las excepciones donde haya algún espacio de más.
        try {
            // Decoding turns "%20" and "+" into spaces. The check is case-insensitive: "doc.PDF"
            // matches, while "doc.pdf?x=1" does not, because the text must end in ".pdf".
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // No se hace nada, se sigue trabajando con el url sin decode.
        }
        return url.toLowerCase().endsWith(__PDF_EXTENSION__);
    }

    public boolean isPDFURLFormatted(String url) {
        // Decode de la url para que sea más fácil tratar las excepciones donde haya algún espacio de más.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // No se hace nada, se sigue trabajando con el url sin decode.
        }
        // Matches only URLs whose decoded form ends with ".pdf#zoom=page-width", the shape built
        // by getPDFUrlFormatted.
        return url.toLowerCase().endsWith(__PDF_EXTENSION__ + __URL_EXTRA_PARAM_PDF_DOCUMENT__);
    }

    public void shareFile(Context context, File file, String mymeType) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".providerSharedFiles",
                    file);
            shareIntent.setType(mymeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app cannot read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.titleShareFile)));
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.errorNoActivityShare), Toast.LENGTH_LONG);
        }
    }

    public void shareUrlPDF(Activity activity, String url, String destinationPath) {
        ShareUrlPDFTask shareUrlPDFTask = new ShareUrlPDFTask(activity);
        shareUrlPDFTask.execute(url, destinationPath);
    }

    /**
     * The exception's package name must equal "java.net" exactly. UnknownHostException and
     * SocketTimeoutException match; javax.net.ssl.SSLException does not.
     */
    public boolean isNetworkException(Exception e) {
        // Se considera de red toda excepción del paquete java.net
        return e != null && e.getClass().getPackage().getName().toLowerCase().equals("java.net");
    }

    public void showProgressDialog(Context context, int stringId) {
        // The singleton keeps a single dialog, so any previous one is dismissed before a new one
        // is created.
        hideProgressDialog();
        mProgress = new ProgressDialog(context);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage(context.getString(stringId));
        mProgress.show();
    }

    public void hideProgressDialog() {
        // Any exception from dismiss is ignored.
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
        }
    }

    public void viewFileFromURL(Context context, String fileUrl) {
        try {
            Uri uri = Uri.parse(fileUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getMimeTypeFromExtension gives null for unknown extensions, leaving the type unset.
            // NEW_TASK lets a non-activity context start the viewer.
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(HelpersIO.getInstance().getExtension(fileUrl)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.errorNoActivityShare), Toast.LENGTH_LONG);
        }
    }

    public boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Da el tamaño de la pantalla
     *
     * @param context
     * @return
     */
    public int getScreenSizeDeviceConfiguration(Context context) {
        // Compare the result with the Configuration.SCREENLAYOUT_SIZE_* constants.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Retorna la URL de servidor obtenida del strings.xml.
     *
     * @return String con la URL completo
     */
    public String getUrlServer() {
        Context context = AppApplication.getAppContext();
        // The subdomain string is passed as a format argument to url_server_production.
        return context.getString(R.string.url_server_production, context.getString(R.string.url_subdomain_server));
    }

    public void sendExceptionToCrashlytics(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Elimina los datos de la instalación según el estado indicado.
     *
     * @param context
     * @param state
     */
    public void restoreInstallationDataWithState(Context context, ESTADO_INSTALACION state) {
        // 1) Eliminación de Datos
        switch (state) {
            case __INSTALLATION_GET__:
                HelpersDataBase.getInstance().deleteDataTables(context, true, true);
                break;

            case __INSTALLATION_POST__:
                HelpersDataBase.getInstance().deleteDataTables(context, false, false);
                break;

            // Any other state deletes nothing and only clears the restore flag.
            default:
                HelpersPreferences.getInstance().setRestoreDataInstallationPreference(context, false);
                return;
        }

        // 2) Se procede a eliminar los datos del Preferences e internamente se restauran los datos por Default
        HelpersPreferences.getInstance().restoreDefaultsPreferencesInstallation(context);
        HelpersNotifications.getInstance().clearAllNotificationsInSystem();
        HelpersIdentification.getInstance(context).clearAllUserIdentifications();

        // 3) Fin de la restauración
        HelpersPreferences.getInstance().setRestoreDataInstallationPreference(context, false);
    }

    /**
     * Restaura los datos de la aplicacion y ejecuta el LoadingActivity
     *
     * @param context
     * @param state
     * @param bShowLoading
     */
    public void restoreInstallationWithState(Context context, ESTADO_INSTALACION state, boolean bShowLoading) {
        // The restore flag is set before any deletion and cleared only at the end of
        // restoreInstallationDataWithState. If the process stops midway, it stays true.
        HelpersPreferences.getInstance().setRestoreDataInstallationPreference(context, true);
        // Cambio estado de la instalación
        HelpersDataBase.getInstance().updateInstallationWithStatus(state);
        // Se restauran los datos de la instalación
        restoreInstallationDataWithState(context, state);

        getInstance().hideProgressDialog();

        final Activity currentActivity = ActivityBase.getCurrentActivity();

        if (currentActivity != null && bShowLoading) {
            // An already visible LoadingActivity is reinitialised in place. Otherwise the task is
            // cleared, so LoadingActivity becomes the only activity. Without a current activity,
            // or with bShowLoading false, only the data is restored.
            if (currentActivity instanceof LoadingActivity) {
                ((LoadingActivity) currentActivity).initializeData();
            } else {
                Intent intent = new Intent();
                intent.setClass(currentActivity, LoadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(intent);
            }
        }
    }

    public void shareData(Context context, byte[] data, String fileName, String relativePath, String mymeType, String typeDataStorage) {
        String listDirectoriesStorage[] = HelpersIO.getInstance().getListDirectories(AppApplication.getAppContext(), true, typeDataStorage, true);

        // Directories are tried in order. The first one where writing and sharing both succeed
        // ends the method, and any exception moves on to the next. With none left, a snackbar and
        // a Crashlytics report follow.
        for (String directory : listDirectoriesStorage) {
            try {
                if (relativePath != null) {
                    // relativePath is appended separately to each candidate directory.
                    directory += "/" + relativePath;
                }
                File file = new File(directory, fileName);
                HelpersIO.getInstance().writeBytesArrayToFile(file, data, false);
                shareFile(context, file, mymeType);
                return;
            } catch (Exception e) {
                // NOP
            }
        }

        showToast(context, context.getString(R.string.errorIOExceptionShare), Toast.LENGTH_LONG);
        sendExceptionToCrashlytics(new Exception("Dispositivo sin memoria, no puede compartir archivo en método shareDara() "));
    }

    /**
     * Lanza la actividad WebView para mostrar la URL
     *
     * @param context
     * @param title
     * @param url
     * @param parseAndChFieldCache
     * @param plus
     * @param visibilityActionBar
     * @param typeCheckURL
     * @param continueWithOtherPushPlus
     * @param resultCode
     */
    public synchronized void launchURLWebView(Context context, String title, String url, final Integer parseAndChFieldCache, final String plus, boolean visibilityActionBar, TypeCheckURL typeCheckURL, boolean continueWithOtherPushPlus, Integer resultCode) {
        Intent i = new Intent(context.getApplicationContext(), UrlWebViewActivity.class);
        if (url != null) {
            i.putExtra("url", url);
        }

        // Null values are left out of the extras, so the receiver sees absent keys rather than
        // nulls.
        if (parseAndChFieldCache != null) {
            i.putExtra("parseAndChFieldCache", parseAndChFieldCache);
        }

        if (plus != null) {
            i.putExtra("plus", plus);
        }

        i.putExtra("visibilityActionBar", visibilityActionBar);
        i.putExtra("typeCheckURLIdentification", typeCheckURL);
        i.putExtra("continueWithOtherPushPlus", continueWithOtherPushPlus);

        if (!Helpers.getInstance().isEmptyString(title)) {
            i.putExtra("titleActivity", title);
        }

        // A result is requested only when resultCode is set and the context is an Activity.
        // Otherwise resultCode is ignored.
        if (resultCode != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, resultCode.intValue());
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Displays an alert dialog with an accept button.
     *
     * @param contextFrom The context this alert will be displayed on.
     * @param title       The title for the dialog.
     * @param message     The message for the dialog.
     * @param bCallback   Flag para ejecutar el listener en método cancel.
     * @param listener    Listener when the accepted button is pressed. NULL para accepted por defecto.
     */
    public void showAlert(Context contextFrom, String title, String message, String labelCancel, String labelAccept, final boolean bCallback, final DialogInterface.OnClickListener listener) {

        // Any progress dialog is closed first so the alert is not shown underneath it.
        getInstance().hideProgressDialog();

        final AlertDialog alertDialog = new AlertDialog.Builder(contextFrom).create();
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        // Not cancelable, so only the buttons close the dialog.
        alertDialog.setCancelable(false);

        if (labelCancel != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, labelCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The cancel button calls the listener only when bCallback is true. The
                    // listener receives BUTTON_NEGATIVE in which, so it can tell the buttons
                    // apart.
                    if (bCallback && listener != null) {
                        listener.onClick(alertDialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }

        if (labelAccept == null) {
            labelAccept = contextFrom.getString(R.string.accept);
        }

        // The accept button always calls the listener when one is given.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, labelAccept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(alertDialog, which);
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Crea lista de Menu(Plus)
     */
    public void updateRightBarButtonItems(Context context, Menu menu, String pdfToShare, String plus) {
        // The menu is rebuilt from scratch on each call.
        menu.clear();

        if (pdfToShare != null && Helpers.getInstance().isPDFURLFormatted(pdfToShare)) {
            MenuItem item = menu.add(Menu.NONE, __ID_ITEM_MENU_SHARE_FILE__, Menu.NONE, "");
            item.setIcon(android.R.drawable.ic_menu_share).setTitle(R.string.title_share_item_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (!Helpers.getInstance().isEmptyString(plus)) {
            // Entries are not trimmed, so " 5" fails parseInt and is skipped like any non-number.
            // Types without a case add no item.
            String[] plusArray = plus.split(",");

            for (String str : plusArray) {
                try {
                    int iTipoPlus = Integer.parseInt(str);

                    WS_TipoPlusServicio typePlusService = WS_TipoPlusServicio.fromValue(iTipoPlus);

                    switch (typePlusService) {
                        case TIPO_PLUS_CAMARA_QR:
                            MenuItem item = menu.add(Menu.NONE, __ID_ITEM_MENU_CAMERA_QR__, Menu.NONE, "");
                            item.setIcon(android.R.drawable.ic_menu_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            break;
                    }

                } catch (NumberFormatException nfe) {
                    // NOP
                }
            }
        }
    }

    /**
     * Muestra un mensaje en un Snackbar: corto si el flag es 0, largo en otro caso
     *
     * @param context
     * @param msg
     * @param duration
     */
    public void showToast(Context context, String msg, int duration) {
        if (msg != null && !"".equals(msg)) {

            // The snackbar attaches to the current activity's content view. The context argument
            // only supplies colours. 0 gives LENGTH_SHORT and any other value LENGTH_LONG. Null or
            // empty messages show nothing.
            Snackbar snackbar = Snackbar.make(ActivityBase.getCurrentActivity().findViewById(android.R.id.content), msg, (duration == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG));
            View view = snackbar.getView();
            TextView textViewSnack = view.findViewById(R.id.snackbar_text);
            textViewSnack.setTextColor(ContextCompat.getColor(context, R.color.text_snackbar));
            textViewSnack.setMaxLines(5);
            textViewSnack.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textViewSnack.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.background_snackbar));

            snackbar.show();
        }
    }

    public int parserColor(Context context, String strColor) {
        try {
            // "FF0000" and "#FF0000" both parse. Null or invalid text falls back to colorUno.
            return Color.parseColor(strColor.startsWith("#") ? strColor : "#"+strColor);
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.colorUno);
        }
    }

    /**
     * Parsea la URL para tener unificada toda URL (url + idApplication + Lenguaje)
     *
     * @param url
     */
    public String parseURL(Context context, String url, long chFieldCache) {
        InstallationData datos = HelpersDataBase.getInstance().getInstallation();
        url = url + ((!url.endsWith("/")) ? "/" : "") + "ia:" + datos.getIdApp() + "/lng:" + datos.getLang() + (chFieldCache == __PARSE_WITHOUT_CH_FIELD_CACHE_URL__ ? "" : "/ch:" + chFieldCache);
        return url;
    }

    public String parseCodeToUrl(Context context, String url) {
        if (url == null) {
            return "";
        }
        String resultado = null;
        String newUrl = url.toLowerCase();

        // The lowercased copy is only matched; an http(s) URL comes back as given. The ia/lng
        // segments are appended only when "scanapp" appears anywhere in it, in any case.
        if (newUrl.startsWith("http://") || newUrl.startsWith("https://")) {
            // Estamos ante un URL válido, no hay tratado
            // Verificamos si lleva el parametro de Scan App y no le hemos modificado el idApplication y el lenguaje
            if (newUrl.contains("scanapp")) {
                InstallationData datos = HelpersDataBase.getInstance().getInstallation();
                url = url + ((!url.endsWith("/")) ? "/" : "") + "ia:" + datos.getIdApp() + "/lng:" + datos.getLang();
            }

            resultado = url;
        } else {
            // No se tiene una URL válida, se verifica si se tiene un código QR válido.
            String[] splitCodigoQR = newUrl.split(":");
            // Accepts only the exact form "c:<digits>" (input already lowercased, so "C:42"
            // matches too). "c:42" becomes
            // "<domain>/scanapp/c:42/d:<seconds>/ia:<idApp>/lng:<lang>". Any other non-http text
            // leaves the result null, while a null input returns "".
            if (splitCodigoQR.length == 2 && splitCodigoQR[0].equals("c") && splitCodigoQR[1].matches("[0-9]+")) {
                InstallationData datos = HelpersDataBase.getInstance().getInstallation();
                String urlServer = getDomainUrlServer();
                StringBuilder sb = new StringBuilder();
                // Epoch seconds, not milliseconds. For example 1,700,000,000,123 ms becomes
                // 1,700,000,000.
                long timestamp = new Date().getTime() / 1000;
                sb.append(urlServer).append("/scanapp/c:").append(splitCodigoQR[1])
                        .append("/d:").append(timestamp).append("/ia:").append(datos.getIdApp())
                        .append("/lng:").append(datos.getLang());

                resultado = sb.toString();
            }
        }
        return resultado;
    }

    /**
     * Holds the activity weakly so a running download does not keep a closed activity alive.
     * execute expects (url, destinationPath) in that order.
     */
    private static class ShareUrlPDFTask extends AsyncTask<String, Void, Exception> {
        private WeakReference<Activity> activityReference;
        private String pathWithFileName;

        ShareUrlPDFTask(Activity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Helpers.getInstance().showProgressDialog(activityReference.get(), R.string.downloadingShareFile);
        }

        @Override
        protected Exception doInBackground(String... strings) {
            Exception excepcion = null;

            try {
                String pdfUrlFormatted = strings[0];
                String destinationPath = strings[1];
                // Se extrae el parámetro file de la URL.
                Map<String, String> parametersFromURL = getInstance().getParametersFromURL(pdfUrlFormatted);
                if (parametersFromURL.containsKey(__URL_PARAM_FILE_PDF_DOCUMENT__)) {
                    String pdfUrl = URLDecoder.decode(parametersFromURL.get(__URL_PARAM_FILE_PDF_DOCUMENT__), "UTF-8");
                    // Eliminamos "#zoom=page-width" en caso que exista
                    if (pdfUrl.endsWith(__URL_EXTRA_PARAM_PDF_DOCUMENT__)) {
                        pdfUrl = pdfUrl.replace(__URL_EXTRA_PARAM_PDF_DOCUMENT__, "");
                    }
                    String nombreArchivo = HelpersIO.getInstance().getFileNameFromUrl(pdfUrl);

                    // Set on the background thread and read in onPostExecute, which AsyncTask runs
                    // after doInBackground.
                    pathWithFileName = destinationPath + File.separator + nombreArchivo;
                    // downloadFile reports failure through its return value. null means the file
                    // was written.
                    excepcion = HelpersIO.getInstance().downloadFile(pdfUrl, pathWithFileName);
                } else {
                    // Thrown so that a missing "file" parameter goes through the same Crashlytics
                    // path as other failures.
                    throw new Exception("URL share file mal parseada: " + pdfUrlFormatted);
                }

            } catch (Exception e) {
                getInstance().sendExceptionToCrashlytics(e);
                excepcion = e;
            }
            return excepcion;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            Helpers.getInstance().hideProgressDialog();
            final Activity activity = activityReference.get();
            // Validación del activity principal y verificar si puede ejecutar AlertDialog
            if (activity != null && !activity.isFinishing()) {
                if (exception == null) {
                    getInstance().shareFile(activity, new File(pathWithFileName), __PDF_MYME_TYPE__);
                } else {
                    if (Helpers.getInstance().isNetworkException(exception)) {
                        Helpers.getInstance().showAlert(activity,
                                activity.getString(R.string.error_network_title),
                                activity.getString(R.string.error_network_message),
                                null,
                                activity.getString(R.string.accept),
                                false,
                                null);
                    } else {
                        getInstance().showToast(activity, activity.getString(R.string.errorIOExceptionShare), Toast.LENGTH_LONG);
                    }
                }
            } else if (exception != null) {
                // A failure with the activity finishing: a snackbar replaces the dialog and the
                // failure is sent to Crashlytics.
                if (activity != null) {
                    getInstance().showToast(activity, activity.getString(R.string.errorIOExceptionShare), Toast.LENGTH_LONG);
                }
                getInstance().sendExceptionToCrashlytics(exception);
            }
        }
    }
}
