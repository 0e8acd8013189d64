/*
 * Shows the server's renderengine page in a WebView, under a toolbar whose Up button closes the
 * screen. The url carries the show key plus whichever of the master_key, planner_key and
 * appoint_key extras the starting intent holds. So the caller chooses between a new booking and an
 * existing planner key by the extras it sets.
 */
package com.jalralor.showcase.ui1.exhibitor.renderengine;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.WebServices;

/**
 * The appointment booking page of the show's server: a new booking with the appointee, or the
 * booking of an existing planner key.
 */
public class RenderEngineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_render_engine);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Appointment");
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        Uri.Builder url = Uri.parse(WebServices.getInstance(this).getServer() + "/renderengine").buildUpon()
                .appendQueryParameter("show_key", KeyKeeper.getInstance(this).getShowKey());
        // Absent extras are left out of the url, not sent empty; for example an intent with only
        // master_key and appoint_key yields the parameters show_key, master_key and appoint_key.
        for (String extra : new String[]{"master_key", "planner_key", "appoint_key"}) {
            if (getIntent().getStringExtra(extra) != null) {
                url.appendQueryParameter(extra, getIntent().getStringExtra(extra));
            }
        }
        WebView webView = findViewById(R.id.render_engine_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url.build().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
