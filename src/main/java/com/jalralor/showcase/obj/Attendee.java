package com.jalralor.showcase.obj;

public class Attendee extends IndividualObject {

    private String badgeId;

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public String getBadgeId() {
        return badgeId;
    }
}
