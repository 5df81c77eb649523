/*
 * Keeps the app's push notification state in the default SharedPreferences: the Firebase token and
 * whether the backend has confirmed it, lists of posted notification ids so groups can be
 * cancelled together, the default channel, and a snapshot of the device's notification setting.
 * getInstance builds the single instance with the application context and sets it as RestTask's
 * token callback. The token path runs comprobarYReenviarTokenAlBackend, then
 * obtenerTokenYEnviarAlBackend, then enviarTokenAlBackend and RestTask.sendUpdateToken, and ends
 * in updateToken, which marks the token confirmed. The settings path pairs
 * updateNotificationsSettingsDevice, which stores a snapshot, with
 * verificarCambioDeEstadoNotificacioneSettingsDevice, which compares the snapshot with the device
 * and the backend alerts flag.
 */
package com.pelvito.core.core.helpers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.TypeLocalNotificacion;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.UpdateTokenData;

import java.util.ArrayList;

public class HelpersNotifications implements UpdateTokenInterface, HelpersIdentification.IdentificationInterface {

    /**
     * Keys into the default SharedPreferences; the chat key is a prefix that has a service id
     * appended.
     */
    public static final String __STATUS_NOTIFICATION_SETTINGS_DEVICE__ = "Notification_Settings_Device";
    public static final String __FORZAR_CAMBIO_EN_NOTIFICACIONES__ = "force change notifications";
    public static final String __IS_CHANNEL_CREATED__ = "IS_CHANNEL_CREATED";
    private static final String __PROPERTY_REG_ID__ = "Registration_ID";
    public static final String __PROPERTY_REG_ID_EN_BACKEND__ = "Registration_ID_en_BackEnd";
    public static final String __SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND = "rotacodeapp_notifications";
    public static final String __ALERT_NOTIFICATIONS_PREFERENCE__ = "Alert_Notifications";
    /**
     * Example: service 7 gives the key "Chat_Service_Notifications_7", which holds the ids posted
     * for that service.
     */
    public static final String __CHAT_SERVICE_NOTIFICATIONS_PREFERENCE__ = "Chat_Service_Notifications_";
    public static final String __ID_DEFAULT_CHANNEL__ = "0";
    /**
     * A stored token equal to this value counts as invalid in esTokenValido, so it is replaced and
     * never sent.
     */
    public static final String __SIN_TOKEN__ = "SIN TOKEN";

    private static volatile HelpersNotifications instance = null;

    private Context context;

    /**
     * On first call the instance takes the application context and becomes RestTask's
     * UpdateTokenInterface, so backend replies to sendUpdateToken reach updateToken here.
     */
    public static synchronized HelpersNotifications getInstance() {
        if (instance == null) {
            instance = new HelpersNotifications();
            instance.context = AppApplication.getAppContext();
            RestTask.getInstance(instance.context).setUpdateTokenInterface(instance);
        }
        return instance;
    }

