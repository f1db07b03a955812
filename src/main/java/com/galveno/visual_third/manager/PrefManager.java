/*
 * Wraps one app-private SharedPreferences file as a process-wide singleton with typed load and
 * save calls. Each load takes the value to return when the key is absent. Each save goes through
 * apply(), so the in-memory value changes at once and the disk write follows in the background.
 */
package com.galveno.visual_third.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's SharedPreferences. */
public class PrefManager {
    private static final String PREF_NAME = "GALVENO_VISUAL_PREF";
    private static PrefManager instance;
    private final SharedPreferences preferences;

    private PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built from the application context under a class lock, so every caller shares one instance.
     */
    public static PrefManager getInstance(Context context) {
        synchronized (PrefManager.class) {
            if (instance == null) instance = new PrefManager(context.getApplicationContext());
            return instance;
        }
    }

    public String loadStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Reading a key that was saved with another type throws ClassCastException, so each key must
     * keep a single type across its save and load calls.
     */
    public int loadIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long loadLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * The boolean read, paired with saveBoolean despite the different name.
     */
    public boolean isEnabled(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
