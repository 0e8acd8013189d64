/*
 * Robolectric tests for v6TwitterFragment, hosted in a plain AppCompatActivity, against a
 * StubServer and the USER-DEFAULT test database that are set up before each test. open adds the
 * fragment and waits, idling the looper between sleeps, until the loading block is no longer
 * visible. pull calls the SwipeRefreshLayout's refresh listener directly, since no swipe gesture
 * is made. firstTweet lays the list out at a fixed size so its first row exists and can be read.
 */
package com.jalralor.showcase.ui1.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.messaging.ConversationTest;
import com.squareup.picasso.Picasso;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.webservices.WebServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class v6TwitterFragmentTest {
    private StubServer server;
    /**
     * Kept so a test can pause and resume the host activity.
     */
    private ActivityController<AppCompatActivity> host;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        try {
            // Picasso allows its singleton to be set only once per process, so a later test's
            // attempt throws and is ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per test JVM
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private View open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = host.get();
        v6TwitterFragment fragment = new v6TwitterFragment();
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        waitFor(() -> root.findViewById(R.id.twitter_loading_block).getVisibility() != View.VISIBLE);
        return root;
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds of a 50 ms sleep and an idle of the main looper; the final assert fails
        // the test if the condition never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pull(View root) throws Exception {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh_twitter_v6);
        // The listener is a private field of SwipeRefreshLayout, read by reflection so onRefresh
        // can be called without a gesture or a spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String firstTweet(View root) {
        RecyclerView rv = root.findViewById(R.id.tweets_rv);
        // Measure specs of 0 are UNSPECIFIED; laying the list out at 480x2000 makes it create
        // rows, without which getChildAt(0) would be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return text(rv.getChildAt(0), R.id.tv_tweet_text);
    }

    @Test
    public void wallShowsTheAccountAndTheHashtagTweetsNewestFirst() {
        View root = open();

        assertEquals("expoorg", text(root, R.id.twitter_name));
        assertEquals("12k", text(root, R.id.followers_number_text));
        assertEquals("310", text(root, R.id.following_number_text));
        assertEquals("2", text(root, R.id.tweets_number_text));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.tweets_rv)).getAdapter().getItemCount());
        // The newest of the three tweets comes first.
        assertEquals("Sync talk in Room 201 #expo2025", firstTweet(root));

        root.findViewById(R.id.post_tweet_button).performClick();
        // The post button starts an intent carrying the hashtag; the activity's shadow records it
        // instead of opening it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://twitter.com/intent/tweet?text=&hashtags=expo2025+", intent.getDataString());

        // back from posting, the wall shows without the loading block
        host.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.twitter_loading_block).getVisibility());
    }

    @Test
    public void pullingDownShowsANewTweetWithTheHashtagOnly() throws Exception {
        View root = open();
        // Only the first of these two new tweets has the hashtag, so after the pull the list grows
        // from 3 to 4.
        server.post("/admin/tweet", "{\"screen_name\":\"benc\",\"name\":\"Ben Carter\",\"text\":\"Day two starts now #expo2025\"}");
        server.post("/admin/tweet", "{\"screen_name\":\"benc\",\"name\":\"Ben Carter\",\"text\":\"Coffee break\"}");

        pull(root);
        RecyclerView rv = root.findViewById(R.id.tweets_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        assertEquals("Day two starts now #expo2025", firstTweet(root));
    }

    @Test
    public void aPullAfterAFailedRetrievalShowsTheAccountAgain() throws Exception {
        // Port 1 on the local host refuses connections, so the first load fails and the
        // no-connection card shows.
        System.setProperty(WebServices.SERVER_PROPERTY, "http://127.0.0.1:1");
        View root = open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_connection).getVisibility());

        // The server address is restored before the pull, so only the second load reaches the stub
        // server.
        System.setProperty(WebServices.SERVER_PROPERTY, server.base);
        pull(root);
        RecyclerView rv = root.findViewById(R.id.tweets_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);

        assertEquals(View.GONE, root.findViewById(R.id.no_connection).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.twitter_name).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.post_tweet_button).getVisibility());
    }

    @Test
    public void withoutTwitterSettingsTheNoConnectionCardShows() {
        // Runs before open, so the fragment loads with no frm_detail rows of that sub_type.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db
                .execSQL("delete from SHOW_DB.frm_detail where sub_type = 16");
        View root = open();

        assertEquals(View.VISIBLE, root.findViewById(R.id.no_connection).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.twitter_name).getVisibility());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.tweets_rv)).getAdapter().getItemCount());
    }

    @Test
    public void homeTileOpensTheWall() {
        // The wall is reached from the home screen's tile, so the fragment's view lives in the
        // window of the activity that tapHomeTile returns.
        View root = ConversationTest.tapHomeTile(RuntimeEnvironment.getApplication(), "Twitter").getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.twitter_loading_block).getVisibility() != View.VISIBLE);
        assertEquals("expoorg", text(root, R.id.twitter_name));
    }
}
