/*
 * Builds a non-cancelable AlertDialog whose content is a horizontal row: a spinner, then the
 * message.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A spinner with a message, shown while a download runs; the caller dismisses it when done.
 */
public class DownloadingAlertDialog {
    private final Activity activity;
    private final String message;

    public DownloadingAlertDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(activity);
        // This is 24 dp in pixels; with density 2.0 it comes to 48, and the cast drops any
        // fraction.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        // Because it is not cancelable, Back and outside taps leave it up until the caller
        // dismisses it.
        return new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
    }
}
