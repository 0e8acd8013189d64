package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title line of a detail card.
 */
public class CustomDetailCardHeader extends FrameLayout {
    private final TextView headerTextView;

    public CustomDetailCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerTextView = new TextView(context);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(headerTextView);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }
}
