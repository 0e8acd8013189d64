/*
 * Checks the alert status label on the settings fragment: it starts as "Enabled", the alert screen
 * is built from the intent the alerts row started, its Off choice is picked, and once that screen
 * is destroyed and the host is paused and resumed the label reads "Disabled". A stored lead time
 * of 0 ms confirms the choice was saved.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingsFragmentTest {

    @Test
    public void alertsShowEnabledOrDisabledAsSetInTheAlertScreen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MySettingsFragment()).commitNow();
        TextView status = activity.findViewById(R.id.my_settings_alert_status);
        assertEquals("Enabled", status.getText().toString());

        activity.findViewById(R.id.my_settings_alerts).performClick();
        Intent alerts = shadowOf(activity).getNextStartedActivity();
        ActivityController<BookmarkAlertSettingActivity> setting = Robolectric.buildActivity(BookmarkAlertSettingActivity.class, alerts).setup();
        // RadioGroup.check takes a view id, not a position; id 1 is the choice the inline comment
        // marks as Off.
        RadioGroup leadTimes = (RadioGroup) ((ViewGroup) setting.get().findViewById(android.R.id.content)).getChildAt(0);
        leadTimes.check(1); // Off
        setting.pause().stop().destroy();

        controller.pause().resume();
        assertEquals("Disabled", status.getText().toString());
        // A fresh UserPreferenceSetting reads the stored value again, so this checks that the
        // choice was saved and not only displayed.
        assertEquals(0, new UserPreferenceSetting(activity).getMillisecondBeforeAlert());
    }
}
