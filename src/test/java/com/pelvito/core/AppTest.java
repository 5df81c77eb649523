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
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Lets the requests still in flight be answered in this test, not in the next one, including
     * those of the foreground sync, which starts on its own thread after 250 ms.
     */
    @After
    public void tearDown() throws Exception {
        settled();
        Thread.sleep(400);
        settled();
        clearStaticState();
    }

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
        launch();
        StartActivity start = next(StartActivity.class);
        select(start.findViewById(R.id.act_start_sp_language), language);
        select(start.findViewById(R.id.act_start_sp_province), province);
        select(start.findViewById(R.id.act_start_sp_cityhall), cityHall);
        start.findViewById(R.id.act_start_bt_access).performClick();
        return next(MainActivity.class);
    }

    /**
     * Starts the launcher on a new install as a user who grants notifications and refuses location
     * (GET /installation then carries 0,0).
     */
    public static LoadingActivity launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        answerPermissions(loading, false);
        return loading;
    }

    /**
     * Answers the permission requests the activity makes, one after the other, as a user who grants
     * notifications and grants or refuses location.
     */
    public static void answerPermissions(Activity activity, boolean location) {
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            if (location || request.requestedPermissions[0].equals(android.Manifest.permission.POST_NOTIFICATIONS)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
                java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            }
            // As the system's answer does (Activity.dispatchRequestPermissionsResult): the request is
            // over before the activity hears of it, so that the activity may ask again from there.
            org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /**
     * Selects the spinner's item that shows the given text (read from the row the adapter draws).
     */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            android.view.View row = spinner.getAdapter().getView(i, null, spinner);
            if (text.equals(String.valueOf(row instanceof android.widget.TextView ? ((android.widget.TextView) row).getText() : spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** Runs the main looper, while the network and background threads answer, until done. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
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
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /**
     * Waits for the app to start that activity and gives its intent, without creating it; the
     * activities started before it are passed over.
     */
    public static Intent started(Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = app.getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
                intent = app.getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    /** Taps the row of a list (drawer, categories, services) that shows the given text. */
    public static void click(Activity activity, int list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            if (!shows(row, text)) continue;
            if (rows instanceof android.widget.AbsListView) ((android.widget.AbsListView) rows).performItemClick(row, ((android.widget.AbsListView) rows).getFirstVisiblePosition() + i, 0);
            else row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView) return text.equals(((android.widget.TextView) view).getText().toString());
        if (!(view instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Installs as install() does, then waits for the city hall refresh (POST /start) MainActivity starts with to store its data. */
    public static MainActivity installAndRefresh(String province, String cityHall, String language) {
        boolean[] done = {false};
        com.pelvito.core.core.ws.RestTask.getInstance(RuntimeEnvironment.getApplication()).setUpdateStartMunicipyInterface(
                (code, msg, param, cityHalls, provinces, menus, menuItems, categories, categoryItems, services, serviceItems) -> done[0] = true);
        MainActivity main = install(province, cityHall, language);
        waitFor(() -> done[0]);
        return main;
    }

    /**
     * The user leaves the app from this screen and comes back: it is paused and stopped, the system
     * tells the app its screens are hidden (TRIM_MEMORY_UI_HIDDEN), then it restarts. whileAway runs
     * in between.
     */
    public static void leaveAndReturn(Activity activity, Runnable whileAway) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        whileAway.run();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** Ends the load of the web view's page as its engine would: progress 100, then onPageFinished. */
    public static void pageLoaded(android.webkit.WebView view) throws Exception {
        if (view.getProgress() != 100) {
            Object provider = org.robolectric.util.ReflectionHelpers.getField(view, "mProvider");
            Class<?> type = Class.forName("android.webkit.WebViewProvider");
            org.robolectric.util.ReflectionHelpers.setField(view, "mProvider", java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(),
                    new Class<?>[]{type}, (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a page's script does: calls postMessage(text) on the web view's JS interface of that name. */
    public static void postMessage(android.webkit.WebView view, String name, String text) throws Exception {
        Object jsInterface = shadowOf(view).getJavascriptInterface(name);
        java.lang.reflect.Method postMessage = jsInterface.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(jsInterface, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the installed app again as a new process would, once the running one has settled (its
     * requests answered, its delayed work done): the app's singletons cleared, its Application
     * created again, then the launcher. Returns the MainActivity it opens. A test that ends soon
     * after calls settled() last.
     */
    public MainActivity restart() throws Exception {
        settled();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.unregisterActivityLifecycleCallbacks(com.pelvito.core.core.helpers.HelpersLifeCycleApp.getInstance());
        clearStaticState();
        app.onCreate();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return next(MainActivity.class);
    }

    /**
     * Waits until the app's REST requests (Retrofit names its thread after the request while it
     * runs), including the refresh a start makes after a short delay, are answered and handled, so
     * that none lands in a later process or test.
     */
    public static void settled() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Thread.sleep(200);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app on the device whose activity takes the action on URIs of the scheme (and type). */
    public static void installApp(String action, String scheme, String type) throws Exception {
        android.content.ComponentName activity = new android.content.ComponentName("org.example." + scheme, "org.example." + scheme + ".Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
