/*
 * Shows a Twitter profile header, a list of hashtag tweets and a post button inside a
 * bottom-navigation fragment. onCreateView loads the settings into a v6Twitter, starts a
 * v6TweetRetrieval and registers the fragment as that task's Callback. The task later fills the
 * adapter, switches between the header and the no-connection card, and asks for the header to be
 * redrawn. Pull-to-refresh starts another retrieval with the same holder, so each run overwrites
 * the counts the header shows.
 */
package com.jalralor.showcase.ui1.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class v6TwitterFragment extends BottomNavLinkedFragment implements v6TweetRetrieval.Callback {
    private Activity activity;
    private v6Twitter twitter;
    private View rootView;
    private v6TwitterAdapter twitterAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView twitterName;
    private TextView tweetsNumber;
    private TextView tweetsNumberLabel;
    private TextView followingNumber;
    private TextView followingNumberLabel;
    private TextView followersNumber;
    private TextView followersNumberLabel;
    private ImageView twitterProfilePicture;
    private MaterialButton postTweetButton;
    private v6TweetRetrieval.Callback cb;
    private MaterialCardView noConnection;
    private CustomLoadingBlock loadingBlock;
    private boolean fulfillTwitterRequirements;
    private v6TweetRetrieval task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept here; otherwise onCreate falls back to getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the anonymous refresh listener can pass the fragment itself as the
        // callback.
        cb = this;

        // requireNonNull throws if the fragment has no activity at this point.
        twitter = new v6Twitter(new v6TwitterRequirement(Objects.requireNonNull(getActivity()).getApplicationContext()));
        fulfillTwitterRequirements = twitter.isTwitterFullFillRequirement();

        rootView = inflater.inflate(R.layout.fragment_v6_twitter, container, false);

        twitterName = rootView.findViewById(R.id.twitter_name);
        tweetsNumber = rootView.findViewById(R.id.tweets_number_text);
        tweetsNumberLabel = rootView.findViewById(R.id.tweets_number_label);
        followingNumber = rootView.findViewById(R.id.following_number_text);
        followingNumberLabel = rootView.findViewById(R.id.following_number_label);
        followersNumber = rootView.findViewById(R.id.followers_number_text);
        followersNumberLabel = rootView.findViewById(R.id.followers_number_label);

        twitterProfilePicture = rootView.findViewById(R.id.twitter_profile_picture);
        postTweetButton = rootView.findViewById(R.id.post_tweet_button);
        noConnection = rootView.findViewById(R.id.no_connection);
        loadingBlock = rootView.findViewById(R.id.twitter_loading_block);

        RecyclerView rv = rootView.findViewById(R.id.tweets_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);

        // The adapter starts empty; getTweets replaces its data each time a retrieval delivers.
        twitterAdapter = new v6TwitterAdapter(getActivity());
        rv.setAdapter(twitterAdapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_twitter_v6);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh tasks are not stored in the task field, so onResume only checks the
                // first retrieval.
                v6TweetRetrieval task = new v6TweetRetrieval(cb, twitter.getHashTag(), twitter);
                task.execute();
            }
        });

        task = new v6TweetRetrieval(this, twitter.getHashTag(), twitter);
        // The first retrieval is kept in task so that onResume can tell whether it has finished.
        task.execute();

        // Runs before the retrieval finishes, so on a first load the header shows zero counts
        // until onPostExecute calls updateHeader again.
        updateHeader();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on a resume while the retrieval started in onCreateView runs. It is hidden again
        // in getResult when that retrieval finishes.
        if (task.getStatus() != AsyncTask.Status.FINISHED) {
            loadingBlock.show(activity);
        }
    }

    @Override
    public void getTweets(List<v6Twitter.Tweet> v6Tweets) {
        // The retrieval always assigns a list before delivering it, so the refresh spinner stops
        // on both success and failure.
        if (v6Tweets != null) {
            twitterAdapter.updateData(v6Tweets);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getResult(Boolean done) {
        // On failure the header texts and button are hidden and the no-connection card is shown.
        // A later successful retrieval shows them again and hides the card.
        if (!done) {
            twitterName.setVisibility(View.GONE);
            postTweetButton.setVisibility(View.GONE);
            tweetsNumberLabel.setVisibility(View.GONE);
            followingNumberLabel.setVisibility(View.GONE);
            followersNumberLabel.setVisibility(View.GONE);
            tweetsNumber.setVisibility(View.GONE);
            followingNumber.setVisibility(View.GONE);
            followersNumber.setVisibility(View.GONE);
            noConnection.setVisibility(View.VISIBLE);
        } else {
            twitterName.setVisibility(View.VISIBLE);
            postTweetButton.setVisibility(View.VISIBLE);
            tweetsNumberLabel.setVisibility(View.VISIBLE);
            followingNumberLabel.setVisibility(View.VISIBLE);
            followersNumberLabel.setVisibility(View.VISIBLE);
            tweetsNumber.setVisibility(View.VISIBLE);
            followingNumber.setVisibility(View.VISIBLE);
            followersNumber.setVisibility(View.VISIBLE);
            noConnection.setVisibility(View.GONE);
        }
        // Runs on both branches, so the loading block is dismissed whatever the outcome.
        loadingBlock.hideLoadingAndAnimationInThisView(rootView, isDisplayEnterAnimation());
    }

    @Override
    public void updateHeader() {
        // This flag is set once in onCreateView; when a setting is missing, the header is left
        // untouched and the post button gets no listener.
        if (fulfillTwitterRequirements) {
            int tweetCount = twitter.getTweetsCount();
            int followingCount = twitter.getFollowingCount();
            int followersCount = twitter.getFollowersCount();

            twitterName.setText(twitter.getScreenName());
            // Picasso loads the image asynchronously into the view; on the call from onCreateView
            // the URL is still unset, because no profile has been fetched yet.
            Picasso.get().load(twitter.getUserOriginalProfileImageURL()).into(twitterProfilePicture);

            // Counts of 1000 or more are shown in whole thousands, truncated by integer division:
            // 999 shows "999", 1500 shows "1k" and 25900 shows "25k".
            if (tweetCount < 1000) {
                tweetsNumber.setText(tweetCount + "");
            } else {
                tweetCount /= 1000;
                tweetsNumber.setText(tweetCount + "k");
            }

            if (followingCount < 1000) {
                followingNumber.setText(followingCount + "");
            } else {
                followingCount /= 1000;
                followingNumber.setText(followingCount + "k");
            }

            if (followersCount < 1000) {
                followersNumber.setText(followersCount + "");
            } else {
                followersCount /= 1000;
                followersNumber.setText(followersCount + "k");
            }

            // getHashTag returns the tag without '#', so the label adds it back.
            postTweetButton.setText("post with #" + twitter.getHashTag());
            postTweetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hashtag is URL-encoded with a trailing space and placed in the hashtags
                    // parameter of the web intent.
                    final String url = String.format("https://twitter.com/intent/tweet?text=%s&hashtags=%s", v6TwitterFunction.urlEncode(""), v6TwitterFunction.urlEncode(twitter.getHashTag() + " "));
                    // Uses the activity captured in onAttach or onCreate.
                    v6TwitterFunction.launchTwitterWith(activity, url);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
