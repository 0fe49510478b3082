/*
 * Reads string settings from the default SharedPreferences of MyApplication.getInstance, returning
 * defValue when the key is absent.
 */
package com.melbelio.jinxingda.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melbelio.jinxingda.base.MyApplication;

/**
 * The app's default SharedPreferences.
 */
public class MyPreferenceManager {

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }
}
