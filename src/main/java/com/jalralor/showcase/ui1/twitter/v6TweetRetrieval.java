/*
 * Fetches a user's profile and a hashtag search from the Twitter API on a background thread, then
 * hands the results to a Callback on the UI thread. The constructor records whether the v6Twitter
 * holder has all four settings. doInBackground signs in with application-only OAuth2, copies the
 * profile counts into that holder, and builds Tweet objects into a static list. onPostExecute
 * delivers the list, then the success flag, then a header refresh, so the Callback reads the
 * counts only after the background step has written them.
 */
package com.jalralor.showcase.ui1.twitter;

import android.os.AsyncTask;

import com.jalralor.showcase.utils.CalculateDateUtils;
import com.jalralor.showcase.webservices.WebServices;

import java.util.ArrayList;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The Boolean result is true only when both the profile lookup and the search finish without an
 * exception.
 */
public class v6TweetRetrieval extends AsyncTask<Void, Void, Boolean> {
    private Callback callback;
    private String hashTag;
    private boolean fulfillTwitterRequirements;
    private v6Twitter v6twitter;

    public interface Callback {
        void getTweets(List<v6Twitter.Tweet> v6Tweets);
        void getResult(Boolean done);
        void updateHeader();
    }

    /**
     * Static, so every instance shares one list; each run replaces it at the start of
     * doInBackground, and onPostExecute hands over whatever list the field then holds.
     */
    private static List<v6Twitter.Tweet> tweets;

    public v6TweetRetrieval(Callback callback, String hashTag, v6Twitter v6twitter) {
        this.callback = callback;
        this.hashTag = hashTag;
        this.v6twitter = v6twitter;
        // Read once here, so changes to the holder after construction do not affect this run.
        this.fulfillTwitterRequirements = v6twitter.isTwitterFullFillRequirement();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A fresh list is made before the requirement check, so a run that returns false early
        // still delivers an empty list rather than earlier results.
        tweets = new ArrayList<>();

        if (!fulfillTwitterRequirements) {
            return false;
        }

        try {
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setOAuthConsumerKey(v6Twitter.getConsumerKey());
            cb.setOAuthConsumerSecret(v6Twitter.getSecretKey());
            cb.setApplicationOnlyAuthEnabled(true);
            // The REST and token addresses start at the show server setting.
            String server = WebServices.getInstance(null).getServer();
            cb.setRestBaseURL(server + "/1.1/");
            cb.setOAuth2TokenURL(server + "/oauth2/token");

            Twitter twitter = new TwitterFactory(cb.build()).getInstance();
            OAuth2Token token;

            // With application-only auth enabled, twitter4j requests a bearer token here and keeps
            // it on this Twitter instance for the showUser and search calls; a failed request
            // throws and the run reports false.
            token = twitter.getOAuth2Token();
            if (token != null) {
                token.getTokenType();
                token.getAccessToken();
            }

            User twitterUser = twitter.showUser(v6twitter.getScreenName());
            if (twitterUser != null) {
                // Profile fields are copied only when the user has a latest status; otherwise the
                // holder keeps its earlier values, which are zero counts on a first run. The
                // configured screen name is replaced by the one the server reports.
                if (twitterUser.getStatus() != null) {
                    v6twitter.setScreenName(twitterUser.getScreenName());
                    v6twitter.setUserName(twitterUser.getName());
                    v6twitter.setUserOriginalProfileImageURL(twitterUser.getOriginalProfileImageURLHttps());
                    v6twitter.setFollowersCount(twitterUser.getFollowersCount());
                    v6twitter.setFollowingCount(twitterUser.getFriendsCount());
                    v6twitter.setTweetsCount(twitterUser.getStatusesCount());
                }
            }

            // Query tweets with that hash tag
            Query query = new Query(hashTag);
            // One request returns at most 100 tweets, and no further pages are fetched.
            query.setCount(100);

            QueryResult queryResult = twitter.search(query);

            v6Twitter.Tweet tweet;
            String tweetProfile;
            String tweetUserName;
            String tweetScreenName;
            String tweetStatus;
            String tweetTime;
            long tweetID;

            for (twitter4j.Status status : queryResult.getTweets()) {
                tweetProfile = status.getUser().getBiggerProfileImageURLHttps();
                tweetUserName = status.getUser().getName();
                tweetScreenName = status.getUser().getScreenName();
                tweetStatus = status.getText();
                tweetTime = String.valueOf(status.getCreatedAt());
                tweetID = status.getId();

                tweet = new v6Twitter.Tweet(tweetProfile, tweetUserName, tweetScreenName, tweetStatus, getTweetTime(tweetTime), tweetID);

                MediaEntity[] entities = status.getMediaEntities();

                // Each entity overwrites the one before, so a tweet keeps only the last media URL,
                // or null when there is none.
                for (MediaEntity entity : entities) {
                    tweet.setTweetMedia(entity.getMediaURLHttps());
                }
                tweets.add(tweet);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through the loop still reports false, but the tweets added before
            // it stay in the list and are delivered.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.callback.getTweets(tweets);
        this.callback.getResult(result);
        this.callback.updateHeader();
    }

    private String getTweetTime(String createdAt) {
        return CalculateDateUtils.getTimeStamp(createdAt, 1);
    }

}
