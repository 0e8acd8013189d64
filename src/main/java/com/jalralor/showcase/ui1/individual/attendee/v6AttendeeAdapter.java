/*
 * Adapts a mixed list of header and attendee items to two view holder types. getItemViewType reads
 * each item's header flag, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * casts back to it. Attendee rows also receive whether their key is in the bookmark set and the
 * click callback from setOnItemClickCallBack. The bookmark set is loaded at construction and
 * reloaded by updateBookmarkedHash. updateData replaces the whole list, and every change redraws
 * all rows.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;

import java.util.HashSet;
import java.util.List;

/**
 * Attendee rows with header rows mixed in (an item's isHeader flag picks the row). A null list
 * shows nothing.
 */
public class v6AttendeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids. Any type other than the header id builds an attendee holder.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ATTENDEE = 1;

    private List<Attendee> attendeeList;
    private Context context;
    private onItemClickCallBack onItemClickCallBack;
    /**
     * Key ids of bookmarked attendees, checked per row while binding.
     */
    private HashSet<String> bookmarkedHash;

    public v6AttendeeAdapter(Activity activity) {
        // Keeps the application context rather than the activity.
        this.context = activity.getApplicationContext();
        bookmarkedHash = Bookmark.Attendee.getAllFromDb(context);
    }

    public interface onItemClickCallBack {
        void onItemClick(Attendee attendee);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Rereads the bookmarks and rebinds every row.
     */
    public void updateBookmarkedHash() {
        bookmarkedHash = Bookmark.Attendee.getAllFromDb(context);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list as given; a null list makes the adapter report zero rows.
     */
    public void updateData(List<Attendee> attendeeList) {
        this.attendeeList = attendeeList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(layoutInflater, parent));
        }
        return new AttendeeAndBoothStaffViewHolder(AttendeeAndBoothStaffViewHolder.easyInflater(layoutInflater, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Attendee attendee = attendeeList.get(position);
        // The casts hold because getItemViewType and this check read the same flag at the same
        // position.
        if (attendee.isHeader()) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(attendee.getHeaderText()));
        } else {
            ((AttendeeAndBoothStaffViewHolder) holder).bind(attendee, bookmarkedHash.contains(attendee.getKeyId()), onItemClickCallBack);
        }
    }

    @Override
    public int getItemCount() {
        return attendeeList == null ? 0 : attendeeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so with a null list this line
        // is never reached.
        return attendeeList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ATTENDEE;
    }
}
