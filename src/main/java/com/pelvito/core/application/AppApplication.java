package com.pelvito.core.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.pelvito.core.core.helpers.HelpersLifeCycleApp;
import com.pelvito.core.core.helpers.HelpersNotifications;

/**
 * Application of the app. Holds the global Context that the helper singletons read, and sets up
 * what must exist before any screen: Firebase, the lifecycle observer and the notification
 * channel.
 */
public class AppApplication extends Application {

    /**
     * Set in onCreate, before any activity, service or helper singleton asks for it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        AppApplication.context = getApplicationContext();

        // Firebase se configura con los valores de los recursos de la app (google_app_id, ...).
        // initializeApp devuelve la instancia ya creada si existe, así que no se inicializa dos veces.
        FirebaseApp.initializeApp(this);

        // Único registro de los callbacks del ciclo de vida de las actividades
        HelpersLifeCycleApp.getInstance(this);

        // Canal de notificaciones por defecto, al que publica FCMMessagingService
        HelpersNotifications.getInstance().configChannel();
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN llega cuando ninguna pantalla de la app se ve: la app pasa a segundo plano.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) HelpersLifeCycleApp.getInstance(this).notifyBackgroundState();
    }

    public static Context getAppContext() {
        return AppApplication.context;
    }
}
