/*
 * Flattens sponsor groups into one list of mixed rows and picks each row's view type from its
 * runtime class. updateGroupsData rebuilds the rows and triggers a full redraw. String rows are
 * headers bound through HeaderViewHolder. Sponsor rows show the name and forward taps.
 */
package com.jalralor.showcase.ui1.sponsor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors under their group headings: each group gives a header row followed by one row per
 * sponsor. A tap on a sponsor goes to the callback, if one was given.
 */
public class v6SponsorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SPONSOR = 1;
    private final Activity activity;
    private final onItemClickCallBack callBack;
    // Group titles (String) and sponsors (NewSponsorDataBroker.Sponsor), in display order.
    private final List<Object> rows = new ArrayList<>();

    /**
     * @param displayType 1 is the list inside a detail card, the only display the app uses.
     */
    public v6SponsorListAdapter(Activity activity, int displayType, onItemClickCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void updateGroupsData(List<NewSponsorDataBroker.SponsorGroup> groups) {
        // Clearing first makes each call replace the previous content. Example: "Gold" with 2
        // sponsors and "Silver" with 1 give 5 rows, laid out as header, sponsor, sponsor, header,
        // sponsor.
        rows.clear();
        for (NewSponsorDataBroker.SponsorGroup group : groups) {
            rows.add(group.getTitle());
            rows.addAll(group.getSponsors());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // This split relies on titles being the only String rows; every other row is treated as a
        // Sponsor and cast as one when bound.
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_SPONSOR;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Its views are
        // looked up on each bind rather than cached.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_holder_v6_sponsor, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // Checking the holder's class matches the view-type choice, since onCreateViewHolder makes
        // a HeaderViewHolder only for TYPE_HEADER.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header((String) row));
            return;
        }
        final NewSponsorDataBroker.Sponsor sponsor = (NewSponsorDataBroker.Sponsor) row;
        ((TextView) holder.itemView.findViewById(R.id.sponsor_name_tv)).setText(sponsor.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback given, taps on sponsor rows do nothing.
                if (callBack != null) {
                    callBack.onItemClick(sponsor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public interface onItemClickCallBack {
        void onItemClick(NewSponsorDataBroker.Sponsor sponsor);
    }
}
