/*
 * Feeds a RecyclerView with a filtered list of events, some of which are header entries.
 * updateData keeps only the events whose status string matches one of the allowed numeric types,
 * then refreshes the whole view. getItemViewType marks header entries, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder binds either the header text or the event data.
 * Download and info clicks reach the host fragment through the two callback interfaces, which are
 * passed into each bound event holder together with the activity.
 */
package com.jalralor.showcase.ui1.splash.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.viewHolder.EventViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ShowListAdapter.class.getSimpleName();

    private List<Event> eventList = new ArrayList<>();
    private Activity activity;
    private Context context;
    private onDownloadButtonCallBack onDownloadButtonCallBack;
    private onInfoButtonCallBack onInfoButtonCallBack;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EVENT = 1;
    private static final int ITEM_VIEW_TYPE_NULL = -1;

    public ShowListAdapter(Activity incomingActivity) {
        this.activity = incomingActivity;
        this.context = incomingActivity.getApplicationContext();
    }

    /**
     * The fragment passed in must implement onDownloadButtonCallBack, or the cast throws
     * ClassCastException; the same holds for onInfoButtonCallBack below.
     */
    public void setOnDownloadButtonCallBack(Fragment onDownloadButtonCallBack) {
        this.onDownloadButtonCallBack = (ShowListAdapter.onDownloadButtonCallBack) onDownloadButtonCallBack;
    }

    public void setOnInfoButtonCallBack(Fragment onInfoButtonCallBack) {
        this.onInfoButtonCallBack = (ShowListAdapter.onInfoButtonCallBack) onInfoButtonCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
                break;
            case ITEM_VIEW_TYPE_EVENT:
                holder = new EventViewHolder(EventViewHolder.easyInflater(inflater, parent));
                break;
            // Any type other than header or event, ITEM_VIEW_TYPE_NULL included, gets a
            // SafetyViewHolder.
            default:
                holder = new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater, parent));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Event event = eventList.get(position);

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                HeaderViewHolder.v6Header header = new HeaderViewHolder.v6Header(event.getHeaderText());
                headerViewHolder.bind(header);
                break;
            case ITEM_VIEW_TYPE_EVENT:
                //only bind events whose status is 2 or 3
                if(event.getStatus().equals(String.valueOf(2)) || event.getStatus().equals(String.valueOf(3))) {
                    EventViewHolder eventViewHolder = (EventViewHolder) holder;
                    eventViewHolder.bind(event, onDownloadButtonCallBack, onInfoButtonCallBack, activity);
                }
                break;
        }
    }

    /**
     * Each event's status string is compared as text against every allowed type. Example: with
     * types {2, 3} and events of status "2", "5", "3", the first and third events are kept. A type
     * listed twice adds a matching event twice. Header entries are filtered by status like any
     * other event.
     */
    public void updateData(List<Event> eventList, int[] viewShowType) {
        List<Event> updatedList = new ArrayList<>();
        for (Event e : eventList) {
            //If the event type matches any of the type of eligible display
            for (int eventStatusType : viewShowType) {
                if (e.getStatus().equals(String.valueOf(eventStatusType))) {
                    updatedList.add(e);
                }
            }
        }
        this.eventList = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }


    @Override
    public int getItemViewType(int position) {

        if (eventList == null) {
            return ITEM_VIEW_TYPE_NULL;
        } else if (eventList.get(position).isHeader()){
            return ITEM_VIEW_TYPE_HEADER;
        } else {
            return ITEM_VIEW_TYPE_EVENT;
        }
    }

    public interface onDownloadButtonCallBack{
        void onDownloadButtonClick(Event event);
    }

    public interface onInfoButtonCallBack{
        void onInfoButtonClick(Event event);
    }
}
