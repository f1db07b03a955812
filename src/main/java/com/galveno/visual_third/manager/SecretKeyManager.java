package com.galveno.visual_third.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain stand-in for the SDK's secret store: keeps the tokens in private SharedPreferences
 * (MODE_PRIVATE, a file of their own) instead of an encrypted key store.
 */
public class SecretKeyManager {
    private static final String PREF_NAME = "GALVENO_VISUAL_SECRET";
    private static SecretKeyManager instance;
    private final SharedPreferences preferences;

    private SecretKeyManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SecretKeyManager getInstance(Context context) {
        synchronized (SecretKeyManager.class) {
            if (instance == null) instance = new SecretKeyManager(context.getApplicationContext());
            return instance;
        }
    }

    /** The stored value, "" if there is none. */
    public String getKey(String key) {
        return preferences.getString(key, "");
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
