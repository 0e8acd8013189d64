/*
 * Binds a mixed list of speaker rows and header rows; a header is a Speaker flagged with isHeader
 * that carries only its header text. getItemViewType picks the layout from that flag and
 * onBindViewHolder casts to the matching holder, so the two must agree. A set of bookmarked
 * speaker keys decides whether each row shows its bookmark icon; it is read at construction and
 * again through updateBookmarkedHash. Speaker rows send taps to the registered callback, while
 * onBindViewHolder sets no click listener on header rows.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

/**
 * Speaker rows (the person row layout) with header rows mixed in. A null list shows nothing.
 */
public class v6SpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_SPEAKER = 1;

    private List<Speaker> speakerList;
    /**
     * Holds the application context, not the activity, so the adapter keeps no activity alive.
     */
    private Context context;
    private onItemClickCallBack onItemClickCallBack;
    /**
     * Keys of bookmarked speakers, compared against each speaker's key id.
     */
    private HashSet<String> bookmarkedHash;

    public v6SpeakerAdapter(Activity activity) {
        this.context = activity.getApplicationContext();
        bookmarkedHash = Bookmark.Speaker.getAllFromDb(context);
    }

    public interface onItemClickCallBack {
        void onItemClick(Speaker speaker);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Rereads the bookmarks and rebinds every row.
     */
    public void updateBookmarkedHash() {
        bookmarkedHash = Bookmark.Speaker.getAllFromDb(context);
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, not copied. Passing null shows nothing.
     */
    public void updateData(List<Speaker> speakerList) {
        this.speakerList = speakerList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(layoutInflater, parent));
        }
        return new SpeakerViewHolder(AttendeeAndBoothStaffViewHolder.easyInflater(layoutInflater, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Speaker speaker = speakerList.get(position);
        // Header rows return here before any click listener is set.
        if (speaker.isHeader()) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(speaker.getHeaderText()));
            return;
        }
        SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
        // Both outcomes set the visibility because holders are recycled. INVISIBLE keeps the
        // icon's space, so rows line up whether or not they are bookmarked.
        speakerViewHolder.bookmarked.setVisibility(bookmarkedHash.contains(speaker.getKeyId()) ? View.VISIBLE : View.INVISIBLE);
        // Photos are scaled and cropped to 150 by 150 pixels, with the placeholder shown while
        // they load.
        Picasso.get().load(speaker.getImageURL()).resize(150, 150).centerCrop().placeholder(R.drawable.noface01).into(speakerViewHolder.photo);
        TextViewUtilsKt.displayIfNotNull(speaker.getDisplayName(), speakerViewHolder.name);
        TextViewUtilsKt.displayIfNotNull(speaker.getJobTitle(), speakerViewHolder.job);
        TextViewUtilsKt.displayIfNotNull(speaker.getCompanyName(), speakerViewHolder.company);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A callback must be set before any speaker row is tapped, since it is called
                // without a null check.
                onItemClickCallBack.onItemClick(speaker);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0, so the bind and view-type methods, which read the list
        // directly, are never called.
        return speakerList == null ? 0 : speakerList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return speakerList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_SPEAKER;
    }

    private static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photo, bookmarked;
        private final TextView name, job, company;

        SpeakerViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo_view_person);
            bookmarked = itemView.findViewById(R.id.imageView_bookmark_view_person);
            name = itemView.findViewById(R.id.tv_name_view_person);
            job = itemView.findViewById(R.id.tv_job_view_person);
            company = itemView.findViewById(R.id.tv_company_view_person);
        }
    }
}
