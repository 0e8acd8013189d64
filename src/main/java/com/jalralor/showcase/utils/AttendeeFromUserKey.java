package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.type.ImageWebservices;

/**
 * Looks up the show's attendee or booth staff record of a user (CRM) key.
 */
public class AttendeeFromUserKey {

    /**
     * Null when the user has no record in this show. Records hidden from the mobile list are found
     * only with includeNonMobile.
     */
    public static Attendee get(String userKey, Context context, boolean includeNonMobile) {
        Attendee attendee = null;
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).getAttendeeByUserKey(userKey, includeNonMobile), null);
            if (c.moveToFirst()) {
                attendee = new Attendee();
                attendee.setKeyId(c.getString(c.getColumnIndex("key_id")));
                // the query matched on parent_key, so the user key is the record's parent key
                attendee.setParentKey(userKey);
                attendee.setFirstName(c.getString(c.getColumnIndex("first_name")));
                attendee.setLastName(c.getString(c.getColumnIndex("last_name")));
                attendee.setCredentials(c.getString(c.getColumnIndex("credentials")));
                attendee.setJobTitle(c.getString(c.getColumnIndex("title")));
                attendee.setCompanyName(c.getString(c.getColumnIndex("company_name")));
                attendee.setBadgeId(c.getString(c.getColumnIndex("order_number")));
                attendee.setImageURL(ImageWebservices.getInstance(context).getCrmImage(userKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return attendee;
    }
}
