/*
 * Produces a Context whose resources use a fixed English locale: applyLocale sets getDefaultLocale
 * on the current configuration, derives layout direction from it, and returns a new configuration
 * context.
 */
package com.alvevo.international.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import java.util.Locale;

public class LocaleUtils {

    public static Context applyLocale(@NonNull Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        final Locale newLocale = getDefaultLocale();
        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);
        return createConfigContext(context, configuration);
    }

    public static Context createConfigContext(@NonNull Context context, @NonNull Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }

    /**
     * Changing this value changes both the locale and the layout direction that applyLocale sets.
     */
    public static Locale getDefaultLocale(){
        return Locale.ENGLISH;
    }
}
