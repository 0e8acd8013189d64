package com.jalralor.showcase.obj;

/**
 * A staff member of one exhibitor's booth.
 */
public class BoothStaff extends IndividualObject {

    private String exhibitorKey;

    public BoothStaff(String exhibitorKey) {
        this.exhibitorKey = exhibitorKey;
    }
}
