/*
 * Static getters and setters over the private ISulPrefs preferences file; every write is committed
 * synchronously, and missing keys read as null, false or -1.
 */
package br.com.cyrorel.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in one preferences file.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "ISulPrefs";

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        return getPrefs(ctx).getString(key, null);
    }

    public static void setString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public static boolean getBool(Context ctx, String key) {
        return getPrefs(ctx).getBoolean(key, false);
    }

    public static void setBool(Context ctx, String key, boolean value) {
        getPrefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context ctx, String key) {
        // -1 is the only missing marker, so a stored -1 cannot be told apart from an absent key.
        return getPrefs(ctx).getInt(key, -1);
    }

    public static void setInt(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).commit();
    }

    /**
     * All listed keys go through one editor and one commit; an empty argument list still commits a
     * no-op.
     */
    public static void remove(Context ctx, String... keys) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        for (String key : keys)
            editor.remove(key);
        editor.commit();
    }

    public static void removeAll(Context ctx) {
        // Clears every key in ISulPrefs, including the favourite flags TrechoSelectorView stores
        // there.
        getPrefs(ctx).edit().clear().commit();
    }
}
