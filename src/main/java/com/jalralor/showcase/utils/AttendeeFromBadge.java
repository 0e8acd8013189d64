package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.type.ImageWebservices;

/**
 * Looks up the show's attendee or booth staff record that carries a badge (order) number.
 */
public class AttendeeFromBadge {

    /**
     * Null when no record has this badge, or when the badge is not a number. Records hidden from
     * the mobile list are found only with includePrivate.
     */
    public static IndividualObject get(String badgeId, Context context, boolean includePrivate) {
        if (!NumberUtils.isNumeric(badgeId)) {
            return null;
        }
        Attendee attendee = null;
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).getAttendeeQuery(badgeId.trim(), includePrivate), null);
            if (c.moveToFirst()) {
                attendee = new Attendee();
                attendee.setKeyId(c.getString(c.getColumnIndex("key_id")));
                attendee.setParentKey(c.getString(c.getColumnIndex("parent_key")));
                attendee.setFirstName(c.getString(c.getColumnIndex("first_name")));
                attendee.setLastName(c.getString(c.getColumnIndex("last_name")));
                attendee.setCredentials(c.getString(c.getColumnIndex("credentials")));
                attendee.setJobTitle(c.getString(c.getColumnIndex("title")));
                attendee.setCompanyName(c.getString(c.getColumnIndex("company_name")));
                attendee.setBadgeId(c.getString(c.getColumnIndex("order_number")));
                attendee.setImageURL(ImageWebservices.getInstance(context).getCrmImage(attendee.getParentKey()));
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
