package com.pelvito.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the job tests: the app under Robolectric against the backend stand-in on loopback.
 * The app's singletons live in static fields; they are cleared after each test so that the next
 * test's Application starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] STATIC_STATE = {
            "com.pelvito.core.ActivityBase",
            "com.pelvito.core.core.database.RotacodeAppDB",
            "com.pelvito.core.core.ws.RestTask",
            "com.pelvito.core.core.ws.RetroClient",
            "com.pelvito.core.core.helpers.Helpers",
            "com.pelvito.core.core.helpers.HelpersActionNotification",
            "com.pelvito.core.core.helpers.HelpersCamera",
            "com.pelvito.core.core.helpers.HelpersContacts",
            "com.pelvito.core.core.helpers.HelpersDataBase",
            "com.pelvito.core.core.helpers.HelpersGPS",
            "com.pelvito.core.core.helpers.HelpersHelp",
            "com.pelvito.core.core.helpers.HelpersIdentification",
            "com.pelvito.core.core.helpers.HelpersImagen",
            "com.pelvito.core.core.helpers.HelpersIO",
            "com.pelvito.core.core.helpers.HelpersLifeCycleApp",
            "com.pelvito.core.core.helpers.HelpersNotifications",
            "com.pelvito.core.core.helpers.HelpersPicasso",
            "com.pelvito.core.core.helpers.HelpersPreferences",
            "com.pelvito.core.core.helpers.HelpersSplashImage",
            "com.pelvito.core.core.helpers.HelpersZip",
            "com.pelvito.core.core.webservices.StartService",
    };

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    @After
    public void clearStaticState() throws Exception {
        for (String name : STATIC_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
                field.setAccessible(true);
                if (field.getType() == boolean.class) field.setBoolean(null, false);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            }
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
            }
        }
    }

    /** Runs the main looper, while the network and background threads answer, until done. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start the given activity, then creates it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = app.getNextStartedActivity();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = app.getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
