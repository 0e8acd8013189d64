/*
 * Builds download and sync addresses by appending encoded query values to the current server
 * address. One shared instance is made on the first request and kept after that.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

/**
 * Addresses of zipped databases: a user's planner database and the user and polling sync files.
 */
public class DownloadableWebservices extends Webservice {

    private static DownloadableWebservices instance;

    private DownloadableWebservices(Context context) {
        super(context);
    }

    public static synchronized DownloadableWebservices getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadableWebservices(context);
        }
        return instance;
    }

    /**
     * The CRM key is sent as user_key, so keys "u 1" and "a&b" give the query
     * user_key=u+1&application_key=a%26b.
     */
    public String getMyPlannerDatabase(String crmKey, String appKey) {
        return server() + "/download/userdb?user_key=" + encode(crmKey) + "&application_key=" + encode(appKey);
    }

    public String getUserSync(String userKey, String vstamp) {
        return server() + "/sync/user?user_key=" + encode(userKey) + "&vstamp=" + encode(vstamp);
    }

    public String getPollingSync(String showKey, String vstamp) {
        return server() + "/sync/polling?show_key=" + encode(showKey) + "&vstamp=" + encode(vstamp);
    }
}
