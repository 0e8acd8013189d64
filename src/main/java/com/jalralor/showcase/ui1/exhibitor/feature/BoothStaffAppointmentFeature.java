/*
 * Checks the local show data for the user's booth staff registration and fetches that booth's
 * appointments from the show's server. isBoothStaff runs the SQL from QueryLibrary and scans its
 * rows for type 657. getAppointmentJsonFromServer builds a getAppointments url from the master key
 * on a worker thread. It parses the reply with Gson into a ColdFusionResponse, stores it in a
 * field, then posts the caller's callback to the UI thread. getBoothStaffAppointmentResponse is
 * meant to be read from that callback, when it holds the latest result or null.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.app.Activity;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;

import java.net.URLEncoder;
import java.util.List;

/**
 * Appointments that attendees booked with the user's booth, read from the show's server.
 */
public class BoothStaffAppointmentFeature {
    private Activity activity;
    /**
     * Written by the worker thread in getAppointmentJsonFromServer; null before the first fetch
     * ends and after a failed one.
     */
    private ColdFusionResponse boothStaffAppointmentResponse;

    public BoothStaffAppointmentFeature(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether the user is registered in this show as booth staff (con_parent type 657).
     */
    public boolean isBoothStaff() {
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                    QueryLibrary.ShowDb.with(activity.getApplicationContext()).checkBoothStaffMember(), null);
            // Every row is scanned, not just the first, so a registration of another type listed
            // ahead of the booth staff one does not hide it.
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("type")) == 657) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A failed query counts as not booth staff, since false is returned below.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Fetches the appointments on a worker thread, then runs onDone on the UI thread. After a
     * failure the response is null.
     */
    public void getAppointmentJsonFromServer(final Runnable onDone) {
        // The master key is read on the calling thread, before the worker starts.
        final String masterKey = KeyKeeper.getInstance(activity).getMasterKeyFromDb();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is URL-encoded so characters such as & or = in it stay inside the
                    // master_key value.
                    String url = WebServices.getInstance(activity).getWebServicesDomainName() + "getAppointments&master_key="
                            + URLEncoder.encode(masterKey, "UTF-8");
                    // Server.run fetches the body, and Gson maps its DATA array onto the list in
                    // ColdFusionResponse, matching each row's fields by their Java field names.
                    boothStaffAppointmentResponse = new Gson().fromJson(new Server().run(url), ColdFusionResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    boothStaffAppointmentResponse = null;
                }
                // Runs after success and failure alike, so onDone has to check the response for
                // null.
                activity.runOnUiThread(onDone);
            }
        }).start();
    }

    public ColdFusionResponse getBoothStaffAppointmentResponse() {
        return boothStaffAppointmentResponse;
    }

    public static class ColdFusionResponse {
        /**
         * The list stays null when the reply has no DATA key.
         */
        @SerializedName("DATA")
        private List<BoothStaffAppointment> boothStaffAppointments;

        public List<BoothStaffAppointment> getBoothStaffAppointments() {
            return boothStaffAppointments;
        }
    }

    public static class BoothStaffAppointment {
        private String appointeeKey;
        private String startDate;
        private String endDate;
        private int confirmed;
        private String plannerKey;

        public String getAppointeeKey() {
            return appointeeKey;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getConfirmed() {
            return confirmed;
        }

        public String getPlannerKey() {
            return plannerKey;
        }
    }
}
