/*
 * A RecyclerView adapter that shows one flat list of SessionObject rows, some of them header rows
 * and the rest sessions. The constructor loads the display config, a map of pills keyed by session
 * key, and a set of bookmarked keys chosen by netCode. updateData swaps in a new list and header
 * type. onBindViewHolder then uses getItemViewType to pick a header or a session holder, and
 * passes each session its bookmark flag and its pills. updateBookmarkedHash reloads the bookmark
 * set and rebinds every row.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SessionViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned only when the list is null. onCreateViewHolder also uses it as the fallback for any
     * unknown type and builds a placeholder holder for it.
     */
    private static final int ITEM_VIEW_TYPE_NULL = -1;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_SESSION = 1;

    /**
     * Rows in display order. updateData replaces the whole list, and getItemCount treats null as
     * zero rows.
     */
    private List<SessionObject> sessionObjects = new ArrayList<>();
    /**
     * Keys of bookmarked rows, checked once per session row in onBindViewHolder. getBookmarkedHash
     * hands out this same set, not a copy.
     */
    private HashSet<String> bookmarkedHash = new HashSet<>();
    private Context context;
    private onItemClickCallBack onItemClickCallBack;
    private SessionPillFeature sessionPillFeature;
    /**
     * Pills per session key, taken once from SessionPillFeature in the constructor and only read
     * after that.
     */
    private HashMap<String, List<SessionPillFeature.Pill>> pillHash = new HashMap<>();
    private SessionDisplayConfig sessionDisplayConfig;
    /**
     * Passed to SessionObject.getHeaderText to choose which text a header row shows.
     */
    private String headerType = "";
    private Activity activity;
    private int netCode;


    public SessionAdapter(Activity activity, int netCode) {

        this.activity = activity;
        this.netCode = netCode;
        context = activity.getApplicationContext();

        // The fields start out null, so in the constructor this block and the next one always run.
        if (sessionDisplayConfig == null) {
            sessionDisplayConfig = new SessionDisplayConfig(context);
            sessionDisplayConfig.initialize();
        }

        if (sessionPillFeature == null) {
            sessionPillFeature = new SessionPillFeature(context);
            sessionPillFeature.buildMap("");
            // This is the feature's own map object, so it already holds the pills buildMap just
            // loaded.
            pillHash = sessionPillFeature.getSessionPillListHashMap();
        }

        // netCode picks the bookmark source: 10 and 11 read session bookmarks, 46 reads meetings
        // and 47 reads poster sessions. Any other value merges all three into one set.
        // updateBookmarkedHash repeats this switch, so the two must be kept in step.
        switch (netCode){
            case 10:
            case 11:
                bookmarkedHash.addAll(Bookmark.Session.getAllFromDb(context));
                break;
            case 46:
                bookmarkedHash.addAll(Bookmark.Meeting.getAllFromDb(context));
                break;
            case 47:
                bookmarkedHash.addAll(Bookmark.PosterSession.getAllFromDb(context));
                break;
            default:
                bookmarkedHash.addAll(Bookmark.Session.getAllFromDb(context));
                bookmarkedHash.addAll(Bookmark.Meeting.getAllFromDb(context));
                bookmarkedHash.addAll(Bookmark.PosterSession.getAllFromDb(context));
                break;
        }
    }


    public List<SessionObject> getCurrentSessionObjects() {
        return sessionObjects;
    }


    private boolean isBookmarked(String sessionKey) {
        return bookmarkedHash.contains(sessionKey);
    }

    public HashSet<String> getBookmarkedHash() {
        return bookmarkedHash;
    }

    public void updateBookmarkedHash() {
        // Clearing first lets keys that were removed from the database drop out. Only adding would
        // keep stale bookmarks.
        bookmarkedHash.clear();
        switch (netCode){
            case 10:
            case 11:
                bookmarkedHash.addAll(Bookmark.Session.getAllFromDb(context));
                break;
            case 46:
                bookmarkedHash.addAll(Bookmark.Meeting.getAllFromDb(context));
                break;
            case 47:
                bookmarkedHash.addAll(Bookmark.PosterSession.getAllFromDb(context));
                break;
            default:
                bookmarkedHash.addAll(Bookmark.Session.getAllFromDb(context));
                bookmarkedHash.addAll(Bookmark.Meeting.getAllFromDb(context));
                bookmarkedHash.addAll(Bookmark.PosterSession.getAllFromDb(context));
                break;
        }
        // Every row is rebound, so each session holder gets a fresh isBookmarked result.
        notifyDataSetChanged();
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        onItemClickCallBack = callBack;
    }

    public interface onItemClickCallBack {
        void onItemClick(SessionObject sessionObject);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // default shares the null case, so an unknown viewType still returns a placeholder holder
        // and no exception is thrown.
        switch (viewType) {
            default:
            case ITEM_VIEW_TYPE_NULL:
                return new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater, parent));

            case ITEM_VIEW_TYPE_HEADER:
                return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));

            case ITEM_VIEW_TYPE_SESSION:
                return new SessionViewHolder(SessionViewHolder.easyInflater(inflater, parent));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // getItemCount is zero when the list is null, so binding only happens while a list is
        // present.
        SessionObject sessionObject = sessionObjects.get(position);

        switch (viewType) {
            default:
            case ITEM_VIEW_TYPE_NULL:
                break;

            case ITEM_VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                String associatedHeaderText = sessionObject.getHeaderText(headerType);
                headerViewHolder.bind(new HeaderViewHolder.v6Header(associatedHeaderText));
                break;

            case ITEM_VIEW_TYPE_SESSION:
                SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;

                List<SessionPillFeature.Pill> sessionPillList;

                // A session with no pills gets null, and SessionViewHolder.bind receives that null
                // as it is.
                if (pillHash.containsKey(sessionObject.getSessionKeyId())) {
                    sessionPillList = pillHash.get(sessionObject.getSessionKeyId());
                } else {
                    sessionPillList = null;
                }

                sessionViewHolder.bind(activity, sessionObject, isBookmarked(sessionObject.getSessionKeyId()), sessionDisplayConfig, onItemClickCallBack, sessionPillList);
                break;
        }
    }


    public void updateData(List<SessionObject> sessionObjects, String headerType) {
        // The caller's list is stored by reference, so later changes to it show up on the next
        // bind.
        this.sessionObjects = sessionObjects;
        this.headerType = headerType;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return (sessionObjects == null) ? 0 : sessionObjects.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (sessionObjects == null) {
            return ITEM_VIEW_TYPE_NULL;
        }

        // isHeader alone decides the type. Header rows are the marker objects that
        // SessionListDataBroker inserts.
        if (sessionObjects.get(position).isHeader()) {
            return ITEM_VIEW_TYPE_HEADER;
        } else {
            return ITEM_VIEW_TYPE_SESSION;
        }
    }


}
