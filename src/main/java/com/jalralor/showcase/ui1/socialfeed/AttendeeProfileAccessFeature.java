package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.jalralor.showcase.constant.NetCodeCollection;
import com.jalralor.showcase.obj.HomeItem;

/**
 * Attendee profiles may be opened when the show's menu offers the attendee list.
 */
public class AttendeeProfileAccessFeature {

    private Activity activity;

    public AttendeeProfileAccessFeature(Activity activity) {
        this.activity = activity;
    }

    public boolean hasAttendeeListAccess() {
        return HomeItem.getHomeItemByNetCodeFromDb(activity, NetCodeCollection.ATTENDEE) != null;
    }
}
