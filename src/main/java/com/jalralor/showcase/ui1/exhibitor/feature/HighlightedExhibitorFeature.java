/*
 * Loads the key ids of the current show's highlighted exhibitors into a set once, at construction,
 * so list rows can look them up, and gives the color those rows are drawn with.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.HashSet;

/**
 * Exhibitors the show lists with a highlight (SHOW_DB con_parent type 623, alert_listed = 1).
 */
public class HighlightedExhibitorFeature {
    /**
     * Stays empty if the query fails, so then no exhibitor is highlighted.
     */
    private HashSet<String> highlightedExhibitorHashSet = new HashSet<>();

    public HighlightedExhibitorFeature(Context context) {
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    "select key_id from SHOW_DB.con_parent where show_id = ? and type = 623 and active = 1 and alert_listed = 1",
                    new String[]{KeyKeeper.getInstance(context).getShowKey()});
            // Duplicate key ids collapse into one entry in the set.
            while (c.moveToNext()) {
                highlightedExhibitorHashSet.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The same default color for every show; it is not read from the database.
     */
    public int getHighlightedExhibitorColor() {
        return Exhibitor.DEFAULT_HIGHLIGHTED_EXHIBITOR_BACKGROUND_COLOR;
    }

    public HashSet<String> getHighlightedExhibitorHashSet() {
        return highlightedExhibitorHashSet;
    }
}
