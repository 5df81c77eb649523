/*
 * Reads and writes app settings in the default SharedPreferences through a singleton: install
 * state, notification total, cart count, update version and a restore flag. Every write uses
 * apply(), so the value changes in memory at once and reaches disk in the background.
 * restoreDefaultsPreferencesInstallation clears identification and notification state in one
 * batched edit, including every chat key found by prefix.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pelvito.core.core.enumerados.WS_TipoCandado;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HelpersPreferences
{
    // **** region PREFERENCES INSTALL ****

    public static final String PREF_KEY_ROTACODEAPP_ESTADO_INSTALACION = "rotacodeapp_estado_instalacion";

    public static final String PREF_KEY_ROTACODEAPP_INSTALLATION_ID = "rotacodeapp_installation_id";

    public static final String PREF_KEY_ROTACODEAPP_INSTALLATION_LANGUAGE = "rotacodeapp_installation_language";

    public static final String PREF_KEY_ROTACODEAPP_INSTALLATION_MUNID = "rotacodeapp_installation_munid";

    public static final String PREF_KEY_ROTACODEAPP_URL_NOTIFICATIONS = "rotacodeapp_url_notifications";

    public static final String PREF_KEY_ROTACODEAPP_TOKEN = "rotacodeapp_token";

    private static final String PREF_KEY_REINSTALL_APP = "reInstallApp";

    private static final String VERSION_UPDATE_APP = "versionUpdateApp";

    // **** region PREFERENCES COMMERCE ****

    private static final String PREF_KEY_CARRITO = "rotacodeapp_carrito";

    // **** region PREFERENCES BBDD ****

    private static final String PREF_KEY_ROTACODEAPP_LOGO = "rotacodeapp_logo";

    private static final String PREF_KEY_ROTACODEAPP_WITH_CAT = "rotacodeapp_with_cat";

    private static final String PREF_KEY_ROTACODEAPP_CANDADO = "rotacodeapp_candado";

    private static final String PREF_KEY_ROTACODEAPP_COLOR = "rotacodeapp_color";

    private static final String PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL = "rotacodeapp_notifications_total";

    private static final String __RESTORE_DATA_INSTALLATION_PREFERENCE__ = "restoreIntallationPreference";

    // **** region SINGLETONE ****

    private static volatile HelpersPreferences instance;

    private HelpersPreferences() { }

    /**
     * Creates the single instance lazily; the synchronized method keeps two threads from creating
     * two instances.
     */
    public static synchronized HelpersPreferences getInstance() {
        if (instance == null) {
            instance = new HelpersPreferences();
        }
        return instance;
    }

    // - PUBLIC API

    public void cleanAllPreferences(Context context) {
        // Clears every key in the default preferences, not just the keys named in this class, so
        // the keys defined by HelpersIdentification and HelpersNotifications go too.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    /**
     * One editor collects all removals, so they land together at apply(); removing a key that is
     * absent does nothing.
     */
    public void restoreDefaultsPreferencesInstallation(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(HelpersIdentification.__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__);
        editor.remove(HelpersNotifications.__STATUS_NOTIFICATION_SETTINGS_DEVICE__);
        editor.remove(HelpersNotifications.__PROPERTY_REG_ID_EN_BACKEND__);
        editor.remove(HelpersNotifications.__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND);
        editor.remove(HelpersNotifications.__FORZAR_CAMBIO_EN_NOTIFICACIONES__);
        editor.remove(HelpersNotifications.__ALERT_NOTIFICATIONS_PREFERENCE__);
        editor.remove(PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL);

        // The scan reads the stored preferences, so it sees the state before this editor applies;
        // each key that starts with the chat prefix is queued for removal as well.
        Map map = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        Set<String> keys = map.keySet();
        if( keys != null ) {
            Iterator it_keys = keys.iterator();
            while (it_keys.hasNext()) {
                String key = (String) it_keys.next();
                if (key.startsWith(HelpersNotifications.__CHAT_SERVICE_NOTIFICATIONS_PREFERENCE__))
                    editor.remove(key);
            }
        }

        editor.apply();
    }

    public int retrieveNotifications(Context context) {
        // Returns 0 when no total was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL, 0);
    }

    public int retrieveNumCarrito(Context context) {
        // Returns 0 when no cart count was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_CARRITO, 0);
    }

    @Deprecated
    public String retrieveParamColor(Context context) {
        // Returns an empty string when nothing was stored; the same holds for the logo below.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ROTACODEAPP_COLOR, "");
    }

    @Deprecated
    public String retrieveParamLogo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ROTACODEAPP_LOGO, "");
    }

    @Deprecated
    public WS_TipoCandado retrieveParamTypeCandado(Context context) {
        // With no stored value, the default is TIPO_CANDADO_OCULTO's int value, so fromValue maps
        // it back to that constant.
        return WS_TipoCandado.fromValue(PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_ROTACODEAPP_CANDADO, WS_TipoCandado.TIPO_CANDADO_OCULTO.getValue()));
    }

    @Deprecated
    public int retrieveParamWithCat(Context context) {
        // Returns -1 when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_ROTACODEAPP_WITH_CAT, -1);
    }

    /**
     * Absent reads as false, which is also what storeReInstallApp(false) leaves, since that call
     * removes the key.
     */
    public boolean retrieveReInstallApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_REINSTALL_APP, false);
    }

    public int retrieveVersionUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(VERSION_UPDATE_APP, 0);
    }

    /**
     * true stores the flag, while false removes the key, which reads back as false in
     * getRestoreDataInstallationPreference.
     */
    public synchronized void setRestoreDataInstallationPreference(Context context, boolean yes) {
        if (yes)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(__RESTORE_DATA_INSTALLATION_PREFERENCE__, yes).apply();
        else
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(__RESTORE_DATA_INSTALLATION_PREFERENCE__).apply();
    }

    /**
     * notifications must not be null: putInt takes an int, and unboxing a null Integer throws
     * NullPointerException.
     */
    public void storeNotifications(Context context, Integer notifications) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL, notifications);
        editor.apply();
    }

    public void storeReInstallApp(Context context, boolean reinstall) {
        if (reinstall)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_REINSTALL_APP, reinstall).apply();
        else
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_KEY_REINSTALL_APP).apply();
    }

    public synchronized boolean getRestoreDataInstallationPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(__RESTORE_DATA_INSTALLATION_PREFERENCE__, false);
    }

    /**
     * numCarrito must not be null, for the same unboxing reason.
     */
    public void storeNumCarrito(Context context, Integer numCarrito) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_KEY_CARRITO, numCarrito).apply();
    }

    /**
     * The stored version reads back as 0 until it is first set; the Integer must not be null.
     */
    public void storeVersionUpdate(Context context, Integer versionUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(VERSION_UPDATE_APP, versionUpdate).apply();
    }
}
