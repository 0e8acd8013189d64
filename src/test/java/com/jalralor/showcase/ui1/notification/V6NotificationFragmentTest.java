/*
 * Robolectric tests of V6NotificationFragment on the seeded databases of CRM-ANNA with a stub
 * server running. Each test hosts the fragment in a bare activity and polls with waitUntil until
 * the expected number of rows is bound. One checks order, the unread dot and that a tap opens a
 * dialog and records the alert as seen; the other adds an alert on the server and fires the
 * pull-to-refresh listener to bring it in.
 */
package com.jalralor.showcase.ui1.notification;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class V6NotificationFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        TestDatabases.open(RuntimeEnvironment.getApplication(), "CRM-ANNA");
        // as downloaded from the server: the rows carry its change counter, so a sync asks for newer rows only
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db.execSQL("update SHOW_DB.alerts set vstamp = 1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Reads the child view at that index, which matches the adapter position only while the list
     * is scrolled to the top.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.notification_description)).getText().toString();
    }

    /**
     * Up to 400 rounds, each moving the main looper clock 50 ms and sleeping 50 ms of real time
     * (about 20 s); it does not fail by itself, so a following assertion reports a timeout.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void alertsNewestFirstWithUnreadDotsAndTapMarksRead() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new V6NotificationFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_notifications);
        waitUntil(() -> list.getChildCount() == 2);
        // The top row is the newest alert.
        assertEquals("Offline-first Apps (A2) is cancelled.", row(list, 0));
        View dot = list.getChildAt(0).findViewById(R.id.notification_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        list.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dot becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // AL-2 is the key of the tapped alert, now among the past notification keys.
        assertTrue(new NotificationCenterDataBroker(activity).getPastNotificationKeys().contains("AL-2"));
    }

    @Test
    public void pullingDownBringsAnAlertAddedOnTheServer() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new V6NotificationFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_notifications);
        waitUntil(() -> list.getChildCount() == 2);
        // The stub server's admin endpoint inserts alert AL-4 on the server side only; the screen
        // sees it only after a sync.
        server.post("/admin/update", "{\"table\":\"alerts\",\"key_id\":\"AL-4\",\"set\":{\"show_id\":\"SHOW-EXPO\","
                + "\"type\":628,\"sub_type\":1,\"active\":1,\"create_date\":\"2025-10-14 16:00:00\",\"description\":\"Party at six.\"}}");

        SwipeRefreshLayout swipe = activity.findViewById(R.id.v6_swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, which runs a refresh without simulating the swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> list.getChildCount() == 3);
        // The new alert is placed first.
        assertEquals("Party at six.", row(list, 0));
    }
}
