package com.pelvito.core.core.helpers;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Gestor del Toggle que maneja el panel de Menu Lateral
 */
public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Guardará si el Drawer está o no abierto
     */
    private static boolean menuLateralAbierto = false;
    /**
     * Referencia a la Activity para invalidar su menú de opciones al abrir o
     * cerrar el Drawer.
     */
    private AppCompatActivity activity;

    /**
     * Constructor del CustomActionBarDrawerToggle
     */
    public CustomActionBarDrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The flag is static, so all instances share it. It is set before the menu is invalidated
        // so that anything reading it during the rebuild sees the new state.
        menuLateralAbierto = false;
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        menuLateralAbierto = true;
        // Llamar a onCreateOptionsMenu()
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // The task runs only once the drawer has fully settled. It is then cleared so that later
        // idle states do not run it again.
        if ((runnable != null) && (newState == DrawerLayout.STATE_IDLE)) {
            runnable.run();
            runnable = null;
        }
    }

    /**
     * Nos permitirá saber si el DrawerMenu está abierto o no
     */
    public static boolean getMenuLateralAbierto() {
        // This reports the last open or close event from any instance, not from one particular
        // drawer.
        return menuLateralAbierto;
    }

    /**
     * Runnable used to run a task once the drawer becomes idle.
     */
    private Runnable runnable;

}
