/*
 * Looks up the exhibitor's room map once, at construction, and opens it on click; isEnable reports
 * whether the lookup found one.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.locationfinder.RoomMapFeature;
import com.jalralor.showcase.obj.Exhibitor;

/**
 * Shows the exhibitor's booth on the show's map, when the map places it.
 */
public class MapButton extends CustomButton {
    private final Activity activity;
    private final RoomMapFeature roomMap;

    public MapButton(Exhibitor exhibitor, Activity activity) {
        this.activity = activity;
        // find can leave this null. onButtonClick calls open on it with no null check, so isEnable
        // must be true before a click.
        this.roomMap = RoomMapFeature.find(activity, exhibitor.getKeyId());
    }

    public boolean isEnable() {
        return roomMap != null;
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_map;
    }

    @Override
    public String getLabel() {
        return "Map";
    }

    public void onButtonClick() {
        roomMap.open(activity);
    }
}
