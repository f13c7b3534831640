/*
 * Stand-in for the LocaleManager library's manager (not served by the registries here):
 * keeps the chosen language and makes it the locale of the app and of each screen.
 */
package javinator9889.localemanager;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {
    private static final String PREFERENCES = "locale_manager";
    private static final String LANGUAGE = "language";

    public LocaleManager(Context context) {
        setLocale(context.getApplicationContext());
    }

    /** Stores the language and makes it the locale of the app and of the given context. */
    public Context setNewLocale(Context context, String language) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).commit();
        updateResources(context.getApplicationContext(), language);
        return updateResources(context, language);
    }

    /** Applies the stored language, if one was chosen, to the given context. */
    public static Context setLocale(Context context) {
        String language = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null);
        return language == null ? context : updateResources(context, language);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }
}
