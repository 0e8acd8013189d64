package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Folders under the app's files directory: one per client, with a folder per show
 * (files/<client>/<show>) and per user (files/<client>/users/<user>). The current show and user
 * folders are kept in their own preferences file.
 */
public class Folder {

    private static final String CURRENT_SHOW_FOLDER = "CURRENT_SHOW_FOLDER";
    private static final String CURRENT_USER_FOLDER = "CURRENT_USER_FOLDER";
    private static final String DEFAULT_USER = "default";

    private static Folder instance;
    private Context context;
    private SharedPreferences sharedPreferences;

    private Folder(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = this.context.getSharedPreferences("FOLDER", Context.MODE_PRIVATE);
    }

    public static synchronized Folder getInstance(Context context) {
        if (instance == null) {
            instance = new Folder(context);
        }
        return instance;
    }

    public String findShowFolderById(String clientKey, String showKey) {
        return new File(new File(context.getFilesDir(), String.valueOf(clientKey)), String.valueOf(showKey)).getAbsolutePath();
    }

    public String getCurrentShowFolder() {
        return sharedPreferences.getString(CURRENT_SHOW_FOLDER, null);
    }

    public void setCurrentShowFolder(String showKey) {
        String clientKey = KeyKeeper.getInstance(context).getClientKey();
        sharedPreferences.edit().putString(CURRENT_SHOW_FOLDER, findShowFolderById(clientKey, showKey)).apply();
    }

    /**
     * Without a logged-in user this is the default user folder.
     */
    public String getCurrentUserFolder() {
        return sharedPreferences.getString(CURRENT_USER_FOLDER, getDefaultUserFolder());
    }

    /**
     * Takes a user key (login) or a folder path (logout passes the default user folder).
     */
    public void setCurrentUserFolder(String userKeyOrFolder) {
        String folder = new File(userKeyOrFolder).isAbsolute() ? userKeyOrFolder : getUserFolder(userKeyOrFolder);
        sharedPreferences.edit().putString(CURRENT_USER_FOLDER, folder).apply();
    }

    public String getDefaultUserFolder() {
        return getUserFolder(DEFAULT_USER);
    }

    private String getUserFolder(String userKey) {
        String clientKey = KeyKeeper.getInstance(context).getClientKey();
        return new File(new File(new File(context.getFilesDir(), String.valueOf(clientKey)), "users"), userKey).getAbsolutePath();
    }

    /**
     * Deletes the folder with everything in it. True when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }
}
