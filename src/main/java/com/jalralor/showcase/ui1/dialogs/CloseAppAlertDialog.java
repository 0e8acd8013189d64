package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells the user why the app cannot go on; its only button closes the app (the whole task).
 */
public class CloseAppAlertDialog {
    private final Activity activity;
    private final String message;
    private final String buttonText;

    public CloseAppAlertDialog(Activity activity, String message, String buttonText) {
        this.activity = activity;
        this.message = message;
        this.buttonText = buttonText;
    }

    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, (dialog, which) -> activity.finishAffinity())
                .create();
    }
}
