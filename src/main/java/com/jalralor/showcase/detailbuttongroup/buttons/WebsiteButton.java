/*
 * Offers the exhibitor's website behind a confirm dialog. hasWebsite tells whether there is a
 * site, and onDialogButtonClick asks with the exhibitor's name as title and the URL in the
 * question, then opens the site on OK.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;

/**
 * Asks, then opens the exhibitor's website.
 */
public class WebsiteButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;

    public WebsiteButton(Activity activity, Exhibitor exhibitor) {
        this.activity = activity;
        this.exhibitor = exhibitor;
    }

    public boolean hasWebsite() {
        // TextUtils.isEmpty treats both null and "" as no website.
        return !TextUtils.isEmpty(exhibitor.getWebsite());
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_website;
    }

    @Override
    public String getLabel() {
        return "Website";
    }

    public void onDialogButtonClick() {
        // The URL is read again from the exhibitor when OK is pressed, not when the dialog is
        // built. Cancel has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(exhibitor.getName())
                .setMessage("Open " + exhibitor.getWebsite() + "?")
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitor.getWebsite()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
