package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.type.DownloadableWebservices;

import java.io.File;

/**
 * UserDbSync:
 * Downloads the current user's rows changed after the user database's highest vstamp into the
 * current user folder; commit drops the merged file.
 */
public class UserDbSync {

    private Context context;
    private String syncFilePath;

    public UserDbSync(Context context) {
        this.context = context;
    }

    /**
     * Returns the path of the sync file, or null when the download failed.
     */
    public String downloadSyncFile() {
        String url = DownloadableWebservices.getInstance(context).getUserSync(KeyKeeper.getInstance(context).getUserKey(),
                DbDownloadUtils.getHighestVstamp(context, "USER_DB"));
        syncFilePath = Download.downloadFile(url, new File(Folder.getInstance(context).getCurrentUserFolder()),
                "userSync.zip", "userSync");
        return syncFilePath;
    }

    public void commit() {
        if (syncFilePath != null)
            new File(syncFilePath).delete();
    }
}
