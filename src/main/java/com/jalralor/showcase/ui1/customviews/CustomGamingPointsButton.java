/*
 * Inflates a layout with one text view and colors the whole button by state. Only state 1 uses the
 * theme's gaming green, and every other state is gray. Any state other than 0 or 1 shows the ended
 * text.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;

/**
 * The booth points button of an exhibitor's detail. States: 0 collected, 1 ready to collect,
 * 2 the game has ended. Only state 1 keeps a click listener.
 */
public class CustomGamingPointsButton extends LinearLayout {
    private TextView textView;

    public CustomGamingPointsButton(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomGamingPointsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_view_gaming_points_button, this, true);
        textView = findViewById(R.id.tv_gaming_points);
    }

    /**
     * May be called from a worker thread: the change is posted to the UI thread.
     */
    public void setContent(final Activity activity, final int state) {
        // Every view change happens inside the posted runnable, which is why state and activity
        // are captured as final values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    textView.setText("Booth points collected");
                } else if (state == 1) {
                    textView.setText("Collect booth points");
                } else {
                    textView.setText("Booth game has ended");
                }
                // setContent never sets a listener, so in state 1 a listener set elsewhere is
                // kept, and every other state removes it so taps do nothing.
                if (state != 1) {
                    setOnClickListener(null);
                }
                setBackgroundColor(state == 1 ? Theme.getInstance(activity).getGamingGreen() : Color.GRAY);
                // Visibility is forced on each call, so a button hidden in the layout appears
                // after its first setContent.
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Snaps the text to 120% size and animates it back to normal size over 300 ms.
     */
    public void bounceTextView() {
        textView.setScaleX(1.2f);
        textView.setScaleY(1.2f);
        textView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
