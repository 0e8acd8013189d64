/*
 * Opens a URL in an embedded WebView under a themed toolbar whose up button closes the screen.
 * Callers start it through openWithBrowser with TITLE and URL extras. Adding a POST_DATA extra
 * makes the page load by an HTTP POST with that body instead of a GET. A static flag records
 * whether the screen is showing; onStart sets it, onStop clears it and isActive reads it.
 */
package com.jalralor.showcase.ui1.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

/**
 * Shows a web page inside the app: custom menus, banners, the exhibitor marketplace badge, and the
 * chat push (which sends form data to post with the URL).
 */
public class InAppWebBrowserActivity extends AppCompatActivity {
    public static final String URL = "URL";
    public static final String POST_DATA = "POST_DATA";
    public static final String TITLE = "TITLE";

    // True while a browser screen is in front; the push service then does not notify.
    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void openWithBrowser(Activity activity, String title, String url) {
        activity.startActivity(new Intent(activity, InAppWebBrowserActivity.class)
                .putExtra(TITLE, title)
                .putExtra(URL, url));
    }

    public static void openWithBrowser(Activity activity, String url) {
        openWithBrowser(activity, "", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_web_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));
        setSupportActionBar(toolbar);
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        String title = getIntent().getStringExtra(TITLE);
        // A missing or empty title leaves the toolbar blank.
        setTitle(TextUtils.isEmpty(title) ? "" : title);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(URL);
        String postData = getIntent().getStringExtra(POST_DATA);
        if (postData != null) {
            // postUrl sends the bytes as the request body. getBytes uses the platform default
            // charset, which on Android is UTF-8.
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop bracket visibility, so the flag is true only while the screen is on
        // display.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing mirrors Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
