package com.jalralor.showcase.webservices.type;

import android.content.Context;

/**
 * Addresses of the web services that answer in JSON, {"DATA": ...}.
 */
public class JsonFormattedWebservices extends Webservice {

    private static JsonFormattedWebservices instance;

    private JsonFormattedWebservices(Context context) {
        super(context);
    }

    public static synchronized JsonFormattedWebservices getInstance(Context context) {
        if (instance == null) {
            instance = new JsonFormattedWebservices(context);
        }
        return instance;
    }

    /**
     * DATA: [[imageKey, timestamp], ...]
     */
    public String getShowLevelSplashImageList(String showKey) {
        return method("getShowSplashImageList") + "&show_key=" + encode(showKey);
    }

    /**
     * DATA: [[menuKey, netCode, updated], ...]
     */
    public String getShowImageList(String showKey) {
        return method("getShowImageList") + "&show_key=" + encode(showKey);
    }

    /**
     * DATA: [[crmKey, updated]] or [] when the user has no picture.
     */
    public String getUserImageList(String userKey) {
        return method("getUserImageList") + "&user_key=" + encode(userKey);
    }

    /**
     * DATA: {USER_KEY, APPLICATION_KEY} of the client's default user.
     */
    public String getDefaultUser(String clientKey) {
        return method("getDefaultUser") + "&client_key=" + encode(clientKey);
    }

    /**
     * DATA: [{show_key, show_name, client_key, custom_date1, ...}, ...]; an empty client key lists
     * every client's shows.
     */
    public String getEventList(String clientKey) {
        return method("getEventList") + "&client_key=" + (clientKey == null ? "" : encode(clientKey));
    }
}
