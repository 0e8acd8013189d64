/*
 * Builds image addresses on the current server, each a path under /images with encoded query
 * values. The shared instance is made lazily and keeps the application context, so the barcode
 * address can read the stored keys.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * Addresses of the images the server draws: splash, menu icons, show thumbnails, people, banners,
 * exhibitor logos and the planner barcode.
 */
public class ImageWebservices extends Webservice {

    private static ImageWebservices instance;

    private ImageWebservices(Context context) {
        super(context);
    }

    public static synchronized ImageWebservices getInstance(Context context) {
        if (instance == null) {
            instance = new ImageWebservices(context);
        }
        return instance;
    }

    public String getShowSplashImage(String imageKey, String showKey) {
        return server() + "/images/splash?key=" + encode(imageKey) + "&show_key=" + encode(showKey);
    }

    public String getHomeMenuIconImageUrl(String keyId) {
        return server() + "/images/menu?key=" + encode(keyId);
    }

    public String getShowThumbnail(String showKey) {
        return server() + "/images/thumbnail?key=" + encode(showKey);
    }

    public String getCrmImage(String userKey) {
        return server() + "/images/crm?key=" + encode(userKey);
    }

    public String getBannerImage(String keyId) {
        return server() + "/images/banner?key=" + encode(keyId);
    }

    /**
     * The query puts parentKey before updated, the reverse of the parameter order, so callers must
     * pass the timestamp first.
     */
    public String getExhibitorImage(String updated, String parentKey) {
        return server() + "/images/exhibitor?key=" + encode(parentKey) + "&updated=" + encode(updated);
    }

    /**
     * The barcode of the current user's badge in the current show.
     */
    public String getPlannerBarcode() {
        // The user and show keys are read on every call and not kept, so the address follows
        // whichever user and show are current when it is built.
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        return server() + "/images/barcode?key=" + encode(keyKeeper.getUserKey()) + "&show_key=" + encode(keyKeeper.getShowKey());
    }
}
