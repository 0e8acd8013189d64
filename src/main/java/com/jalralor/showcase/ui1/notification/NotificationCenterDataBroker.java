/*
 * Loads the current show's active alerts from the local database and tracks which alert keys the
 * user has already opened, storing those keys in a private SharedPreferences file named after this
 * class. The constructor and update() both rerun the query and reload the key set, and each
 * replaces its field with a new object, so callers that kept either one must fetch it again after
 * update(). The add methods change the current set in place and then write it back with apply(),
 * so anyone holding that same set sees new keys at once.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationCenterDataBroker {

    /**
     * Preference key under which the set of opened alert keys is stored.
     */
    private static final String NOTIFICATION_THIS_HAS_BEEN_READ = "OLD_NOTIFICATION";
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private List<NotificationV2> notificationList = new ArrayList<>();
    private Set<String> pastNotificationKeys = new HashSet<>();

    /**
     * The query and key load run here on the calling thread, so both getters return filled data as
     * soon as construction ends.
     */
    public NotificationCenterDataBroker(Activity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(NotificationCenterDataBroker.class.getSimpleName(), Context.MODE_PRIVATE);
        getAllNotification();
        loadPastNotificationKeys();
    }

    public List<NotificationV2> getNotificationList() {
        // Returns the list itself rather than a copy; a reload replaces the field instead of
        // changing this list.
        return notificationList;
    }

    public Set<String> getPastNotificationKeys() {
        // Returns the live set; the adapter checks read state against this object, so keys added
        // below are visible to it until the next reload swaps the set.
        return pastNotificationKeys;
    }

    public void addPastNotificationKey(String key) {
        pastNotificationKeys.add(key);
        // A duplicate key is ignored by the set, and the whole set is rewritten each time rather
        // than just the new key.
        sharedPreferences.edit().putStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, pastNotificationKeys).apply();
    }

    public void addAllPastNotificationKey(List<String> keys) {
        pastNotificationKeys.addAll(keys);
        sharedPreferences.edit().putStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, pastNotificationKeys).apply();
    }

    public void update() {
        getAllNotification();
        loadPastNotificationKeys();
    }

    private void loadPastNotificationKeys() {
        Set<String> pastNotifications = sharedPreferences.getStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, null);
        if (pastNotifications == null) {
            // With nothing stored yet, the field becomes an empty set and is never null.
            pastNotificationKeys = new HashSet<>();
        } else {
            // Work on a copy: the set returned by SharedPreferences must not be modified
            pastNotificationKeys = new HashSet<>(pastNotifications);
        }
    }

    /**
     * Builds a fresh list of the current show's alerts, newest create_date first, skipping rows
     * with no date or description and keeping only active rows of one fixed type and sub_type.
     */
    private void getAllNotification() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT " +
                "alerts.key_id, " +
                "alerts.create_date, " +
                "alerts.description " +
                "FROM SHOW_DB.alerts " +
                "WHERE " +
                " alerts.create_date is not null " +
                "and alerts.description is not null " +
                "and alerts.show_id = ? " +
                "and alerts.active = 1 " +
                "and alerts.type = 628 " +
                "and alerts.sub_type = 1 ORDER BY alerts.create_date desc");
        String showKey = KeyKeeper.getInstance(activity).getShowKey();

        List<NotificationV2> dataWrapperList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The show key is bound to the single ? placeholder.
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(sb.toString(), new String[]{showKey});

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                        String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                        String description = cursor.getString(cursor.getColumnIndex("description"));

                        NotificationV2 notification = new NotificationV2();
                        notification.setKeyId(keyId);
                        notification.setCreatedDate(createDate);
                        notification.setDescription(description);
                        dataWrapperList.add(notification);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure while querying or reading is only logged; rows read before it stay in the
            // new list, and the field is still replaced.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Assigned only after the cursor is closed, so readers see either the old list or the
        // finished new one.
        notificationList = dataWrapperList;
    }
}
