/*
 * Tests PushNotificationReceiveService by passing data-only RemoteMessages to `onMessageReceived`
 * and inspecting the notification it posts. The `push` helper builds each payload from key/value
 * pairs and returns the first posted notification; each test then checks the notification's title
 * or the intent saved in its PendingIntent. Private-message intents are also passed through
 * PushNotificationBundleHandler to check the receiver rule. A StubServer is created before and
 * stopped after every test; the silent-sync test queues an update on it and polls the database
 * until the merge lands.
 */
package com.jalralor.showcase.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.messaging.PrivateConversationListActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiveServiceTest {

    private StubServer server;
    private Context context;
    private PushNotificationReceiveService service;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper.getInstance(context).setUserKey("CRM-ANNA");
        KeyKeeper.getInstance(context).setApplicationKey("ATT-ANNA");
        // Creates the service and runs its `onCreate` so it can be called directly.
        service = Robolectric.setupService(PushNotificationReceiveService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Arguments alternate key, value, key, value: ("title","Doors","body","x") adds two entries,
     * with i = 0 and then 2. An odd count throws on `keyValues[i + 1]`. Returns null when nothing
     * was posted, otherwise the first notification.
     */
    private Notification push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("test");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(builder.build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void generalPushShowsNotificationThatOpensHome() {
        // The showID matches the stored show key, so the notification is posted rather than
        // rejected.
        Notification notification = push("showID", "SHOW-EXPO", "title", "Doors", "body", "Doors open at 8");
        assertEquals("Doors", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("generic"));
    }

    @Test
    public void privateMessageOpensTheThreadForItsReceiverOnly() {
        // A threadID together with a receiverBadge marks this as a private message.
        Notification notification = push("showID", "SHOW-EXPO", "title", "Ben", "body", "Hi", "threadID", "T-1", "receiverBadge", "1001");
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // A bare activity is enough to host the handler and record the activity it starts.
        Activity home = Robolectric.setupActivity(Activity.class);
        PushNotificationBundleHandler handler = new PushNotificationBundleHandler(home, open.getExtras());
        assertTrue(handler.isPrivateMessageing());
        assertFalse(handler.errorFound());
        // The handler opens the conversation list, not the thread, and carries the thread ID along
        // as an extra.
        handler.startPrivateConversationActivity();
        Intent conversations = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivateConversationListActivity.class.getName(), conversations.getComponent().getClassName());
        assertEquals("T-1", conversations.getStringExtra("EXTRA_THREAD_ID"));

        // Badge 1002 is not the signed-in user's 1001, so the handler must flag an error.
        open.putExtra("receiverBadge", "1002"); // Ben's message to another attendee
        handler = new PushNotificationBundleHandler(home, open.getExtras());
        assertTrue(handler.errorFound());
        handler.displayWrongUserAlertDialog();
        assertEquals("Unauthorized User", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void discussionPushCarriesItsRoom() {
        // The room name is put in front of the title: "Board" + ": new reply" gives "Board: new
        // reply".
        Notification notification = push("showID", "SHOW-EXPO", "title", ": new reply", "body", "See you", "roomID", "M-BOARD", "roomName", "Board");
        assertEquals("Board: new reply", shadowOf(notification).getContentTitle().toString());
        assertEquals("M-BOARD", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("roomID"));
    }

    @Test
    public void commentPushOpensThePost() {
        Notification notification = push("type", "comment", "title", "Ben", "body", "commented", "swipe_direction", "6");
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
        // The POST extra holds the post's data as a string, which includes the fixture post's
        // text.
        assertTrue(open.getStringExtra("POST").contains("Slides are up"));
    }

    @Test
    public void anotherShowsMessageOnlyToasts() {
        // A different show ID posts no notification, so `push` returns null.
        assertNull(push("showID", "SHOW-BOARD", "title", "Board", "body", "Hello"));
        // The toast is shown through the main looper, so the looper is drained before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The message you have received is from a different show"));
    }

    @Test
    public void silentSyncMergesTheUserDatabase() throws Exception {
        // Queues on the stub server an update that adds an itinerary row linking session SES-B1 to
        // the user's attendee key, ATT-ANNA.
        server.post("/admin/update", "{\"table\":\"net_itinerary\",\"key_id\":\"NI-ANNA-3\",\"user\":\"CRM-ANNA\",\"set\":{"
                + "\"client_id\":\"YOUR_CLIENT_KEY\",\"show_id\":\"SHOW-EXPO\",\"parent_key\":\"ATT-ANNA\",\"link_key\":\"SES-B1\","
                + "\"active\":1,\"type\":656,\"sub_type\":1}}");
        push("type", "silent sync");
        // The merge runs off the main thread, so the test polls: at most 200 checks 50 ms apart,
        // about 10 seconds, stopping as soon as SES-B1 is bookmarked.
        for (int i = 0; i < 200 && !Bookmark.Session.getAllFromDb(context).contains("SES-B1"); i++) Thread.sleep(50);
        assertTrue(Bookmark.Session.getAllFromDb(context).contains("SES-B1"));
    }
}
