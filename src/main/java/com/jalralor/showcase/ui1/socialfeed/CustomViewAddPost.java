package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalralor.showcase.R;

/**
 * The "write a post" bar above the feed; the feed sets its click listener.
 */
public class CustomViewAddPost extends LinearLayout {

    public CustomViewAddPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_view_add_post, this);
    }
}
