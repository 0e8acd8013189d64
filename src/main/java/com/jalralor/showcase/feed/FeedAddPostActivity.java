package com.jalralor.showcase.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.gson.Gson;

/**
 * Lets the user write a post. The post is not sent here: it goes back as the JSON of a
 * PendingPost under EXTRA_PENDING_POST, and the feed sends it.
 */
public class FeedAddPostActivity extends AppCompatActivity {
    public static final String EXTRA_PENDING_POST = "PENDING_POST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_add_post);
        setTitle(R.string.feed_new_post);
        final EditText text = findViewById(R.id.et_new_post);
        findViewById(R.id.btn_send_post).setOnClickListener(v -> {
            if (TextUtils.isEmpty(text.getText().toString().trim())) {
                Toast.makeText(this, R.string.feed_empty_post, Toast.LENGTH_SHORT).show();
                return;
            }
            PendingPost pendingPost = new PendingPost(text.getText().toString().trim(), KeyKeeper.getInstance(this));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PENDING_POST, new Gson().toJson(pendingPost)));
            finish();
        });
    }

    /**
     * A post not yet sent: its text and who writes it.
     */
    public static class PendingPost {
        private String text;
        private String badgeId;
        private String firstName;
        private String lastName;

        PendingPost(String text, KeyKeeper keyKeeper) {
            this.text = text;
            this.badgeId = keyKeeper.getUserBadgeID();
            this.firstName = keyKeeper.getUserFirstName();
            this.lastName = keyKeeper.getUserLastName();
        }
    }
}
