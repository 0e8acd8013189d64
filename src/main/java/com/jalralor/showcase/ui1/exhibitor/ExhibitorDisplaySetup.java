package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;

import com.jalralor.showcase.setup.MobileSetup;

/**
 * The show's setup flags for exhibitor screens.
 */
public class ExhibitorDisplaySetup {
    private final MobileSetup mobileSetup;

    public ExhibitorDisplaySetup(Activity activity) {
        mobileSetup = new MobileSetup(activity.getApplicationContext());
    }

    /**
     * Exhibitors without a booth number ("TBD") are left out of the lists.
     */
    public boolean isExcludeTBD() {
        return mobileSetup.hasThisSetup("exclude_tbd");
    }

    public boolean isHideBoothStaff() {
        return mobileSetup.hasThisSetup("hide_booth_staff");
    }

    public boolean isDisplaySubExhibitors() {
        return mobileSetup.hasThisSetup("display_sub_exhibitors");
    }
}
