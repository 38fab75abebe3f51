package com.dallavan.videoeditorv2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.videoeditorv2.application.MyApplication;

/**
 * The app's settings, kept in its shared preferences. Keys in use: choose_sort_order,
 * current_sort_order (ints) and local_save_file (the chosen save folder).
 */
public class SettingsManager {
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defaultValue when the key was never written.
     */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = preferences().getAll().get(key);
        return value == null ? defaultValue : type.cast(value);
    }

    public void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
