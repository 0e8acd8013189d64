/*
 * Displays a user's appointments in a RecyclerView as one flat list, where header rows showing a
 * day are mixed in with appointment rows. Data arrives through one of two calls. updateData shows
 * a list exactly as given, in the plain appointment mode. updateDataMap filters a map by
 * confirmation code, puts a header before each new day and flags the final row. getItemViewType
 * tells headers from appointments by the booking's header flag, and onCreateViewHolder picks the
 * holder class from that. onBindViewHolder either formats the header's date or passes the row, the
 * application context and the click callback to the appointment holder, which keeps the mode it
 * was created with.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;
import com.jalralor.showcase.utils.CalculateDateUtils;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class v6AppointmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the application context rather than the Activity given to the constructor, so the
     * adapter does not keep the Activity; it is passed to every appointment bind.
     */
    private Context context;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds a SafetyViewHolder
     * for any other value.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 100;
    private static final int ITEM_VIEW_TYPE_APPOINTMENT = 200;

    /**
     * Starts empty, so getItemCount is 0 before any data arrives. updateData stores the caller's
     * list itself, while updateDataMap stores a list it builds.
     */
    private List<AppointmentFeature.MyAppointmentData> myAppointmentDataList = new ArrayList<>();
    private v6AppointmentAdapter.onItemClickCallBack onItemClickCallBack;
    /**
     * One of the mode constants in v6AppointmentViewHolder. Each appointment holder receives it
     * once, when created, and it decides which fields that holder fills.
     */
    private int type;

    public v6AppointmentAdapter(Activity activity){
        this.context = activity.getApplicationContext();
    }

    /**
     * onItemClick fires for a click anywhere on an appointment row; onInfoClick fires only from
     * the info icon, which is visible only in the requested and upcoming modes.
     */
    public interface onItemClickCallBack{
        void onItemClick(AppointmentFeature.MyAppointmentData myAppointmentData);
        void onInfoClick(AppointmentFeature.MyAppointmentData myAppointmentData);
    }

    /**
     * Holders capture the callback when they are bound, so a new callback reaches only rows bound
     * after this call.
     */
    public void setOnItemClickCallBack(v6AppointmentAdapter.onItemClickCallBack onItemClickCallBack){
        this.onItemClickCallBack = onItemClickCallBack;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                viewHolder = new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater,parent));
                break;
            case ITEM_VIEW_TYPE_APPOINTMENT:
                // The holder keeps the adapter's current type for as long as it lives, even if a
                // later update changes the mode.
                viewHolder = new v6AppointmentViewHolder(v6AppointmentViewHolder.easyInflater(inflater,parent),type);
                break;
            default:
                viewHolder = new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater,parent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Header rows are entries in the same list, so a position indexes headers and appointments
        // alike.
        AppointmentFeature.MyAppointmentData myAppointmentData = myAppointmentDataList.get(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                // A header's booking carries only the start date copied from the first appointment
                // of its day, so the day text is derived from that.
                String stringTime = Formatter.formatDateTime(myAppointmentData.getAppointmentBooking().getStartDate(),16);
                // The leading spaces indent the header text.
                HeaderViewHolder.v6Header v6Header = new HeaderViewHolder.v6Header("   "+stringTime);
                ((HeaderViewHolder)holder).bind(v6Header);
                break;
            case ITEM_VIEW_TYPE_APPOINTMENT:
                ((v6AppointmentViewHolder)holder).bind(context,myAppointmentData,onItemClickCallBack);
                break;
        }
    }



    @Override
    public int getItemCount() {
        // Guards against updateData having been given null.
        return myAppointmentDataList == null ? 0 : myAppointmentDataList.size();
    }

    public void updateData(List<AppointmentFeature.MyAppointmentData> myAppointmentDataList){
        // Always switches to the plain mode and shows the list in the given order, with no headers
        // added and no isLast flags changed.
        this.type = v6AppointmentViewHolder.E_OR_A_APPOINTMENT;
        this.myAppointmentDataList = myAppointmentDataList;
        notifyDataSetChanged();
    }

    // keeps only the appointments matching the type's confirmation state and inserts date rows between them
    public void updateDataMap(TreeMap<Long,AppointmentFeature.MyAppointmentData> map, int type){
        this.type = type;
        // A fresh list is built so the displayed list stays unchanged until the swap below.
        List<AppointmentFeature.MyAppointmentData> myAppointmentDataList = new ArrayList<>();

        // A type matching neither branch, such as E_OR_A_APPOINTMENT, produces an empty list.
        if(type == v6AppointmentViewHolder.MY_APPOINTMENT_UPCOMING){
            // The empty string means no appointment has been kept yet, so the first kept
            // appointment always gets a header.
            String stringDateTmp = "";
            for(AppointmentFeature.MyAppointmentData myAppointmentData: map.values()){
                if(myAppointmentData.getAppointmentBooking().getConfirmation() == 3){
                    if(stringDateTmp.equals("")){
                        // A synthetic booking with only a start date and a null info object stands
                        // for the header row.
                        AppointmentBooking appointmentBooking = new AppointmentBooking(true);
                        appointmentBooking.setStartDate(myAppointmentData.getAppointmentBooking().getStartDate());
                        myAppointmentDataList.add(new AppointmentFeature.MyAppointmentData(appointmentBooking,null));
                    }
                    else if(!(CalculateDateUtils.isSameDay(myAppointmentData.getAppointmentBooking().getStartDate(),stringDateTmp))){
                        AppointmentBooking appointmentBooking = new AppointmentBooking(true);
                        appointmentBooking.setStartDate(myAppointmentData.getAppointmentBooking().getStartDate());
                        myAppointmentDataList.add(new AppointmentFeature.MyAppointmentData(appointmentBooking,null));
                    }
                    myAppointmentDataList.add(myAppointmentData);
                    // The date is compared with the previous kept item, not the previous map
                    // entry, so filtered-out entries never split a day.
                    stringDateTmp = myAppointmentData.getAppointmentBooking().getStartDate();
                }
            }
        } else if(type == v6AppointmentViewHolder.MY_APPOINTMENT_REQUESTED) {
            String stringDateTmp = "";
            for(AppointmentFeature.MyAppointmentData myAppointmentData: map.values()){
                // Same grouping as above, but it keeps confirmation 2 for the requested mode.
                if(myAppointmentData.getAppointmentBooking().getConfirmation() == 2){
                    if(stringDateTmp.equals("")){
                        AppointmentBooking appointmentBooking = new AppointmentBooking(true);
                        appointmentBooking.setStartDate(myAppointmentData.getAppointmentBooking().getStartDate());
                        myAppointmentDataList.add(new AppointmentFeature.MyAppointmentData(appointmentBooking,null));
                    }
                    else if(!(CalculateDateUtils.isSameDay(myAppointmentData.getAppointmentBooking().getStartDate(),stringDateTmp))){
                        AppointmentBooking appointmentBooking = new AppointmentBooking(true);
                        appointmentBooking.setStartDate(myAppointmentData.getAppointmentBooking().getStartDate());
                        myAppointmentDataList.add(new AppointmentFeature.MyAppointmentData(appointmentBooking,null));
                    }
                    myAppointmentDataList.add(myAppointmentData);
                    stringDateTmp = myAppointmentData.getAppointmentBooking().getStartDate();
                }
            }
        }

        // Every flag is rewritten because the same MyAppointmentData objects can come back in
        // later calls. Without this, an item that was last before would keep its spacer. The final
        // row is always an appointment, since each header is followed by its own appointment.
        for(int i = 0; i<myAppointmentDataList.size(); i++){
            if(i == myAppointmentDataList.size()-1){
                myAppointmentDataList.get(i).setIsLast(true);
            }else{
                myAppointmentDataList.get(i).setIsLast(false);
            }
        }

        this.myAppointmentDataList = myAppointmentDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows built with a header booking become header rows; every other row is an
        // appointment.
        if(myAppointmentDataList.get(position).getAppointmentBooking().getIsHeader()){
            return ITEM_VIEW_TYPE_HEADER;
        }
        return ITEM_VIEW_TYPE_APPOINTMENT;
    }
}
