/*
 * Receives Firebase data messages and turns each into either a background user-database sync or a
 * system notification whose tap target depends on the message. onMessageReceived sorts messages by
 * type, show, thread, room and subtype. It skips the notification when the matching conversation
 * is already on screen. Each send method gathers a title and body, gets the target from
 * getNotificationIntent, adds its own extras and passes both to sendNotificationIntent, which
 * creates the channel and posts. A message for a different show produces only a toast.
 */
package com.jalralor.showcase.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.MultiSyncResponse;
import com.jalralor.showcase.dbdownload.Sync.DbMerger;
import com.jalralor.showcase.dbdownload.Sync.UserDbSync;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.feed.Utils.Utils;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.messaging.discussionBoards.DiscussionBoardActivity;
import com.jalralor.showcase.messaging.privateMessages.PrivateConversationActivity;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.utils.AttendeeFromUserKey;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class PushNotificationReceiveService extends FirebaseMessagingService {
    /**
     * Codes passed to getNotificationIntent. Only PRIVATE_NOTIFICATION_VEM and
     * COMMENT_LIKE_NOTIFICATION choose a special target; the other codes fall through to
     * HomeActivity.
     */
    private int GENERAL_NOTIFICATION = 1;
    private int PRIVATE_NOTIFICATION = 2;
    private int DISCUSSION_NOTIFICATION  = 3;
    private static final int PRIVATE_NOTIFICATION_VEM = 4;
    private static final int COMMENT_LIKE_NOTIFICATION = 5;


    /**
     * Returns "" for an absent key, so the equalsIgnoreCase and isEmpty checks below need no null
     * test.
     */
    private String getValueHelperPreventNull(RemoteMessage remoteMessage, String key){
        String value = "";
        if(remoteMessage.getData().containsKey(key)){
            value = remoteMessage.getData().get(key);
        }
        return  value;
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map are ignored.
        if (remoteMessage.getData().size() == 0) {
            return;
        }

        String actionType = getValueHelperPreventNull(remoteMessage, "type");
        String showID = getValueHelperPreventNull(remoteMessage, "showID");



        //data message
        if(TextUtils.isEmpty(showID) && TextUtils.isEmpty(actionType)){
            return;
        }

        // "silent sync" and comment/like messages are handled before the show check, so they act
        // whatever show the message names. The test ignores case, so "Silent Sync" also matches.
        if(actionType.equalsIgnoreCase("silent sync")){

            // Shared with the worker thread, which sets its failure flag. That flag decides
            // whether the downloaded sync is committed.
            MultiSyncResponse multiSyncResponse = new MultiSyncResponse();

            PushNotificationReceiveService thisService = this;
            // The sync runs on its own thread; onMessageReceived returns at once without waiting
            // for it.
            Thread userSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //USER SYNC
                    UserDbSync userDbSync = new UserDbSync(thisService);
                    try {
                        String mergeFile = userDbSync.downloadSyncFile();

                        boolean isSyncFileAvailable = !TextUtils.isEmpty(mergeFile);

                        // An empty download counts as a failure, as does any exception thrown
                        // while downloading or merging.
                        if(isSyncFileAvailable){
                            // Merges the downloaded file into the user database; the merger's
                            // hasError result becomes the failure flag.
                            DbMerger dbMerger = new DbMerger(thisService, mergeFile, "USER_SYNC_DB", "USER_DB");
                            dbMerger.startJob();
                            multiSyncResponse.setUserDbFailed(dbMerger.hasError());
                        }else{
                            multiSyncResponse.setUserDbFailed(true);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        multiSyncResponse.setUserDbFailed(true);
                    }

                    // commit runs only after a merge without errors; on any failure it is not
                    // called.
                    if(!multiSyncResponse.getUserDbFailed()){
                        userDbSync.commit();
                    }

                }
            });
            userSyncThread.start();

            return;

        }

        // Comment and like messages always post a notification. The tap opens the post when it can
        // be fetched, and HomeActivity otherwise.
        if(actionType.equalsIgnoreCase("comment") || actionType.equalsIgnoreCase("like")){
            sendCommentNotification(remoteMessage);
            return;
        }

        //check if push notification is meant for the current show.
        if(showID.equalsIgnoreCase(KeyKeeper.getInstance(getApplicationContext()).getShowKey())){

            // The branches are exclusive, tested in order: a threadID wins over a roomID, and a
            // roomID over a subtype.
            String threadID = getValueHelperPreventNull(remoteMessage, "threadID");

            if(!TextUtils.isEmpty(threadID)){

                boolean isActive = PrivateConversationActivity.isActivityActive();

                boolean isThisActivity = false;


                if(isActive){
                    // If the open conversation shows this message's thread, no notification is
                    // posted.
                    isThisActivity = PrivateConversationActivity.getConversationActivePath().equalsIgnoreCase(threadID);
                }


                if(!isActive || !isThisActivity){
                    sendPrivateNotification(remoteMessage,PRIVATE_NOTIFICATION);
                }

            }else{

                String roomID = getValueHelperPreventNull(remoteMessage, "roomID");

                if(!TextUtils.isEmpty(roomID)){
                    boolean isActive = DiscussionBoardActivity.isActivityActive();
                    boolean isThisActivity = false;

                    if(isActive){
                        // Same rule as for threads: a board already showing this room gets no
                        // notification.
                        isThisActivity = DiscussionBoardActivity.getConversationPath().equalsIgnoreCase(roomID);
                    }

                    if(!isActive || !isThisActivity){
                        sendDiscussionNotification(remoteMessage);
                    }

                }else {

                    String subtype = getValueHelperPreventNull(remoteMessage, "subtype");

                    if(!TextUtils.isEmpty(subtype)){

                        // Any non-empty subtype leads here. The notification is skipped while the
                        // in-app browser is active, whatever page it shows.
                        boolean isActive  = InAppWebBrowserActivity.isActive();

                        if(!isActive ){
                            sendPrivateNotification(remoteMessage,PRIVATE_NOTIFICATION_VEM);
                        }
                    }
                    else{
                        // With no thread, room or subtype, a plain notification opening
                        // HomeActivity is posted.
                        sendGeneralNotification(remoteMessage);
                    }
                }

            }

        }else{

            //display dialog explaining the message received is from a different show, please login in this show to reply to this message
            displayErrorDialog();
        }


    }

    /**
     * Picks the activity a tap opens. The comment/like branch makes a blocking network call on the
     * thread the message arrived on.
     */
    private Intent getNotificationIntent(int whichActivity, RemoteMessage remoteMessage){
        Intent notificationIntent;

        if(whichActivity == PRIVATE_NOTIFICATION_VEM){
            String postData = null;
            KeyKeeper keyKeeper = KeyKeeper.getInstance(this);


            Attendee attendee = AttendeeFromUserKey.get(keyKeeper.getUserKey(), this, true);

            String baseURL = DbDownloadUtils.getPublicUrl(this, keyKeeper.getShowKey());
            String swipe_direction = getValueHelperPreventNull(remoteMessage, "swipe_direction");
            // Example: swipe_direction "room42" yields the base URL plus
            // "/estream.cfm?xtemplate&mode=chat#room42". The value is appended after '#' without
            // encoding.
            String fullPath = baseURL + "/estream.cfm?xtemplate&mode=chat#" + swipe_direction;

            try {

                // The parent key is URL-encoded for a form body; if encoding throws, POST_DATA
                // stays null.
                postData = "appkey=" + URLEncoder.encode(attendee.getParentKey(), "UTF-8") + "&appsecret=YOUR_APP_SECRET";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

            notificationIntent = new Intent(this, InAppWebBrowserActivity.class);
            notificationIntent.putExtra("URL", fullPath);
            notificationIntent.putExtra("POST_DATA", postData);

        }else if (whichActivity == COMMENT_LIKE_NOTIFICATION){
            // For comment and like messages, the swipe_direction key carries the post ID.
            String postId = getValueHelperPreventNull(remoteMessage, "swipe_direction");
            SocialFeedsUrlBuilder socialFeedsUrlBuilder = new SocialFeedsUrlBuilder(getApplicationContext());
            String url = socialFeedsUrlBuilder.socialFeedsFeature().getSpecificPost(postId).build();
            SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(getApplicationContext());
            String token = null;
            String postData = null;

            try {
                // The post is fetched with a bearer token. execute blocks until the server answers
                // or the call fails.
                token = securityTokenRoutine.findToken();

                OkHttpClient client = new OkHttpClient().newBuilder().build();
                RequestBody body = null;
                String method = "GET";
                Request request = new Request.Builder()
                        .url(url)
                        .method(method, body)
                        .addHeader("Authorization", "Bearer " + token)
                        .build();
                Call call = client.newCall(request);

                Response response = call.execute();
                ResponseBody responseBody = response.body();
                // An error answer (an expired token, a server's error page) is not the post.
                if (response.isSuccessful()) {
                    postData = responseBody.string();
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Any failure (no token, a network error, an error status, an empty body) falls
            // through to HomeActivity.
            if(postData != null && !postData.isEmpty()){
                List<Post> posts = new ArrayList<>();
                // The body is parsed as a single Post and wrapped in a list so that
                // setPostUserImageUrls can fill in its user image URL.
                Post post = new Gson().fromJson(postData, Post.class);
                posts.add(post);
                Utils utils = new Utils();
                List<Post> filledPosts = utils.setPostUserImageUrls(posts, getApplicationContext()); //fills user icons
                for(int i=0 ; i < filledPosts.size(); i++){
                    // The detail screen opens only for a post whose ID, as text, equals the
                    // message's ID; the post is carried as JSON in the POST extra. Otherwise the
                    // HomeActivity fallback below applies.
                    if(String.valueOf(filledPosts.get(i).getId()).equals(postId)){
                        notificationIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                        notificationIntent.putExtra("POST", new Gson().toJson(filledPosts.get(i), Post.class));
                        return notificationIntent;
                    }
                }
            }

            notificationIntent = new Intent(this, HomeActivity.class);

        }
        else{
            notificationIntent = new Intent(this, HomeActivity.class);
        }


        return notificationIntent;
    }



    private void sendGeneralNotification(RemoteMessage remoteMessage){
        String title = remoteMessage.getData().get("title");
        // If title or body is missing from the data map, the value is null.
        String body = remoteMessage.getData().get("body");

        NotificationMessageObject notificationMessageObject = new NotificationMessageObject(title, body);
        Intent notifyIntent = getNotificationIntent(GENERAL_NOTIFICATION, remoteMessage);
        // A unique action makes each intent differ under Intent.filterEquals.
        // sendNotificationIntent's PendingIntent, always created with request code 0, is then a
        // new one and does not overwrite an earlier notification's extras.
        notifyIntent.setAction("" + System.currentTimeMillis());
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.putExtra("generic", "notification");
        sendNotificationIntent(notifyIntent,notificationMessageObject);

    }



    private void sendCommentNotification(RemoteMessage remoteMessage){
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        try {
            // Comment and like bodies arrive URL-encoded: "Nice+post%21" becomes "Nice post!". On
            // a decoding error the raw body is kept.
            body = URLDecoder.decode(body,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NotificationMessageObject notificationMessageObject = new NotificationMessageObject(title, body);

        Intent notifyIntent = getNotificationIntent(COMMENT_LIKE_NOTIFICATION, remoteMessage);
        notifyIntent.setAction("" + System.currentTimeMillis());
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.putExtra("generic", "notification");

        sendNotificationIntent(notifyIntent,notificationMessageObject);
    }


    /**
     * type picks the target: PRIVATE_NOTIFICATION opens HomeActivity, and PRIVATE_NOTIFICATION_VEM
     * opens the in-app browser. threadID and receiverBadge are added under the same keys
     * PushNotificationBundleHandler reads.
     */
    private void sendPrivateNotification(RemoteMessage remoteMessage,int type){
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        NotificationMessageObject notificationMessageObject = new NotificationMessageObject(title, body);

        String threadID = remoteMessage.getData().get("threadID");
        String receiverBadge = remoteMessage.getData().get("receiverBadge");

        Intent notifyIntent = getNotificationIntent(type, remoteMessage);

        notifyIntent.setAction("" + System.currentTimeMillis());
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.putExtra("threadID", threadID);
        notifyIntent.putExtra("receiverBadge", receiverBadge);

        sendNotificationIntent(notifyIntent,notificationMessageObject);


    }

    private void sendDiscussionNotification(RemoteMessage remoteMessage){
        String title = remoteMessage.getData().get("title");
        String roomName = remoteMessage.getData().get("roomName");
        String body = remoteMessage.getData().get("body");

        // The room name is prefixed with no separator: roomName "Lobby" and title ": hi" give
        // "Lobby: hi".
        String newTitle = roomName + title;

        NotificationMessageObject notificationMessageObject = new NotificationMessageObject(newTitle, body);

        String roomID = remoteMessage.getData().get("roomID");

        Intent notifyIntent = getNotificationIntent(DISCUSSION_NOTIFICATION, remoteMessage);

        notifyIntent.setAction("" + System.currentTimeMillis());
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // roomID goes in under the key isDiscussionBoard looks for.
        notifyIntent.putExtra("roomID", roomID);

        sendNotificationIntent(notifyIntent,notificationMessageObject);
    }


    private void sendNotificationIntent(Intent intent,NotificationMessageObject messageObject){
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The package name serves as this service's channel ID, a different channel from the one
        // PushNotificationHelper uses.
        String channelId = getPackageName();

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final Bitmap bitmap_icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon512);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;
        // On API 26 and later, the channel is registered on every call before building; earlier
        // versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(notificationSound)
                    .setContentTitle(messageObject.getTitle())
                    .setContentText(messageObject.getBody())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(bitmap_icon)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageObject.getBody()));

        }else {
            // Before API 26 the title is a fixed text, and the message's title and body share the
            // content line, for example "Update:  Doors open".
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(notificationSound)
                    .setContentTitle("VPPPARIV")
                    .setContentText(messageObject.getTitle() + ":  " + messageObject.getBody())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(bitmap_icon)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageObject.getBody()));
        }


        // The current milliseconds, truncated to int, give each notification its own ID, so a new
        // notification does not replace the previous one.
        int notificationID = (int) System.currentTimeMillis();

        if (notificationManager != null) {
            notificationManager.notify(notificationID, notificationBuilder.build());
        }

    }


    private void displayErrorDialog(){
        // Messages arrive on a worker thread of a service: no dialog can be shown there, so the
        // text goes out as a toast on the main thread.
        String userErrorMessage = "The message you have received is from a different show, please login to reply to this message.";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), userErrorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * A pair of display texts. Either may be null when the data map lacks its key, because the
     * constructor overwrites the "" defaults.
     */
    private static class NotificationMessageObject {
        String title = "";
        String body = "";

        private NotificationMessageObject(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
