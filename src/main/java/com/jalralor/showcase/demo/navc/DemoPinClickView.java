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

    private final TextView textView1;
    private final TextView textView2;
    private final TextView contentView;

    public DemoPinClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_demo_pin_click, this, true);
        textView1 = findViewById(R.id.demo_pin_text1);
        textView2 = findViewById(R.id.demo_pin_text2);
        contentView = findViewById(R.id.demo_pin_content);
    }

    public TextView getTextView1() {
        return textView1;
    }

    public TextView getTextView2() {
        return textView2;
    }

    public void contnet(Activity activity, String content) {
        contentView.setText(content);
    }
}
