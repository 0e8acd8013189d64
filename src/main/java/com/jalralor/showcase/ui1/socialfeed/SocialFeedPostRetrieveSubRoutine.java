package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;

import com.jalralor.showcase.feed.obj.Post;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls of the social feed API; callers run them off the main thread.
 */
public class SocialFeedPostRetrieveSubRoutine {

    /**
     * One page of posts, newest first. -1 asks for the first page; a position asks for the posts
     * from that position down, and 0 lies below the oldest post, so it gives none.
     */
    public static List<Post> getPostsFrom(Context context, String token, int position) throws IOException {
        if (position == 0) {
            return new ArrayList<>();
        }
        String url = new SocialFeedsUrlBuilder(context).socialFeedsFeature().getAllPostUrl(position).build();
        return new Gson().fromJson(call(url, "GET", token, null), new TypeToken<List<Post>>() {
        }.getType());
    }

    public static Post getPost(Context context, String token, String postId) throws IOException {
        String url = new SocialFeedsUrlBuilder(context).socialFeedsFeature().getSpecificPost(postId).build();
        return new Gson().fromJson(call(url, "GET", token, null), Post.class);
    }

    /**
     * Sends one request with the bearer token and a JSON body when given. Returns the answer's
     * body; a refused request throws.
     */
    public static String call(String url, String method, String token, String json) throws IOException {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .method(method, body)
                .addHeader("Authorization", "Bearer " + token)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + url + " answered " + response.code());
            }
            return response.body().string();
        }
    }
}
