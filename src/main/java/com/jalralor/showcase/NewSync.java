package com.jalralor.showcase;

import android.content.Context;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.webservices.WebServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Show database downloads: a token first, then the zipped database (vstamp "0") or the rows
 * changed after the given vstamp.
 */
public class NewSync {

    private static final OkHttpClient client = new OkHttpClient();

    public static class TokenRequest {
        private String client_key;
        private String show_key;

        public TokenRequest(String clientKey, String showKey) {
            this.client_key = clientKey;
            this.show_key = showKey;
        }
    }

    public static class DBToken {
        private String token;

        public String getToken() {
            return token;
        }
    }

    /**
     * Returns the JSON answer, or null when the server refuses.
     */
    public static String tokenRequest(TokenRequest tokenRequest) throws IOException {
        Request request = new Request.Builder()
                .url(server() + "/sync/token")
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(tokenRequest)))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                return null;
            return response.body().string();
        }
    }

    /**
     * The caller reads or closes the response.
     */
    public static Response geDbRequest(String token, String clientKey, String showKey, String vstamp) throws IOException {
        Request request = new Request.Builder()
                .url(server() + "/sync/db?client_key=" + URLEncoder.encode(String.valueOf(clientKey), "UTF-8")
                        + "&show_key=" + URLEncoder.encode(String.valueOf(showKey), "UTF-8")
                        + "&vstamp=" + URLEncoder.encode(String.valueOf(vstamp), "UTF-8"))
                .addHeader("Authorization", "Bearer " + token)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * The highest vstamp in the show database: the server's change count it already holds.
     */
    public static String getCurrentVstamp(Context context) {
        return DbDownloadUtils.getHighestVstamp(context, "SHOW_DB");
    }

    private static String server() {
        return WebServices.getInstance(null).getServer();
    }
}
