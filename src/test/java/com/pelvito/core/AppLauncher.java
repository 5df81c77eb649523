package com.pelvito.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Starts the app as its host would, for a person to look at it: the backend stand-in, then
 * LoadingActivity and the screens the app opens from it, with the permissions it asks for granted
 * and Access tapped on the start screen as a user who keeps the defaults would. Each screen reached
 * is drawn to target/screens/ as a PNG and its visible texts are printed. Not a test: surefire's default run leaves it out; run it by
 * name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int screens = 0;
    private Dialog shown = null;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // drawn at once: it shows its wheel only until the installation request answers
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(loading, 0);
        // the user grants notifications and location; with no position fix on this host, the app
        // sends 0,0 after its 10 s wait
        AppTest.answerPermissions(loading, true);
        StartActivity start = AppTest.next(StartActivity.class);
        show(start, 40);
        start.findViewById(R.id.act_start_bt_access).performClick();
        show(AppTest.next(MainActivity.class), 40);
    }

    /**
     * Lets the screen settle (steps of 100 ms, while its images load), then draws its window (and
     * a dialog over it) and prints its texts.
     */
    private void show(Activity activity, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        draw(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shown && dialog.isShowing()) {
            shown = dialog;
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
