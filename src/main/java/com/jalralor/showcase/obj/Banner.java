package com.jalralor.showcase.obj;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * A rotating banner: its image file in the show folder and what a tap on it opens
 * (bannerType "1".."4" with the key of its target).
 */
public class Banner {

    private String keyID;
    private String url;
    private String location;
    private String title;
    private String bannerType;
    private String bannerTypeKeyID;
    private BitmapDrawable drawable;

    public Banner(String keyID, String url, String location, String title, String bannerType, String bannerTypeKeyID) {
        this.keyID = keyID;
        this.url = url;
        this.location = location;
        this.title = title;
        this.bannerType = bannerType;
        this.bannerTypeKeyID = bannerTypeKeyID;
    }

    public String getKeyID() {
        return keyID;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getBannerTypeKeyID() {
        return bannerTypeKeyID;
    }

    public File getBannerLocation() {
        return new File(location);
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getBitmapDrawable() {
        return drawable;
    }
}
