/*
 * Reports or un-reports a post for the signed-in user. It builds the report URL from the post id
 * and the user's key store, then sends an empty JSON body through the shared blocking call, so a
 * non-success status surfaces as an IOException.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.jalralor.showcase.persistent.KeyKeeper;

import java.io.IOException;

/**
 * Reports a post as spam (POST) or withdraws the report (DELETE).
 */
public class SocialFeedPostFlagSubRoutine {

    public static void flagPostById(Activity activity, String token, String postId, boolean unflag) throws IOException {
        String url = new SocialFeedsUrlBuilder(activity).socialFeedsFeature()
                .reportPost(postId, KeyKeeper.getInstance(activity)).build();
        SocialFeedPostRetrieveSubRoutine.call(url, unflag ? "DELETE" : "POST", token, "{}");
    }
}
