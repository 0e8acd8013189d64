/*
 * Holds the Twitter settings loaded by v6TwitterRequirement, plus the profile figures that a
 * retrieval copies in. It also defines the Tweet value that is passed to the list adapter. The
 * consumer key and secret are static, so the most recently constructed instance sets them for
 * every instance and for the static getters that v6TweetRetrieval reads. The screen name, hashtag
 * and counts belong to each instance.
 */
package com.jalralor.showcase.ui1.twitter;

import android.text.TextUtils;

public class v6Twitter {
    private static String consumerKey;
    private static String secretKey;
    private String screenName;
    private String hashTag;
    private String userName;
    private String userOriginalProfileImageURL;
    /**
     * The counts stay zero until a retrieval copies them from the fetched profile.
     */
    private int followersCount;
    private int followingCount;
    private int tweetsCount;

    public v6Twitter(v6TwitterRequirement v6twitterRequirement) {
        consumerKey = v6twitterRequirement.getConsumerKey();
        secretKey = v6twitterRequirement.getSecretKey();
        screenName = v6twitterRequirement.getScreenName();
        hashTag = v6twitterRequirement.getHashTag();
    }

    /**
     * All four settings must be non-empty, and TextUtils.isEmpty treats null and zero-length
     * strings alike. The key and secret checked here are the static values, which a later instance
     * may have replaced.
     */
    boolean isTwitterFullFillRequirement() {
        return !TextUtils.isEmpty(consumerKey) &&
                !TextUtils.isEmpty(secretKey) &&
                !TextUtils.isEmpty(screenName) &&
                !TextUtils.isEmpty(hashTag);
    }

    static String getConsumerKey() {
        return consumerKey;
    }

    static String getSecretKey() {
        return secretKey;
    }

    String getScreenName() {
        return screenName;
    }

    void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    String getHashTag() {
        // replace removes every '#' in the string, not only the leading one: "#show" becomes
        // "show" and "#a#b" becomes "ab". A value that does not start with '#' is returned
        // unchanged, even if it contains one elsewhere.
        if (hashTag != null && hashTag.startsWith("#")) {
            return hashTag.replace("#", "");
        }
        return hashTag;
    }

    String getUserName() {
        return userName;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    String getUserOriginalProfileImageURL() {
        return userOriginalProfileImageURL;
    }

    void setUserOriginalProfileImageURL(String userOriginalProfileImageURL) {
        this.userOriginalProfileImageURL = userOriginalProfileImageURL;
    }

    int getFollowersCount() {
        return followersCount;
    }

    void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    int getFollowingCount() {
        return followingCount;
    }

    void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    int getTweetsCount() {
        return tweetsCount;
    }

    void setTweetsCount(int tweetsCount) {
        this.tweetsCount = tweetsCount;
    }

    /**
     * One Tweet is built per search result, and every field except the media URL is fixed at
     * construction.
     */
    static class Tweet {
        private String tweetProfile;
        private String tweetUserName;
        private String tweetScreenName;
        private String tweetStatus;
        private String tweetTime;
        private long tweetID;
        private String tweetMedia;

        Tweet(String tweetProfile, String tweetUserName, String tweetScreenName, String tweetStatus, String tweetTime, long tweetID) {
            this.tweetProfile = tweetProfile;
            this.tweetUserName = tweetUserName;
            this.tweetScreenName = tweetScreenName;
            this.tweetStatus = tweetStatus;
            this.tweetTime = tweetTime;
            this.tweetID = tweetID;
        }

        String getTweetProfile() {
            return tweetProfile;
        }

        String getTweetUserName() {
            return tweetUserName;
        }

        String getTweetScreenName() {
            return tweetScreenName;
        }

        String getTweetStatus() {
            return tweetStatus;
        }

        String getTweetTime() {
            return tweetTime;
        }

        long getTweetID() {
            return tweetID;
        }

        String getTweetMedia() {
            return tweetMedia;
        }

        /**
         * Called once per media entity, so the last call wins.
         */
        void setTweetMedia(String tweetMedia) {
            this.tweetMedia = tweetMedia;
        }
    }
}
