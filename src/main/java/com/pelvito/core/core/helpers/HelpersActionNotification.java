/*
 * Routes a tapped local notification to a screen based on whether setup is still required, whether
 * the app is open for the notification, and which local notification type the intent extras carry.
 * Everything happens in action, which acts only on a non-null intent whose extras decode as a
 * local notification; any other intent is ignored. When the app is open, the original intent,
 * extras included, is redirected to LoadingActivity. Otherwise the message, chat and Plus types
 * each take their own path: MainActivity, a local broadcast with fallbacks, or a login followed by
 * a web view.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.LoadingActivity;
import com.pelvito.core.MainActivity;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.TypeLocalNotificacion;
import com.pelvito.core.core.enumerados.TypeNotification;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.fcm.FCMMessagingService;

public class HelpersActionNotification {

    /**
     * Single shared instance, created on the first getInstance call; getInstance is synchronized,
     * so concurrent first calls still build only one.
     */
    private static volatile HelpersActionNotification instance;

    public static synchronized HelpersActionNotification getInstance() {
        if (HelpersActionNotification.instance == null) {
            HelpersActionNotification.instance = new HelpersActionNotification();
        }
        return HelpersActionNotification.instance;
    }

    private HelpersActionNotification() {
    }

    public void action(final Context context, final Intent intent) {
        if ((intent != null) && (FCMMessagingService.getTypeNotification(intent.getExtras()) == TypeNotification.TYPE_NOTIFICATION_LOCAL)) {
            final Helpers helpers = Helpers.getInstance();
            // While setup is required, the notification's own data is dropped: a new intent
            // without extras opens the loading screen, and only when the app is open for
            // notifications.
            if (HelpersDataBase.getInstance().requiereInstalacion()) {
                HelpersNotifications.getInstance().clearAllNotificationsIfNeccesary();//Si requiere instalación, cancelamos las notificaciones que pudieran existir y mostramos la pantalla de cargando.
                if (helpers.isAppOpenForNotification()) {
                    final Intent iCargando = new Intent(context, LoadingActivity.class);
                    iCargando.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(iCargando);
                }
            } else {
                if (helpers.isAppOpenForNotification()) {
                    if (FCMMessagingService.getTypeLocalNotification(intent.getExtras()) == TypeLocalNotificacion.TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS) {//Si es notificacion del typo Plus, parseamos el codigo URL y volvemos a pasarselo al Intent
                        intent.putExtra(FCMMessagingService.__GCM_FIELD_URL__, Helpers.getInstance().parseCodeToUrl(context, intent.getStringExtra(FCMMessagingService.__GCM_FIELD_URL__)));
                    }
                    // The incoming intent is reused rather than copied, so every notification
                    // extra reaches LoadingActivity; CLEAR_TASK with NEW_TASK discards the
                    // existing task stack first.
                    intent.setClass(context, LoadingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    switch (FCMMessagingService.getTypeLocalNotification(intent.getExtras())) {
                        case TYPE_LOCAL_NOTIFICATION_MESSAGE:
                            // User identifications are cleared and the help popup closed before
                            // MainActivity comes forward, so the message opens without a previous
                            // identification in place.
                            HelpersIdentification.getInstance(context).clearAllUserIdentifications();
                            HelpersHelp.getInstance().closePopupHelp(true);//Cerramos el POPUP si lo hubiere
                            intent.setClass(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);// Borra todo lo que haya snobre la URL que se quiere lanzar.
                            context.startActivity(intent);
                            break;
                        case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE:
                            // The action is the chat prefix followed by the service id, so only a
                            // receiver registered for that exact service matches; for example,
                            // service 7 appends 7, and a missing id appends 0.
                            final String action = Helpers.__CHAT_SERVICE_BROADCAST__ + intent.getIntExtra(FCMMessagingService.__GCM_FIELD_ID_SERVICE__, 0);
                            // sendBroadcast returns false when no registered receiver matches the
                            // action. Only then does the code fall back, either to the live
                            // MainActivity, posting to the main looper so launchChatService runs
                            // on the main thread, or to starting MainActivity in a cleared task.
                            if (!LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction(action))) {
                                if (MainActivity.getWeakReferenceActivity() != null) {
                                    new Handler(Looper.getMainLooper()).post(() -> MainActivity.getWeakReferenceActivity().launchChatService(intent.getExtras()));
                                } else {
                                    intent.setClass(context, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);// Borra todo lo que haya snobre la URL que se quiere lanzar.
                                    context.startActivity(intent);
                                }
                            }
                            break;
                        case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS:
                            final String url = Helpers.getInstance().parseCodeToUrl(context, intent.getStringExtra(FCMMessagingService.__GCM_FIELD_URL__));
                            intent.putExtra(FCMMessagingService.__GCM_FIELD_URL__, url);//Actualizamos la url parseada
                            // Missing security and munid extras default to 0. The URL and argument
                            // pair is passed to login, and when login returns false the URL opens
                            // directly in a web view on the current activity.
                            final WS_TipoSecurity securityLevel = WS_TipoSecurity.fromValue(intent.getIntExtra(FCMMessagingService.__GCM_FIELD_SECURITY__, 0));
                            final String argumentos = intent.getStringExtra(FCMMessagingService.__GCM_FIELD_PLUS__);
                            final int munid = intent.getIntExtra(FCMMessagingService.__GCM_FIELD_ID_MUN__, 0);
                            if (!HelpersIdentification.getInstance(context).login(munid, HelpersNotifications.getInstance(), new String[]{url, argumentos}, securityLevel, TypeFromIdentification.FROM_PUSH_PLUS)) {
                                Helpers.getInstance().launchURLWebView(ActivityBase.getCurrentActivity(), null, url, null, argumentos, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
