/*
 * Binds a list of v6Twitter.Tweet objects to rows inflated from item_v6_tweet. updateData swaps in
 * the caller's list and redraws every row. TweetViewHolder looks up its six views once per created
 * row, so each bind only sets text and starts Picasso image loads.
 */
package com.jalralor.showcase.ui1.twitter;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Tweet rows: profile picture, name, @screen name, text, time and the tweet's media if any.
 */
public class v6TwitterAdapter extends RecyclerView.Adapter<v6TwitterAdapter.TweetViewHolder> {
    private final Activity activity;
    private List<v6Twitter.Tweet> tweets = new ArrayList<>();

    public v6TwitterAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The caller's list is kept by reference; later changes to it show only after another notify.
     */
    void updateData(List<v6Twitter.Tweet> tweets) {
        this.tweets = tweets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TweetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TweetViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_v6_tweet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TweetViewHolder holder, int position) {
        v6Twitter.Tweet tweet = tweets.get(position);
        holder.name.setText(tweet.getTweetUserName());
        // The @ is prefixed here, so the screen name is expected without one.
        holder.screenName.setText("@" + tweet.getTweetScreenName());
        holder.status.setText(tweet.getTweetStatus());
        holder.time.setText(tweet.getTweetTime());
        Picasso.get().load(tweet.getTweetProfile()).into(holder.profile);
        // Visibility is set on every bind because holders are recycled; otherwise a row without
        // media could keep showing a previous tweet's image.
        holder.media.setVisibility(TextUtils.isEmpty(tweet.getTweetMedia()) ? View.GONE : View.VISIBLE);
        // TextUtils.isEmpty covers both null and "", so no load is started without a media URL.
        if (!TextUtils.isEmpty(tweet.getTweetMedia())) {
            Picasso.get().load(tweet.getTweetMedia()).into(holder.media);
        }
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    static class TweetViewHolder extends RecyclerView.ViewHolder {
        final ImageView profile;
        final ImageView media;
        final TextView name;
        final TextView screenName;
        final TextView status;
        final TextView time;

        TweetViewHolder(View v) {
            super(v);
            profile = v.findViewById(R.id.iv_tweet_profile);
            media = v.findViewById(R.id.iv_tweet_media);
            name = v.findViewById(R.id.tv_tweet_name);
            screenName = v.findViewById(R.id.tv_tweet_screen_name);
            status = v.findViewById(R.id.tv_tweet_text);
            time = v.findViewById(R.id.tv_tweet_time);
        }
    }
}
