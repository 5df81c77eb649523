/*
 * Receives Firebase Cloud Messaging data messages, turns those whose type field marks a local
 * message into a system notification, and forwards rotated registration tokens. onMessageReceived
 * checks the sender, copies the data map into a Bundle and passes it to sendNotification. That
 * method filters by type, waits and asks RestTask to update for plain messages, then calls
 * createAndSendNotification. createAndSendNotification builds the tap intent from the same Bundle
 * keys, posts the notification under a millisecond-derived id, records it through
 * HelpersNotifications and, for chat messages, broadcasts a refresh. The static getters let tap
 * handlers read the types back from intent extras.
 */
package com.pelvito.core.core.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.TrampolineNotificationActivity;
import com.pelvito.core.core.enumerados.TypeLocalNotificacion;
import com.pelvito.core.core.enumerados.TypeNotification;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestTask;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {
    /**
     * Keys of the FCM data payload; createAndSendNotification reuses the same names as extras on
     * the tap intent, so the receiving side reads them back under identical keys.
     */
    public static final String __GCM_FIELD_CONTENT__ = "content";
    public static final String __GCM_FIELD_URL__ = "url";
    public static final String __GCM_FIELD_TYPE__ = "type";
    public static final String __GCM_FIELD_TITLE__ = "title";
    public static final String __GCM_FIELD_ID_SERVICE__ = "serviceid";
    public static final String __GCM_FIELD_ID_MUN__ = "munid";
    public static final String __GCM_FIELD_SECURITY__ = "nivel";
    public static final String __GCM_FIELD_PLUS__ = "plus";
    /**
     * Milliseconds that sendNotification sleeps before asking RestTask to refresh, for the two
     * message types only.
     */
    private static final long __DELAY_UPDATE_BACKEND__ = 2000;
    /**
     * Integer extra marking the origin of an intent; createAndSendNotification always sets it to
     * TYPE_NOTIFICATION_LOCAL.
     */
    public static final String __TYPE_NOTIFICATION__ = "TypeNotification";

    /**
     * True only for the three message types that sendNotification turns into notifications; a null
     * bundle maps to TYPE_LOCAL_NOTIFICATION_NONE and gives false.
     */
    public static boolean checkIfIsLocalNotification(Bundle bundle){
        TypeLocalNotificacion type = getTypeLocalNotification(bundle);
        switch (type){
            case TYPE_LOCAL_NOTIFICATION_MESSAGE:
            case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS:
            case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE:
                return true;
        }
        return false;
    }

    public static TypeLocalNotificacion getTypeLocalNotification(Bundle bundle){
        TypeLocalNotificacion type;
        if (bundle == null){
            type = TypeLocalNotificacion.TYPE_LOCAL_NOTIFICATION_NONE;
        }
        else{
            // The type travels as a string both in the FCM payload and in the tap intent, so it is
            // read with getString, and a missing key falls back to the NONE value.
            type = TypeLocalNotificacion.fromValue(bundle.getString(FCMMessagingService.__GCM_FIELD_TYPE__, TypeLocalNotificacion.TYPE_LOCAL_NOTIFICATION_NONE.getValue()));
        }
        return type;
    }

    public static TypeNotification getTypeNotification(Bundle bundle){
        TypeNotification type;
        if (bundle == null){
            type = TypeNotification.TYPE_NOTIFICATION_NONE;
        }
        else{
            // Unlike the local type, this marker is stored as an int extra, so a bundle lacking it
            // resolves to TYPE_NOTIFICATION_NONE.
            type = TypeNotification.fromValue(bundle.getInt(FCMMessagingService.__TYPE_NOTIFICATION__, TypeNotification.TYPE_NOTIFICATION_NONE.getValue()));
        }
        return type;
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage msg) {
        // Only messages whose sender equals the configured messaging id are processed; any other
        // sender is reported to Crashlytics and nothing is shown.
        if (msg.getFrom() != null && msg.getFrom().equals(getString(R.string.firebase_cloud_messaging_id))){
            //caso mensajes de content
            if (msg.getData().size() > 0 && msg.getData().containsKey(__GCM_FIELD_TYPE__)) {
                // Every data entry is copied as a string so the rest of the class can use Bundle
                // lookups with defaults.
                Bundle pairs = new Bundle();
                for (Map.Entry<String, String> entry : msg.getData().entrySet()) {
                    pairs.putString(entry.getKey(), entry.getValue());
                }
                sendNotification(pairs);
            }
            //Caso mensajes normales
            else{
                msg.getNotification();
            }
        }
        else{
            Exception e = new Exception("Error en Message Received with from " + msg.getFrom());
            Helpers.getInstance().sendExceptionToCrashlytics(e);
        }

    }

    private void createAndSendNotification(Bundle pairs){
        Intent intent;
        // From Android 12 the tap opens TrampolineNotificationActivity directly, because the
        // platform blocks activities started from a service launched by a notification tap; older
        // versions go through FCMServiceSelectedNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            intent = new Intent(this, FCMServiceSelectedNotification.class);
        }
        else{
            intent = new Intent(this, TrampolineNotificationActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so the activity starts in a
            // fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(__TYPE_NOTIFICATION__, TypeNotification.TYPE_NOTIFICATION_LOCAL.getValue());
        String type = pairs.getString(__GCM_FIELD_TYPE__);
        intent.putExtra(__GCM_FIELD_TYPE__, type);
        // Stays 0 for every type except the chat one; a nonzero value later triggers the refresh
        // broadcast and is stored with the notification record.
        int serviceId = 0;
        TypeLocalNotificacion typeLocalNotification = getTypeLocalNotification(pairs);
        if (typeLocalNotification == TypeLocalNotificacion.TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS){
            // Missing numeric fields default to "0" so parseInt has a value, but a present
            // non-numeric nivel or munid makes parseInt throw NumberFormatException.
            String url = pairs.getString(__GCM_FIELD_URL__, "");
            String nivel = pairs.getString(__GCM_FIELD_SECURITY__, "0");
            String plus = pairs.getString(__GCM_FIELD_PLUS__, "");
            String munId = pairs.getString(__GCM_FIELD_ID_MUN__, "0");
            intent.putExtra(__GCM_FIELD_URL__, url);
            intent.putExtra(__GCM_FIELD_SECURITY__, Integer.parseInt(nivel));
            intent.putExtra(__GCM_FIELD_PLUS__, plus);
            intent.putExtra(__GCM_FIELD_ID_MUN__, Integer.parseInt(munId));
        }
        else if (typeLocalNotification== TypeLocalNotificacion.TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE){
            String serviceIdChat = pairs.getString(__GCM_FIELD_ID_SERVICE__);
            // serviceid has no default, so if it is absent or non-numeric parseInt throws
            // NumberFormatException before any notification is posted.
            serviceId = Integer.parseInt(serviceIdChat);
            intent.putExtra(__GCM_FIELD_ID_SERVICE__, serviceId);
        }
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative; it serves as request code, notification id and record key. Two messages in the
        // same millisecond share it, and FLAG_CANCEL_CURRENT then cancels the earlier
        // PendingIntent.
        int currentTime = (int) System.currentTimeMillis();
        PendingIntent pendingIntent;
        // The PendingIntent kind must match the target chosen above: a service before Android 12,
        // an activity afterwards. Apps targeting Android 12 must pass FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(this, currentTime, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getActivity(this, currentTime, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        String title = pairs.getString(__GCM_FIELD_TITLE__);
        String content = pairs.getString(__GCM_FIELD_CONTENT__);
        // Posted on the default channel from HelpersNotifications; on Android 8 and later the
        // channel settings override the priority, defaults and vibration set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, HelpersNotifications.__ID_DEFAULT_CHANNEL__)
                .setSmallIcon(R.drawable.ic_small_notificaciones) //icono pequeño
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notificaciones)) //Imagen grande
                .setContentTitle(title) //titulo de la notificación
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setContentText(content) //Texto de la notificación
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent) //Accion a realizar después de mostrar la notificación
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                .setAutoCancel(true);

        Notification notif = builder.build();
        // Stored under the same id that notify uses, which ties the record to the posted
        // notification.
        HelpersNotifications.getInstance().addLocalNotificationPreferences(currentTime, typeLocalNotification, serviceId);
        manager.notify(currentTime, notif);
        if (serviceId != 0){
            // The action name carries the service id, so only a receiver registered for that chat
            // gets the refresh request.
            Intent i = new Intent().setAction(Helpers.__CHAT_SERVICE_BROADCAST__ + serviceId);
            i.putExtra(Helpers.__CHAT_ONLY_REFRESH_PARAM__, true);
            // sendBroadcast returns false when no receiver matched; the home counter is then
            // updated instead, but only if MainActivity is still alive.
            if (LocalBroadcastManager.getInstance(this).sendBroadcast(i)){
                //success
            }
            else{
                //update home portada
                MainActivity main = MainActivity.getWeakReferenceActivity();
                if (main != null){
                    main.updateContadorPortada();
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Each new registration token is forwarded through HelpersNotifications.
        HelpersNotifications.getInstance().enviarTokenAlBackend(token);
    }

    protected void sendNotification(Bundle pairs)
    {
        if(!pairs.isEmpty()) {
            String type = pairs.getString(__GCM_FIELD_TYPE__);
            if (type != null){
                // Unrecognised type strings reach the default branch and are dropped without a
                // notification.
                TypeLocalNotificacion enumType = TypeLocalNotificacion.fromValue(type);
                boolean hacerNotification = true;
                switch (enumType) {
                    case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS:
                    case TYPE_LOCAL_NOTIFICATION_MESSAGE:
                        try {
                            // Blocks the calling thread for two seconds before
                            // RestTask.sendUpdateNAvisos; an interruption only prints the trace,
                            // and the update still runs.
                            Thread.sleep(__DELAY_UPDATE_BACKEND__);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        RestTask.getInstance(getApplicationContext()).sendUpdateNAvisos();
                        break;
                    // Chat messages skip the wait and the RestTask call but still get a
                    // notification.
                    case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE:
                        break;
                    default:
                        hacerNotification = false;
                        break;
                }
                if (hacerNotification) {
                    createAndSendNotification(pairs);
                }
            }
        }
    }


}
