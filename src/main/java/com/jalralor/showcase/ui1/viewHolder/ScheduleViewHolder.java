/*
 * Shows one schedule entry as a single line of text that the Schedule object builds from the
 * session display settings; the holder keeps no other state.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {


    private TextView textViewInfo;

    public ScheduleViewHolder(@NonNull View itemView) {
        super(itemView);
        textViewInfo = itemView.findViewById(R.id.textView_info_schedule);
    }


    public void bind(Schedule schedule , SessionDisplayConfig config ) {

        // The "D" argument goes straight to getInformationWith; the text is set with setText
        // directly, so a null result shows as empty text.
        String infoText = schedule.getInformationWith(config, "D");
        textViewInfo.setText(infoText);
    }




    public static View easyInflater(LayoutInflater inflater, ViewGroup parent ){
        return inflater.inflate(R.layout.view_holder_v6_schedule , parent , false );
    }


}
