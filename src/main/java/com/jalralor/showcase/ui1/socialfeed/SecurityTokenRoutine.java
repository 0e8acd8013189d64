/*
 * Returns a bearer token for the mobile API. It reuses the token cached in KeyKeeper while that
 * token is non-empty and younger than TOKEN_LIFETIME. Otherwise it posts the client, show and user
 * keys as JSON to the authentication URL from GamingUrlBuilder, caches the returned token and
 * returns it. That call blocks on the network, so findToken must not run on the main thread.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.gaming.GamingUrlBuilder;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bearer token of the mobile API, kept in KeyKeeper and fetched again when older than its
 * lifetime.
 */
public class SecurityTokenRoutine {

    /**
     * 50 minutes in milliseconds: 50 * 60 * 1000 = 3,000,000, which fits in int arithmetic before
     * widening.
     */
    private static final long TOKEN_LIFETIME = 50 * 60 * 1000;

    private Context context;

    public SecurityTokenRoutine(Context context) {
        // The application context is kept, so a held instance does not pin an Activity.
        this.context = context.getApplicationContext();
    }

    public String findToken() throws IOException, JSONException {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        String token = keyKeeper.getAwsApiToken();
        // A token stamped at time T is reused until T + 3,000,000 ms; an empty token always
        // triggers a fetch.
        if (!TextUtils.isEmpty(token) && System.currentTimeMillis() - keyKeeper.getAwsApiTokenTimeStamp() < TOKEN_LIFETIME)
            return token;

        JSONObject body = new JSONObject();
        body.put("client_id", keyKeeper.getClientKey());
        body.put("show_id", keyKeeper.getShowKey());
        body.put("user_id", keyKeeper.getUserKey());
        Request request = new Request.Builder()
                .url(new GamingUrlBuilder(context).authentication().build())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        // try-with-resources closes the response even when the check below throws. A body without
        // "token" makes getString throw JSONException.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("Token request refused: " + response.code());
            token = new JSONObject(response.body().string()).getString("token");
        }
        // Reached only after a successful parse; on any failure the previously cached token stays
        // as it was.
        keyKeeper.setAwsApiToken(token);
        return token;
    }
}
