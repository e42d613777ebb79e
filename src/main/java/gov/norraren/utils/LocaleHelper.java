package gov.norraren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import gov.norraren.app.App;
import gov.norraren.views.setting.LanguagePreferences;

import java.util.Locale;

/**
 * Keeps the chosen language code ("en" or "ms") and applies it in place: to the given context, to
 * the application's resources (App.getResString) and as the default locale. The given context is
 * returned, so callers may use or ignore the result.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        return onAttach(context, Locale.ENGLISH.toString());
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        return updateResources(context, getPersistedData(context, defaultLanguage));
    }

    public static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(LanguagePreferences.LANG_PREF, defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(LanguagePreferences.LANG_PREF, language).apply();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        if (App.context != null && App.context.getResources() != context.getResources()) {
            apply(App.context.getResources(), locale);
        }
        return context;
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
