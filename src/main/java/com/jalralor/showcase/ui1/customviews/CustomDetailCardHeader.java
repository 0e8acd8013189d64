/*
 * Builds a card's title line in code: a bold TextView, and at its end a row holding an image and
 * an image button that stay gone until a card makes them visible. The getters expose all three
 * views so each card sets its own text, icon and click handling.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title line of a detail card.
 */
public class CustomDetailCardHeader extends FrameLayout {
    private final TextView headerTextView;
    private final ImageView headerImageView;
    private final ImageButton headerImageButton;

    public CustomDetailCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerTextView = new TextView(context);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(headerTextView);
        // Optional icon and action button at the end of the line, hidden until a card shows them.
        LinearLayout end = new LinearLayout(context);
        headerImageView = new ImageView(context);
        headerImageButton = new ImageButton(context);
        headerImageView.setVisibility(GONE);
        headerImageButton.setVisibility(GONE);
        // LayoutParams take pixels, so each end view is 48 by 48 pixels whatever the screen
        // density.
        end.addView(headerImageView, new LinearLayout.LayoutParams(48, 48));
        end.addView(headerImageButton, new LinearLayout.LayoutParams(48, 48));
        // Gravity END places the row at the trailing edge, which follows the layout direction.
        addView(end, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    public ImageView getHeaderImageView() {
        return headerImageView;
    }

    public ImageButton getHeaderImageButton() {
        return headerImageButton;
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }
}
