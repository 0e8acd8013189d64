package com.jalralor.showcase.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.home.HomeActivity;

/**
 * Builds session-reminder notifications that open HomeActivity carrying the session key.
 */
public class PushNotificationHelper extends ContextWrapper {
    private NotificationManager mManager;
    private String objectKeyID;
    public static final String channelID = "channelID";
    public static final String channelName = "Channel Name";

    public PushNotificationHelper(Context base, String objectKeyID) {
        super(base);
        // Notification channels exist only from API 26. Re-creating a channel with the same ID is
        // harmless, so every construction may do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel();
        }
        this.objectKeyID = objectKeyID;
    }

    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getManager() {
        if (mManager==null)
            mManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return  mManager;
    }

    public NotificationCompat.Builder getChannelNotification(){

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("session_notification_extra",objectKeyID);
        // The request code is the digits among the first 8 characters of the key, e.g. "12ab34cd…"
        // gives 1234. Distinct codes keep FLAG_UPDATE_CURRENT from overwriting another session's
        // extra. The key needs at least 8 characters with a digit among them, or
        // substring/parseInt throws. Eight digits always fit in an int.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,Integer.parseInt(objectKeyID.substring(0,8).replaceAll("[^0-9]","")), intent,PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(getApplicationContext(),channelID)
                .setContentTitle("Your session will start soon!")
                .setContentText("Tap to open session's detail page.")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.info_icon);
    }

}
