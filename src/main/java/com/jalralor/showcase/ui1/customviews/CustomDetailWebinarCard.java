package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;

/**
 * Card showing a session's webinar: its conference id, and a Join button opening the conference
 * url in the in-app browser. The caller shows it only to a logged-in, registered attendee.
 */
public class CustomDetailWebinarCard extends LinearLayout {
    private final CustomDetailCardHeader header;
    private final TextView conferenceIdTextView;
    private final Button joinButton;

    public CustomDetailWebinarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v6_custom_detail_webinar, this, true);
        header = findViewById(R.id.cv_c_header);
        conferenceIdTextView = findViewById(R.id.tv_webinar_conference_id);
        joinButton = findViewById(R.id.btn_webinar_join);
    }

    /**
     * Reads the session's webinar row (SHOW_DB.inv_detail, type 671, sub type 10). Without one the
     * card is hidden.
     */
    public void setContent(Activity activity, SessionObject session, String attendeeKey) {
        header.getHeaderTextView().setText("Webinar");
        String sql = "select title as conferenceID, description as conference_url from SHOW_DB.inv_detail where active = 1 and type = 671 and sub_type = 10 and show_id = ? and parent_key = ? limit 1";
        String[] args = {String.valueOf(KeyKeeper.getInstance(activity).getShowKey()), String.valueOf(session.getSessionKeyId())};
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                setVisibility(GONE);
                return;
            }
            conferenceIdTextView.setText(cursor.getString(0));
            final String url = cursor.getString(1);
            joinButton.setOnClickListener(v -> InAppWebBrowserActivity.openWithBrowser(activity, session.getSessionTitle(), url));
        }
    }
}
