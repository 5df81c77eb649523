package com.pelvito.core.core.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.custom.Customization;

import java.util.Locale;

/**
 * Applies the app language to contexts and configurations.
 */
public class HelpersLocale {

    private HelpersLocale() {
    }

    /**
     * Puts the language on the context's resources and returns a context in that language. A null
     * language means the app language (see obtenerIdioma).
     */
    public static Context setLanguage(Context context, String lang) {
        Resources resources = context.getResources();
        // The context's own resources are updated too, so a caller that goes on using that
        // context, or reads its configuration, gets the language as well.
        Configuration configuration = setLanguageToConfiguration(new Configuration(resources.getConfiguration()),
                lang != null ? lang : obtenerIdioma(context));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static Configuration setLanguageToConfiguration(Configuration configuration, String lang) {
        Locale locale = new Locale(lang != null ? lang : obtenerIdioma(AppApplication.getAppContext()));
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return configuration;
    }

    /**
     * The installation's stored language; without one, Customization's default language when it is
     * forced, else the device's.
     */
    private static String obtenerIdioma(Context context) {
        // Called before any screen exists: the database is only read once it has been created.
        try {
            if (context != null && context.getDatabasePath(context.getString(R.string.name_database)).exists()) {
                String lang = HelpersDataBase.getInstance().getInstallation().getLang();
                if (!Helpers.getInstance().isEmptyString(lang)) {
                    return lang;
                }
            }
        } catch (Exception e) {
            Log.e("HelpersLocale", "Error: " + e.getMessage());
        }

        if (Customization.__FORCE_LANGUAGE__) {
            return Customization.__IDIOMA_POR_DEFECTO__;
        }
        Configuration system = Resources.getSystem().getConfiguration();
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale).getLanguage();
    }
}
