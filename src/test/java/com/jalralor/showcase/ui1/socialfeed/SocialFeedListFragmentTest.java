/*
 * Robolectric tests of the social feed fragment against a local StubServer that serves and changes
 * feed posts. setUp starts the server, opens the databases for user "CRM-ANNA", installs Picasso
 * once, stores the user's name, hosts the fragment and waits for the first page; tearDown stops
 * the server. Rows are read through row, which scrolls a position into view and idles the looper
 * so the RecyclerView binds it. To check that likes and deletes really reached the server,
 * onServer fetches a post straight from the stub with the app's own token.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.ConversationTest;
import com.squareup.picasso.Picasso;
import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedListFragmentTest {
    /**
     * Path of the feed posts on the stub server; onServer appends a post id to it.
     */
    private static final String FEED = "/Mobile/v1/social/YOUR_CLIENT_KEY/SHOW-EXPO/feeds/";
    private StubServer server;
    private AppCompatActivity activity;
    private SocialFeedListFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        try {
            // setSingletonInstance throws IllegalStateException once a singleton exists, so only
            // the first test's instance sticks.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per test JVM
        }
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        keyKeeper.setUserKey("CRM-ANNA");
        // These names are what new posts and comments show as the author, "Anna Berg".
        keyKeeper.setUserFirstName("Anna");
        keyKeeper.setUserLastName("Berg");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new SocialFeedListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.requireView().findViewById(R.id.rv_social_feeds);
        // Each test starts with the first page already bound.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls up to 300 rounds of 50 ms (about 15 s), idling the main looper each round, then
     * asserts, so a timeout fails the test instead of letting it go on with stale state.
     */
    private static void waitFor(BooleanSupplier done) {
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

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(i), R.id.tv_feed_text));
        }
        return texts;
    }

    private View row(int position) {
        // A RecyclerView binds only rows near the screen, so the position is scrolled to and the
        // looper idled before its holder is fetched; an unbound position would throw
        // NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Uses the app's own retrieve call and token; a post that no longer exists surfaces as an
     * exception whose message holds "404", which the delete test waits for.
     */
    private String onServer(String postId) throws Exception {
        return SocialFeedPostRetrieveSubRoutine.call(server.base + FEED + postId, "GET",
                new SecurityTokenRoutine(activity).findToken(), null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedListsNewestFirstAndLoadsTheNextPageAtTheBottom() {
        assertEquals("Thanks for a great first day!", text(row(0), R.id.tv_feed_text));
        // The first page holds 5 posts.
        assertEquals(5, list.getAdapter().getItemCount());

        // Scrolling to the last row of the first page triggers the next page, which brings the
        // count to 7.
        row(4);
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        assertEquals("Great turnout at the keynote!", texts().get(6));
        assertEquals("Eva Fischer", text(row(0), R.id.tv_feed_name));
        // the list keeps one listener for its bottom, however many loads ran
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(list, "mScrollListeners")).size());
    }

    @Test
    public void aPullAfterAnOfflineAttemptLoadsAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swipe_refresh_feed);
        // SwipeRefreshLayout doesn't expose its listener, so it is read by reflection and
        // onRefresh is called directly to stand in for a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With no active network, the pull shows a dialog, which is dismissed so the second pull
        // starts clean.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The second pull must set the spinner itself, and the count after it stays at 5, so the
        // reload replaced the page instead of appending to it.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewPostAppearsAtTheTop() {
        FeedAddPostActivity add = Robolectric.buildActivity(FeedAddPostActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_new_post)).setText("Hello from Anna");
        add.findViewById(R.id.btn_send_post).performClick();

        // The add screen only returns the pending post in its result; the fragment is the one that
        // sends it.
        fragment.sendPendingPost(shadowOf(add).getResultIntent().getStringExtra(FeedAddPostActivity.EXTRA_PENDING_POST));
        waitFor(() -> text(row(0), R.id.tv_feed_text).equals("Hello from Anna"));

        assertEquals("Anna Berg", text(row(0), R.id.tv_feed_name));
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnTheServer() throws Exception {
        row(0).findViewById(R.id.tv_feed_like).performClick();
        waitFor(() -> text(row(0), R.id.tv_feed_like).equals("Liked (1)"));
        // The like must reach the server, not just the label: post 7's likedBy list then holds
        // "1001", and unliking brings its likes back to 0.
        assertTrue(onServer("7").contains("\"likedBy\": [\"1001\"]"));

        row(0).findViewById(R.id.tv_feed_like).performClick();
        waitFor(() -> text(row(0), R.id.tv_feed_like).equals("Like (0)"));
        assertTrue(onServer("7").contains("\"likes\": 0"));
    }

    @Test
    public void aCommentShowsInThePostsDetail() {
        row(0).findViewById(R.id.tv_feed_comment).performClick();
        // Comments open the post's detail for a result.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();

        ((EditText) detail.findViewById(R.id.et_comment)).setText("Count me in");
        detail.findViewById(R.id.btn_send_comment).performClick();
        LinearLayout comments = detail.findViewById(R.id.ll_comments);
        // The new comment shows as a single child labelled with the stored user's name.
        waitFor(() -> comments.getChildCount() == 1);

        assertEquals("Anna Berg: Count me in", ((TextView) comments.getChildAt(0)).getText().toString());
    }

    @Test
    public void deletingOwnPostRemovesItHereAndOnTheServer() throws Exception {
        View own = row(4);
        assertEquals("Loving the Acme booth demos.", text(own, R.id.tv_feed_text));
        // Post 0 isn't the user's own, so its menu is hidden; row 4 is the user's post.
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_feed_more).getVisibility());

        row(4).findViewById(R.id.iv_feed_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Waits until fetching post 3 fails with a 404, meaning the delete reached the server.
        waitFor(() -> {
            try {
                onServer("3");
                return false;
            } catch (Exception e) {
                return e.getMessage().contains("404");
            }
        });

        assertTrue(!texts().contains("Loving the Acme booth demos."));
    }

    @Test
    public void deletingFromTheDetailReturnsOkAndTheRowGoes() {
        row(4).findViewById(R.id.tv_feed_comment).performClick();
        // peek leaves the intent queued; it is also the request intent handed back with the result
        // below.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_delete_post).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        int before = list.getAdapter().getItemCount();
        // A RESULT_OK with no data is enough for the fragment to drop the deleted post's row.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPostersNameOpensTheirProfileWhereTheShowListsAttendees() {
        row(0).findViewById(R.id.tv_feed_name).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalralor.showcase.ui1.individual.IndividualDetailActivity", profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("INDIVIDUAL_JSON").contains("\"Eva\""));

        // With the M-ATT row gone from sup_mast, tapping a poster's name must start nothing.
        DatabaseHelper.getInstance(activity).db.execSQL("delete from SHOW_DB.sup_mast where key_id = ?", new Object[]{"M-ATT"});
        row(0).findViewById(R.id.tv_feed_name).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeTileOpensTheFeedAndALikeOnAFullScreenImageComesBackToIt() throws Exception {
        // Replaces the fixture's activity and list with the ones opened from the home tile, so
        // row() and text() now read this list.
        activity = ConversationTest.tapHomeTile(RuntimeEnvironment.getApplication(), "Social Feed");
        list = activity.findViewById(R.id.rv_social_feeds);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View withPhoto = row(1);
        assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.iv_feed_photo).getVisibility());
        withPhoto.findViewById(R.id.iv_feed_photo).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The full-screen image is opened with request code 200.
        assertEquals(200, opened.requestCode);
        SocialFeedImageDetailActivity detail = Robolectric.buildActivity(SocialFeedImageDetailActivity.class, opened.intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_post_image).getVisibility());

        detail.findViewById(R.id.tv_image_like).performClick();
        detail.findViewById(R.id.iv_image_close).performClick();
        assertTrue(detail.isFinishing());
        // The image screen's result is passed back by hand; the row shows the like at once, while
        // the server update is polled below.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("Liked (1)", text(row(1), R.id.tv_feed_like));
        waitFor(() -> {
            try {
                return onServer("6").contains("\"likedBy\": [\"1001\"]");
            } catch (Exception e) {
                // A failed fetch counts as not yet updated, so polling goes on until waitFor's
                // limit.
                return false;
            }
        });
    }
}
