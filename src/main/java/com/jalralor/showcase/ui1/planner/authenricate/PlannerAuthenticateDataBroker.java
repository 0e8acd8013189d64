/*
 * Reads the show's setup JSON once, in the constructor, and answers the login screen's questions
 * from it.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import org.json.JSONObject;

/**
 * The login screen's show options, from the show's setup_info (SHOW_DB.frm_mast type 991):
 * "planner_welcome" (the welcome text) and "hide_sign_up" (1 hides the sign-up link).
 */
public class PlannerAuthenticateDataBroker {

    /**
     * Stays an empty object when there is no row, the value is null, or the JSON does not parse;
     * the getters then return their defaults.
     */
    private JSONObject setupInfo = new JSONObject();

    public PlannerAuthenticateDataBroker(Activity activity) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(QueryLibrary.ShowDb.with(activity).findSetupInfo(), null);
            // Only the first column of the first row is read.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                setupInfo = new JSONObject(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getHeaderWelcomeText() {
        // optString returns an empty string when the key is missing.
        return setupInfo.optString("planner_welcome");
    }

    public boolean isHideSignUpButton() {
        // A missing or non-numeric value reads as 0, so the sign-up button stays shown.
        return setupInfo.optInt("hide_sign_up") == 1;
    }
}
