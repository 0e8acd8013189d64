/*
 * Fetches the show's sync database from the server. It requests a token with the client key and
 * the show key, then requests the database with that token and the current vstamp, and saves a
 * successful response into the current show folder. downloadSyncFile returns that file's path, or
 * null when no token is parsed or the database response is not successful.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * ShowDbSync:
 * Downloading sync database in "currentshow" folder.
 */

public class ShowDbSync  {


    private Context context;

    public ShowDbSync(Context context) {
        this.context = context;
    }

    public String downloadSyncFile() throws IOException {

        final File folder = new File(Folder.getInstance(context).getCurrentShowFolder());

        Response response = null;
        String syncFilePath = null;
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        String clientKey = "YOUR_CLIENT_KEY";
        if (TextUtils.isEmpty(clientKey)) {
            clientKey = KeyKeeper.getInstance(context).getClientKey();
        }

        String responseString = NewSync.tokenRequest(new NewSync.TokenRequest(clientKey, keyKeeper.getShowKey()));
        Gson gson = new Gson();
        // The token response is JSON parsed by Gson into a DBToken; a null result skips the
        // database request and leaves the returned path null.
        NewSync.DBToken token = gson.fromJson(responseString, NewSync.DBToken.class);
        if (token != null) {
             response = NewSync.geDbRequest(token.getToken(), clientKey, keyKeeper.getShowKey(), NewSync.getCurrentVstamp(context));
            if (response.isSuccessful()) {
                syncFilePath = Download.downloadFile(response, folder, "showSync" + ".zip", "showSync");
            }
            // The response body is closed after the download, on both the success and failure
            // paths, so the connection is released.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }

        return syncFilePath;
    }


}
