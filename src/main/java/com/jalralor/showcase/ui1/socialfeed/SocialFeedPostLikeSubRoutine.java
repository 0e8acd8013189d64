package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Likes a post (POST) or takes the like back (DELETE) and takes the server's counts into the post.
 */
public class SocialFeedPostLikeSubRoutine {

    public static void likePostById(Activity activity, String token, Post post, boolean removeLike) throws IOException {
        String url = new SocialFeedsUrlBuilder(activity).socialFeedsFeature()
                .likingPost(post.getId(), KeyKeeper.getInstance(activity)).build();
        String answer = SocialFeedPostRetrieveSubRoutine.call(url, removeLike ? "DELETE" : "POST", token, "{}");
        post.copyStateFrom(new Gson().fromJson(answer, Post.class));
    }
}
