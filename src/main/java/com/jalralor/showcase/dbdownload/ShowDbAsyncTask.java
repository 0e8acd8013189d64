/*
 * Gets a show's database ready in the background and hands back a ShowDbResponse holding either
 * the database path or an error message. When the database file is absent, doInBackground
 * downloads splash images, requests a token, fetches and renames the database, attaches it to the
 * user database and checks the public URL. Whether the file is new or already present, the
 * application key is then reset. The start and finish callbacks run on the UI thread around the
 * background work.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {
    /**
     * Source of the show key for folder paths, token and download requests and splash image URLs.
     */
    private Event event;
    /**
     * Weak, so this task does not hold the caller's context alive; it is read once at the start of
     * doInBackground.
     */
    private WeakReference<Context> contextWeakReference;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    /**
     * Invoked from onPreExecute on the UI thread.
     */
    public interface AsyncPre {
        void processStart();
    }

    /**
     * Invoked from onPostExecute on the UI thread with either a path or an error message set.
     */
    public interface AsyncPost {
        void processFinish(ShowDbResponse showDbResponse);
    }

    public ShowDbAsyncTask(Context context, Event event,
                           AsyncPre preDelegate, AsyncPost postDelegate) {
        this.event = event;
        this.contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No null check, so preDelegate must be supplied.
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
            // Nulling the path when the file is missing selects the download branch below; an
            // existing file goes straight to the key reset.
            if (!(new File(showDbPath).exists())) // if file show db doesn't exist then set show db path to null
                showDbPath = null;
            if (showDbPath == null) {
                Server server = new Server();
                String jsonString = server.run(JsonFormattedWebservices.getInstance(context)
                        .getShowLevelSplashImageList(event.getShowKey()));
                // Splash image errors are swallowed inside saveSplashImages, so they never block
                // the database download.
                saveSplashImages(context, jsonString);
                File downloadDestinationFolder = new File(DbDownloadUtils.getThisShowFolder(context, event.getShowKey()));


                if (TextUtils.isEmpty(clientKey)) {
                    clientKey = KeyKeeper.getInstance(context).getClientKey();
                }

                //region get token
                String tokenResponse = NewSync.tokenRequest(new NewSync.TokenRequest(clientKey, event.getShowKey()));

                // A null or empty token response makes Gson return null, which is reported as an
                // unreachable server.
                NewSync.DBToken dbToken = new Gson().fromJson(tokenResponse, NewSync.DBToken.class);
                if (dbToken == null) {
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    return showDbResponse;
                }

                //endregion

                //region download db

                Response response = NewSync.geDbRequest(dbToken.getToken(), clientKey, event.getShowKey(), "0");
                //endregion

                if (!response.isSuccessful()) {
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    // Closing the body releases the HTTP connection before the early return.
                    if (response.body() != null)
                        response.body().close();
                    return showDbResponse;
                }

                // A null or empty returned path counts as a failed download.
                showDbPath = Download.downloadFile(response, downloadDestinationFolder,
                        "showDb.zip", "eshowMainDBiOS7.sqlite");


                if (TextUtils.isEmpty(showDbPath)) {
                    showDbResponse.setErrorMessage("There is a problem download show db ");
                    return showDbResponse;
                }
                //endregion

                //rename db
                String newName = showDbPath.replace(showDbPath.substring(showDbPath.lastIndexOf("/") + 1), "eshowMainDBiOS7.sqlite");
                // The last segment of the downloaded path is swapped for "eshowMainDBiOS7.sqlite",
                // for example "/files/s1/x.sqlite" to "/files/s1/eshowMainDBiOS7.sqlite"; a failed
                // rename keeps the old path.
                File fileToBeRenamed = new File(showDbPath);
                File renamedFile = new File(newName);
                boolean renamed = fileToBeRenamed.renameTo(renamedFile);
                if (renamed) {
                    showDbPath = renamedFile.getAbsolutePath();
                }

                //attaching downloaded show db to user db
                DatabaseHelper.getInstance(context).temporaryAttachThisShowDB(showDbPath);

                // Checked after the attach, so an empty URL reports an error even though the
                // database is already in place.
                String publicUrl = DbDownloadUtils.getPublicUrl(context, event.getShowKey());
                if (TextUtils.isEmpty(publicUrl)) {
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    return showDbResponse;
                }
            }

            //this will make sure the bookmark is still available after re-download or will lose all bookmarks

            if (!DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey()))
                Log.e("potential Error", "reset application key, some bookmark may be lost");

            // The path is set only here, after the key reset, for both the downloaded and the
            // pre-existing file.
            showDbResponse.setShowDbPath(showDbPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is converted to an error message; other exceptions leave this
            // method.
            showDbResponse.setErrorMessage("There is an error from file download");
        }
        //endregion

        return showDbResponse;
    }

    /**
     * Reads "DATA" rows of [key, timestamp] and, for each row, saves a portrait and a landscape
     * splash file unless it already exists. The first error stops all remaining rows and is only
     * logged.
     */
    private void saveSplashImages(Context context, String jsonString) {

        try {

            JSONObject reader = new JSONObject(jsonString);
            JSONArray jsonArray = reader.getJSONArray("DATA");

            for (int j = 0; j < jsonArray.length(); j++) {

                JSONArray jsonDataArray = jsonArray.getJSONArray(j);

                String splashImageKey = jsonDataArray.getString(0);
                String splashImgageTimeStamp = jsonDataArray.getString(1);

                // Both passes fetch the same URL; only the filename prefix differs (SPLASH_P_ when
                // k is 0, SPLASH_L_ when k is 1).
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
                        // An undecodable stream gives a null bitmap; the IOException thrown here
                        // ends the whole loop through the catch below.
                        if (myBitmap == null)
                            throw new IOException("Splash image is not a picture: " + fileUrl);

                        OutputStream outputStream = new FileOutputStream(showDbFolderPath + File.separator + filename);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is re-encoded in memory at quality 100 before being written,
                        // so the file holds those bytes, not the downloaded ones.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArray = baos.toByteArray();
                        outputStream.write(byteArray);
                        outputStream.close();
                    }
                    //endregion
                }
            }
        } catch (JSONException e) {
            // FileNotFoundException and MalformedURLException are subclasses of IOException, so
            // all four handlers act the same: log and return.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        // Receives the doInBackground result, including any early error return.
        postDelegate.processFinish(showDbResponse);
    }
}
