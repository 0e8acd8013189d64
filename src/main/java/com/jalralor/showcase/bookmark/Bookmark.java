/*
 * Reads and writes rows of USER_DB.net_itinerary, which holds bookmarks, bookmark notes and user
 * agenda entries. Each nested class ties getAllFromDb to one HomeItem sub-type and returns the
 * bookmarked link keys for that kind. Lookups run QueryLibrary-built SQL through rawQuery. Writes
 * build SQL by string concatenation with single-quote escaping. Bookmark and note writes go
 * through dbaExecutor, agenda writes through dbaExecutorWithoutCloud. Every write sets or filters
 * on the KeyKeeper client, show and application keys and on type 656. Removal is soft, clearing
 * the active flag, and most failures are only printed.
 */
package com.jalralor.showcase.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class Bookmark {
    /**
     * Mode values that upsertNoteInDb compares with equals.
     */
    public static final String CREATE = "create";
    public static final String UPDATE = "update";

    /**
     * Each nested class passes a fixed sub-type, so callers need not know the numeric codes.
     */
    public static class Attendee {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_ATTENDEE_SUB_TYPE);
        }
    }

    public static class Exhibitor {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_EXHIBITOR_SUB_TYPE);
        }
    }

    public static class Meeting {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_MEETING_SUB_TYPE);
        }
    }

    public static class PosterSession {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_POSTER_SESSION_SUB_TYPE);
        }
    }

    public static class Session {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_SESSION_SUB_TYPE);
        }
    }

    public static class Speaker {
        public static HashSet<String> getAllFromDb(final Context context) {
            return Bookmark.getAllFromDb(context, HomeItem.MY_SPEAKER_SUB_TYPE);
        }
    }

    /**
     * Returns the set of link_key values for the sub-type. Duplicate keys collapse to one entry,
     * and the result is never null: no rows or any exception gives an empty or partly filled set.
     */
    private static HashSet<String> getAllFromDb(Context context, int type) {
        HashSet<String> linkKeys = new HashSet<>();
        Cursor cursor = null;

        try {
            final String sql = QueryLibrary.UserDb.with(context).findBookmarkRecordsByType(type);
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null);

            // The count check and the moveToFirst check both guard the do-while, which would
            // otherwise read before confirming a first row.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    linkKeys.add(cursor.getString(cursor.getColumnIndex("link_key")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return linkKeys;
    }


    /**
     * Scans every matching row and keeps the last non-empty key_id. For example, rows "A", "", "B"
     * give "B". Returns null when no row matches or a query error is caught.
     */
    public static String findBookmarkDbKeyIdBYObjectKey(Context context, String objectKey) {
        String keyId = null;
        Cursor cursor = null;
        try {
            final String sql = QueryLibrary.UserDb.with(context).findBookmarkRecordByObjectKeyId(objectKey);
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String retrievedKeyId = cursor.getString(cursor.getColumnIndex("key_id"));
                    if (!TextUtils.isEmpty(retrievedKeyId)) {
                        keyId = retrievedKeyId;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyId;
    }

    /**
     * Looks up the note stored in the db for a particular bookmark id
     *
     * @param context
     * @param bookmarkKeyId this is the database primary key for selected bookmark record
     * @return empty string or actual note text for the bookmark if have any
     */
    public static String findNotedFromDbByDbKeyId(Context context, String bookmarkKeyId) {
        // Starts from "" so callers get an empty string, not null, when no note exists or the
        // query fails.
        String note = "";
        Cursor cursor = null;
        try {
            String sql = QueryLibrary.UserDb.with(context).findNoteRecordByDataBaseKeyId(bookmarkKeyId);
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                // The last non-empty description wins, the same way as the key_id lookup.
                do {
                    String retrievedNote = cursor.getString(cursor.getColumnIndex("description"));
                    if (!TextUtils.isEmpty(retrievedNote)) {
                        note = retrievedNote;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    /**
     * Creates a new bookmark row keyed by an upper-case random UUID, with active set to 1 and
     * status '0'. objectKey is stored in link_key.
     */
    public static void insertBookmarkRecordToDb(Context context, int type, String objectKey) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form, written as text into
        // create_date.
        Timestamp timestamp = new Timestamp(new Date().getTime());

        // Only objectKey passes through escapeValue here. The KeyKeeper values and the int type
        // are joined in directly.
        String insertStatement =
                "insert into USER_DB.net_itinerary (key_id, client_id, show_id, parent_key, link_key, active, " + "type, sub_type, create_date, status)" +
                        " values('" + UUID.randomUUID().toString().toUpperCase() + "', '" + keyKeeper.getClientKey() + "', '"
                        + keyKeeper.getShowKey() + "', '" + keyKeeper.getApplicationKey() + "', '" + escapeValue(objectKey) + "', 1 , 656 , " + type +
                        ", '" + timestamp + "', '0'" + ")";
        try {
            DatabaseHelper.getInstance(context).dbaExecutor(insertStatement, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bookmarkKeyId is the row's key_id, not the object key, so resolve it first with
     * findBookmarkDbKeyIdBYObjectKey. The row stays in the table with active set to 0 and a fresh
     * updated time.
     */
    public static void removeBookmarkRecordFromDb(Context context, String bookmarkKeyId) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        Timestamp timestamp = new Timestamp(new Date().getTime());

        // If no row matches all five conditions, the update changes nothing and nothing here
        // reports it.
        String updateStatement = "UPDATE USER_DB.net_itinerary set active = 0, updated = '" + timestamp + "'  where client_id = " +
                "'" + keyKeeper.getClientKey() + "' and show_id = '" + keyKeeper.getShowKey() + "' and key_id = '" +
                escapeValue(bookmarkKeyId) + "' and parent_key='" + keyKeeper.getApplicationKey() + "' and type = 656";

        try {
            DatabaseHelper.getInstance(context).dbaExecutor(updateStatement, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode is CREATE or UPDATE. Any other value does nothing, and
     * null throws NullPointerException. In CREATE mode, bookmarkDbKey becomes the new row's
     * key_id.
     */
    public static void upsertNoteInDb(Context context,int type, String bookmarkDbKey, String objectId, String note, String mode) {

        if (mode.equals(CREATE)) {
            insertBookmarkAndNoteRecordToDb(context, type, objectId, note, bookmarkDbKey);
        } else if (mode.equals(UPDATE)) {
            updateNoteRecordInDb(context, bookmarkDbKey, note);
        }
    }

    /**
     * Changes only description and updated, leaving active and link_key as they are.
     */
    private static void updateNoteRecordInDb(Context context, String bookmarkKeyId, String note) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        Timestamp timestamp = new Timestamp(new Date().getTime());

        // The statement is built outside the try block, so a null note throws NullPointerException
        // to the caller instead of being printed.
        String updateStatement = "UPDATE USER_DB.net_itinerary set description = '" + escapeSingleQuote(note) + "', updated = '" + timestamp + "'  where client_id = " +
                "'" + keyKeeper.getClientKey() + "' and show_id = '" + keyKeeper.getShowKey() + "' and key_id = '" +
                escapeValue(bookmarkKeyId) + "' and parent_key='" + keyKeeper.getApplicationKey() + "' and type = 656";

        try {
            DatabaseHelper.getInstance(context).dbaExecutor(updateStatement, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike insertBookmarkRecordToDb, the caller supplies key_id, so a later UPDATE-mode call can
     * address the same row by that key.
     */
    private static void insertBookmarkAndNoteRecordToDb(Context context, int type, String objectKey, String note, String bookmarkKeyId) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        Timestamp timestamp = new Timestamp(new Date().getTime());

        String insertStatement =
                "insert into USER_DB.net_itinerary (key_id, description ,client_id, show_id, parent_key, link_key, active, " +
                        "type, sub_type, create_date, status)" +
                        " values('" + escapeValue(bookmarkKeyId) + "', '" + escapeSingleQuote(note) +  "', '" + keyKeeper.getClientKey() + "', '"
                        + keyKeeper.getShowKey() + "', '" + keyKeeper.getApplicationKey() + "', '" + escapeValue(objectKey) + "', 1 , 656 , " + type +
                        ", '" + timestamp + "', '0'" + ")";
        try {
            DatabaseHelper.getInstance(context).dbaExecutor(insertStatement, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a user agenda row with sub_type 42 and no link_key, and returns the generated key, or
     * null if the executor throws. A null title, description or userId throws NullPointerException
     * before the try block. A null start or end time is stored as the text 'null'.
     */
    public static String insertUserAgendaRecordToDb(Context context, String startDateTime, String endDateTime,
                                                   String title, String description , String userId, boolean isConfirmed) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        Timestamp timestamp = new Timestamp(new Date().getTime());
        String generatedKey =UUID.randomUUID().toString().toUpperCase();

        String insertStatement =
                "insert into USER_DB.net_itinerary (key_id, client_id, show_id, parent_key," +
                        " active, type, sub_type, create_date, status, start_date, end_date, title, description, user_id, confirmed)" +
                        " values('" + generatedKey + "', '" + keyKeeper.getClientKey() + "', '"
                        + keyKeeper.getShowKey() + "', '" + keyKeeper.getApplicationKey() + "', 1 , 656 , 42 " +
                        ", '" + timestamp + "', '0', '"+ escapeValue(startDateTime) + "', '" + escapeValue(endDateTime) + "', '"+ escapeSingleQuote(title) +"', '"
                        + escapeSingleQuote(description) + "', '" + escapeSingleQuote(userId) + "', "+(isConfirmed?1:0)
                        + ")";
        try {
            DatabaseHelper.getInstance(context).dbaExecutorWithoutCloud(insertStatement, true);

        } catch (Exception e) {
            e.printStackTrace();
            generatedKey = null;
        }
        return generatedKey;
    }
    /**
     * Returns true whenever the executor does not throw, even if no row matched the key. active is
     * written as given, so passing 0 soft-deletes the entry.
     */
    public static boolean updateUserAgendaRecordInDb(Context context, String keyId, String startDateTime, String endDateTime,
                                                   String title, String description, String userId, boolean isConfirmed, int active) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        Timestamp timestamp = new Timestamp(new Date().getTime());

        String updateStatement =
                "UPDATE USER_DB.net_itinerary set start_date = '"+ escapeValue(startDateTime) +"', end_date = '"+ escapeValue(endDateTime) +"', title = '"+ escapeSingleQuote(title) +"', user_id = '" + escapeSingleQuote(userId) +"'," +
                        " description = '" + escapeSingleQuote(description) + "', confirmed = "+(isConfirmed?1:0)+", active = "+active+",updated = '" + timestamp + "'" +
                        " where client_id = '" + keyKeeper.getClientKey() + "' and show_id = '"+ keyKeeper.getShowKey() + "' and key_id = '" + escapeValue(keyId)
                        + "' and parent_key= '" + keyKeeper.getApplicationKey() + "' and type = 656";
        try {
            DatabaseHelper.getInstance(context).dbaExecutorWithoutCloud(updateStatement, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Doubles each single quote so the value stays inside its SQL string literal, for example
     * O'Neil becomes O''Neil. A null source throws NullPointerException.
     */
    private static String escapeSingleQuote(String source){
        return source.replace("'","''");
    }

    /**
     * String.valueOf turns null into the four-character text "null", so a null argument is stored
     * as that text, not as SQL NULL.
     */
    private static String escapeValue(String source){
        return escapeSingleQuote(String.valueOf(source));
    }
}
