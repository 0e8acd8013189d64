package com.jalralor.showcase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation registers with: made once and kept as GLOBAL/DEVICE_ID, where
 * KeyKeeper.getDeviceID() reads it.
 */
public class DeviceHelper {

    private static final String DEVICE_ID = "DEVICE_ID";
    private Context context;

    public DeviceHelper(Context context) {
        this.context = context;
    }

    public synchronized String getRegistrationId() {
        SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        String id = preferences.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().toUpperCase();
            preferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }
}
