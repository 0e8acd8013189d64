/*
 * A detail button whose label depends on a status set from outside, and whose click opens the
 * appointment screen with the master, planner and exhibitor keys. Callers set the status and both
 * keys before the click; keys never set go in as null extras.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.renderengine.RenderEngineActivity;

/**
 * Books a networking appointment with the exhibitor (status 30) or opens the existing one
 * (status 20) in the appointment screen.
 */
public class AppointmentButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;
    /**
     * Stays -1 until setStatus is called.
     */
    private int status = -1;
    private String masterKey;
    private String plannerKey;

    public AppointmentButton(Activity activity, Exhibitor exhibitor) {
        this.activity = activity;
        this.exhibitor = exhibitor;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public void setPlannerKey(String plannerKey) {
        this.plannerKey = plannerKey;
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_appointment;
    }

    @Override
    public String getLabel() {
        // Only status 20 switches the label, so 30 and the unset -1 both read Appointment.
        return status == 20 ? "My Appointment" : "Appointment";
    }

    /**
     * The same extras as AppointmentFeature.openRenderEngineActivity.
     */
    public void onButtonClick() {
        Intent intent = new Intent(activity, RenderEngineActivity.class);
        intent.putExtra("master_key", masterKey);
        intent.putExtra("planner_key", plannerKey);
        // The exhibitor's key id is the only extra taken from the exhibitor itself.
        intent.putExtra("appoint_key", exhibitor.getKeyId());
        activity.startActivity(intent);
    }
}
