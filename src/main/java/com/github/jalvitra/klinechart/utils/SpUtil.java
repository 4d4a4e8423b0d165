/*
 * Reads one string setting from the app's private preferences file sp_config.cfg; the caller
 * passes a Context on every call, and a missing key yields an empty string rather than null.
 */
package com.github.jalvitra.klinechart.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings file, where the app stores each coin's price precision under
 * "<coin>pricePrecise" (the file the app's SharedPrefUtils writes).
 */
public class SpUtil {
    private static final String CONFIG_FILE_NAME = "sp_config.cfg";

    /**
     * Returns the stored text, or "" when the key is absent.
     */
    public static String getString(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
