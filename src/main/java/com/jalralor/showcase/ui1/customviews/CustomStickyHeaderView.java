/*
 * Inflates the sticky header layout and keeps its text view, through which callers set the section
 * text.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;

/**
 * Header pinned above a list, showing the section of the first visible row.
 */
public class CustomStickyHeaderView extends LinearLayout {
    private TextView headerTextView;

    public CustomStickyHeaderView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomStickyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Both constructors share this setup, so the view works when created from code and from XML.
     */
    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_view_sticky_header, this, true);
        headerTextView = findViewById(R.id.sticky_header_text);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }
}
