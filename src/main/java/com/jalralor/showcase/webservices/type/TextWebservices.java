package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * Addresses of the web services that answer in plain text.
 */
public class TextWebservices extends Webservice {

    private static TextWebservices instance;

    private TextWebservices(Context context) {
        super(context);
    }

    public static synchronized TextWebservices getInstance(Context context) {
        if (instance == null) {
            instance = new TextWebservices(context);
        }
        return instance;
    }

    /**
     * The password comes URL-encoded from the caller. Answer: "20,crmKey,appKey" or "2x,message".
     */
    public String getMyPlannerLoginUrl(String email, String encodedPassword, String showKey) {
        return method("myPlannerLogin") + "&email=" + encode(email) + "&password=" + encodedPassword
                + "&show_key=" + encode(showKey);
    }

    /**
     * Answer: "GOOD" when a reset link was sent.
     */
    public String getMyPlannerForgetPassword(String email) {
        return method("forgotPassword") + "&email=" + encode(email);
    }

    /**
     * Answer: the planner key of an existing appointment, "new" or "no".
     */
    public String getNetworkingAppointment(String masterKey, String appointeeKey) {
        return method("networkingAppointment") + "&master_key=" + encode(masterKey) + "&appointee_key="
                + encode(appointeeKey) + "&show_key=" + encode(KeyKeeper.getInstance(context).getShowKey());
    }

    public String getAddDeviceToken(String deviceToken) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        return method("addDeviceToken") + "&device_token=" + encode(deviceToken) + "&user_key="
                + encode(keyKeeper.getUserKey()) + "&show_key=" + encode(keyKeeper.getShowKey()) + "&platform=android";
    }
}
