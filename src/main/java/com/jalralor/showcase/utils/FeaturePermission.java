package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Features for registered attendees only (posting, messaging, gaming).
 */
public class FeaturePermission {

    private Context context;

    public FeaturePermission(Context context) {
        this.context = context;
    }

    /**
     * The attendee record of this user in the show, or "" when the user is not a registered
     * attendee.
     */
    public String isRegisteredAttendee(String userKey) {
        String keyId = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).findUserFromAttendeeList(userKey), null);
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                keyId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return keyId;
    }

    /**
     * True for a logged-in registered attendee. Otherwise false, with a message when asked.
     */
    public boolean check(boolean showMessage) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        boolean allowed = keyKeeper.isUserLoggedIn() && !isRegisteredAttendee(keyKeeper.getUserKey()).isEmpty();
        if (!allowed && showMessage) {
            Toast.makeText(context, "Please log in as a registered attendee to use this feature", Toast.LENGTH_LONG).show();
        }
        return allowed;
    }
}
