/*
 * Answers whether credentials are saved and performs logout, which resets the shared KeyKeeper,
 * Folder, Database and DatabaseHelper state to the default user and then opens LandingActivity as
 * a fresh task. Logout first clears the credentials and deletes the current user folder, then
 * switches keys, folder and databases to their defaults and resets the badge, token and gaming
 * preferences. For non-client builds it also wipes the whole GLOBAL preference file and clears the
 * show and user database selections.
 */
package com.jalralor.showcase.persistent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.ui1.landing.LandingActivity;
import com.jalralor.showcase.ui1.planner.PlannerSetting;

import java.io.File;

public class User {

    private Context context;

    public User(Context context) {
        this.context = context;
    }

    /**
     * Logged in here means both email and password are stored, a different test from
     * KeyKeeper.isUserLoggedIn, which compares user keys.
     */
    public boolean isLoggedIn() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        return keyKeeper.getUserEmail() != null && keyKeeper.getUserPassword() != null;
    }

    public void logout(Activity activity) {

        KeyKeeper.getInstance(context).setUserEmail(null);
        KeyKeeper.getInstance(context).setUserPassword(null);

        // delete the currently logged in profile folder
        File file = new File(Folder.getInstance(context).getCurrentUserFolder());
        // Deleted before the folder is switched to the default, because the path comes from the
        // current user folder.
        Folder.deleteDir(file);

        // A failure anywhere in this block is printed and the rest of the block skipped, but
        // navigation to the landing screen still happens.
        try {

            KeyKeeper.getInstance(context).setUserKey(KeyKeeper.getInstance(context).getDefaultUserKey());
            KeyKeeper.getInstance(context).setApplicationKey(KeyKeeper.getInstance(context).getDefaultAppsKey());
            Folder.getInstance(context).setCurrentUserFolder(Folder.getInstance(context).getDefaultUserFolder());
            // The current user database is detached before the selection switches to the default,
            // then both user and show databases are reattached.
            DatabaseHelper.getInstance(context).detachCurrentUserDataBase();
            Database.getInstance(context).setCurrentUserDatabase(Database.getInstance(context).getDefaultUserDatabase());
            DatabaseHelper.getInstance(context).reAttachUserDB();
            DatabaseHelper.getInstance(context).reAttachShowDB();

            KeyKeeper.getInstance(context).setUserBadgeID("0");
            // Null removes the token but still stamps the current time.
            KeyKeeper.getInstance(context).setAwsApiToken(null);

            PlannerSetting.getInstance(context).setDisplayGamingLeadingBoard(false);
            SharedPreferences gamingPref = context.getSharedPreferences("GAMING", Context.MODE_PRIVATE);
            gamingPref.edit().clear().apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, LandingActivity.class);
        if(!Defines.isClientApps()) {
            SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
            // Clears every KeyKeeper value, including the default user and apps keys copied above;
            // the null setters that follow only remove keys again.
            preferences.edit().clear().apply();

            KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
            keyKeeper.setShowKey(null);
            keyKeeper.setClientKey(null);
            keyKeeper.setUserFirstName(null);
            keyKeeper.setUserLastName(null);
            keyKeeper.setUserEmail(null);
            keyKeeper.setUserPassword(null);

            Database db = Database.getInstance(context);
            db.setCurrentShowDatabase(null);
            db.setCurrentUserDatabase(null);

           intent = new Intent(activity, LandingActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK with CLEAR_TASK starts LandingActivity in a fresh task, so back navigation
        // cannot return to screens of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

}
