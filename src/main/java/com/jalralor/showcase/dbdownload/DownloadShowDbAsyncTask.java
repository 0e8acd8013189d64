/*
 * Downloads a show's database on a background thread when no copy is in the show's folder yet, and
 * reports the result to caller-supplied callbacks. onPreExecute fires the start callback on the UI
 * thread. doInBackground then saves splash images, gets a token, downloads and renames the
 * database, attaches it to the user database and resets the application key. onPostExecute passes
 * the ShowDbResponse to the finish callback. Failures come back as an error message in the
 * response, not as exceptions. If the database file already exists, only the key reset runs and
 * the existing path is returned.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {
    /**
     * Supplies the show key used for every folder path, token request, download and splash image
     * lookup.
     */
    private Event event;
    /**
     * Held weakly so a pending task does not keep the caller's context reachable; doInBackground
     * reads it once, at the start.
     */
    private WeakReference<Context> contextWeakReference;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    /**
     * Called on the UI thread from onPreExecute, before any background work begins.
     */
    public interface AsyncPre {
        void processStart();
    }

    /**
     * Receives the response on the UI thread, whether it carries a database path or an error
     * message.
     */
    public interface AsyncPost {
        void processFinish(ShowDbResponse showDbResponse);
    }

    public DownloadShowDbAsyncTask(Context context, Event event,
                                   AsyncPre preDelegate, AsyncPost postDelegate) {
        this.event = event;
        this.contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // preDelegate is called without a null check, so callers must always pass one.
        preDelegate.processStart();
    }

    @Override
    protected ShowDbResponse doInBackground(Void... voids) {

        //built-in client key; the stored client key is only used if this one is empty
        String clientKey = "YOUR_CLIENT_KEY";
        ShowDbResponse showDbResponse = new ShowDbResponse();
        Context context = contextWeakReference.get();
        String showDbPath;
        //region Download Show DB file and if already downloaded skip this and start merging process
        try {
            showDbPath = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
            // A missing file nulls the computed path, so the branch below does the full download;
            // an existing file skips straight to the key reset.
            if (!(new File(showDbPath).exists())) // if file show db doesn't exist then set show db path to null
                showDbPath = null;
            if (showDbPath == null) {
                Server server = new Server();
                String jsonString = server.run(JsonFormattedWebservices.getInstance(context)
                        .getShowLevelSplashImageList(event.getShowKey()));
                // Splash images are fetched before the token; saveSplashImages catches its own
                // JSON and IO errors, so a splash failure does not stop the database download.
                saveSplashImages(context, jsonString);
                File downloadDestinationFolder = new File(DbDownloadUtils.getThisShowFolder(context, event.getShowKey()));

                if (TextUtils.isEmpty(clientKey)) {
                    clientKey = KeyKeeper.getInstance(context).getClientKey();
                }

                //region get token
                String tokenResponse = NewSync.tokenRequest(new NewSync.TokenRequest(clientKey, event.getShowKey()));

                // Gson returns null for a null or empty token response, and that case is reported
                // as an unreachable server.
                NewSync.DBToken dbToken = new Gson().fromJson(tokenResponse, NewSync.DBToken.class);
                if (dbToken == null) {
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    return showDbResponse;
                }

                //endregion

                //region download db

                Response response = NewSync.geDbRequest(
                        dbToken.getToken(),
                        clientKey,
                        event.getShowKey(),
                        "0"
                );
                //endregion

                if (!response.isSuccessful()) {
                    // The body is closed before the early return so the OkHttp connection is
                    // released.
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    if (response.body() != null)
                        response.body().close();
                    return showDbResponse;
                }

                // An empty or null path from the download is treated as a failure just below.
                showDbPath = Download.downloadFile(response, downloadDestinationFolder,
                        "showDb.zip", "eshowMainDBiOS7.sqlite");


                if (TextUtils.isEmpty(showDbPath)) {
                    showDbResponse.setErrorMessage("There is a problem download show db ");
                    return showDbResponse;
                }
                //endregion

                //rename db
                String newName = showDbPath.replace(showDbPath.substring(showDbPath.lastIndexOf("/") + 1), "eshowMainDBiOS7.sqlite");
                // The new name replaces the last path segment, so "/data/show/abc.sqlite" becomes
                // "/data/show/eshowMainDBiOS7.sqlite"; if renameTo fails, the original path is
                // kept and used for the attach.
                File fileToBeRenamed = new File(showDbPath);
                File renamedFile = new File(newName);
                boolean renamed = fileToBeRenamed.renameTo(renamedFile);
                if (renamed) {
                    showDbPath = renamedFile.getAbsolutePath();
                }

                //attaching downloaded show db to user db
                DatabaseHelper.getInstance(context).temporaryAttachThisShowDB(showDbPath);

                // This check runs after the database is already downloaded and attached, so an
                // empty public URL returns an error while the file stays on disk.
                String publicUrl = DbDownloadUtils.getPublicUrl(context, event.getShowKey());
                if (TextUtils.isEmpty(publicUrl)) {
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    return showDbResponse;
                }
            }

            //this will make sure the bookmark is still available after re-download or will lose all bookmarks

            if (!DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey()))
                Log.e("potential Error", "reset application key, some bookmark may be lost");

            // Reached both after a fresh download and when the file already existed; this is the
            // only place the path is set on the response.
            showDbResponse.setShowDbPath(showDbPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is turned into an error message here; other exceptions are not
            // caught in this method.
            showDbResponse.setErrorMessage("There is an error from file download");
        }
        //endregion

        return showDbResponse;
    }

    /**
     * Expects JSON whose "DATA" array holds [key, timestamp] rows. Each row produces a portrait
     * (SPLASH_P_) and a landscape (SPLASH_L_) file in the show folder, downloaded only when that
     * file is absent. Any JSON or IO error ends the whole loop, skipping the rows after it, and is
     * only logged.
     */
    private void saveSplashImages(Context context, String jsonString) {

        try {

            JSONObject reader = new JSONObject(jsonString);
            JSONArray jsonArray = reader.getJSONArray("DATA");

            for (int j = 0; j < jsonArray.length(); j++) {

                JSONArray jsonDataArray = jsonArray.getJSONArray(j);

                String splashImageKey = jsonDataArray.getString(0);
                String splashImgageTimeStamp = jsonDataArray.getString(1);

                // k = 0 gives the portrait name and k = 1 the landscape name; the URL does not
                // depend on k, so both files come from the same image.
                for (int k = 0; k < 2; k++) {

                    String filename;
                    if (k == 0) {
                        filename = "SPLASH_P_" + Formatter.strippedKeyID(splashImageKey) + Formatter.convertStringToDateImage(splashImgageTimeStamp) + ".png";
                    } else {
                        filename = "SPLASH_L_" + Formatter.strippedKeyID(splashImageKey) + Formatter.convertStringToDateImage(splashImgageTimeStamp) + ".png";
                    }

                    String showDbFolderPath = DbDownloadUtils.getThisShowFolder(context, event.getShowKey());
                    File file = new File(showDbFolderPath + File.separator + filename);

                    //region downloading and saving
                    if (!file.exists()) {

                        String url = ImageWebservices.getInstance(context).getShowSplashImage(splashImageKey, event.getShowKey());
                        String fileUrl = InternetHelper.getFinalURL(url, 0);

                        URL webUrl = new URL(fileUrl);
                        HttpURLConnection connection = (HttpURLConnection) webUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        // A null bitmap means the stream could not be decoded; throwing here jumps
                        // to the catch and abandons all remaining images.
                        if (myBitmap == null)
                            throw new IOException("Splash image is not a picture: " + fileUrl);

                        OutputStream outputStream = new FileOutputStream(showDbFolderPath + File.separator + filename);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The decoded bitmap is re-encoded in memory at quality 100, so the file
                        // holds the re-encoded bytes rather than the downloaded ones.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArray = baos.toByteArray();
                        outputStream.write(byteArray);
                        outputStream.close();
                    }
                    //endregion
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        // Runs on the UI thread with whatever doInBackground returned, including early error
        // responses.
        postDelegate.processFinish(showDbResponse);
    }
}
