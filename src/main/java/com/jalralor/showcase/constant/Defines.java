package com.jalralor.showcase.constant;

import android.text.TextUtils;

import com.jalralor.showcase.BuildConfig;

public class Defines {

    /**
     * A build made for one client carries that client's key; the container build has none.
     */
    public static boolean isClientApps() {
        return !TextUtils.isEmpty(BuildConfig.CLIENT_KEY);
    }
}
