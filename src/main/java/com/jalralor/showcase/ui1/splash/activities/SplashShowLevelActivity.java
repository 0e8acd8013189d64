/*
 * Shows the current show's splash image for 1.5 seconds, then replaces itself with the home
 * screen. onCreate picks the file-name prefix by device form factor and asks findSplashImage for
 * the most recently modified match in the show folder. When no file matches,
 * SplashActivityController fills the same ImageView instead. A delayed task on the main looper
 * then starts HomeActivity.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.splash.SplashActivityController;
import com.jalralor.showcase.utils.ActivityUtils;

import java.io.File;

/**
 * The show's own splash: the newest splash image the show download saved in the show folder
 * (SPLASH_L_ on tablets, SPLASH_P_ on phones), else the app's; then the home screen.
 */
public class SplashShowLevelActivity extends AppCompatActivity {
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_show_level);
        ImageView imageView = findViewById(R.id.iv_show_splash);
        File splash = findSplashImage(ActivityUtils.isTablet(this) ? "SPLASH_L_" : "SPLASH_P_");
        if (splash != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(splash.getPath()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            SplashActivityController.loadSplashImage(this, imageView);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing takes the splash off the back stack, so Back from home does not return
            // here.
            finish();
        }, SPLASH_MILLIS);
    }

    private File findSplashImage(String prefix) {
        // The filter matches on the name prefix alone, so any extension passes. listFiles gives
        // null when the folder is missing or unreadable, which the null check below turns into "no
        // image".
        File[] files = new File(Folder.getInstance(this).getCurrentShowFolder()).listFiles((dir, name) -> name.startsWith(prefix));
        File newest = null;
        if (files != null) {
            for (File file : files) {
                // The comparison is strict, so on equal timestamps the earlier file in listing
                // order wins; listing order itself is unsorted.
                if (newest == null || file.lastModified() > newest.lastModified()) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
