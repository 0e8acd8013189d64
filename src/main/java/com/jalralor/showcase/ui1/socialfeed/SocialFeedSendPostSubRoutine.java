package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.obj.Post;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Creates a post from a pending post and returns the post the server made.
 */
public class SocialFeedSendPostSubRoutine {

    public static Post sendPost(Activity activity, String token, FeedAddPostActivity.PendingPost pendingPost) throws IOException {
        String url = new SocialFeedsUrlBuilder(activity).socialFeedsFeature().createPost().build();
        return new Gson().fromJson(SocialFeedPostRetrieveSubRoutine.call(url, "POST", token, new Gson().toJson(pendingPost)), Post.class);
    }
}
