package com.jalralor.showcase.ui1.landing;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.splash.SplashActivityController;

/**
 * The launcher (also where logout restarts the app): shows the splash image, then goes to the
 * show's splash when a show is downloaded, else to the client splash that downloads the show list.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ImageView imageView = findViewById(R.id.iv_landing);
        SplashActivityController.loadSplashImage(this, imageView);
        SplashActivityController.startSplashActivity(this);
    }
}
