/*
 * Reads and writes two user settings in the app's default SharedPreferences: an int touch mode
 * stored under the key "int", and a flag for whether the volume-up key takes a picture, stored
 * under "boollllll". Each setter writes through its own editor, and each getter supplies a default
 * for when nothing has been stored yet.
 */
package com.pridanor.mirrorselfecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {

    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * commit writes synchronously on the calling thread before returning, and its success result
     * is ignored.
     */
    public static void setTouchMode(Context ctx, int val) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt("int", val);
        editor.commit();
    }

    public static int getTouchMode(Context ctx) {
        // Returns 1 until setTouchMode stores a value.
        return getSharedPreferences(ctx).getInt("int", 1);
    }

    public static void setVolumeUpTakesPicture(Context ctx, boolean val) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean("boollllll", val);
        editor.commit();
    }

    public static boolean getVolumeUpTakesPicture(Context ctx) {
        // Returns true until setVolumeUpTakesPicture stores a value.
        return getSharedPreferences(ctx).getBoolean("boollllll", true);

    }
}
