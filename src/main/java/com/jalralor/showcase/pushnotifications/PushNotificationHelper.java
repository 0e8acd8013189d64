/*
 * Builds the "session will start soon" notification for one session key. The constructor registers
 * a high-importance channel on Android O and later. getChannelNotification then returns a builder
 * on that channel whose tap opens HomeActivity with the key as an extra. Posting the notification
 * is left to the caller, for example through getManager().
 */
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

public class PushNotificationHelper extends ContextWrapper {
    /**
     * Cached on first use by getManager.
     */
    private NotificationManager mManager;
    private String objectKeyID;
    public static final String channelID = "channelID";
    public static final String channelName = "Channel Name";

    /**
     * objectKeyID must not be null, because getChannelNotification takes its hashCode.
     */
    public PushNotificationHelper(Context base, String objectKeyID) {
        super(base);
        // Notification channels exist only from API 26; on older versions the builder's channelID
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel();
        }
        this.objectKeyID = objectKeyID;
    }

    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Fetched lazily from the system; later calls return the cached instance.
     */
    public NotificationManager getManager() {
        if (mManager==null)
            mManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return  mManager;
    }

    public NotificationCompat.Builder getChannelNotification(){

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("session_notification_extra",objectKeyID);
        // The request code is the key's hash. Distinct codes keep FLAG_UPDATE_CURRENT from
        // overwriting another session's extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,objectKeyID.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(getApplicationContext(),channelID)
                .setContentTitle("Your session will start soon!")
                .setContentText("Tap to open session's detail page.")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.info_icon);
    }

}
