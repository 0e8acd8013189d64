/*
 * Models a personal agenda entry and moves it between this object and the user database. Writes go
 * through Bookmark helpers. insertToDb stores the new row's key in keyId, and updateToDb and
 * removeFromDb need that key, so an entry must be inserted or loaded before it is changed. Reads
 * share one query in find, scoped to the current client, show and application keys, and return
 * either every entry or the one with a given key.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * A personal agenda entry: a USER_DB.net_itinerary row of type 656, sub_type 42, written through the
 * Bookmark helpers. The table has no location or alert column: the location is kept in user_id and
 * the local alert in confirmed. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class UserAgenda {

    /**
     * Set only by insertToDb or by find; there is no setter.
     */
    private String keyId;
    private String title;
    private String location;
    private String startDate;
    private String endDate;
    private boolean localAlert;
    private String description;

    public String getKeyId() {
        return keyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isLocalAlert() {
        return localAlert;
    }

    public void setLocalAlert(boolean localAlert) {
        this.localAlert = localAlert;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Returns the new row's key, or null when the insert failed. */
    public String insertToDb(Context context) {
        keyId = Bookmark.insertUserAgendaRecordToDb(context, startDate, endDate, title, description, location, localAlert);
        return keyId;
    }

    /**
     * Needs keyId from insertToDb or from a find. The result is whatever the Bookmark helper
     * reports.
     */
    public boolean updateToDb(Context context) {
        return Bookmark.updateUserAgendaRecordInDb(context, keyId, startDate, endDate, title, description, location, localAlert, 1);
    }

    public void removeFromDb(Context context) {
        // Makes the same call as updateToDb except that the last argument is 0 instead of 1, and
        // its result is dropped.
        Bookmark.updateUserAgendaRecordInDb(context, keyId, startDate, endDate, title, description, location, localAlert, 0);
    }

    public static List<UserAgenda> findAllUserAgenda(Context context) {
        return find(context, null);
    }

    public static UserAgenda findUserAgendaInDbByKeyId(Context context, String keyId) {
        List<UserAgenda> found = find(context, keyId);
        // Returns null when no active row has that key or when the read failed.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<UserAgenda> find(Context context, String keyId) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        List<String> args = new ArrayList<>();
        // Added in the order of the three placeholders in the where clause. The optional key comes
        // last to match the appended condition.
        args.add(keyKeeper.getClientKey());
        args.add(keyKeeper.getShowKey());
        args.add(keyKeeper.getApplicationKey());
        String sql = "select key_id, title, start_date, end_date, description, user_id, confirmed from USER_DB.net_itinerary " +
                "where client_id = ? and show_id = ? and parent_key = ? and type = 656 and sub_type = 42 and active = 1";
        if (keyId != null) {
            sql += " and key_id = ?";
            args.add(keyId);
        }
        List<UserAgenda> agendas = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordering by the text of start_date is chronological because the stored format puts
            // the year first and pads every field.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql + " order by start_date", args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                UserAgenda agenda = new UserAgenda();
                // Columns are read by position, so these indexes must follow the order of the
                // select list.
                agenda.keyId = cursor.getString(0);
                agenda.title = cursor.getString(1);
                agenda.startDate = cursor.getString(2);
                agenda.endDate = cursor.getString(3);
                agenda.description = cursor.getString(4);
                agenda.location = cursor.getString(5);
                // Any value other than 1 reads as no alert.
                agenda.localAlert = cursor.getInt(6) == 1;
                agendas.add(agenda);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return agendas;
    }
}
