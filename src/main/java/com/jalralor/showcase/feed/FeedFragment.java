/*
 * Holds a delete action that an activity can call on a new, unattached instance, as
 * FeedDetailActivity does; the fragment's view plays no part in it.
 */
package com.jalralor.showcase.feed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedPostRetrieveSubRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;

import org.json.JSONException;

import java.io.IOException;

/**
 * Feed actions usable without showing the fragment.
 */
public class FeedFragment extends Fragment {

    /**
     * Deletes the post on the server, on a worker thread.
     */
    public void deletePost(Post post, Activity activity) {
        // The URL and the token routine are built from the activity on the calling thread; the
        // worker thread only runs the DELETE call.
        final String url = new SocialFeedsUrlBuilder(activity).socialFeedsFeature().getSpecificPost(post.getId()).build();
        final SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
        new Thread(() -> {
            try {
                SocialFeedPostRetrieveSubRoutine.call(url, "DELETE", securityTokenRoutine.findToken(), null);
            } catch (IOException | JSONException e) {
                // Errors are only printed, so the caller is never told whether the delete
                // succeeded.
                e.printStackTrace();
            }
        }).start();
    }
}
