/*
 * Stores the alert lead time in a private SharedPreferences file named GLOBAL plus the suffix,
 * reached through a lazily created, synchronized singleton. Only the context given to the first
 * getInstance call is used.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferenceSetting {

    private SharedPreferences sharedPreferences;
    private static final String USER_PREFERENCE = "_USER_PREFERENCE";
    private static UserPreferenceSetting instance;

    /**
     * Instances built directly read and write the same preferences file as the singleton.
     */
    public UserPreferenceSetting(Context context)
    {
        this.sharedPreferences = context.getSharedPreferences("GLOBAL" + USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static synchronized UserPreferenceSetting getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferenceSetting(context);
        }
        return instance;
    }


    public void setMillisecondsBeforeAlert(long milliseconds)
    {
        // apply writes to disk asynchronously, but the in-memory value updates at once, so an
        // immediate read returns the new value.
        sharedPreferences.edit().putLong(MILLISECOND_BEFORE_ALERT, milliseconds).apply();
    }

    // default 15 minutes before the event
    public long getMillisecondBeforeAlert()
    {
        return sharedPreferences.getLong(MILLISECOND_BEFORE_ALERT, 900000); // 15 * 60 * 1000 = 15 minutes
    }

    private static final String MILLISECOND_BEFORE_ALERT = "MILLISECOND_BEFORE_ALERT";

}
