/*
 * Tests SessionReminder. Each test writes a start time into fixture detail row SD-KEY and sets the
 * alert lead time through UserPreferenceSetting. It then calls `scheduleAll` and checks the
 * AlarmManager shadow. In the first test the alarm's saved intent is passed to `onReceive` by hand
 * to check the notification it posts; in the second, a lead time of zero must schedule nothing.
 */
package com.jalralor.showcase.pushnotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.planner.UserPreferenceSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionReminderTest {

    private Context context;
    private AlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        // The application key is set to ATT-ANNA, the attendee key that the fixture's bookmarks
        // appear to belong to.
        KeyKeeper.getInstance(context).setApplicationKey("ATT-ANNA");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void bookmarkedSessionGetsReminderAtLeadTimeAndItOpensTheSession() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // 86400000 ms is 24 hours, so the session starts a day from now and its reminder time is
        // still in the future.
        String start = format.format(new Date(System.currentTimeMillis() + 86400000L));
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.inv_detail set custom_date1 = ? where key_id = 'SD-KEY'", new Object[]{start});
        // A 10-minute lead time, 600000 ms.
        UserPreferenceSetting.getInstance(context).setMillisecondsBeforeAlert(10 * 60000L);
        SessionReminder.scheduleAll(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The alarm fires the lead time before the start. The expected value uses `parse(start)`
        // because the format keeps whole seconds only, dropping the milliseconds of the original
        // time.
        assertEquals(format.parse(start).getTime() - 10 * 60000L, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Calls the receiver directly with the alarm's intent, as if the alarm had gone off.
        new SessionReminder().onReceive(context, fired);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification opens the session by its session key, SES-KEY, not by the detail row
        // key SD-KEY that was updated.
        assertEquals("SES-KEY", open.getStringExtra("session_notification_extra"));
    }

    @Test
    public void leadTimeZeroSetsNoReminder() {
        // A start time far in the future, so only the zero lead time can explain a missing alarm.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.inv_detail set custom_date1 = '2099-01-01 09:00:00' where key_id = 'SD-KEY'");
        UserPreferenceSetting.getInstance(context).setMillisecondsBeforeAlert(0);
        SessionReminder.scheduleAll(context);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
