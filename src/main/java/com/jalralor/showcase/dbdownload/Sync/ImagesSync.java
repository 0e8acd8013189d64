/*
 * Each kind of image takes two calls in order: a get method reads a list from the server and keeps
 * it, and the matching commit method downloads the listed images into a folder. Show icons already
 * on disk are skipped, and their file name carries the updated stamp. User images are fetched
 * every time and written over the old file. A failed image download stops the commit with an
 * IOException.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;

import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImagesSync:
 * Lists the show's menu icons and the user's picture on the server, then saves the ones missing
 * in the show folder (m_icon<netCode>-<updated>@2x.png) and the user folder (crm_<key>.png).
 */
public class ImagesSync {

    private Context context;
    /**
     * Filled by the get methods and read by the commit methods, so the get must run first and must
     * have returned a list.
     */
    private List<String[]> showImages;
    private List<String[]> userImages;

    public ImagesSync(Context context) {
        this.context = context;
    }

    /**
     * Rows of [menu key, net code, updated]; null when the list could not be read.
     */
    public List<String[]> getShowImages() {
        showImages = list(JsonFormattedWebservices.getInstance(context).getShowImageList(KeyKeeper.getInstance(context).getShowKey()));
        return showImages;
    }

    public void commitShowImage() throws IOException {
        String folder = Folder.getInstance(context).getCurrentShowFolder();
        for (String[] image : showImages) {
            // A changed updated value gives a new file name, so an updated icon is downloaded
            // while the older file stays in the folder.
            File file = new File(folder, "m_icon" + image[1] + "-" + Formatter.formatDateTime(image[2], 12) + "@2x.png");
            if (!file.exists())
                save(ImageWebservices.getInstance(context).getHomeMenuIconImageUrl(image[0]), file);
        }
    }

    /**
     * Rows of [user key, updated]; null when the list could not be read.
     */
    public List<String[]> getUserImages() {
        userImages = list(JsonFormattedWebservices.getInstance(context).getUserImageList(KeyKeeper.getInstance(context).getUserKey()));
        return userImages;
    }

    public void commitUserImage() throws IOException {
        String folder = Folder.getInstance(context).getCurrentUserFolder();
        for (String[] image : userImages) {
            // There is no existence check here: each listed user image is downloaded and
            // overwrites the previous file.
            save(ImageWebservices.getInstance(context).getCrmImage(image[0]), new File(folder, "crm_" + Formatter.strippedKeyID(image[0]) + ".png"));
        }
    }

    private static List<String[]> list(String url) {
        try {
            JSONArray data = new JSONObject(new Server().run(url)).getJSONArray("DATA");
            List<String[]> rows = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONArray row = data.getJSONArray(i);
                String[] values = new String[row.length()];
                for (int j = 0; j < values.length; j++)
                    values[j] = row.isNull(j) ? null : row.getString(j);
                rows.add(values);
            }
            return rows;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Returning null on any failure lets callers tell an unreadable list from an empty
            // one.
            return null;
        }
    }

    private static void save(String url, File file) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("No image at " + url);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole body is read into memory before it is written.
                out.write(response.body().bytes());
            }
        }
    }
}
