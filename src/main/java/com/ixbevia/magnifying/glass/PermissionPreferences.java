/*
 * Writes and reads one boolean flag in the default shared preferences under the key
 * permission_enable.
 */
package com.ixbevia.magnifying.glass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PermissionPreferences {

    @SuppressLint("ApplySharedPref")
    public static void setPermissionPermitted(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a read straight afterwards sees the new value.
        sp.edit().putBoolean("permission_enable", value).commit();
    }

    public static boolean isPermissionPermitted(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // False when nothing has been stored yet.
        return sp.getBoolean("permission_enable", false);
    }
}