    public void clearAllNotificationsInSystem() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
    }

    public void clearChatServiceNotificationsInSystem(int serviceID) {
        clearNotificationInSystemByString(__CHAT_SERVICE_NOTIFICATIONS_PREFERENCE__ + serviceID);
    }

    public void clearAllAlertAndPushPlushNotificationsInSystem() {
        // Alerta y Push Plus
        clearNotificationInSystemByString(__ALERT_NOTIFICATIONS_PREFERENCE__);
    }

    /**
     * The key holds a JSON array of ids. An untyped ArrayList makes Gson read the numbers as
     * Double, hence the intValue. The shared monitor keeps this from interleaving with
     * addNotificationPreferencesByString.
     */
    private void clearNotificationInSystemByString(String nameIds) {
        synchronized (this) {
            ArrayList<Double> array;
            String stringPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString(nameIds, null);
            if (stringPreferences != null) {
                Gson gson = new Gson();
                array = gson.fromJson(stringPreferences, ArrayList.class);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // With an empty stored array nothing is cancelled and the key stays in place.
                if (array.size() > 0) {
                    for (Double ident : array)
                        notificationManager.cancel(ident.intValue());
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove(nameIds).apply();
                }
            }
        }
    }

    public void addLocalNotificationPreferences(int id, TypeLocalNotificacion type, int serviceID) {
        // MESSAGE and MESSAGE_PLUS share the alert list, chat ids go into a list per service, and
        // any other type is not recorded.
        switch (type) {
            case TYPE_LOCAL_NOTIFICATION_MESSAGE:
            case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS:
                addNotificationPreferencesByString(id, __ALERT_NOTIFICATIONS_PREFERENCE__);
                break;

            case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE:
                // Servicio Chat
                addNotificationPreferencesByString(id, __CHAT_SERVICE_NOTIFICATIONS_PREFERENCE__ + serviceID);
                break;
        }
    }

    /**
     * Read-modify-write of the JSON list. Example: stored "[3.0]" plus id 5 is written back as
     * "[3.0,5.0]". Ids are not checked for duplicates.
     */
    public void addNotificationPreferencesByString(int id, String nameIds) {
        synchronized (this) {
            ArrayList<Double> array;

            Gson gson = new Gson();
            String stringPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString(nameIds, null);
            if (stringPreferences == null) {
                array = new ArrayList<>();
            } else {
                array = gson.fromJson(stringPreferences, ArrayList.class);
            }

            array.add((double) id);
            stringPreferences = gson.toJson(array);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(nameIds, stringPreferences).apply();
        }
    }

    public void obtenerTokenYEnviarAlBackend() {
        // The token arrives asynchronously; a failed task is dropped without a retry, so the next
        // comprobarYReenviarTokenAlBackend call tries again.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    enviarTokenAlBackend(token);
                }
            }
        });
    }

    public void enviarTokenAlBackend(String regid) {
        if (!esTokenValido(regid))
            return;

        // Example: stored "abc" confirmed and "abc" received gives an early return. Receiving
        // "xyz" stores it and clears the confirmation before sending, so a failed send is retried
        // later.
        if (getRegistrationId().equals(regid) && getRegistrationIdGuardadoEnBackend())
            return;

        setRegistrationId(regid);
        setRegistrationIdGuardadoEnBackend(false);

        int idApp = HelpersDataBase.getInstance().getInstallation().getIdApp();
        // An app id of -1 means no installation id yet; the token stays stored but unconfirmed
        // until a later call sends it.
        if (idApp != -1)
            RestTask.getInstance(context).sendUpdateToken(new UpdateTokenData(idApp, regid));
    }

    public void clearAllNotificationsIfNeccesary() {
        ESTADO_INSTALACION estadoInstalacion = HelpersDataBase.getInstance().getInstallation().getStatusInstallation();
        // Notifications are kept while installation status is __NINGUNO__ or __IDENTIFICATION__
        // and cleared for any other status.
        if (estadoInstalacion != ESTADO_INSTALACION.__NINGUNO__ &&
                estadoInstalacion != ESTADO_INSTALACION.__IDENTIFICATION__) {
            clearAllNotificationsInSystem();
        }
    }

    public void comprobarYReenviarTokenAlBackend() {
        // Without a valid stored token a new one is fetched from Firebase; with one, it is resent
        // only if the backend has not confirmed it.
        boolean tokenPorDefectoSinRemitir = (!esTokenValido(getRegistrationId()));
        if (tokenPorDefectoSinRemitir)
            obtenerTokenYEnviarAlBackend();
        else if (!HelpersNotifications.getInstance().getRegistrationIdGuardadoEnBackend())
            enviarTokenAlBackend(getRegistrationId());
    }

    public boolean esTokenValido(String registrationId) {
        // Null, the empty string and the __SIN_TOKEN__ sentinel are all invalid.
        return registrationId != null && !"".equals(registrationId) && !registrationId.equals(__SIN_TOKEN__);
    }

    public boolean getAlertasActivadasInAlbantaBackend() {
        // Reads true when the key was never written; existeConfigAlertas tells that case apart
        // from a stored true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND, true);
    }

    public void setAlertasActivadasInAlbantaBackend(boolean valor) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND, valor);
        editor.apply();
    }

    public boolean existeConfigAlertas() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND);
    }

    public void updateNotificationsSettingsDevice() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(__STATUS_NOTIFICATION_SETTINGS_DEVICE__, isDefaultChannelEnabledNotificationInSettingDevice()).apply();
    }

    /**
     * Reads true when no snapshot was ever saved.
     */
    private boolean getNotificationsSettingsDevice() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(__STATUS_NOTIFICATION_SETTINGS_DEVICE__, true);
    }

    public boolean verificarCambioDeEstadoNotificacioneSettingsDevice() {
        boolean cambioEnNotificacionesEnlaApp = false;
        boolean statusSettingsNotifications = getNotificationsSettingsDevice();
        boolean statusSettingsDevice = isDefaultChannelEnabledNotificationInSettingDevice();
        boolean notificationDevice = statusSettingsNotifications != statusSettingsDevice;
        boolean notificationsToBackend = getAlertasActivadasInAlbantaBackend();
        // A change is sent when the device setting differs from the snapshot and from the backend
        // flag, or when forced. Example: snapshot true, device false, backend true sends "false".
        // With snapshot true, device false and backend false nothing is sent and the snapshot
        // becomes false.
        if ((notificationDevice && (statusSettingsDevice != notificationsToBackend)) || getForceChangeNotification()) {
            cambioEnNotificacionesEnlaApp = true;
            InstallationData installationData = HelpersDataBase.getInstance().getInstallation();
            // Sends the negated backend flag as the new alerts value and leaves the snapshot and
            // the force flag as they are.
            RestTask.getInstance(context).config(installationData.getIdMun(), installationData.getLang(),
                    String.valueOf(!notificationsToBackend), WS_TipoModificacionConfig.ALERTAS, false, false);
        } else
            updateNotificationsSettingsDevice();
        return cambioEnNotificacionesEnlaApp;
    }

    public void setForceChangeNotification(boolean status) {
        SharedPreferences prefernces = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefernces.edit();
        editor.putBoolean(__FORZAR_CAMBIO_EN_NOTIFICACIONES__, status);
        editor.apply();
    }

    private boolean getForceChangeNotification() {
        SharedPreferences prefernces = PreferenceManager.getDefaultSharedPreferences(context);
        return prefernces.getBoolean(__FORZAR_CAMBIO_EN_NOTIFICACIONES__, false);
    }

    public boolean isGeneralNotificationsEnabledInSettingDevice() {
        // Checks only the app-wide switch; isDefaultChannelEnabledNotificationInSettingDevice also
        // checks the default channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * On Android O and later, app notifications turned off give false, a missing default channel
     * gives true, and a channel with importance NONE gives false; before O only the app-wide
     * switch counts.
     */
    public boolean isDefaultChannelEnabledNotificationInSettingDevice() {
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(__ID_DEFAULT_CHANNEL__);
                if (notificationChannel != null)
                    isEnabled = (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
            } else isEnabled = false;
        } else
            isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        return isEnabled;
    }

    public String getRegistrationId() {
        // The empty default fails esTokenValido, which makes comprobarYReenviarTokenAlBackend
        // fetch a fresh token.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(__PROPERTY_REG_ID__, "");
    }

    public boolean getRegistrationIdGuardadoEnBackend() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(__PROPERTY_REG_ID_EN_BACKEND__, false);
    }

    public void setRegistrationId(String registrationId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(__PROPERTY_REG_ID__, registrationId).apply();
    }

    public void setRegistrationIdGuardadoEnBackend(boolean registrationIdGuardadoEnBackend) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(__PROPERTY_REG_ID_EN_BACKEND__, registrationIdGuardadoEnBackend).apply();
    }

    public void setChannelCreated(boolean isChannelCreated) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(__IS_CHANNEL_CREATED__, isChannelCreated).apply();
    }

    public boolean isChannelCreated() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(__IS_CHANNEL_CREATED__, false);
    }

    // Pregunta por los permisos
    public boolean requestPermission(Context context, int requestCode) {
        // Returns true when a request was issued; the user's answer arrives later through the
        // permission result callback. The passed context reaches HelpersPermisos.requestPermission
        // as the caller, which requires a Fragment or an Activity.
        boolean requestPermission = !HelpersPermisos.canAccessNotification(context);
        if (requestPermission) {
            String[] permissionArray = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            HelpersPermisos.requestPermission(context, permissionArray, requestCode);
        }
        return requestPermission;
    }

    public void configChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isChannelCreated = isChannelCreated();
            // The preference flag makes creation run once per install, unless the check below
            // finds no channel.
            if (!isChannelCreated) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                NotificationChannel notificationChannel = new NotificationChannel(__ID_DEFAULT_CHANNEL__,
                        context.getString(R.string.name_channel_notification), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(context.getString(R.string.description_channel_notification));
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                // Sets whether notifications posted to this channel can appear as application icon
                // badges in a Launcher
                if (notificationChannel.canShowBadge())
                    notificationChannel.setShowBadge(true);
                // Sets whether notifications posted to this channel bypass the Do Not Disturb
                // On some platforms, a notification that bypasses DND causes audio to stream
                // using the alarm stream type so the sound is played even if the user has Do Not Disturb on.
                if (notificationChannel.canBypassDnd())
                    notificationChannel.setBypassDnd(true);

                notificationManager.createNotificationChannel(notificationChannel);
                // The flag is set only when the channel can be read back, so a creation that left
                // no channel is tried again on the next call.
                NotificationChannel newChannel = notificationManager.getNotificationChannel(__ID_DEFAULT_CHANNEL__);
                if (newChannel != null)
                    setChannelCreated(true);
            }
        }
    }

    @Override
    public void updateToken(int code, String description, String data) {
        // Only an OK code marks the token confirmed; any other code leaves it unconfirmed, so
        // comprobarYReenviarTokenAlBackend sends it again.
        if (code == WS_Code.WS_CODE_OK) {
            setRegistrationIdGuardadoEnBackend(true);
        }
    }

    @Override
    public void identificationUserLoginSuccessfully(Object associatedObject, TypeFromIdentification typeFrom) {
        // For FROM_PUSH_PLUS the object must be a String array with the URL at index 0 and user
        // data at index 1; for every other source it must be the URL string. Both open it in a web
        // view on the current activity.
        switch (typeFrom) {
            case FROM_PUSH_PLUS:
                // URL Personalizada
                String[] infoPush = (String[]) associatedObject;
                String url = infoPush[0];
                String userData = infoPush[1];
                Helpers.getInstance().launchURLWebView(ActivityBase.getCurrentActivity(), null, url,
                        null, userData, true, TypeCheckURL.CHECK_URL_FINISH_NONE, true, null);
                break;
            default:
                Helpers.getInstance().launchURLWebView(ActivityBase.getCurrentActivity(), null,
                        (String) associatedObject, null, null, true, TypeCheckURL.CHECK_URL_FINISH_NONE, true, null);
                break;
        }
    }

    @Override
    public void identificationUserLoginCanceled(Object associatedObject, TypeFromIdentification typeFrom) {
    }
}
