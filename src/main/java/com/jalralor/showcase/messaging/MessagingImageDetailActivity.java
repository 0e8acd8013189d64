/*
 * Shows one message's photo full screen. onCreate parses a JSON-encoded Message from the
 * "referenceMessage" intent extra with Gson and loads its photo URL into the image view through
 * Glide. The close image leaves the screen.
 */
package com.jalralor.showcase.messaging;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.obj.Message;
import com.google.gson.Gson;

public class MessagingImageDetailActivity extends AppCompatActivity {

    public static final String POST = "POST";
    ImageView imageViewMessage;
    ImageView imageViewClose;
    Message referenceMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_image_detail_activity);

        imageViewMessage = findViewById(R.id.imageView_message);
        imageViewClose = findViewById(R.id.imageView_close);
        String message = getIntent().getStringExtra("referenceMessage");
        referenceMessage = new Gson().fromJson(message, Message.class);
        // A null or empty photo URL skips Glide entirely, so the image view is left untouched
        // rather than handed a blank load.
        if (referenceMessage.getPhotoUrl() != null && !referenceMessage.getPhotoUrl().isEmpty()) {
            Glide.with(this)
                    .load(referenceMessage.getPhotoUrl())
                    .into(imageViewMessage);
        }
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the normal back path, so it behaves exactly like the system
                // back button.
                onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
