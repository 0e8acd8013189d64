/*
 * Shows one feed post decoded from the POST extra, then refreshes it from the server. Each server
 * call runs on a worker thread; its answer, decoded as a Post, is copied into the held post on the
 * UI thread before display redraws every view. A comment goes to the post's COMMENT endpoint and
 * the screen redraws from the answer. Delete hands the post to FeedFragment and closes at once
 * with RESULT_OK, without waiting for the server.
 */
package com.jalralor.showcase.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedPostRetrieveSubRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;

import java.io.IOException;

/**
 * One post (extra "POST", its JSON) with its comments, fetched again from the server. The user
 * can comment, and delete a post of their own, which ends with RESULT_OK.
 */
public class FeedDetailActivity extends AppCompatActivity {
    private Post post;
    /**
     * The signed-in user's badge id, compared with the author's to decide whether the delete
     * button is shown.
     */
    private String badgeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        post = new Gson().fromJson(getIntent().getStringExtra("POST"), Post.class);
        badgeId = KeyKeeper.getInstance(this).getUserBadgeID();
        // Drawn first from the passed JSON, so the screen is filled before the GET below answers.
        display();

        final EditText comment = findViewById(R.id.et_comment);
        findViewById(R.id.btn_send_comment).setOnClickListener(v -> {
            String text = comment.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                // The field is cleared before the request runs, so the text is lost if the call
                // fails.
                comment.setText("");
                String url = new SocialFeedsUrlBuilder(this).socialFeedsFeature().getSpecificPost(post.getId()).build() + "/COMMENT";
                // The comment body reuses PendingPost, which carries the text and the user's badge
                // id and names.
                request(url, "POST", new Gson().toJson(new FeedAddPostActivity.PendingPost(text, KeyKeeper.getInstance(this))));
            }
        });
        View delete = findViewById(R.id.btn_delete_post);
        delete.setVisibility(badgeId.equals(post.getUserPosting().user.badgeId) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            new FeedFragment().deletePost(post, this);
            // The delete runs on its own thread, so RESULT_OK only means the delete was started.
            setResult(RESULT_OK);
            finish();
        });
        request(new SocialFeedsUrlBuilder(this).socialFeedsFeature().getSpecificPost(post.getId()).build(), "GET", null);
    }

    /**
     * Runs a call answering with the post on a worker thread and shows the answer.
     */
    private void request(String url, String method, String json) {
        SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(this);
        new Thread(() -> {
            try {
                // The network call and the JSON decoding run off the UI thread; only copying the
                // state and redrawing are posted back.
                Post fresh = new Gson().fromJson(SocialFeedPostRetrieveSubRoutine.call(url, method, securityTokenRoutine.findToken(), json), Post.class);
                runOnUiThread(() -> {
                    post.copyStateFrom(fresh);
                    display();
                });
            } catch (IOException | JSONException e) {
                // On failure only the stack trace is printed, and the screen keeps its last drawn
                // state.
                e.printStackTrace();
            }
        }).start();
    }

    private void display() {
        ((TextView) findViewById(R.id.tv_detail_name)).setText(post.getUserPosting().user.getFullName());
        ((TextView) findViewById(R.id.tv_detail_text)).setText(post.getText());
        ((TextView) findViewById(R.id.tv_detail_likes)).setText(getString(R.string.feed_likes, post.getLikes()));
        ImageView photo = findViewById(R.id.iv_detail_photo);
        photo.setVisibility(TextUtils.isEmpty(post.getPhotoUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(post.getPhotoUrl())) {
            Picasso.get().load(post.getPhotoUrl()).into(photo);
        }
        LinearLayout comments = findViewById(R.id.ll_comments);
        // Old rows are removed first because display runs again after every answer, and the
        // comments would otherwise be repeated.
        comments.removeAllViews();
        for (Post.Comment comment : post.getComments()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_feed_comment, comments, false);
            row.setText(getString(R.string.feed_comment, comment.getUser().getFullName(), comment.getText()));
            comments.addView(row);
        }
    }
}
