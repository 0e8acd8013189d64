/*
 * Binds a list of booth staff, interleaved with header rows, to a RecyclerView, choosing a header
 * or attendee row layout from each item's isHeader flag. The set of bookmarked attendee keys is
 * read from the database at construction and again through updateBookmarkedHash. Each attendee row
 * is bound with whether its key is in that set and with the click callback. updateData swaps in a
 * whole new list and redraws every row.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class v6BoothStaffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static final String TAG = v6BoothStaffAdapter.class.getSimpleName();

    /**
     * ITEM_VIEW_TYPE_NULL has no case in onCreateViewHolder, so it falls to the default
     * placeholder holder.
     */
    private static final int ITEM_VIEW_TYPE_NULL = -1;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ATTENDEE = 1;

    private List<BoothStaff> boothStaffList = new ArrayList<>();
    /**
     * Holds the application context rather than the activity, so the adapter keeps no reference to
     * the activity.
     */
    private Context context;
    private onItemClickCallBack onItemClickCallBack;
    /**
     * This is a snapshot of bookmarked attendee keys and does not follow database changes until
     * updateBookmarkedHash runs.
     */
    private HashSet<String> bookmarkedHash = new HashSet<>();

    public v6BoothStaffAdapter(Activity activity) {
        this.context = activity.getApplicationContext();
        bookmarkedHash = Bookmark.Attendee.getAllFromDb( context);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // method
    ////////////////////////////////////////////////////////////////////////////////////////////



    public List<BoothStaff> getCurrentBoothStaffList() {
        // Returns the list last given to updateData itself, not a copy.
        return boothStaffList;
    }

    public interface onItemClickCallBack {
        void onItemClick(BoothStaff boothStaff);
    }


    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        // The callback may stay null, in which case null is passed on to each attendee row as is.
        this.onItemClickCallBack = onItemClickCallBack;
    }

    private boolean isBookmarked( String staffKey) {
        return bookmarkedHash.contains( staffKey);
    }

    public void updateBookmarkedHash() {
        // Does not notify the adapter, so rows already on screen keep their old bookmark state
        // until they are rebound.
        bookmarkedHash = Bookmark.Attendee.getAllFromDb( context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case ITEM_VIEW_TYPE_ATTENDEE:
                viewHolder = new AttendeeAndBoothStaffViewHolder(
                        AttendeeAndBoothStaffViewHolder.easyInflater(layoutInflater, parent)
                );
                break;

            case ITEM_VIEW_TYPE_HEADER:
                viewHolder = new HeaderViewHolder(
                        HeaderViewHolder.easyInflater(layoutInflater, parent)
                );
                break;
            default:
                // Any other view type gets a placeholder holder, so this method never returns
                // null.
                viewHolder = new SafetyViewHolder(
                        SafetyViewHolder.easyInflater(layoutInflater, parent)
                );
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The item is fetched for every view type, including headers, which use only their header
        // text.
        BoothStaff boothStaff = boothStaffList.get(position);
        switch (viewType) {


            case ITEM_VIEW_TYPE_ATTENDEE:
                ((AttendeeAndBoothStaffViewHolder) holder).bind(
                        boothStaff,
                        isBookmarked( boothStaff.getKeyId()),
                        onItemClickCallBack);

                break;

            case ITEM_VIEW_TYPE_HEADER:
                ((HeaderViewHolder) holder).bind( new HeaderViewHolder.v6Header( boothStaff.getHeaderText()));
                break;

            case ITEM_VIEW_TYPE_NULL:
                break;
        }
    }


    public void updateData(List<BoothStaff> boothStaffList ) {
        // Stores the caller's list itself; notifyDataSetChanged rebinds every row because no finer
        // change is computed.
        this.boothStaffList = boothStaffList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return boothStaffList == null ? 0 : boothStaffList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (boothStaffList == null)
            type = ITEM_VIEW_TYPE_NULL;
        else if (boothStaffList.get(position).isHeader()) {
            type = ITEM_VIEW_TYPE_HEADER;
        } else {
            type = ITEM_VIEW_TYPE_ATTENDEE;
        }

        return type;
    }




}
