/*
 * Robolectric tests of HomeActivity against the seeded databases of CRM-ANNA, with a stub server
 * running and Firestore's cached instance cleared before each test. Tile tests go through
 * ConversationTest.tapHomeTile and read the next started intent, and the planner tile is followed
 * into its fragment and list. The banner test waits for the banner images to turn into an
 * animation and clicks through every frame. The notification tests build HomeActivity with push or
 * reminder extras and check which screen or dialog results.
 */
package com.jalralor.showcase.ui1.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;
import com.jalralor.showcase.messaging.PrivateConversationListActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.planner.MyPlannerFragment;
import com.jalralor.showcase.ui1.planner.PlannerHomeDataBroker;
import com.jalralor.showcase.ui1.polling.PollingActivity;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static com.jalralor.showcase.messaging.ConversationTest.tapHomeTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen of the seeded show: tiles open their screens, the banners rotate and open their
 * targets, and a notification's extras open the screen they name.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        // Both a default user key and the signed-in user's key are stored; the seeded user is
        // CRM-ANNA.
        KeyKeeper.getInstance(context).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(context).setUserKey("CRM-ANNA");
        // Clearing Firestore's static instance makes each test build a fresh one rather than reuse
        // the one from an earlier test's application.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Each pair is a tile's label and the class of the activity that tapping it must start.
        String[][] tiles = {{"Venue Info", InAppWebBrowserActivity.class.getName()}, {"Live Poll", PollingActivity.class.getName()},
                {"Messages", PrivateConversationListActivity.class.getName()}, {"Events", ShowSelectionActivity.class.getName()}};
        for (String[] tile : tiles) {
            HomeActivity home = tapHomeTile(context, tile[0]);
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The tile label is the assertion message, so a failure names the tile.
            assertEquals(tile[0], tile[1], opened.getComponent().getClassName());
            if (tile[0].equals("Venue Info")) {
                assertEquals("http://127.0.0.1/show/SHOW-EXPO/venue", opened.getStringExtra(InAppWebBrowserActivity.URL));
            }
        }
        // The planner is read under the attendee's application key, so it is set before the
        // planner tile is tapped.
        KeyKeeper.getInstance(context).setApplicationKey("ATT-ANNA");
        // Anna's planner rows on exhibitors: Acme only (her booked Byteworks meeting is one too)
        DatabaseHelper.getInstance(context).db.execSQL("delete from USER_DB.net_itinerary where link_key = ?", new Object[]{"EXH-BYTE"});
        HomeActivity home = tapHomeTile(context, "My Planner");
        assertTrue(home.getCurrentFragment() instanceof MyPlannerFragment);
        assertEquals("My Planner", home.getSupportActionBar().getTitle().toString());

        // a planner row opens its list with the bookmarked items only
        RecyclerView rows = home.findViewById(R.id.my_planner_rv);
        // RecyclerView creates its item views only during layout, so the list is measured and laid
        // out by hand; the 5000 px height leaves room for every row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 5000);
        ArrayList<View> found = new ArrayList<>();
        // Finds the views whose text contains the My Exhibitors label, case-insensitively as
        // findViewsWithText does.
        rows.findViewsWithText(found, PlannerHomeDataBroker.MY_EXHIBITORS, View.FIND_VIEWS_WITH_TEXT);
        // findContainingItemView climbs from the label to its whole row, which holds the click
        // handler.
        rows.findContainingItemView(found.get(0)).performClick();
        shadowOf(getMainLooper()).idle();
        // After the Byteworks rows are deleted only Acme remains: its index letter, its name and
        // its booth.
        assertEquals(Arrays.asList("A", "Acme Devices", "Booth : 101"), ScreenTexts.of(home.findViewById(R.id.rv_list)));
    }

    @Test
    public void bannersRotateAndEachOpensItsTarget() throws Exception {
        // Picasso gets its context from this provider, so it is registered before the home screen
        // loads banner images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView banner = home.findViewById(R.id.iv_banner);
        // The banners load on AsyncTask's pool; the main looper is idled only when that pool has
        // no active task, and the loop gives up after about 10 s.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && !(banner.getDrawable() instanceof AnimationDrawable); i++) {
            Thread.sleep(50);
            if (tasks.getActiveCount() == 0) shadowOf(getMainLooper()).idle();
        }
        AnimationDrawable frames = (AnimationDrawable) banner.getDrawable();
        // One frame for each banner in the seeded data.
        assertEquals(4, frames.getNumberOfFrames());

        Set<String> opened = new HashSet<>();
        // Each click starts the current banner's target, then the clock advances one banner's
        // display time; four distinct classes in the set show each banner was reached once, in any
        // order.
        for (int i = 0; i < 4; i++) {
            banner.performClick();
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // the menu row's time: 6 s a banner
        }
        assertEquals(new HashSet<>(Arrays.asList(InAppWebBrowserActivity.class.getName(), v6SessionDetailActivity.class.getName(),
                ExhibitorDetailActivity.class.getName(), PrefilteredSessionsListActivity.class.getName())), opened);
    }

    @Test
    public void privateMessagePushOpensTheThreadForItsReceiverOnly() {
        // The thread id joins two badge ids; with receiver 1001 the thread list opens for that
        // thread.
        Intent push = new Intent(context, HomeActivity.class).putExtra("threadID", "1001_1002").putExtra("receiverBadge", "1001");
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivateConversationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1001_1002", list.getStringExtra(PrivateConversationListActivity.EXTRA_THREAD_ID));

        // The same push addressed to badge 1002 starts nothing and shows an Unauthorized User
        // dialog instead.
        push.putExtra("receiverBadge", "1002");
        home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Unauthorized User", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void sessionReminderTapOpensTheSession() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A reminder carries only the session key, which is passed on as SESSION_KEY_ID.
        Intent reminder = new Intent(context, HomeActivity.class).putExtra("session_notification_extra", "SES-KEY");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, reminder).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(v6SessionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SES-KEY", opened.getStringExtra("SESSION_KEY_ID"));
    }
}
