/*
 * Watches every activity's lifecycle to tell when the app moves between foreground and background,
 * and passes each change to the registered ForegroundListener objects, this class included.
 * getInstance(Application) must run first: it creates the single instance and registers it for
 * lifecycle callbacks, and until then the no-argument getInstance returns null. onActivityStarted
 * raises the foreground event only while isInBackground is true. The background event is raised
 * only through the public notifyBackgroundState, and only when the last recorded callback was a
 * pause or stop. As its own listener, the class stores the device notification setting on
 * background and, on foreground, runs token, settings and data sync.
 */
package com.pelvito.core.core.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.ForegroundListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpersLifeCycleApp implements Application.ActivityLifecycleCallbacks, ForegroundListener {

    /**
     * Holds only the most recent callback received from any activity, not a state per activity, so
     * notifyBackgroundState reacts to whichever activity reported last.
     */
    private enum StateOfLifeCycle {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private Context context;

    private static volatile HelpersLifeCycleApp instance = null;
    /**
     * Copy-on-write so the notify loops iterate a snapshot, and a listener that adds or removes
     * itself during a callback does not break the iteration.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private StateOfLifeCycle stateOfLifeCycle;

    /**
     * Static so avoidSyncDataFirstTimeMainActivity and isMainActivityCreated work without an
     * instance; onActivityCreated reads it to decide whether the main activity's start counts as
     * coming from background.
     */
    private static boolean mainActivityCreated;
    private boolean isInBackground;
    /**
     * Milliseconds that onBecameForeground waits before starting its sync on the worker thread.
     */
    private final static int __DELAY_SYNC_DATA__ = 250;

    private HelpersLifeCycleApp(Context context) {
        this.context = context;
        mainActivityCreated = false;
        isInBackground = true;
        // Registering itself first puts this class's own onBecameForeground and onBecameBackground
        // ahead of any listener added later.
        addListener(this);
    }

    /**
     * The Application is kept as the context for every later resource and RestTask call; on later
     * calls the argument is ignored and lifecycle registration is not repeated.
     */
    public static synchronized HelpersLifeCycleApp getInstance(Application application) {
        if (HelpersLifeCycleApp.instance == null) {
            HelpersLifeCycleApp.instance = new HelpersLifeCycleApp(application);
            application.registerActivityLifecycleCallbacks(HelpersLifeCycleApp.instance);
        }
        return HelpersLifeCycleApp.instance;
    }

    public static synchronized HelpersLifeCycleApp getInstance() {
        return HelpersLifeCycleApp.instance;
    }

    /**
     * With the flag already true, onActivityCreated skips the branch that sets isInBackground to
     * true, so the main activity's start raises no foreground event and its sync is skipped.
     */
    public static void avoidSyncDataFirstTimeMainActivity() {
        mainActivityCreated = true;
    }

    public static boolean isMainActivityCreated() {
        return mainActivityCreated;
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    /**
     * Duplicates are detected through equals, so the same listener is called only once per event
     * even if it is added twice.
     */
    public void addListener(ForegroundListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * Example: after onActivityResumed the recorded state is RESUMED, so the call does nothing. An
     * exception from one listener is caught and reported so the remaining listeners still run.
     */
    public void notifyBackgroundState() {
        if (stateOfLifeCycle == StateOfLifeCycle.PAUSED || stateOfLifeCycle == StateOfLifeCycle.STOPPED) {
            isInBackground = true;
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onBecameBackground();
                } catch (Exception e) {
                    Helpers.getInstance().sendExceptionToCrashlytics(e);
                }
            }
        }
    }

    public void notifyForegroundState() {
        // The flag is cleared before the loop, so a second call while in foreground, or a
        // re-entrant one from a listener, raises no second event.
        if (isInBackground) {
            isInBackground = false;
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onBecameForeground();
                } catch (Exception e) {
                    Helpers.getInstance().sendExceptionToCrashlytics(e);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        stateOfLifeCycle = StateOfLifeCycle.CREATED;
        // By default a new activity counts as foreground, so its start raises nothing. Only the
        // first main ActivityBase, created while the static flag is false, sets the flag to true,
        // which makes its onActivityStarted raise onBecameForeground.
        isInBackground = false;
        if (!mainActivityCreated && activity instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) activity;
            if (activityBase.isMainActivity()) {
                mainActivityCreated = true;
                isInBackground = true;
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.STARTED;
        notifyForegroundState();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.RESUMED;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pause and stop only record the state; isInBackground changes only when
        // notifyBackgroundState is called afterwards.
        stateOfLifeCycle = StateOfLifeCycle.PAUSED;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.STOPPED;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.DESTROYED;
        // Destroying the main ActivityBase clears the static flag, so the next creation of a main
        // activity raises the foreground event again.
        isInBackground = false;
        if (activity instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) activity;
            if (activityBase.isMainActivity()) {
                mainActivityCreated = false;
            }
        }
    }

    @Override
    public void onBecameBackground() {
        // Saving the current default-channel state gives
        // verificarCambioDeEstadoNotificacioneSettingsDevice a snapshot to compare against on the
        // next foreground.
        if (!HelpersDataBase.getInstance().requiereInstalacion())
            HelpersNotifications.getInstance().updateNotificationsSettingsDevice();
    }

    @Override
    public void onBecameForeground() {
        // With installation done, the sync runs on a new background thread after the delay; the
        // thread ends with it.
        // Otherwise the only action is startMunicipy(false, true), and only in the identification
        // state.
        if (!HelpersDataBase.getInstance().requiereInstalacion()) {
            // A fresh HandlerThread is started on every foreground event, so the network work
            // below stays off the main thread.
            HandlerThread handlerThread = new HandlerThread("handlerThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Order: make sure the backend has the push token, then compare device
                    // notification settings with the saved snapshot, then, if the resource flag
                    // allows, sync fingerprint status, then start the data task.
                    HelpersNotifications.getInstance().comprobarYReenviarTokenAlBackend();
                    HelpersNotifications.getInstance().verificarCambioDeEstadoNotificacioneSettingsDevice();
                    if (context.getResources().getBoolean(R.bool.identification_enabled))
                        HelpersIdentification.getInstance(context).syncStatusFingerPrintToBackendIfNecessary();
                    RestTask.getInstance(context).startMunicipy(true, true);
                    // Called last so the thread's looper stops only after every step above has
                    // run.
                    handlerThread.quitSafely();
                }
            }, __DELAY_SYNC_DATA__);
        } else if (HelpersDataBase.getInstance().getInstallation().getStatusInstallation() == ESTADO_INSTALACION.__IDENTIFICATION__)
            RestTask.getInstance(context).startMunicipy(false, true);
    }

}
