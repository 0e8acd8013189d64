/*
 * Shows a list of Event items in a RecyclerView, drawing header items with the shared header
 * holder and the others as show rows with logo, name, date and location. The list is held by
 * reference and replaced whole through updateList. A row tap flags the Event before handing it to
 * the callback, so the receiver can tell a background tap from a Download tap by that flag.
 */
package com.jalralor.showcase.zz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Portal show list: header rows and show rows. A tap on a row's background or on its Download
 * button goes to the callback, with the event marking which one it was.
 */
public class ContainerShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EVENT = 1;
    private final Activity activity;
    /**
     * Not final because updateList swaps it; every item must be an Event, since each lookup casts
     * it.
     */
    private List<RootObject> rootObjects;
    private final AdapterCallback callback;

    public ContainerShowListAdapter(Activity activity, List<RootObject> rootObjects, AdapterCallback callback) {
        this.activity = activity;
        this.rootObjects = rootObjects;
        this.callback = callback;
    }

    /**
     * Redraws every row, because no finer change information is given; the new list is kept as
     * passed, not copied.
     */
    public void updateList(List<RootObject> rootObjects) {
        this.rootObjects = rootObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an Event throws ClassCastException here, before its row is drawn.
        return ((Event) rootObjects.get(position)).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_EVENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
        }
        return new EventRowViewHolder(inflater.inflate(R.layout.view_holder_v6_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Event event = (Event) rootObjects.get(position);
        // The holder's class picks the branch; it matches the item because both come from isHeader
        // through getItemViewType.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(event.getHeaderText()));
        } else {
            ((EventRowViewHolder) holder).bind(event);
        }
    }

    @Override
    public int getItemCount() {
        return rootObjects.size();
    }

    class EventRowViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name, day, location;
        final View download;

        EventRowViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.view_holder_event_iv);
            name = itemView.findViewById(R.id.view_holder_event_name_tv);
            day = itemView.findViewById(R.id.view_holder_event_day_time_tv);
            location = itemView.findViewById(R.id.view_holder_event_location_tv);
            download = itemView.findViewById(R.id.view_holder_download_mb);
            // The layout's info button is hidden once per holder, which leaves the background and
            // Download as the only tap targets.
            itemView.findViewById(R.id.view_holder_info_mb).setVisibility(View.GONE);
        }

        void bind(Event event) {
            Picasso.get().load(event.getImageUrl()).into(logo);
            name.setText(event.getShowName());
            day.setText(event.getDisplayDate());
            location.setText(event.getDisplayLocation());
            // Listeners are set again on every bind because holders are reused; each one captures
            // this row's Event, so a recycled row never reports its former item.
            itemView.setOnClickListener(v -> {
                // The flag is set before the callback runs, so the receiver reads true for a
                // background tap and false for Download; the value stays on the Event afterwards.
                event.setBackgroundPressed(true);
                callback.onMethodCallback(event);
            });
            download.setOnClickListener(v -> {
                event.setBackgroundPressed(false);
                callback.onMethodCallback(event);
            });
        }
    }

    /**
     * One method serves both kinds of tap, and the receiver gets the same Event instance that is
     * in the list.
     */
    public interface AdapterCallback {
        void onMethodCallback(RootObject rootObject);
    }
}
