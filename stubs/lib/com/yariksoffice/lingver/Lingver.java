package com.yariksoffice.lingver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Replacement of the Lingver locale helper (the library is not served here), with only the members the app
 * calls: setLocale makes the given language the default locale and the locale of the context's and the
 * application's resources.
 */
public class Lingver {
    private static Lingver instance;
    private Locale locale = Locale.getDefault();

    public static Lingver getInstance() {
        if (instance == null) {
            instance = new Lingver();
        }
        return instance;
    }

    public void setLocale(Context context, String language, String country, String variant) {
        locale = new Locale(language, country, variant);
        Locale.setDefault(locale);
        update(context.getResources());
        update(context.getApplicationContext().getResources());
    }

    private void update(Resources resources) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
