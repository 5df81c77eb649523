package com.pelvito.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.util.SparseArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * Base of the job tests: the app under Robolectric against the backend stand-in on loopback.
 * The app's singletons live in static fields; they are cleared after each test so that the next
 * test's Application starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    @After
    public void clearStaticState() throws Exception {
        Path classes = Paths.get("target/classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("com/pelvito/core"))) {
            files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            if (name.equals("com.pelvito.core.R") || name.startsWith("com.pelvito.core.R$")) continue;
            for (Field field : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> type = field.getType();
                if (!Modifier.isStatic(modifiers) || type.isArray() || type == String.class) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof SparseArray) ((SparseArray<?>) value).clear();
                else if (Modifier.isFinal(modifiers) || type.isEnum() || value instanceof Enum) continue;
                else if (type == boolean.class) field.setBoolean(null, false);
                else if (type == int.class) field.setInt(null, 0);
                else if (!type.isPrimitive()) field.set(null, null);
            }
        }
    }

    /**
     * Installs the app as a user does on the start screen (province, city hall and language as
     * the spinners show them) and returns the MainActivity it opens.
     */
    public static MainActivity install(String province, String cityHall, String language) {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        StartActivity start = next(StartActivity.class);
        select(start.findViewById(R.id.act_start_sp_language), language);
        select(start.findViewById(R.id.act_start_sp_province), province);
        select(start.findViewById(R.id.act_start_sp_cityhall), cityHall);
        start.findViewById(R.id.act_start_bt_access).performClick();
        return next(MainActivity.class);
    }

    /** Selects the spinner's item that shows the given text. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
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
