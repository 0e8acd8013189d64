/*
 * Binds a list of Exhibitor items to a RecyclerView, picking a header or exhibitor row by each
 * item's isHeader flag. The constructor reads the bookmark set and four feature objects once.
 * Every exhibitor view holder gets the same feature instances, while bookmarks are passed per bind
 * as a flag looked up by key id. updateData swaps the list and updateBookmarkedHash rereads
 * bookmarks, and both rebind all rows. Item clicks go to the callback given to
 * setOnItemClickCallBack.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.BoothLabelFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.HighlightedExhibitorFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;

import java.util.HashSet;
import java.util.List;

/**
 * Exhibitor rows with header rows mixed in (an item's isHeader flag picks the row). The features
 * are read once, when the adapter is made. A null list shows nothing.
 */
public class v6ExhibitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder; any type
     * other than the header one makes an exhibitor holder.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EXHIBITOR = 1;

    private Activity activity;
    private List<Exhibitor> exhibitorList;
    /**
     * Null until setOnItemClickCallBack is called; it is handed to each bind as it is.
     */
    private onItemClickCallBack onItemClickCallBack;
    private HashSet<String> bookmarkedHash;
    private HighlightedExhibitorFeature highlightedExhibitorFeature;
    private MarketPlaceFeature marketPlaceFeature;
    private AppointmentFeature appointmentFeature;
    private BoothLabelFeature boothLabelFeature;

    public v6ExhibitorAdapter(Activity activity) {
        this.activity = activity;
        // Bookmarked exhibitor key ids, matched against Exhibitor.getKeyId in onBindViewHolder.
        bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(activity.getApplicationContext());
        highlightedExhibitorFeature = new HighlightedExhibitorFeature(activity.getApplicationContext());
        marketPlaceFeature = new MarketPlaceFeature(activity.getApplicationContext());
        // Unlike the other features, this one gets the activity itself rather than the application
        // context.
        appointmentFeature = new AppointmentFeature(activity);
        boothLabelFeature = new BoothLabelFeature(activity.getApplicationContext());
    }

    public interface onItemClickCallBack {
        void onItemClick(Exhibitor exhibitor);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Rereads the bookmarks and rebinds every row.
     */
    public void updateBookmarkedHash() {
        bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(activity.getApplicationContext());
        notifyDataSetChanged();
    }

    public void updateData(List<Exhibitor> exhibitorList) {
        // The list is held as given; the adapter does not copy it.
        this.exhibitorList = exhibitorList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Header rows get the header holder; the features are only needed by exhibitor rows.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(layoutInflater, parent));
        }
        return new v6ExhibitorViewHolder(v6ExhibitorViewHolder.easyInflater(layoutInflater, parent),
                highlightedExhibitorFeature, marketPlaceFeature, appointmentFeature, boothLabelFeature);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType used this same item's isHeader flag, so each cast below matches the
        // holder made for this position.
        Exhibitor exhibitor = exhibitorList.get(position);
        if (exhibitor.isHeader()) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(exhibitor.getHeaderText()));
        } else {
            ((v6ExhibitorViewHolder) holder).bind(activity, exhibitor, bookmarkedHash.contains(exhibitor.getKeyId()), onItemClickCallBack);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before updateData is called.
        return exhibitorList == null ? 0 : exhibitorList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return exhibitorList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_EXHIBITOR;
    }
}
