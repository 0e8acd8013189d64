/*
 * Sets one alarm per bookmarked session and posts that session's notification when the alarm
 * fires. scheduleAll first cancels each session's pending alarm, then reads its earliest active
 * schedule start from the show database and sets a new alarm at that start minus the user's lead
 * time if the moment is still ahead. The request code and the notification id are both the session
 * key's hashCode, so rescheduling replaces an alarm rather than adding a second one.
 */
package com.jalralor.showcase.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.planner.UserPreferenceSetting;
import com.jalralor.showcase.utils.Formatter;

import java.util.Date;

/**
 * Session reminders: an alarm for each bookmarked session of the show, the user's lead time
 * (UserPreferenceSetting) before its first schedule start; none when the lead time is 0. The alarm
 * posts PushNotificationHelper's notification, which opens the session.
 */
public class SessionReminder extends BroadcastReceiver {

    private static final String EXTRA_SESSION_KEY = "SESSION_KEY";

    public static void scheduleAll(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long lead = UserPreferenceSetting.getInstance(context).getMillisecondBeforeAlert();
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        for (String sessionKey : Bookmark.Session.getAllFromDb(context)) {
            // The same request code and an Intent for the same component give back the matching
            // PendingIntent (extras are not compared), which is what lets the cancel below reach
            // the earlier alarm.
            PendingIntent alarm = PendingIntent.getBroadcast(context, sessionKey.hashCode(),
                    new Intent(context, SessionReminder.class).putExtra(EXTRA_SESSION_KEY, sessionKey),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(alarm);
            Date start = Formatter.parseDate(findStart(context, showKey, sessionKey), "yyyy-MM-dd HH:mm:ss");
            // The alarm is set again only if lead is positive, the start parsed and start minus
            // lead is still ahead; for example, a 15-minute lead for a 10:00 start fires at 09:45.
            if (lead > 0 && start != null && start.getTime() - lead > System.currentTimeMillis()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, start.getTime() - lead, alarm);
            }
        }
    }

    private static String findStart(Context context, String showKey, String sessionKey) {
        // min over the text column picks the earliest slot, which holds while the dates keep the
        // yyyy-MM-dd HH:mm:ss layout parsed in scheduleAll.
        String sql = "select min(custom_date1) from SHOW_DB.inv_detail where parent_key = ? and show_id = ? "
                + "and active = 1 and type = 671 and sub_type = 1";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, new String[]{sessionKey, showKey});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
        PushNotificationHelper helper = new PushNotificationHelper(context, sessionKey);
        helper.getManager().notify(sessionKey.hashCode(), helper.getChannelNotification().build());
    }
}
