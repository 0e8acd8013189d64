package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The gaming screen's list: the game's description on top, then one row per leader (rank, name,
 * points and percent of the possible points). A tap on a leader goes to the callback.
 */
public class GamingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DESCRIPTION = 0;
    private static final int TYPE_LEADER = 1;

    private final Activity activity;
    private final List<LeadingBoardObj.Leader> leaders = new ArrayList<>();
    private String gameDescription;
    private onLeaderButtonCallBack callBack;

    public interface onLeaderButtonCallBack {
        void onLeaderClick(LeadingBoardObj.Leader leader);
    }

    public GamingAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onLeaderButtonCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * May be called from a worker thread: the change is applied on the UI thread.
     */
    public void updateGameDescription(String description) {
        activity.runOnUiThread(() -> {
            gameDescription = description;
            notifyDataSetChanged();
        });
    }

    public void updateData(List<LeadingBoardObj.Leader> data) {
        leaders.clear();
        leaders.addAll(data);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return TextUtils.isEmpty(gameDescription) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_DESCRIPTION : TYPE_LEADER;
    }

    @Override
    public int getItemCount() {
        return headerCount() + leaders.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DESCRIPTION) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_gaming_description, parent, false)) {
            };
        }
        return new LeaderViewHolder(inflater.inflate(R.layout.item_gaming_leader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeaderViewHolder) {
            ((LeaderViewHolder) holder).bind(leaders.get(position - headerCount()));
        } else {
            ((TextView) holder.itemView.findViewById(R.id.gaming_description_tv)).setText(gameDescription);
        }
    }

    private class LeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rank;
        private final TextView name;
        private final TextView points;

        LeaderViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.gaming_leader_rank_tv);
            name = itemView.findViewById(R.id.gaming_leader_name_tv);
            points = itemView.findViewById(R.id.gaming_leader_points_tv);
        }

        void bind(LeadingBoardObj.Leader leader) {
            rank.setText(String.valueOf(leader.getRank()));
            String leaderName = "";
            if (leader.getUser() != null && leader.getUser().size() > 0) {
                LeadingBoardObj.User user = leader.getUser().get(0);
                leaderName = (user.getFirst_name() + " " + user.getLast_name()).trim();
            }
            name.setText(leaderName);
            points.setText(String.format(Locale.US, "%d pts (%.0f%%)", (long) leader.getTotal_points(), leader.getPercentScore()));
            itemView.setOnClickListener(v -> {
                if (callBack != null) {
                    callBack.onLeaderClick(leader);
                }
            });
        }
    }
}
