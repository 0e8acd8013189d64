package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Paths of the current show and user database files. They are kept in their own preferences
 * file, so they survive a restart; null means none is chosen yet.
 */
public class Database {

    private static final String CURRENT_SHOW_DATABASE = "CURRENT_SHOW_DATABASE";
    private static final String CURRENT_USER_DATABASE = "CURRENT_USER_DATABASE";
    private static final String USER_DATABASE_NAME = "myPlannerDB";

    private static Database instance;
    private Context context;
    private SharedPreferences sharedPreferences;

    private Database(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = this.context.getSharedPreferences("DATABASE", Context.MODE_PRIVATE);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public String getCurrentShowDatabase() {
        return sharedPreferences.getString(CURRENT_SHOW_DATABASE, null);
    }

    public void setCurrentShowDatabase(String path) {
        sharedPreferences.edit().putString(CURRENT_SHOW_DATABASE, path).apply();
    }

    public String getCurrentUserDatabase() {
        return sharedPreferences.getString(CURRENT_USER_DATABASE, null);
    }

    public void setCurrentUserDatabase(String path) {
        sharedPreferences.edit().putString(CURRENT_USER_DATABASE, path).apply();
    }

    /**
     * The user database of a user who has not logged in, in the default user folder.
     */
    public String getDefaultUserDatabase() {
        return Folder.getInstance(context).getDefaultUserFolder() + "/" + USER_DATABASE_NAME;
    }
}
