/*
 * A compound view that shows one show's logo, name, date and location and sets its download button
 * to one of three states. initializeViews inflates the layout into this LinearLayout and caches
 * the child views. bind then fills them from an Event and checks two things: whether the show's
 * database file is on disk, and the show key held by KeyKeeper. Callers reach the button through
 * getDownloadButton to attach their own click handling, and setDownloadButtonVisibility shows or
 * removes it.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CustomShowInfoView extends LinearLayout {

    private ImageView showLogoImageView;
    private TextView eventNameTextView, eventDayTextView, eventLocationTextView;
    private MaterialButton downloadButton;

    /**
     * Set in initializeViews and read by bind to locate the show folder through Folder.
     */
    private Context context;

    public CustomShowInfoView(Context context) {
        super(context);

        initializeViews(context);
    }

    public CustomShowInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeViews(context);
    }

    public CustomShowInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeViews(context);
    }

    /**
     * Every constructor ends here. Inflating with attachToRoot true makes this LinearLayout the
     * parent of the layout's views, which is why findViewById on this view finds them.
     */
    private void initializeViews(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_show_info, this, true);

        showLogoImageView = findViewById(R.id.cv_iv_show_logo);
        eventNameTextView = findViewById(R.id.cv_tv_event_name_tv);
        eventDayTextView = findViewById(R.id.cv_tv_event_day_time_tv);
        eventLocationTextView = findViewById(R.id.cv_tv_event_location_tv);
        downloadButton = findViewById(R.id.cv_download_mb);
    }

    public MaterialButton getDownloadButton() {
        return downloadButton;
    }

    public void bind(Event event) {
        Picasso.get().load(event.getImageUrl()).into(showLogoImageView);

        TextViewUtilsKt.displayIfNotNull(event.getShowName(), eventNameTextView);
        TextViewUtilsKt.displayIfNotNull(event.getDisplayDate(), eventDayTextView);
        TextViewUtilsKt.displayIfNotNull(event.getDisplayLocation(), eventLocationTextView);

        // The show counts as downloaded when its database file exists under the folder that Folder
        // resolves from the client key and show key.
        String showFolder = Folder.getInstance(context).findShowFolderById(event.getClientKey(), event.getShowKey()) + "/eshowMainDBiOS7.sqlite";

        File file = new File(showFolder);

        // A view bound before to the current show takes clicks again for another show.
        downloadButton.setEnabled(true);
        // An existing file whose show key equals KeyKeeper's gives a disabled Current button. An
        // existing file for another show gives Load, and no file gives Download on a white
        // background.
        if (file.exists()) {
            if (KeyKeeper.getInstance(getContext()).getShowKey().equals(event.getShowKey())) {
                // Clearing the listener drops any handler attached earlier through
                // getDownloadButton, so a handler that must outlast a rebind has to be attached
                // after bind.
                downloadButton.setOnClickListener(null);
                downloadButton.setText("Current");
                downloadButton.setContentDescription("Download Button (Current)");
                downloadButton.setEnabled(false);
            } else {
                downloadButton.setText("Load");
                downloadButton.setContentDescription("Load Button");
            }
        } else {
            downloadButton.setText("Download");
            downloadButton.setContentDescription("Download Button");
            downloadButton.setBackgroundColor(Color.WHITE);
        }
    }

    public void setDownloadButtonVisibility(boolean visibility) {
        if (visibility)
            downloadButton.setVisibility(VISIBLE);
        else
            downloadButton.setVisibility(GONE);
    }
}
