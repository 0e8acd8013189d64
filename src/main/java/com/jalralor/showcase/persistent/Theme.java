/*
 * A singleton that caches the show's theme colours and reloads them whenever KeyKeeper's show key
 * differs from the one last loaded. Each getInstance call checks the key first, then resets all
 * four colours to defaults and overwrites them from the first row of QueryLibrary's theme query,
 * parsing each text value. A failed query or a bad value leaves the matching default in place.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * The show's colours from its theme setup row (SHOW_DB.frm_detail type 641, sub_type 3). They are
 * read again whenever the current show changes; a colour that is missing or unreadable keeps its
 * default.
 */
public class Theme {

    public static final int DEFAULT_CONTAINER_APPS_COLOR = Color.parseColor("#1565C0");
    private static final int GAMING_GREEN = Color.parseColor("#4CAF50");

    private static Theme instance;
    private Context context;
    private String loadedShowKey;

    private int themeColorTop;
    private int themeColorBottom;
    private int navDrawerButtonUnSelectColor;
    private int navDrawerButtonSelectColor;

    private Theme(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Theme getInstance(Context context) {
        if (instance == null) {
            instance = new Theme(context);
        }
        instance.loadIfShowChanged();
        return instance;
    }

    public int getThemeColorTop() {
        return themeColorTop;
    }

    public int getThemeColorBottom() {
        return themeColorBottom;
    }

    public int getNavDrawerButtonSelectColor() {
        return navDrawerButtonSelectColor;
    }

    public int getNavDrawerButtonUnSelectColor() {
        return navDrawerButtonUnSelectColor;
    }

    public int getGamingGreen() {
        return GAMING_GREEN;
    }

    private void loadIfShowChanged() {
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        // A null current key never matches, because loadedShowKey is then stored as null, so with
        // no show chosen the query runs again on every getInstance.
        if (loadedShowKey != null && loadedShowKey.equals(showKey)) return;
        loadedShowKey = showKey;

        // Defaults are set before the query so that switching from a themed show to one without a
        // theme row does not keep the old colours.
        themeColorTop = DEFAULT_CONTAINER_APPS_COLOR;
        themeColorBottom = Color.WHITE;
        navDrawerButtonUnSelectColor = Color.GRAY;
        navDrawerButtonSelectColor = DEFAULT_CONTAINER_APPS_COLOR;

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).themeColor(), null);
            if (cursor.moveToFirst()) {
                // Column 2 of the row is not read; columns 0, 1, 3 and 4 map to top, bottom,
                // unselected and selected.
                themeColorTop = parse(cursor.getString(0), themeColorTop);
                themeColorBottom = parse(cursor.getString(1), themeColorBottom);
                navDrawerButtonUnSelectColor = parse(cursor.getString(3), navDrawerButtonUnSelectColor);
                navDrawerButtonSelectColor = parse(cursor.getString(4), navDrawerButtonSelectColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Accepts "#RRGGBB", "RRGGBB" and the other forms Color.parseColor knows.
     */
    private static int parse(String value, int fallback) {
        if (TextUtils.isEmpty(value)) return fallback;
        String color = value.trim();
        // A bare hex value such as "FFF9C4", or eight hex digits, gets a leading '#'; other
        // strings go to parseColor as they are, and any it rejects return the fallback.
        if (color.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) color = "#" + color;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
