package com.pridanor.mirrorselfecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Both values live in the default shared preferences; commit writes them before the setter
 * returns.
 */
public class PreferenceData {

    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setCall(Context ctx, int val) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt("int", val);
        editor.commit();
    }

    public static int getCall(Context ctx) {
        // Returns 1 until setCall stores a value.
        return getSharedPreferences(ctx).getInt("int", 1);
    }

    public static void setboolean(Context ctx, boolean val) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean("boollllll", val);
        editor.commit();
    }

    public static boolean getboolean(Context ctx) {
        // Returns true until setboolean stores a value.
        return getSharedPreferences(ctx).getBoolean("boollllll", true);

    }
}
