package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language ("en" or "es") in its own preferences file, so clearing the user's
 * inputs keeps it, and gives activities a context in that language.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language";

    public static Context onAttach(Context base) {
        return updateResources(base, getLanguage(base));
    }

    public static String getLanguage(Context context) {
        String deviceLanguage = Locale.getDefault().getLanguage();
        // Used only until a language is chosen: Spanish devices start in "es", all others in "en".
        String fallback = Constants.SPANISH_CODE.equals(deviceLanguage) ? Constants.SPANISH_CODE : Constants.ENGLISH_CODE;
        return preferences(context).getString(LANGUAGE_KEY, fallback);
    }

    public static Context setLocale(Context context, String languageCode) {
        // apply saves in the background; the returned context already uses the new language.
        preferences(context).edit().putString(LANGUAGE_KEY, languageCode).apply();
        return updateResources(context, languageCode);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    private static Context updateResources(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Also changes the JVM default, so later Locale.getDefault calls see this language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A new context is returned; the caller must use it for the language to show.
        return context.createConfigurationContext(configuration);
    }
}
