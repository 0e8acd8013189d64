/*
 * Shows a session's title, a canceled marker and an information line inside a LinearLayout that
 * inflates its own child layout. Each of the three constructors inflates that layout and looks up
 * the three text views. After that, bind can fill them from a SessionObject and a
 * SessionDisplayConfig, and can be called again to show another session.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class CustomViewSessionDetail extends LinearLayout {
    private TextView canceledIndicator;
    private TextView sessionInfoTextView;
    private TextView sessionTitleTextView;

    public CustomViewSessionDetail(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomViewSessionDetail(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeViews(context);
    }

    public CustomViewSessionDetail(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Inflating with this as root and attach set to true makes the layout's views children of this
     * LinearLayout, which is why the findViewById calls that follow can find them. Those calls
     * must come after inflation or the fields stay null.
     */
    private void initializeViews(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_view_v6_session_detail, this, true);
        this.sessionTitleTextView = findViewById(R.id.textView_title_view_session);
        this.canceledIndicator = findViewById(R.id.textView_canceled_view_session);
        this.sessionInfoTextView = findViewById(R.id.textView_info_session);
    }

    public void bind(SessionObject sessionObject, SessionDisplayConfig sessionDisplayConfig) {
        TextViewUtilsKt.displayIfNotNull(sessionObject.getSessionTitle(), this.sessionTitleTextView);
        // GONE leaves no gap where a session is not canceled.
        // Both branches set it so that rebinding clears any earlier state.
        if (sessionObject.isCanceled()) {
            this.canceledIndicator.setVisibility(View.VISIBLE);
        } else {
            this.canceledIndicator.setVisibility(View.GONE);
        }
        // The information text is built by the session from the display config and the "D"
        // argument, then handed to the same helper used for the title.
        TextViewUtilsKt.displayIfNotNull(sessionObject.getInformationWith(sessionDisplayConfig, "D"), this.sessionInfoTextView);
    }
}
