/*
 * Reads the user's notes for the current show from the user database and turns each row into a
 * MyNote value. The fields are private and set only inside findAllFromDb, which runs one query
 * keyed by the KeyKeeper application and show keys, fills one object per row and returns the list.
 * MyNotesFragment passes that list to MyNotesAdapter.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * A note the user wrote on a bookmarked session, exhibitor, speaker or attendee (the description of
 * its USER_DB.net_itinerary row), with the name of what it was written on.
 */
public class MyNote {

    /**
     * Key of the USER_DB.net_itinerary row that stores the note.
     */
    private String keyId;
    /**
     * Key of what the note was written on; the query matches it against SHOW_DB.inv_mast first and
     * then SHOW_DB.con_parent to find the title.
     */
    private String linkKey;
    private int subType;
    /**
     * Null when the link key matches neither table, because coalesce over two empty subselects
     * gives null.
     */
    private String title;
    private String description;

    public String getKeyId() {
        return keyId;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public int getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The notes of this show, sessions first. */
    public static List<MyNote> findAllFromDb(Context context) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // For con_parent rows of type 623 or 635 the title is the company name; for any other type
        // it is "first last". Rows with a null or empty description are excluded, so every
        // returned note has text. Results are sorted by sub_type, then by creation time.
        String sql = "select n.key_id, n.link_key, n.sub_type, n.description, coalesce("
                + "(select m.title from SHOW_DB.inv_mast m where m.key_id = n.link_key), "
                + "(select case when c.type in (623,635) then c.company_name else c.first_name || ' ' || c.last_name end "
                + "from SHOW_DB.con_parent c where c.key_id = n.link_key)) as title "
                + "from USER_DB.net_itinerary n where n.parent_key = ? and n.show_id = ? and n.type = 656 "
                + "and n.active = 1 and n.sub_type in (1,2,3,12,13,15) and n.description is not null "
                + "and n.description <> '' order by n.sub_type, n.create_date";
        List<MyNote> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The argument order must match the placeholders: the application key goes to
            // parent_key and the show key goes to show_id.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql,
                    new String[]{keyKeeper.getApplicationKey(), keyKeeper.getShowKey()});
            while (cursor.moveToNext()) {
                MyNote note = new MyNote();
                // Column indexes follow the select list: key, link key, sub type, description,
                // then the computed title.
                note.keyId = cursor.getString(0);
                note.linkKey = cursor.getString(1);
                note.subType = cursor.getInt(2);
                note.description = cursor.getString(3);
                note.title = cursor.getString(4);
                notes.add(note);
            }
        } catch (Exception e) {
            // A failing query is only logged, and the notes read so far are returned; the result
            // is never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }
}
