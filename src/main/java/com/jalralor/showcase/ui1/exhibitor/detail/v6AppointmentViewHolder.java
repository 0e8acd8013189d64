/*
 * Binds one appointment row. Every mode shows the start time and status. The plain mode adds a
 * confirmation label. The requested and upcoming modes instead show the counterpart's name, an
 * optional booth or job title line, an info icon and a start-to-end time range. The mode is fixed
 * when the holder is created. The adapter uses the same constants to decide how to filter and
 * group rows. The bar is tinted by counterpart kind, and a spacer appears under the row flagged as
 * last.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.utils.TextViewUtilsKt;

import java.util.Arrays;
import java.util.List;

public class v6AppointmentViewHolder extends RecyclerView.ViewHolder {
    private ImageView appointmentBar,emptySpace,infoIcon;
    private TextView appointmentTime,appointmentStatus,appointmentConfirmation,appointmentDetail,appointmentStartEnd;
    /**
     * Set only in the constructor, so a recycled holder keeps this mode whatever the adapter's
     * current type is.
     */
    private int type;

    /**
     * The values of REQUESTED (2) and UPCOMING (3) equal the confirmation codes that the adapter's
     * updateDataMap keeps for those modes.
     */
    public static final int E_OR_A_APPOINTMENT = 1;
    public static final int MY_APPOINTMENT_REQUESTED = 2;
    public static final int MY_APPOINTMENT_UPCOMING = 3;

    public v6AppointmentViewHolder(@NonNull View itemView,int type) {
        super(itemView);

        this.type = type;
        appointmentBar = itemView.findViewById(R.id.appointment_type);
        appointmentTime = itemView.findViewById(R.id.appointment_time);
        appointmentStatus = itemView.findViewById(R.id.appointment_status);
        appointmentConfirmation = itemView.findViewById(R.id.appointment_confirmation);
        appointmentDetail = itemView.findViewById(R.id.appointment_detail);
        appointmentStartEnd = itemView.findViewById(R.id.appointment_start_end_time);
        emptySpace = itemView.findViewById(R.id.my_appointments_empty_space);
        infoIcon = itemView.findViewById(R.id.appointment_info_icon);
    }

    /**
     * Runs again each time the holder is recycled, so both click listeners are replaced and always
     * refer to the current item.
     */
    public void bind(Context context, AppointmentFeature.MyAppointmentData myAppointmentData,v6AppointmentAdapter.onItemClickCallBack onItemClickCallBack) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(myAppointmentData);
            }
        });

        // The start date must hold a space followed by a time with at least two colon-separated
        // parts. For example, "D 14:30:00" splits into ["D", "14:30:00"], then into
        // ["14","30","00"], and becomes "14:30".
        List<String> dateTime = Arrays.asList(myAppointmentData.getAppointmentBooking().getStartDate().split(" "));
        List<String> time = Arrays.asList(dateTime.get(1).split(":"));
        String suitedTime = time.get(0) + ":" + time.get(1);

        TextViewUtilsKt.displayIfNotNull(suitedTime,appointmentTime);
        TextViewUtilsKt.displayIfNotNull(myAppointmentData.getAppointmentBooking().getApptStatus(),appointmentStatus);

        // Plain mode maps the confirmation code to a label; any code other than 3, 2 or -1 shows
        // "Error".
        if (type == E_OR_A_APPOINTMENT){
            if(myAppointmentData.getAppointmentBooking().getConfirmation() == 3){
                TextViewUtilsKt.displayIfNotNull("Confirmed Confirmation",appointmentConfirmation);
            }else if(myAppointmentData.getAppointmentBooking().getConfirmation() == 2){
                TextViewUtilsKt.displayIfNotNull("Pending Confirmation",appointmentConfirmation);
            }else if(myAppointmentData.getAppointmentBooking().getConfirmation() == -1){
                TextViewUtilsKt.displayIfNotNull("Rejected Confirmation",appointmentConfirmation);
            }else{
                TextViewUtilsKt.displayIfNotNull("Error",appointmentConfirmation);
            }

            // The info icon is hidden in plain mode, so onInfoClick cannot fire for these rows.
            infoIcon.setVisibility(View.GONE);
        }else if(type == MY_APPOINTMENT_REQUESTED || type == MY_APPOINTMENT_UPCOMING){
            // hidden unless this item has a booth or job title, also on a recycled holder
            appointmentDetail.setVisibility(View.GONE);
            // The counterpart is found by instanceof; a row holding neither kind leaves the name
            // text as it was.
            if(myAppointmentData.isExhibitor()){
                Exhibitor exhibitor = myAppointmentData.getAppointmentInfoAsExhibitor();
                TextViewUtilsKt.displayIfNotNull(exhibitor.getName(),appointmentConfirmation);

                if(!exhibitor.isEmptyBooth()){
                    appointmentDetail.setVisibility(View.VISIBLE);
                    TextViewUtilsKt.displayIfNotNull("Booth: "+ exhibitor.getBooth(),appointmentDetail);
                }
            }else if(myAppointmentData.isAttendee()){
                Attendee attendee = myAppointmentData.getAppointmentInfoAsAttendee();
                TextViewUtilsKt.displayIfNotNull(attendee.getDisplayName(),appointmentConfirmation);

                // an attendee without a job title has none to show
                if(!TextUtils.isEmpty(attendee.getJobTitle())){
                    appointmentDetail.setVisibility(View.VISIBLE);
                    TextViewUtilsKt.displayIfNotNull(attendee.getJobTitle(),appointmentDetail);
                }
            }

            // Shown for both counterpart kinds; its listener hands the current item to
            // onInfoClick.
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickCallBack.onInfoClick(myAppointmentData);
                }
            });

            //Start and end time
            List<String> dateTime1 = Arrays.asList(myAppointmentData.getAppointmentBooking().getEndDate().split(" "));
            // The end date is parsed the same way, giving a range such as "14:30 - 15:00".
            List<String> time1 = Arrays.asList(dateTime1.get(1).split(":"));
            String suitedEndTime = time1.get(0) + ":" + time1.get(1);
            TextViewUtilsKt.displayIfNotNull(suitedTime+" - "+suitedEndTime,appointmentStartEnd);
        }

        // bar
        if(myAppointmentData.isExhibitor()){
            // MULTIPLY tints the bar's drawable green for exhibitors and blue for attendees.
            appointmentBar.getDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        }else if(myAppointmentData.isAttendee()){
            appointmentBar.getDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
        }

        // show empty space
        if(myAppointmentData.isLastItem()){
            // Only the row flagged by updateDataMap as last shows the spacer; all other rows hide
            // it again after recycling.
            emptySpace.setVisibility(View.VISIBLE);
        }else{
            emptySpace.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches item views itself.
     */
    public static View easyInflater(LayoutInflater inflater,ViewGroup viewGroup){
        View view = inflater.inflate(R.layout.view_holder_v6_appointment,viewGroup,false);
        return view;
    }
}
