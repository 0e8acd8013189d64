/*
 * Wraps a rating feature. isEnable is true when the feature has a rating URL, and the click opens
 * that URL through ACTION_VIEW.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.ui1.session.detail.RatingFeature;

/**
 * Opens the session's rating page.
 */
public class RateButton extends CustomButton {
    private final Activity activity;
    private final RatingFeature ratingFeature;

    public RateButton(Activity activity, RatingFeature ratingFeature) {
        this.activity = activity;
        this.ratingFeature = ratingFeature;
    }

    public boolean isEnable() {
        return ratingFeature.getRatingUrl() != null;
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_rate;
    }

    @Override
    public String getLabel() {
        return "Rate";
    }

    public void onButtonClick() {
        // This relies on the rating URL being present, so it is meant to run only after isEnable
        // returned true.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ratingFeature.getRatingUrl())));
    }
}
