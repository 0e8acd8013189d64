/*
 * Inflates the pin card's layout into itself in the constructor and keeps its three text views.
 * Callers fill the room and session count lines through the returned views, and the content line
 * through setContent.
 */
package com.jalralor.showcase.demo.navc;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;

/**
 * Card shown under the map when a pin is tapped: the room line, the session count line and the
 * content line.
 */
public class DemoPinClickView extends LinearLayout {

    /**
     * All three are resolved once in the constructor from the inflated layout, so they stay bound
     * to that layout for the view's life.
     */
    private final TextView roomTextView;
    private final TextView sessionCountTextView;
    private final TextView contentView;

    public DemoPinClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attachToRoot true makes the layout's views children of this
        // LinearLayout, which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_demo_pin_click, this, true);
        roomTextView = findViewById(R.id.demo_pin_text1);
        sessionCountTextView = findViewById(R.id.demo_pin_text2);
        contentView = findViewById(R.id.demo_pin_content);
    }

    public TextView getRoomTextView() {
        return roomTextView;
    }

    public TextView getSessionCountTextView() {
        return sessionCountTextView;
    }

    public void setContent(Activity activity, String content) {
        contentView.setText(content);
    }
}
