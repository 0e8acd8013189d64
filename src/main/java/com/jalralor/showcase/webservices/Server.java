package com.jalralor.showcase.webservices;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET calls to the show server.
 */
public class Server {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the body text; a non-2xx answer throws like a failed connection.
     */
    public String run(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Unexpected answer " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
