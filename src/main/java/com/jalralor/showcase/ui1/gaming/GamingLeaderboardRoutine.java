/*
 * Static helpers that make blocking OkHttp calls, each with a bearer token. One GETs the
 * leaderboard and parses it with Gson into LeadingBoardObj, one POSTs a scanned stamp and returns
 * the reply text, and one GETs the activity list and wraps it in GamingActivityRespond. Each call
 * builds its own client and runs on the caller's thread; Android forbids network calls on the main
 * thread, so callers run these on a worker thread, as GamingFragment does.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import com.jalralor.showcase.webservices.WebServices;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GamingLeaderboardRoutine {
    /**
     * The IDs are joined into the query string as given, without URL encoding, after the server
     * base from WebServices.
     */
    public static LeadingBoardObj retrievalLeaderboard(Activity activity, String token, String clientId, String showId, String userKey) throws IOException {
        String url =
                WebServices.getInstance(activity).getServer() + "/api/client/v2.0/app/YOUR_APP_ID/service/analytics/incoming_webhook/getLeaderboard?"
                        + "clientId=" + clientId
                        + "&showId=" + showId
                        + "&userKey=" + userKey;


        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", "Bearer " + token)
                .build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        // string() reads the whole body into memory and closes it; the HTTP status isn't checked
        // before parsing.
        String str = body.string();

        return new Gson().fromJson(str, LeadingBoardObj.class);
    }

    /**
     * The URL comes from GamingUrlBuilder with the stamp and the user's name and badge as query
     * parameters. The reply text is returned only on a 2xx status, otherwise "".
     */
    public static String sendStamp(Activity activity, String token, String stamp) throws IOException {
        String url = new GamingUrlBuilder(activity.getApplicationContext())
                .gamingUrl()
                .getGamingStamp(stamp).build();


        String stampRespond = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // OkHttp requires a request body for POST, so an empty text/plain body is sent.
        RequestBody body = RequestBody.create(mediaType, "");
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Authorization", "Bearer " + token)
                .build();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            stampRespond = responseBody.string();
        }

        return stampRespond;
    }

    public static GamingActivityRespond getActivities(Activity activity, String token) throws IOException {
        GamingActivityRespond gamingActivityRespond = null;
        String url = new GamingUrlBuilder(activity.getApplicationContext())
                .gamingUrl()
                .getGamingActivity()
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", "Bearer " + token)
                .build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        String str = body.string();

        // A TypeToken keeps the generic list type for Gson, because the response is a top-level
        // JSON array of activities.
        Type listType = new TypeToken<List<GamingActivityRespond.GamingActivity>>() {
        }.getType();
        List<GamingActivityRespond.GamingActivity> list = new Gson().fromJson(str, listType);

        gamingActivityRespond = new GamingActivityRespond();
        gamingActivityRespond.setListOfGamingActivity(list);

        return gamingActivityRespond;
    }
}
