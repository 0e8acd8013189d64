/*
 * Logs user activity and sends bookmark and note changes to a remote web service. An instance
 * builds one analytics SQL statement from a parent key and one of the int type codes, and
 * execute() runs that statement through DatabaseHelper. The static execute POSTs a request body on
 * a background thread. It builds the URL from the web-services domain, the caller's urlAction and
 * identity keys from KeyKeeper. When the call fails, or the server reports a failure other than
 * "Duplicate Key", it writes the URL and body into a local work queue.
 */
package com.jalralor.showcase.analytsicTrack;

import android.app.Activity;
import android.content.Context;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.webservices.WebServices;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticTrackFunction {

    public static final String EXECUTE_ANALYTICS = "execute_analytics";
    public static final String EXECUTE_BOOKMARK_NOTES = "execute_bookmark_notes";

    /**
     * Activity type codes given to the constructor. The values are not contiguous, so add new
     * codes by value and do not assume they are ordered or dense.
     */
    public static final int EXHIBITOR_PROFILE = 1;
    public static final int SESSION_PROFILE = 2;
    public static final int SPEAKER_PROFILE = 3;
    public static final int SPONSOR_PROFILE = 4;
    public static final int SPONSOR_PAGE = 5;
    public static final int FLOOR_PLAN = 6;
    public static final int MY_PLANNER = 9;
    public static final int BANNER_CLICKED = 12;
    public static final int EXHIBITOR_EMAIL_SENT = 14;
    public static final int SPEAKER_EMAIL_SENT = 15;


    public static final int NOTE = 99;

    public static final int TWITTER = 8;
    public static final int SPLASH_PAGE = 10;
    public static final String INSERT_BOOKMARK_ACTION = "&action=insert";
    public static final String UPDATE_NOTES_ACTION = "&action=update_notes";
    public static final String UPDATE_BOOKMARK_ACTION = "&action=update_bookmark";

    private Context context;
    /**
     * Built once in the constructor, so each execute() call on the same instance runs the
     * identical statement.
     */
    private String query;

    public AnalyticTrackFunction (Context context, String parentKey, int type){
        this.context = context;
        this.query = QueryLibrary.UserDb.with(context).buildAnalyticQueryWith(parentKey, type);

    }
    /**
     * Runs the prebuilt statement on the calling thread, passing false as the executor's second
     * argument.
     */
    public void execute(){

        DatabaseHelper.getInstance(context).dbaExecutor(query, false);

    }

    /**
     * Returns at once and reports no result to the caller. The network call and any queue write
     * happen later on a new thread, which holds the activity until it finishes.
     */
    public static void execute(final Activity activity, final String urlAction, final String requestParameter){

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url , bearerToken;
                KeyKeeper keeper = KeyKeeper.getInstance(activity.getApplicationContext());
                try {

                    // If the token lookup fails, bearerToken is null and the request is still
                    // sent, with the header text "Bearer null".
                    bearerToken = new SecurityTokenRoutine(activity.getApplicationContext()).findToken();

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    bearerToken = null;
                }

                // urlAction is placed directly after the domain, followed by the show, user,
                // application and device keys and fixed version parameters. Each value is joined
                // in as-is.
                url = WebServices.getInstance(activity.getApplicationContext()).getWebServicesDomainName() + urlAction + "&show_key=" +
                        keeper.getShowKey() + "&user_key="+  keeper.getUserKey() + "&application_key="+   keeper.getApplicationKey() +
                        "&device_key="+ keeper.getDeviceID() +  "&Db_version=1.0&Code_version=1.1" ;
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse("text");
                // The caller's requestParameter becomes the POST body verbatim.
                RequestBody body = RequestBody.create(mediaType, requestParameter);
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Authorization", "Bearer " + bearerToken)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
                Response response = null;
                String responseBody = null;
                try {
                    // An IOException leaves response null, which sends control to the else branch
                    // and queues the request.
                    response = client.newCall(request).execute();
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }

                // This branch needs a 2xx status and a readable body. Any other outcome falls to
                // the queueing else branch.
                if (response != null && response.isSuccessful() && responseBody != null){
                    // success path
                    JSONObject result;
                    String message = "";
                    boolean success = false;
                    // If parsing fails or a key is missing, success stays false and message stays
                    // "". The request is then queued.
                    try {
                        result = new JSONObject(responseBody);
                        message = result.getString("MESSAGE");
                        success = result.getBoolean("SUCCESS");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // queue the request for a retry unless the server reported a duplicate key

                    if (!success && !message.equals("Duplicate Key")){
                        // The queue row stores the full URL, with all keys already filled in,
                        // along with the original body.
                        DatabaseHelper.getInstance(activity.getApplicationContext()).getWritableDatabase().
                                execSQL(QueryLibrary.UserDb.with(activity.getApplicationContext()).insertIntoWorkQueue(url, requestParameter));
                    }
                }
                else {
                    DatabaseHelper.getInstance(activity.getApplicationContext()).getWritableDatabase().
                            execSQL(QueryLibrary.UserDb.with(activity.getApplicationContext()).insertIntoWorkQueue(url, requestParameter));
                }
            }
        }).start();
    }
}
