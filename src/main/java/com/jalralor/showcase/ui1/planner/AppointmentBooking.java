/*
 * Holds one appointment booking as plain data: keys for the appointee and planner, start and end
 * date strings, a confirmation value and a type. Its status is not stored but worked out again
 * from the two date strings on each call to getApptStatus.
 */
package com.jalralor.showcase.ui1.planner;

import com.jalralor.showcase.utils.CalculateDateUtils;

public class AppointmentBooking {
    public static final int APPOINTMENT_TYPE_EXHIBITOR = 1;
    public static final int APPOINTMENT_TYPE_ATTENDEE = 2;
    public static final int REJECTED = -1;
    public static final int PENDING = 2;
    public static final int CONFIRMED = 3;

    /**
     * The field initializer sets isHeader to false before this body runs, so the argument given
     * here is the value the object keeps. No setter exists to change it later.
     */
    public AppointmentBooking(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public AppointmentBooking() {

    }

    private boolean isHeader=false;
    private String appointeeKey;
    private String startDate , endDate;
    private int confirmation;
    private int type;
    private String plannerKey;

    public boolean getIsHeader() {
        return isHeader;
    }


    public String getAppointeeKey() {
        return appointeeKey;
    }

    public void setAppointeeKey(String appointeeKey) {
        this.appointeeKey = appointeeKey;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Delegates to CalculateDateUtils with the raw start and end strings, so the result follows
     * any later change made through setStartDate or setEndDate.
     */
    public String getApptStatus() {
        return CalculateDateUtils.getAppointmentStatus(startDate, endDate);
    }

    public String getPlannerKey() {
        return plannerKey;
    }

    public void setPlannerKey(String plannerKey) {
        this.plannerKey = plannerKey;
    }
}
