/*
 * Reads and writes string and boolean values in one private preferences file named by FILE_NAME.
 * Each call opens the file again through the given context.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description：SharedPreferences 存取
 */
public class SPUtils {
    private static final String FILE_NAME = "farmer_sp";

    /**
     * Every public method goes through here, so all keys share one file. The context only gives
     * access to it.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the caller does
        // not wait for the write.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
