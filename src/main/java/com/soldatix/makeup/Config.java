/*
 * Wraps the app's default SharedPreferences so settings are read by key; a test writes imageurl
 * there and reads it back through a new instance.
 */
package com.soldatix.makeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {

    private SharedPreferences preferences;

    public Config(Context context) {
        // Every instance for the same context reads one shared store, so a value committed
        // elsewhere is seen here.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // a setting stored under key, or null when none is stored
    public String getLocal(String key) {
        return preferences.getString(key, null);
    }
}
