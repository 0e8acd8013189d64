package com.jalralor.showcase.ui1.session;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which info lines a session shows (see SessionObject.getLine): the show's comma-separated entries
 * such as "1DL,2DL,4D", from the show setup, and the label of the credit line.
 */
public class SessionDisplayConfig {
    public List<String> sessionDisplayConfig = new ArrayList<>();
    public String sessionCreditLabel;
    private final Context context;

    public SessionDisplayConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initialize() {
        String setup = firstValue(QueryLibrary.ShowDb.with(context).findSessionSetup());
        // without a setup row a session shows its time, room and venue
        if (TextUtils.isEmpty(setup)) {
            setup = "1DL,2DL,4DL";
        }
        sessionDisplayConfig = Arrays.asList(setup.replace(" ", "").split(","));
        sessionCreditLabel = firstValue(QueryLibrary.ShowDb.with(context).findSessionCreditLabel());
    }

    private String firstValue(String sql) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null);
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
