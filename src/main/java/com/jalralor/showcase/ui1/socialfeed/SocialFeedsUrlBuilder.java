/*
 * Builds request URLs for the social feed by appending to a single StringBuilder. The constructor
 * seeds it with the server address plus "/Mobile", and each chained method appends path segments
 * or query variables. build returns the accumulated text. Call order shapes the result, so path
 * methods must come before methods that add query variables. For example,
 * socialFeedsFeature().getAllPostUrl(40).build() gives
 * "<server>/Mobile/v1/social/<clientKey>/<showKey>/feeds?type=real_time&position=40".
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

public class SocialFeedsUrlBuilder {
    private static final String HTTPS = "https://";
    private static final String DOMAIN = "social-api.example";
    private static final String SLASH = "/";
    private static final String MOBILE = "Mobile";
    private static final String AUTHENTICATION = "authentication";
    private static final String FEATURE_SOCIAL = "social";
    private static final String QUESTION_MARK = "?";
    private static final String EQUAL = "=";
    private static final String VERSION_1 = "v1";
    private static final String FEEDS = "feeds";
    private static final String LIKE = "LIKE";
    private static final String AND_MARK = "&";
    private static final String REPORT = "REPORT";
    private static final String CREATE = "create";

    private KeyKeeper keyKeeper;
    private StringBuilder webUrlBuilder;


    /**
     * The server address comes from WebServices, and the key store is kept for the later path
     * segments.
     */
    public SocialFeedsUrlBuilder(Context context) {
        keyKeeper = KeyKeeper.getInstance(context);
        webUrlBuilder = new StringBuilder();
        webUrlBuilder.append(WebServices.getInstance(context).getServer());
        webUrlBuilder.append(SLASH).append(MOBILE);
    }

    public SocialFeedsUrlBuilder authentication() {
        webUrlBuilder.append(SLASH).append(AUTHENTICATION);
        return this;
    }

    /**
     * Always adds type=real_time. The position variable is added only when position is above 0, so
     * the -1 used for a full reload omits it.
     */
    public SocialFeedsUrlBuilder getAllPostUrl(int position) {
        addVariable("type", "real_time");
        if (position > 0) {
            addVariable("position", String.valueOf(position));
        }
        return this;
    }

    public SocialFeedsUrlBuilder getSpecificPost(String postId) {
        addPath(postId);
        return this;
    }

    /**
     * Appends the version, feature name, client key, show key and "feeds" as path segments.
     */
    public SocialFeedsUrlBuilder socialFeedsFeature() {
        webUrlBuilder.append(SLASH).append(VERSION_1);
        webUrlBuilder.append(SLASH).append(FEATURE_SOCIAL);
        webUrlBuilder.append(SLASH).append(keyKeeper.getClientKey());
        webUrlBuilder.append(SLASH).append(keyKeeper.getShowKey());
        addPath(FEEDS);
        return this;
    }

    /**
     * Reads the user's names and badge id from the KeyKeeper passed in, not from the field.
     */
    public SocialFeedsUrlBuilder likingPost(String postId, KeyKeeper keyKeeper) {
        addPath(postId);
        addPath(LIKE);
        addVariable("first_name", keyKeeper.getUserFirstName());
        addVariable("last_name", keyKeeper.getUserLastName());
        addVariable("badge_id", keyKeeper.getUserBadgeID());
        return this;
    }

    public SocialFeedsUrlBuilder reportPost(String postId, KeyKeeper keyKeeper) {
        addPath(postId);
        addPath(REPORT);
        addVariable("first_name", keyKeeper.getUserFirstName());
        addVariable("last_name", keyKeeper.getUserLastName());
        addVariable("badge_id", keyKeeper.getUserBadgeID());
        return this;
    }

    public SocialFeedsUrlBuilder createPost () {
        addPath(CREATE);
        return this;
    }

    private StringBuilder addPath(String path) {
        return webUrlBuilder.append(SLASH).append(path);
    }

    // the first query variable starts with "?", all following ones with "&"
    private StringBuilder addVariable(String variable, String value) {
        // The check scans the whole URL built so far, so any "?" already present makes the next
        // variable start with "&".
        if (!webUrlBuilder.toString().contains(QUESTION_MARK)) {
            webUrlBuilder.append(QUESTION_MARK);
        } else {
            webUrlBuilder.append(AND_MARK);
        }
        webUrlBuilder.append(variable).append(EQUAL).append(value);
        return webUrlBuilder;
    }

    /**
     * build does not reset the builder, so later chained calls keep appending to the same URL.
     */
    public String build() {
        return webUrlBuilder.toString();
    }
}
