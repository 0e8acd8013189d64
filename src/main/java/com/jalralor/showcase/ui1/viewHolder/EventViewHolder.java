/*
 * Binds one show entry in the show list: logo, name, date and location, a download button whose
 * label reflects the show's local state, and an info button. The state comes from the file system
 * through Folder and is compared with the show key held by KeyKeeper, so bind needs an Activity
 * for its application context. Both buttons forward the bound Event to callbacks owned by
 * ShowListAdapter; the download path first checks internet access and shows an alert dialog
 * instead of calling back when none is found.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.splash.adapters.ShowListAdapter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;

public class EventViewHolder extends RecyclerView.ViewHolder {

    private ImageView   eventLogoImageView;
    private TextView    eventNameTextView;
    private TextView    eventDayTextView;
    private TextView    eventLocationTextView;
    private MaterialButton  downloadButton;
    private MaterialButton  infoButton;



    public EventViewHolder(@NonNull View itemView) {
        super(itemView);
        eventLogoImageView      = itemView.findViewById(R.id.view_holder_event_iv);
        eventNameTextView       = itemView.findViewById(R.id.view_holder_event_name_tv);
        eventDayTextView        = itemView.findViewById(R.id.view_holder_event_day_time_tv);
        eventLocationTextView   = itemView.findViewById(R.id.view_holder_event_location_tv);
        downloadButton          = itemView.findViewById(R.id.view_holder_download_mb);
        infoButton              = itemView.findViewById(R.id.view_holder_info_mb);
    }



    public  void bind(Event event, ShowListAdapter.onDownloadButtonCallBack downloadCallBack ,  ShowListAdapter.onInfoButtonCallBack infoCallBack , Activity activity ) {

        Picasso.get().load(event.getImageUrl()).into(eventLogoImageView);
        TextViewUtilsKt.displayIfNotNull( event.getShowName() , eventNameTextView);
        TextViewUtilsKt.displayIfNotNull( event.getDisplayDate(), eventDayTextView);
        TextViewUtilsKt.displayIfNotNull( event.getDisplayLocation() , eventLocationTextView);


        // the show counts as downloaded when its main database file is present
        String pathToCheck = Folder.getInstance(activity.getApplicationContext()).findShowFolderById(event.getClientKey(), event.getShowKey()) + "/eshowMainDBiOS7.sqlite" ;

        // Re-enabled first because a recycled holder may have been disabled while it showed the
        // current show.
        downloadButton.setEnabled(true);
        // Three outcomes follow: file present and the stored show key equal to this event's key
        // gives a disabled "Current" button; file present with another key gives "Load"; no file
        // gives "Download" on a white background. For example, with stored key "A", an event keyed
        // "A" whose folder holds the database shows "Current".
        if( new File(pathToCheck).exists() ) {

            String currentShowKey = KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey();
            if ( currentShowKey.equals(event.getShowKey())) {
                downloadButton.setOnClickListener(null);
                downloadButton.setText("Current");
                // The content description mirrors the visible label for screen readers.
                downloadButton.setContentDescription("Download Button (Current)" );
                downloadButton.setEnabled(false);

            } else {
                downloadButton.setText("Load");
                downloadButton.setContentDescription("Load Button" );

            }
        } else {
            downloadButton.setText("Download");
            downloadButton.setContentDescription("Download Button" );
            downloadButton.setBackgroundColor(Color.WHITE);
        }


        // The "Load" and "Download" labels lead to the same callback; the adapter receives the
        // event and decides what to do with it.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked at tap time, not at bind time, so the result reflects
                // the network when the user acts.
                if( !InternetHelper.isInternetAccessible(activity) ){
                    new AlertDialog.Builder(activity)
                            .setTitle("Error" )
                            .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }else{
                    downloadCallBack.onDownloadButtonClick( event );
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoCallBack.onInfoButtonClick( event   );
            }
        });
    }



    public static View easyInflater(LayoutInflater inflater , ViewGroup viewGroup ){
        return inflater.inflate(R.layout.view_holder_v6_event, viewGroup, false);
    }



}
