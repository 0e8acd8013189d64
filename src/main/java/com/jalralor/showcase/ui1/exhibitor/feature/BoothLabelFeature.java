/*
 * Loads the custom booth labels once, in the constructor, into a map from exhibitor key to label.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.HashMap;

/**
 * Custom booth labels (SHOW_DB sup_mast type 904): a row keyed by an exhibitor's key gives the
 * label shown instead of "Booth".
 */
public class BoothLabelFeature {
    private HashMap<String, String> exhibitorWithCustomBoothLabelHashMap = new HashMap<>();

    public BoothLabelFeature(Context context) {
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).findExhibitorsCustomBoothLabel(), null);
            while (c.moveToNext()) {
                // Columns are looked up by name, and a repeated key_id keeps the title from its
                // last row.
                exhibitorWithCustomBoothLabelHashMap.put(c.getString(c.getColumnIndex("key_id")), c.getString(c.getColumnIndex("title")));
            }
        } catch (Exception e) {
            // A failure leaves the map with the rows read so far, possibly none, and finally still
            // closes the cursor.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the map itself, so callers share this instance's state.
     */
    public HashMap<String, String> getExhibitorWithCustomBoothLabelHashMap() {
        return exhibitorWithCustomBoothLabelHashMap;
    }
}
