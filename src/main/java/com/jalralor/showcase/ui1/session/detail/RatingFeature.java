/*
 * Decides in its constructor whether a session can be rated. It reads the rating setup JSON and
 * the prefix URL from the show database, each as the first column of the first row. It builds the
 * rating URL only when the JSON's rating field is 1 and the prefix is non-empty.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import org.json.JSONObject;

/**
 * Session rating: offered when the show's options turn "rating" on and set a rating page, which
 * gets the session key appended.
 */
public class RatingFeature {
    private String ratingUrl;

    public RatingFeature(Activity activity, SessionObject session, int type) {
        QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(activity);
        String setupInfo = firstValue(activity, showDb.findSessionRatingSetupInfo());
        String prefixUrl = firstValue(activity, showDb.findSessionRatingPrefixUrl());
        try {
            // optInt returns 0 when "rating" is missing, so such a setup leaves ratingUrl null.
            // Malformed JSON throws, is logged, and gives the same result. Example: setup
            // {"rating":1}, prefix "R" and session key "K" give "RK".
            if (setupInfo != null && new JSONObject(setupInfo).optInt("rating") == 1 && !TextUtils.isEmpty(prefixUrl)) {
                ratingUrl = prefixUrl + session.getSessionKeyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null when the show offers no rating.
     */
    public String getRatingUrl() {
        return ratingUrl;
    }

    /**
     * Returns null when the query yields no row or throws.
     */
    private static String firstValue(Activity activity, String sql) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(sql, null);
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
