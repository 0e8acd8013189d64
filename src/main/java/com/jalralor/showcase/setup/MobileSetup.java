package com.jalralor.showcase.setup;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import org.json.JSONObject;

/**
 * The show's mobile setup flags: the JSON object in frm_mast.setup_info of the show's eshow form.
 */
public class MobileSetup {
    private JSONObject setup = new JSONObject();

    public MobileSetup(Context context) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).findSetupInfo(), null);
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                setup = new JSONObject(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when the flag is set to anything but 0 or false.
     */
    public boolean hasThisSetup(String flag) {
        String value = setup.optString(flag, "0");
        return !value.equals("0") && !value.equals("false");
    }
}
