package com.jalralor.showcase.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;

public class DetailDoc {

    /**
     * Downloads the document into the Downloads folder (named by its key and the extension of its
     * file, as the documents screen does) and opens it, through that screen's download task.
     */
    public static void downloadMyDoc(Doc doc, Activity activity) throws Exception {
        String url = DocumentWebservices.getInstance(activity.getApplicationContext()).getDocumentUrl(doc.getDocKey());
        String extension = "";
        try (Cursor c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                "select custom_text3 from SHOW_DB.sup_mast where key_id = ?", new String[]{doc.getDocKey()})) {
            if (c.moveToFirst() && c.getString(0) != null) extension = "." + StringHelper.getExtension(c.getString(0));
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), doc.getDocKey() + extension);
        new v6DocumentDownloadFragment().new DownloadDocAsyncTask(activity, url, file, true, doc.getDocKey()).execute();
    }
}
