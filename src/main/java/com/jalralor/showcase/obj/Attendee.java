package com.jalralor.showcase.obj;

import android.app.Activity;

import com.jalralor.showcase.utils.AttendeeFromBadge;

public class Attendee extends IndividualObject {

    private String badgeId;

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    /**
     * Opens the detail of the attendee with this badge number; does nothing when none is found.
     */
    public static void openDetailActivityByBadgeIdIfNotNull(Activity activity, String badgeId) {
        IndividualObject attendee = AttendeeFromBadge.get(badgeId, activity.getApplicationContext(), false);
        if (attendee != null) {
            attendee.openDetailActivity(activity);
        }
    }
}
