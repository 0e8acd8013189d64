/*
 * Keeps planner switches in one shared preferences file, behind a singleton that is created lazily
 * and accessed under synchronization.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The planner's own switches (My Settings), kept in the private preferences file "PLANNER_SETTING".
 */
public class PlannerSetting {

    private static PlannerSetting instance;
    private static final String DISPLAY_GAMING_LEADING_BOARD = "DISPLAY_GAMING_LEADING_BOARD";
    private SharedPreferences sharedPreferences;

    private PlannerSetting(Context context) {
        // Uses the application context, so the singleton holds no activity. Contexts passed to
        // later getInstance calls are ignored.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("PLANNER_SETTING", Context.MODE_PRIVATE);
    }

    public static synchronized PlannerSetting getInstance(Context context) {
        if (instance == null) {
            instance = new PlannerSetting(context);
        }
        return instance;
    }

    public boolean getDisplayGamingLeadingBoard() {
        // Returns false until a value has been saved.
        return sharedPreferences.getBoolean(DISPLAY_GAMING_LEADING_BOARD, false);
    }

    public void setDisplayGamingLeadingBoard(boolean display) {
        // apply() writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        sharedPreferences.edit().putBoolean(DISPLAY_GAMING_LEADING_BOARD, display).apply();
    }
}
