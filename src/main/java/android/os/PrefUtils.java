/*
 * Reads and writes typed key-value settings in one private SharedPreferences file that every
 * method opens by the same name. Each getter returns the caller's default when the key is absent.
 * Each writer opens an editor and applies exactly one change with commit(), which writes to
 * storage synchronously before it returns.
 */
package android.os;

import android.content.Context;

import java.util.Map;

public class PrefUtils {
    /**
     * The shared file name used by every method, so all keys here live in one store; changing it
     * leaves earlier stored values unreachable.
     */
    private static String PREF_NAME = "db_config";

    public static boolean getBoolean(String key, boolean def, Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }


    public static float getFloat(String key, float def, Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getFloat(key, def);
    }


    public static int getInt(String key, int def, Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static long getLong(String key, long def, Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, def);
    }


    public static String getString(String key, String def, Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, def);
    }


    /**
     * Returns every stored entry with its original type, for example Boolean or Long.
     */
    public static Map<String, ?> getAll(Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getAll();
    }






    /**
     * The commit() result is not returned, so a failed write is not reported to the caller; the
     * parameter def is the value to store, not a default.
     */
    public static void putBoolean(String key, boolean def, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, def).commit();
    }



    public static void putFloat(String key, float def, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putFloat(key, def).commit();
    }


    public static void putInt(String key, int def, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, def).commit();
    }

    public static void putLong(String key, long def, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(key, def).commit();
    }


    public static void putString(String key, String def, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, def).commit();
    }



    /**
     * Removes every key in this file at once, including keys written by other callers of this
     * class.
     */
    public static void clear(Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void remove(String key, Context context){
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
