/*
 * A Parceler-parcelable show record. Plain accessors carry the stored text, while getDisplayDate
 * and getDisplayLocation build the text shown for a show. RootObject supplies the header flag and
 * header text that EventListUtil sets on its year rows.
 */
package com.jalralor.showcase.events;

import android.text.TextUtils;

import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.utils.Formatter;

import org.parceler.Parcel;

/**
 * One show of the user's show list (USER_DB con_parent type 601 with its show info).
 */
@Parcel
public class Event extends RootObject {

    /**
     * The fields have no access modifier so that Parceler's generated code can read and write them
     * directly.
     */
    String showKey;
    String clientKey;
    String showName;
    String customDate;
    String startDate;
    String endDate;
    String venue;
    String city;
    String state;
    String country;
    String description;
    String updated;
    String status;
    String imageUrl;
    /**
     * Starts false for every new Event, including the header rows EventListUtil creates.
     */
    boolean backgroundPressed = false;

    public String getShowKey() {
        return showKey;
    }

    public void setShowKey(String showKey) {
        this.showKey = showKey;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setCustomDate(String customDate) {
        this.customDate = customDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isBackgroundPressed() {
        return backgroundPressed;
    }

    public void setBackgroundPressed(boolean backgroundPressed) {
        this.backgroundPressed = backgroundPressed;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * The show's own date text when it has one, else its first and last day.
     */
    public String getDisplayDate() {
        // A non-empty custom date wins outright, and start and end are not formatted at all.
        if (!TextUtils.isEmpty(customDate)) return customDate;
        // Each end is formatted on its own with the same style argument; a null or empty date
        // gives "".
        String start = TextUtils.isEmpty(startDate) ? "" : Formatter.formatDateTime(startDate, 16);
        String end = TextUtils.isEmpty(endDate) ? "" : Formatter.formatDateTime(endDate, 16);
        // No end, or an end that formats the same as the start, as for a one-day show, gives only
        // the start; a show with neither date gives "".
        if (TextUtils.isEmpty(end) || end.equals(start)) return start;
        // Only the end is known here.
        if (TextUtils.isEmpty(start)) return end;
        // Two different formatted days give "<start> - <end>".
        return start + " - " + end;
    }

    /**
     * Venue, city, state and country, leaving out the empty ones.
     */
    public String getDisplayLocation() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{venue, city, state, country}) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes in only after something is already there. For example, venue
                // null, city "Lyon", state "" and country "France" give "Lyon, France".
                if (builder.length() > 0) builder.append(", ");
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
