/*
 * Reads and writes typed values in one private SharedPreferences file named "PDSDKInfo", opening
 * it on every call; each getter returns the given default when the key is absent and each setter
 * saves with apply. Callers such as DataUtil, with its "sdkVersion" check, share state only
 * through this file, so keys must stay unique across them.
 */
package com.quicksdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePpreferencesUtil {
    private final static String PREFERENCES_PREFIX = "PDSDKInfo";

    /**
     * Hands back a fresh editor on the same file; nothing is saved until the caller applies or
     * commits it.
     */
    public static SharedPreferences.Editor getRCPreferenceEdit(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return mSharedPreferences.edit();
    }

    public static boolean getBoolean(Context cxt, String key, boolean def) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        // As with every getter here, a key stored under another type throws ClassCastException
        // rather than returning def.
        return settings.getBoolean(key, def);

    }


    public static void putBoolean(Context cxt, String key, boolean value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public static String getString(Context cxt, String key, String def) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return settings.getString(key, def);

    }

    public static void putString(Context cxt, String key, String value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * The default is unboxed, so it must not be null; the same holds for the value passed to
     * putLong.
     */
    public static Long getLong(Context cxt, String key, Long def) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return settings.getLong(key, def);

    }

    public static void putLong(Context cxt, String key, Long value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getInt(Context cxt, String key, int def) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return settings.getInt(key, def);
    }


    public static void putInt(Context cxt, String key, int value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static float getFloat(Context cxt, String key, float def) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return settings.getFloat(key, def);
    }


    /**
     * The int value is widened to float, so above 2^24 it can round: 16777217 is stored as
     * 16777216.
     */
    public static void putFloat(Context cxt, String key, int value) {
        SharedPreferences settings = cxt.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

}
