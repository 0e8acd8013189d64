/*
 * Shows a post's photo full screen, lets the user toggle a like or jump to commenting, and hands
 * everything back as the activity result. onCreate reads the post from the JSON extra and notes
 * whether the current badge user liked it at that moment. Every exit goes through end, which
 * rebuilds the result from the post, the commenting flag and a liked extra. The liked extra is set
 * only when the like state differs from the start. returnTo unpacks that result for the list
 * fragment.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

/**
 * A post's image full screen (extra "post", its JSON), with like and comment. Ends with the post,
 * whether to open the comments and, when the like changed, the new like state; the host hands
 * them to SocialFeedListFragment.handleReturnFromFeedImageDetail through returnTo.
 */
public class SocialFeedImageDetailActivity extends AppCompatActivity {
    private static final String EXTRA_POST = "post";
    private static final String EXTRA_COMMENTING = "commenting";
    private static final String EXTRA_LIKED = "liked";
    private Post post;
    private boolean likedAtStart;
    private boolean liked;

    public static void returnTo(SocialFeedListFragment fragment, Intent data) {
        // hasExtra tells "unchanged" apart from an explicit false, and unchanged is passed as
        // null. Example: liked at start and tapped once gives the extra false; tapped twice, the
        // state matches the start again, so no extra is sent and the fragment gets null.
        fragment.handleReturnFromFeedImageDetail(data.getStringExtra(EXTRA_POST), data.getBooleanExtra(EXTRA_COMMENTING, false),
                data.hasExtra(EXTRA_LIKED) ? data.getBooleanExtra(EXTRA_LIKED, false) : null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_feed_image_detail);
        post = new Gson().fromJson(getIntent().getStringExtra(EXTRA_POST), Post.class);
        // The starting state is kept apart from the live one, so end can compare the two and only
        // report a real change.
        likedAtStart = liked = post.isLikedBy(KeyKeeper.getInstance(this).getUserBadgeID());
        Picasso.get().load(post.getPhotoUrl()).into((ImageView) findViewById(R.id.iv_post_image));
        TextView like = findViewById(R.id.tv_image_like);
        like.setText(liked ? R.string.feed_unlike : R.string.feed_like_action);
        like.setOnClickListener(v -> {
            liked = !liked;
            like.setText(liked ? R.string.feed_unlike : R.string.feed_like_action);
            // The result is refreshed without finishing, so the screen stays open after a like tap
            // while the stored result already carries the new state.
            end(false, false);
        });
        findViewById(R.id.tv_image_comment).setOnClickListener(v -> end(true, true));
        findViewById(R.id.iv_image_close).setOnClickListener(v -> end(false, true));
        // A result is set before any tap, so leaving by any route still returns RESULT_OK with the
        // post and commenting false.
        end(false, false);
    }

    @Override
    public void onBackPressed() {
        end(false, true);
    }

    private void end(boolean commenting, boolean finish) {
        Intent data = new Intent().putExtra(EXTRA_POST, new Gson().toJson(post)).putExtra(EXTRA_COMMENTING, commenting);
        if (liked != likedAtStart) {
            data.putExtra(EXTRA_LIKED, liked);
        }
        setResult(RESULT_OK, data);
        if (finish) {
            finish();
        }
    }
}
