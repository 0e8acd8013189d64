/*
 * Builds gaming API URLs by appending to a single StringBuilder. The constructor starts with the
 * server and "/Mobile", gamingUrl adds "/v1/gaming/<clientKey>/<showKey>", an endpoint method adds
 * its path segments and query pairs, and build returns the text. For example,
 * gamingUrl().getGamingActivity().build() gives
 * "<server>/Mobile/v1/gaming/<client>/<show>/activities". Calls only ever append, so path segments
 * must come before any query pair, and an instance is meant for one URL.
 */
package com.jalralor.showcase.ui1.gaming;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

public class GamingUrlBuilder {
    private static final String HTTPS = "https://";
    private static final String DOMAIN = "mobilesupport.example";
    private static final String MOBILE = "Mobile";
    private static final String FEATURE_GAMING = "gaming";
    private static final String VERSION_1 = "v1";
    private static final String PATH_LEADERBOARD = "leaderboard";
    private static final String PATH_USER = "users";
    private static final String PATH_STAMPS = "stamps";
    private static final String PATH_INFO = "info";
    private static final String PATH_ACTIVITIES = "activities";
    private static final String AUTHENTICATION = "authentication";

    private static final String SLASH = "/";
    private static final String QUESTION_MARK = "?";
    private static final String AND_MARK = "&";
    private static final String EQUAL = "=";

    private KeyKeeper keyKeeper;
    private StringBuilder webUrlBuilder;

    public GamingUrlBuilder(Context context) {
        keyKeeper = KeyKeeper.getInstance(context);
        webUrlBuilder = new StringBuilder();
        // Every URL starts from the server address returned by WebServices, followed by "/Mobile".
        webUrlBuilder.append(WebServices.getInstance(context).getServer()).append(SLASH).append(MOBILE);
    }

    public GamingUrlBuilder authentication() {
        webUrlBuilder.append(SLASH).append(AUTHENTICATION);
        return this;
    }

    public GamingUrlBuilder gamingUrl() {
        webUrlBuilder.append(SLASH).append(VERSION_1);
        webUrlBuilder.append(SLASH).append(FEATURE_GAMING);
        webUrlBuilder.append(SLASH).append(keyKeeper.getClientKey());
        webUrlBuilder.append(SLASH).append(keyKeeper.getShowKey());
        return this;
    }

    public GamingUrlBuilder getUserAchievement(String badgeId) {
        addPath(PATH_USER);
        addPath(badgeId);
        addPath("detail");
        return this;
    }

    public GamingUrlBuilder getLeaderboard(String badgeId) {
        addPath(PATH_LEADERBOARD);
        // An empty or null badge leaves just "/leaderboard"; badge "42" gives "/leaderboard/42".
        if (!TextUtils.isEmpty(badgeId)) {
            addPath(badgeId);
        }
        return this;
    }

    public GamingUrlBuilder getGamingStamp(String stampValue) {
        addPath(PATH_STAMPS);
        // Line breaks are removed from the scanned value before it becomes a path segment.
        stampValue = stampValue.replace("\n", "");
        addPath(stampValue);

        String firstName = keyKeeper.getUserFirstName();
        firstName = firstName.replace("\n", "");
        firstName = firstName.replace("\r", "");
        // The first pair starts with "?" and later ones with "&", giving
        // "?first_name=A&last_name=B&badge_id=7"; names lose line breaks but are not URL-encoded.
        addVariable("first_name", firstName);

        String lastName = keyKeeper.getUserLastName();
        lastName = lastName.replace("\n", "");
        lastName = lastName.replace("\r", "");
        addVariable("last_name", lastName);

        String badgeId = keyKeeper.getUserBadgeID();
        addVariable("badge_id", badgeId);

        return this;
    }
    public GamingUrlBuilder getGamingActivity() {
        addPath(PATH_ACTIVITIES);
        return this;
    }

    public GamingUrlBuilder getInfo() {
        addPath(PATH_INFO);
        return this;
    }

    private StringBuilder addPath(String path) {
        return webUrlBuilder.append(SLASH).append(path);
    }

    private StringBuilder addVariable(String key, String variable) {
        // The separator depends on whether a "?" appears anywhere in the text built so far,
        // including the server and path segments.
        if (webUrlBuilder.toString().contains(QUESTION_MARK)) {
            webUrlBuilder.append(AND_MARK);
        } else {
            webUrlBuilder.append(QUESTION_MARK);
        }
        webUrlBuilder.append(key).append(EQUAL).append(variable);
        return webUrlBuilder;
    }

    /**
     * Adds a withActivityType query pair, joined with "?" or "&" as addVariable decides.
     */
    public GamingUrlBuilder withActivities(String activityType) {
        addVariable("withActivityType", activityType);
        return this;
    }

    /**
     * Doesn't reset the builder, so a later call returns the same text plus anything appended
     * since.
     */
    public String build() {
        return webUrlBuilder.toString();
    }
}
