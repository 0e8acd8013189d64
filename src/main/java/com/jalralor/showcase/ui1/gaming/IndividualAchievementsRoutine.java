package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.net.Uri;

import com.jalralor.showcase.persistent.KeyKeeper;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's booth points of the gaming API: whether they were collected at an exhibitor, and
 * collecting them. Blocking calls, for worker threads; a failed call counts as false.
 */
public class IndividualAchievementsRoutine {

    public static boolean checkExhibitorDetailGamingPoints(Activity activity, String token, String parentKey, String gamingId, String type, String subType) {
        String url = Uri.parse(pointsUrl(activity)).buildUpon()
                .appendQueryParameter("user_id", KeyKeeper.getInstance(activity).getUserKey())
                .appendQueryParameter("parent_key", parentKey)
                .appendQueryParameter("gaming_id", gamingId)
                .appendQueryParameter("type", type)
                .appendQueryParameter("sub_type", subType).build().toString();
        Request request = new Request.Builder().url(url).get().addHeader("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() && new JSONObject(response.body().string()).optBoolean("COLLECTED");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * json: {"query":{...}} with the user, exhibitor (parent_key), gaming id and points.
     */
    public static boolean postExhibitorDetailPoints(Activity activity, String token, String json) {
        Request request = new Request.Builder().url(pointsUrl(activity))
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .addHeader("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() && new JSONObject(response.body().string()).optBoolean("SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String pointsUrl(Activity activity) {
        return new GamingUrlBuilder(activity.getApplicationContext()).gamingUrl().build() + "/points";
    }
}
