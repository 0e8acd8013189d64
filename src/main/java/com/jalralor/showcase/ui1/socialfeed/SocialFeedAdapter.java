/*
 * Binds Post objects to rows inflated from item_social_feed. Each tap becomes a callback carrying
 * the post, an action code from SocialFeedListFragment and the row's current adapter position. The
 * user's badge id, read once from KeyKeeper in the constructor, decides the like and report
 * labels, which action a like tap sends, and whether the three-dot menu shows. A report tap flips
 * the post's state and redraws the row before the callback fires. A like tap only reports; the
 * callback owner can push the new state back through updatePostIfDifferent.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed rows. Each control of a row reports its SocialFeedListFragment.WHAT_ACTION code with the
 * post and its position; the three-dot menu is offered on the user's own posts only.
 */
public class SocialFeedAdapter extends RecyclerView.Adapter<SocialFeedAdapter.PostViewHolder> {
    private final Activity activity;
    /**
     * Must be non-null, because onBindViewHolder calls equals on it to compare with each post's
     * author.
     */
    private final String badgeId;
    /**
     * Empty until updateData; the given list is kept as the same object, not copied.
     */
    private List<Post> posts = new ArrayList<>();
    private onItemClickCallBack callBack;

    public interface onItemClickCallBack {
        /**
         * recyclerViewPosition is read at tap time and can be RecyclerView.NO_POSITION (-1) when
         * the row is no longer in the adapter.
         */
        void onItemClick(Post post, int whatAction, int recyclerViewPosition);

        void onClick(View v);
    }

    public SocialFeedAdapter(Activity activity) {
        this.activity = activity;
        this.badgeId = KeyKeeper.getInstance(activity).getUserBadgeID();
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<Post> posts) {
        // Replaces the whole list and redraws every row.
        this.posts = posts;
        notifyDataSetChanged();
    }

    /**
     * Shows the like state chosen elsewhere on the row of the same post.
     */
    public void updatePostIfDifferent(Post post, boolean liked) {
        // Scans every row and matches by post id. A matching row is redrawn only when setLikedBy
        // returns true for it.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId().equals(post.getId()) && posts.get(i).setLikedBy(badgeId, liked)) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_social_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        final Post post = posts.get(position);
        Post.User user = post.getUserPosting().user;
        // The click lambdas below capture these bind-time values. They stay current because each
        // state change goes through notifyItemChanged, which rebinds the row.
        boolean liked = post.isLikedBy(badgeId);
        boolean reported = post.isReportedBy(badgeId);
        holder.name.setText(user.getFullName());
        holder.time.setText(post.getCreated());
        holder.text.setText(post.getText());
        // The format strings receive the like count and the number of comments.
        holder.like.setText(activity.getString(liked ? R.string.feed_liked : R.string.feed_like, post.getLikes()));
        holder.comment.setText(activity.getString(R.string.feed_comments, post.getComments().size()));
        holder.report.setText(reported ? R.string.feed_reported : R.string.feed_report);
        // Shown only when the post's author badge equals the user's badge.
        holder.more.setVisibility(badgeId.equals(user.badgeId) ? View.VISIBLE : View.GONE);
        // The photo view is hidden when the post has no photo URL.
        holder.photo.setVisibility(TextUtils.isEmpty(post.getPhotoUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(post.getPhotoUrl())) {
            Picasso.get().load(post.getPhotoUrl()).into(holder.photo);
        }
        // The avatar is loaded only when the user has an image URL.
        if (!TextUtils.isEmpty(user.imageUrl)) {
            Picasso.get().load(user.imageUrl).into(holder.userImage);
        }
        // Listeners are replaced on every bind, so a recycled row reports the post it currently
        // shows.
        holder.more.setOnClickListener(v -> report(post, SocialFeedListFragment.WHAT_ACTION_THREE_DOT, holder));
        holder.comment.setOnClickListener(v -> report(post, SocialFeedListFragment.WHAT_ACTION_COMMENT_A_POST, holder));
        // Tapping the text sends the same action as the comment control.
        holder.text.setOnClickListener(v -> report(post, SocialFeedListFragment.WHAT_ACTION_COMMENT_A_POST, holder));
        // Sends the opposite of the bind-time state: LIKES when not yet liked, LIKES_NO_MORE when
        // already liked.
        holder.like.setOnClickListener(v -> report(post, liked ? SocialFeedListFragment.WHAT_ACTION_LIKES_NO_MORE
                : SocialFeedListFragment.WHAT_ACTION_LIKES, holder));
        holder.report.setOnClickListener(v -> {
            // The feed shows nothing after a report, so the row takes the new state at once.
            post.setReportedBy(badgeId, !reported);
            // The current adapter position is used instead of the bind-time position, because rows
            // may have moved since binding.
            notifyItemChanged(holder.getAdapterPosition());
            report(post, reported ? SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED_NO_MORE
                    : SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED, holder);
        });
        holder.name.setOnClickListener(v -> report(post, SocialFeedListFragment.WHAT_ACTION_SEE_PROFILE, holder));
        holder.photo.setOnClickListener(v -> report(post, SocialFeedListFragment.WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE, holder));
    }

    /**
     * Does nothing while no callback is set; the position is read when the tap happens.
     */
    private void report(Post post, int whatAction, PostViewHolder holder) {
        if (callBack != null) {
            callBack.onItemClick(post, whatAction, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up each control of the row once, when it is inflated.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        final ImageView userImage;
        final ImageView photo;
        final TextView name;
        final TextView time;
        final TextView text;
        final TextView like;
        final TextView comment;
        final TextView report;
        final View more;

        PostViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.iv_feed_user);
            photo = v.findViewById(R.id.iv_feed_photo);
            name = v.findViewById(R.id.tv_feed_name);
            time = v.findViewById(R.id.tv_feed_time);
            text = v.findViewById(R.id.tv_feed_text);
            like = v.findViewById(R.id.tv_feed_like);
            comment = v.findViewById(R.id.tv_feed_comment);
            report = v.findViewById(R.id.tv_feed_report);
            more = v.findViewById(R.id.iv_feed_more);
        }
    }
}
