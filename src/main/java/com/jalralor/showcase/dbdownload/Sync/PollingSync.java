/*
 * Two steps share fileVstamp. downloadPollingFile fetches the current show's rows newer than the
 * stored polling vstamp and notes the file's highest vstamp, and commit stores that value for the
 * next run. Until commit runs, a repeated download asks from the same point.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.type.DownloadableWebservices;

import java.io.File;

/**
 * PollingSync:
 * Downloads the show's polling rows changed after the last committed polling vstamp into the
 * current show folder; commit keeps the file's highest vstamp for the next run.
 */
public class PollingSync {

    private static final String PREFERENCES = "SYNC";
    /**
     * The show key is appended, so each show keeps its own stored vstamp.
     */
    private static final String POLLING_VSTAMP = "POLLING_VSTAMP_";

    private Context context;
    private String showKey;
    /**
     * -1 marks that no file was downloaded, so commit writes nothing.
     */
    private long fileVstamp = -1;

    public PollingSync(Context context) {
        this.context = context;
        this.showKey = KeyKeeper.getInstance(context).getShowKey();
    }

    /**
     * Returns the path of the polling file, or null when the download failed.
     */
    public String downloadPollingFile() {
        // A show that was never committed starts from 0.
        long since = preferences().getLong(POLLING_VSTAMP + showKey, 0);
        String path = Download.downloadFile(DownloadableWebservices.getInstance(context).getPollingSync(showKey, String.valueOf(since)),
                new File(Folder.getInstance(context).getCurrentShowFolder()), "pollingSync.zip", "pollingSync");
        if (path != null)
            fileVstamp = highestVstamp(path, since);
        return path;
    }

    public void commit() {
        if (fileVstamp >= 0)
            preferences().edit().putLong(POLLING_VSTAMP + showKey, fileVstamp).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Starts from the requested vstamp, so the stored value never goes down: from 120, with tables
     * topping at 95 and 140, it returns 140. An empty table gives a null max and is skipped.
     */
    private static long highestVstamp(String path, long highest) {
        SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor tables = file.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (tables.moveToNext()) {
                try (Cursor stamp = file.rawQuery("select max(vstamp) from " + tables.getString(0), null)) {
                    if (stamp.moveToFirst() && !stamp.isNull(0))
                        highest = Math.max(highest, stamp.getLong(0));
                }
            }
        } finally {
            file.close();
        }
        return highest;
    }
}
