/*
 * Reads attendee rows from the show database, both for the attendee list and for lookups by key.
 * getAttendeesWithHeaders picks one of two queries: bookmarked key ids in bookmark-only mode,
 * otherwise the full list narrowed by the filter keys stored on the attendee menu item. Both feed
 * readAttendees, which maps each row to an Attendee and builds its image URL. Queries are sorted
 * by last name, so the header pass can insert a letter row whenever the initial changes. The
 * activity is used only to reach its application context.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Attendees of the show (SHOW_DB con_parent types 605 and 657) in last-name order, limited to the
 * groups the attendee menu item allows; in bookmark-only mode just the bookmarked ones.
 */
public class AttendeeListDataBroker {
    /**
     * Sort passed to every query; the header grouping depends on rows arriving in last-name order.
     */
    private static final String SORT = "Last Name";
    private Activity activity;
    /**
     * Fixed at construction; it chooses the bookmark query for the whole life of the broker.
     */
    private boolean bookmarkItemOnly;

    public AttendeeListDataBroker(Activity activity, boolean bookmarkItemOnly) {
        this.activity = activity;
        this.bookmarkItemOnly = bookmarkItemOnly;
    }

    /**
     * The list with a header row before each last-name initial.
     */
    public List<Attendee> getAttendeesWithHeaders() {
        Context context = activity.getApplicationContext();
        String sql;
        if (bookmarkItemOnly) {
            HashSet<String> bookmarkedHash = Bookmark.Attendee.getAllFromDb(context);
            // No bookmarks means no query at all and an empty list without any header.
            if (bookmarkedHash.isEmpty()) {
                return new ArrayList<>();
            }
            sql = QueryLibrary.ShowDb.with(context).findAttendeesByKeyIds(bookmarkedHash, SORT, "");
        } else {
            // When no filter keys are set, findFilterKeys returns null and that null goes straight
            // into the query.
            sql = QueryLibrary.ShowDb.with(context).findAttendeeList(findFilterKeys(context), 0, SORT, "");
        }
        List<Attendee> attendees = new ArrayList<>();
        // Starts empty, which never equals a one-letter initial, so the first attendee always gets
        // a header.
        String letter = "";
        for (Attendee attendee : readAttendees(context, sql)) {
            // Initials are upper-cased, so "adams" and "Allen" share header A. Example: Adams,
            // Allen, Baker yields A, Adams, Allen, B, Baker.
            String currentLetter = attendee.getLastName().substring(0, 1).toUpperCase();
            if (!currentLetter.equals(letter)) {
                Attendee header = new Attendee();
                header.setHeader(true);
                header.setHeaderText(currentLetter);
                attendees.add(header);
                letter = currentLetter;
            }
            attendees.add(attendee);
        }
        return attendees;
    }

    /**
     * Keyed by the attendee's key_id; keys that match no attendee are left out.
     */
    public HashMap<String, Attendee> lookupAttendeesFromDbByAttendeesKeys(List<String> attendeeKeys) {
        HashMap<String, Attendee> attendees = new HashMap<>();
        // Empty input returns at once and skips a query over an empty key set.
        if (attendeeKeys.isEmpty()) {
            return attendees;
        }
        Context context = activity.getApplicationContext();
        // The keys pass through a HashSet, so duplicates are dropped. Each found attendee is
        // stored under its own key id, and a later row with the same id replaces an earlier one.
        for (Attendee attendee : readAttendees(context, QueryLibrary.ShowDb.with(context).findAttendeesByKeyIds(new HashSet<>(attendeeKeys), SORT, ""))) {
            attendees.put(attendee.getKeyId(), attendee);
        }
        return attendees;
    }

    /**
     * The groups (registration type keys) set on the attendee menu item; none means every
     * attendee.
     */
    private static List<String> findFilterKeys(Context context) {
        // Looks up the attendee menu item (net code 39). If it or its key is missing, filter stays
        // null and no filter applies.
        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(context, 39);
        String filter = null;
        if (homeItem != null && homeItem.getKeyId() != null) {
            Cursor c = null;
            try {
                c = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).findFilterKeysForAttendeeList(homeItem.getKeyId()), null);
                if (c.moveToFirst()) {
                    // Only the first column of the first row is read.
                    filter = c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Null and empty both mean no filter and are returned as null, not as an empty list.
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        // Removes single and double quotes, then splits on commas with any surrounding spaces.
        // Example: 'a', 'b' ,c becomes a, b and c.
        return Arrays.asList(filter.replace("'", "").replace("\"", "").split("\\s*,\\s*"));
    }

    private static List<Attendee> readAttendees(Context context, String sql) {
        List<Attendee> attendees = new ArrayList<>();
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(sql, null);
            while (c.moveToNext()) {
                Attendee attendee = new Attendee();
                attendee.setKeyId(c.getString(c.getColumnIndex("_id")));
                attendee.setParentKey(c.getString(c.getColumnIndex("parent_key")));
                attendee.setFirstName(c.getString(c.getColumnIndex("first_name")));
                attendee.setMiddleName(c.getString(c.getColumnIndex("middle_name")));
                attendee.setLastName(c.getString(c.getColumnIndex("last_name")));
                attendee.setCredentials(c.getString(c.getColumnIndex("credentials")));
                attendee.setJobTitle(c.getString(c.getColumnIndex("title")));
                attendee.setCompanyName(c.getString(c.getColumnIndex("company_name")));
                attendee.setBadgeId(c.getString(c.getColumnIndex("order_number")));
                // The image URL is built from parent_key, not from the row's _id.
                attendee.setImageURL(ImageWebservices.getInstance(context).getCrmImage(attendee.getParentKey()));
                attendees.add(attendee);
            }
        } catch (Exception e) {
            // A failing query or row is logged, and the rows read before the failure are still
            // returned, so a partial list can come back.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return attendees;
    }
}
