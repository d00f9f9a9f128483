/*
 * Static helpers over the default SharedPreferences for saving and reading int and long values.
 * init must run with a Context before any other call: the save methods throw NullPointerException
 * when it has not, and the getters dereference the field without checking.
 */
package com.elsavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    protected static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void saveIntToPrefs(String key, int value) {

        if (preferences == null)
            throw new NullPointerException("Preferences not initialised");

        // commit writes synchronously, so the caller blocks until the value is stored.
        preferences.edit().putInt(key, value).commit();

    }

    public static int getIntFromPrefs(String key, int defValue) {


        // defValue is returned when the key has never been saved.
        return preferences.getInt(key, defValue);

    }

    public static void saveLongToPrefs(String key, long value) {

        if (preferences == null)
            throw new NullPointerException("Preferences not initialised");

        preferences.edit().putLong(key, value).commit();
    }

    public static long getLongFromPrefs(String key, long defValue) {


        return preferences.getLong(key, defValue);

    }

}
