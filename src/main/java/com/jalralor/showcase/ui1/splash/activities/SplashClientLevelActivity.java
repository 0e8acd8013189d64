/*
 * Runs the splash start-up steps in a fixed order when the activity is created. It stores a fixed
 * client key in KeyKeeper, makes the status bar transparent and full screen, and loads the splash
 * image into R.id.iv_background through SplashActivityController. It then records the installed
 * version value 6140 and starts the start-up data download, so the key is already stored when the
 * download begins.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.splash.SplashActivityController;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.VersionUtilsKt;

public class SplashClientLevelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_client_level_);
        ActivityUtils.setOrientation(this);

        setClientKey();
        updateStatusBar();
        setBackgroundImage();
        updateInstalledVersion();
        downloadShow();

    }

    /**
     * Overwrites any client key already held by the shared KeyKeeper instance.
     */
    public void setClientKey() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
        keyKeeper.setClientKey("YOUR_CLIENT_KEY");
    }

    public void updateStatusBar() {
        StatusBarUtilsKt.setTransparentStatusBarFullScreen(this);
    }

    public void setBackgroundImage() {
        ImageView bg = findViewById(R.id.iv_background);
        SplashActivityController.loadSplashImage(this, bg);
    }

    public void updateInstalledVersion() {
        VersionUtilsKt.setInstalledVersion(this, 6140);
    }

    public void downloadShow() {
        SplashActivityController.downloadDataToStart(this);
    }

}
