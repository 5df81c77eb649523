/*
 * Base activity that builds its base context and its configuration through HelpersLocale, and
 * turns a view found under R.id.tool_bar into the support action bar. That toolbar gets a title
 * and a background color, and the same color is painted on the status bar and the navigation bar;
 * an optional back or navigation icon can be set as well. The toolbar color is kept in a static
 * field, so once it is resolved it is reused by every later activity until updateToolBarColor
 * replaces it. Each resume records the activity in a static weak reference that getCurrentActivity
 * reads.
 */
package com.pelvito.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersLocale;
import com.pelvito.core.model.data.ParamData;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
@SuppressWarnings("ALL")
public class ActivityBase extends AppCompatActivity {

    protected Toolbar toolBar;
    /**
     * Null until the first configToolBar call that needs a color or the first updateToolBarColor
     * call; once it is non-null, the database lookup in configToolBar is skipped.
     */
    private static Integer toolBarColor = null;

    ///////////////////////////////////////////////////////////////////////
    // statusbar height
    ///////////////////////////////////////////////////////////////////////
    private int getStatusBarHeight()
    {
        int height = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is not found, and then the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = getResources().getDimensionPixelSize(resourceId);
        return height;
    }

    ///////////////////////////////////////////////////////////////////////
    // configuracion del locale
    ///////////////////////////////////////////////////////////////////////
    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by HelpersLocale becomes this activity's base context, so resources
        // loaded through the activity come from it.
        Context newContext = HelpersLocale.setLanguage(newBase, null);
        super.attachBaseContext(newContext);
        // From API 24 on, the incoming context's configuration is also set as an override. This
        // must stay after super.attachBaseContext, and the framework rejects the call once
        // resources have already been fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applyOverrideConfiguration(newBase.getResources().getConfiguration());
        }
    }

    public boolean configToolBar(boolean backButton)
    {
        // Null title and null icon, so the color comes from the cached or looked-up value.
        return configToolBar(null,null, backButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Overwritten on every resume, so it points at the most recently resumed activity; the
        // weak reference lets a finished activity be collected, after which getCurrentActivity
        // returns null.
        currentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    ///////////////////////////////////////////////////////////////////////
    // ocultar y visualizar el ActionBar
    ///////////////////////////////////////////////////////////////////////
    protected void removeToolBar()
    {
        if (toolBar != null) {
            // The toolbar must still be attached, because its parent is cast and asked to remove
            // it; the toolBar field keeps the reference afterwards.
            ViewManager parent = (ViewManager)toolBar.getParent();
            parent.removeView(toolBar);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // actualizar el color del toolbar o titlebar
    ///////////////////////////////////////////////////////////////////////
    protected void updateToolBarColor(int color){
        // The color is stored in the static cache first, so later configToolBar calls in any
        // activity reuse it. toolBar must already be set, because it is dereferenced on the next
        // line.
        toolBarColor = color;
        toolBar.setBackgroundColor(color);

        // The toolbar, the status bar and the navigation bar all receive the same color.
        Window window = getWindow();
        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    ///////////////////////////////////////////////////////////////////////
    // actualizar el nombre o titulo
    ///////////////////////////////////////////////////////////////////////
    public void setTitle(CharSequence title){
        // Both the activity title and the toolbar title are updated, so this works before and
        // after configToolBar has found the toolbar.
        super.setTitle(title);
        if (toolBar != null){
            toolBar.setTitle(title);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // visibilidad del botón back
    ///////////////////////////////////////////////////////////////////////
    protected void visibilityBackButton(ActionBar actionBar, boolean back){
        // A single flag drives both the up arrow and the home display.
        actionBar.setDisplayHomeAsUpEnabled(back);
        actionBar.setDisplayShowHomeEnabled(back);
    }

    public boolean configToolBar(Integer drawableMenu, boolean back)
    {
        return configToolBar(null,drawableMenu, back);
    }
    public boolean configToolBar(String title, boolean back){
        return configToolBar(title,null, back);
    }
    public boolean configToolBar(String title, Integer drawableMenu, boolean back)
    {
        // Resolution order: the cached static color, then the color string from the ParamData of
        // the installation's municipality, parsed by Helpers, then the colorUno resource. For
        // example, if the first activity finds no params it caches colorUno, and every later
        // activity reuses that value even if params appear afterwards.
        if (toolBarColor == null) {
            ParamData params = HelpersDataBase.getInstance().readParamFromMunicipy(HelpersDataBase.getInstance().getInstallation().getIdMun());
            if (params != null) {
                toolBarColor = Helpers.getInstance().parserColor(this, params.getColor());
            } else {
                toolBarColor = getResources().getColor(R.color.colorUno);
            }
        }
        return configToolBar(title, toolBarColor, drawableMenu, back);
    }
    public boolean configToolBar(String title, int color, Integer drawableMenu, boolean back) {
        // Returns false and changes nothing when the current layout has no R.id.tool_bar, so
        // setContentView must run before this.
        toolBar = findViewById(R.id.tool_bar);
        if (toolBar == null)
            return false;

        // The title and color are applied to the toolbar before it becomes the support action bar.
        setTitle(title);
        updateToolBarColor(color);
        // soporte
        setSupportActionBar(toolBar);

        boolean result = false;

        // ActionBar
        ActionBar actionBar = getSupportActionBar();

        // The result is true only when a support action bar exists after setSupportActionBar.
        if (actionBar != null) {
            result = true;
            visibilityBackButton(actionBar, back);
            // With back enabled the drawable replaces the up arrow; otherwise it is set directly
            // as the toolbar's navigation icon, even though home-as-up display is off.
            if (drawableMenu != null) {
                // drawable del indicador
                if (back)
                    actionBar.setHomeAsUpIndicator(drawableMenu);
                else
                    toolBar.setNavigationIcon(drawableMenu);
            }
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////
    // actividad actual
    ///////////////////////////////////////////////////////////////////////
    private static WeakReference<Activity> currentActivity;
    public static Activity getCurrentActivity() {
        Activity currentActivityRef = null;
        if(currentActivity != null) {
            currentActivityRef = currentActivity.get();
        }
        return currentActivityRef;
    }
    ///////////////////////////////////////////////////////////////////////
    // is MainActivity
    ///////////////////////////////////////////////////////////////////////
    public boolean isMainActivity() {
        boolean result = false;
        // Uses instanceof, so subclasses of MainActivity also return true.
        if (this instanceof MainActivity) {
            result = true;
        }
        return result;
    }
    public boolean isMainActivityBase() {
        boolean result = false;
        if (this instanceof MainActivityBase) {
            result = true;
        }
        return result;
    }
    ///////////////////////////////////////////////////////////////////////
    // cuando cambia la configuracion
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The incoming configuration is passed through HelpersLocale first, and the superclass
        // receives only the returned configuration.
        Configuration newConfiguration = HelpersLocale.setLanguageToConfiguration(newConfig, null);
        super.onConfigurationChanged(newConfiguration);
    }

}
