/*
 * Shows the broker's alerts in a RecyclerView with one V6NotificationViewHolder per row, and marks
 * each row read or unread by whether its key is in the broker's set of opened keys. The list
 * starts empty, and rows appear only after updateData() is called and the caller notifies the
 * change.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.NotificationV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class V6NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NotificationV2> notificationList = new ArrayList<>();
    private Activity activity;
    private Context context;
    private Set<String> clickedNotifications;
    private NotificationCenterDataBroker notificationCenterDataBroker;

    public V6NotificationAdapter(Activity activity, NotificationCenterDataBroker notificationCenterDataBroker) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.notificationCenterDataBroker = notificationCenterDataBroker;
        // Holds the broker's own set, so a key added by a row click is seen on the next bind
        // without copying.
        this.clickedNotifications = notificationCenterDataBroker.getPastNotificationKeys();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each holder gets the broker so that its click handler can record the opened key.
        return new V6NotificationViewHolder(V6NotificationViewHolder.easyInflater(inflater, parent), activity, notificationCenterDataBroker);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationV2 notification = notificationList.get(position);
        ((V6NotificationViewHolder) holder).bind(notification, isClicked(notification.getKeyId()));
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Does not notify the view, so the caller must call notifyDataSetChanged() afterwards. The
     * read set is fetched again because a broker reload replaces it with a new object.
     */
    public void updateData(List<NotificationV2> notificationList) {
        this.notificationList = notificationList;
        this.clickedNotifications = notificationCenterDataBroker.getPastNotificationKeys();
    }

    private boolean isClicked(String key) {
        return clickedNotifications.contains(key);
    }
}
