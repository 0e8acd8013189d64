package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.io.File;

/**
 * Where a show's and a user's files live, and what a freshly attached show database tells.
 */
public class DbDownloadUtils {

    public static final String SHOW_DB_NAME = "eshowMainDBiOS7.sqlite";

    /**
     * The folder is created when missing.
     */
    public static String getThisShowFolder(Context context, String showKey) {
        String folder = Folder.getInstance(context).findShowFolderById(KeyKeeper.getInstance(context).getClientKey(), showKey);
        new File(folder).mkdirs();
        return folder;
    }

    public static String getThisShowDbPath(Context context, String showKey) {
        return Folder.getInstance(context).findShowFolderById(KeyKeeper.getInstance(context).getClientKey(), showKey)
                + File.separator + SHOW_DB_NAME;
    }

    /**
     * The user folders sit next to the default user's one; the folder is created when missing.
     */
    public static String getThisUserFolder(Context context, String crmKey) {
        File folder = new File(new File(Folder.getInstance(context).getDefaultUserFolder()).getParentFile(), crmKey);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The show's public site address (SHOW_DB frm_detail type 641 sub_type 2), "" when unknown.
     */
    public static String getPublicUrl(Context context, String showKey) {
        String query = "select frm_detail.section_text6 from SHOW_DB.frm_detail "
                + "where frm_detail.show_id = ? and frm_detail.active = 1 and frm_detail.type = 641 "
                + "and frm_detail.sub_type = 2 and frm_detail.section_text6 is not null";
        String url = first(context, query, showKey);
        return url == null ? "" : url;
    }

    /**
     * Sets the application key (the parent of the user's planner rows) to the user's registration in
     * this show, so the planner rows stay reachable. The default user keeps the default key. False
     * when no registration is found.
     */
    public static boolean resetApplicationKey(Context context, String showKey, String userKey) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        if (userKey == null || userKey.equals(keyKeeper.getDefaultUserKey())) {
            keyKeeper.setApplicationKey(keyKeeper.getDefaultAppsKey());
            return keyKeeper.getDefaultAppsKey() != null;
        }
        for (String schema : new String[]{"SHOW_DB", "USER_DB"}) {
            String registration = first(context, "select key_id from " + schema + ".con_parent where show_id = ? "
                    + "and parent_key = ? and type in (605,657) and active = 1 order by type", showKey, userKey);
            if (!TextUtils.isEmpty(registration)) {
                keyKeeper.setApplicationKey(registration);
                return true;
            }
        }
        return false;
    }

    /**
     * The highest vstamp over the tables of an attached database, "0" when there is none.
     */
    public static String getHighestVstamp(Context context, String schema) {
        long highest = 0;
        Cursor tables = null;
        try {
            tables = DatabaseHelper.getInstance(context).db.rawQuery("select name from " + schema + ".sqlite_master where type = 'table'", null);
            while (tables.moveToNext()) {
                String stamp = first(context, "select max(vstamp) from " + schema + "." + tables.getString(0));
                if (stamp != null)
                    highest = Math.max(highest, Long.parseLong(stamp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tables != null)
                tables.close();
        }
        return String.valueOf(highest);
    }

    private static String first(Context context, String query, String... args) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, args);
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
