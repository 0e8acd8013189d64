/*
 * Static helpers over the user database. One finds the user's registration key for the current
 * show, and the other gets from QueryLibrary the SQL listing a registration key's appointments.
 */
package com.jalralor.showcase.ui1.exhibitor.renderengine;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * The user's registration in this show and the SQL of its appointments (USER_DB).
 */
public class RenderEngineQuery {

    /**
     * "" when the user has no registration in this show.
     */
    public static String getRegistrationKey(Context context) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        String registrationKey = "";
        Cursor c = null;
        try {
            // Rows of type 605 or 657 with sub type 3 or 5 qualify; they are ordered by updated
            // descending, so the most recently updated one is taken.
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    "select key_id from USER_DB.con_parent where show_id = ? and type in (605,657) and sub_type in (3,5) and parent_key = ? order by updated desc",
                    new String[]{keyKeeper.getShowKey(), keyKeeper.getUserKey()});
            if (c.moveToFirst()) {
                registrationKey = c.getString(0);
            }
        } catch (Exception e) {
            // A failed query also leaves the result as "".
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return registrationKey;
    }

    public static String getAppointments(Context context, String registrationKey) {
        return QueryLibrary.UserDb.with(context).findAppointments(registrationKey);
    }
}
