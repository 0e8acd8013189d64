/*
 * Builds a radio group of alert lead times in code and checks the saved one. On each new choice it
 * saves the time in milliseconds and reschedules every session reminder.
 */
package com.jalralor.showcase.ui1.planner;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.pushnotifications.SessionReminder;

/**
 * Alerts for bookmarked sessions: how long before a session starts its reminder comes (Off = 0).
 * A choice is saved at once and the reminders are set again.
 */
public class BookmarkAlertSettingActivity extends AppCompatActivity {

    private static final int[] MINUTES = {0, 5, 10, 15, 30, 60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Alerts");
        final UserPreferenceSetting setting = new UserPreferenceSetting(getApplicationContext());
        RadioGroup group = new RadioGroup(this);
        for (int minutes : MINUTES) {
            RadioButton button = new RadioButton(this);
            // Each button's id is its minutes plus one, so Off gets 1 and 15 minutes gets 16.
            button.setId(minutes + 1);
            button.setText(minutes == 0 ? "Off" : minutes + " minutes before");
            group.addView(button);
        }
        // Converts the saved milliseconds back to an id: 900000 ms divided by 60000 gives 15, and
        // adding one checks id 16.
        group.check((int) (setting.getMillisecondBeforeAlert() / DateUtils.MINUTE_IN_MILLIS) + 1);
        // The listener is added after the initial check, so opening the screen neither saves nor
        // reschedules anything.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Id 16 gives 15 times 60000, or 900000 ms. MINUTE_IN_MILLIS is a long, so the
                // product is a long.
                setting.setMillisecondsBeforeAlert((checkedId - 1) * DateUtils.MINUTE_IN_MILLIS);
                SessionReminder.scheduleAll(getApplicationContext());
            }
        });
        setContentView(group);
    }
}
