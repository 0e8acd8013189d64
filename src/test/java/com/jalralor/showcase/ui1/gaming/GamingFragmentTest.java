/*
 * Robolectric tests for the gaming screen, each run against the seeded databases of user CRM-ANNA
 * with a stub server started before any screen loads. One test reaches GamingFragment through the
 * home tile and checks the leaderboard, the finished-game message, the profile intent and the scan
 * round trip. Another hosts the fragment in a bare activity and rewrites the game's dates to check
 * the countdown before the game, during it, and after the fragment is removed. Results come in
 * asynchronously, so tests poll with waitFor, and tearDown cancels the fragment's timer before
 * stopping the server.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.gaming.LeadingBoardScanResultFragment;
import com.jalralor.showcase.ui1.barcodescanner.BarcodeScannerActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.messaging.ConversationTest;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamingFragmentTest {
    /**
     * Milliseconds in one hour; gameWindow multiplies its hour offsets by this to get timestamps.
     */
    private static final long HOUR = 3600 * 1000L;
    private StubServer server;
    private Context context;
    private GamingFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        // The screens read the signed-in user's key, email and password from KeyKeeper, so these
        // are stored right after the seeded databases are opened for the same key.
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper keys = KeyKeeper.getInstance(context);
        keys.setUserKey("CRM-ANNA");
        keys.setUserEmail("anna@example.org");
        keys.setUserPassword("secret1");
    }

    @After
    public void tearDown() throws Exception {
        // a screen left open keeps its countdown's timer
        Timer timer = fragment == null ? null : ReflectionHelpers.getField(fragment, "timer");
        // fragment is still null if a test fails before it is assigned, and the timer field may be
        // unset, so both cases are skipped.
        if (timer != null) timer.cancel();
        server.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper after each sleep so
     * results posted to it are handled; the final assert fails the test if the condition never
     * came true.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String message() {
        TextView message = fragment.requireView().findViewById(R.id.gaming_message_tv);
        // A hidden message counts as empty, so waiting for a non-empty message waits until the
        // screen has decided what to show.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    /** The show's gaming row (sup_mast type 283) runs from start to end, hours from now. */
    private void gameWindow(long startHours, long endHours) {
        // The extra minute added below keeps the remaining time just above the whole hours: for
        // gameWindow(49, 60) the start lies 49 h 1 min ahead, so a countdown read a few seconds
        // later still reads 2 days 1 hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.sup_mast set custom_date1 = ?, custom_date2 = ? where key_id = ?",
                new Object[]{format.format(new Date(now + startHours * HOUR + 60000)), format.format(new Date(now + endHours * HOUR + 60000)), "GM-WIN"});
    }

    @Test
    public void homeTileShowsTheGameTheLeadersAndItsEndAndALeaderOpensTheirProfile() {
        // tapHomeTile returns the home activity, and the gaming fragment is found by scanning that
        // activity's fragments.
        Activity home = ConversationTest.tapHomeTile(context, "Booth Game");
        for (Fragment shown : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (shown instanceof GamingFragment) fragment = (GamingFragment) shown;
        }
        RecyclerView list = fragment.requireView().findViewById(R.id.gaming_rv);
        // Three items are the game's description row plus the two leaders checked below.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && !message().isEmpty());

        List<String> texts = ScreenTexts.of(list);
        assertEquals("Collect a stamp at each booth", texts.get(0));
        // After the description, each leader row gives rank, name and score text.
        assertEquals(java.util.Arrays.asList("1", "Ben Carter", "30 pts (100%)", "2", "Eva Fischer", "10 pts (33%)"), texts.subList(1, 7));
        // No gameWindow call here, so the seeded game dates are used and the screen reports the
        // game as over.
        assertEquals("The game has ended!", message());

        // Position 0 is the description, so position 1 is the top leader.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals("com.jalralor.showcase.ui1.individual.IndividualDetailActivity", profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("INDIVIDUAL_JSON").contains("\"Ben\""));

        // the scan button's reading comes back through home to the scan result screen
        fragment.requireView().findViewById(R.id.gaming_floating_action_button).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Hands the scanner's result back to the home activity, as if the scanner had read
        // "acme10".
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeScannerActivity.SCAN_RESULT, "acme10"));
        // Idling lets the fragment change triggered by the result run before the current fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = ((HomeActivity) home).getCurrentFragment();
        assertEquals("acme10", shown.requireArguments().getString(LeadingBoardScanResultFragment.ARGS_STAMP));
    }

    @Test
    public void countdownBeforeAndDuringTheGame() throws Exception {
        gameWindow(49, 60);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = new GamingFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> message().endsWith("until the game starts"));
        // Passing message() as the assertion message shows the actual text if the prefix does not
        // match.
        assertTrue(message(), message().startsWith("2 days 1 hour"));

        // The game now began an hour ago and ends in 3 hours; pausing and resuming the host is
        // what makes the fragment read the new dates.
        gameWindow(-1, 3);
        host.pause().resume();
        waitFor(() -> message().startsWith("The game ends in"));
        assertTrue(message(), message().startsWith("The game ends in \n3 hours"));

        // leaving the screen stops the countdown
        TextView shown = fragment.requireView().findViewById(R.id.gaming_message_tv);
        host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The text is cleared after removal, so any later countdown tick would write into it
        // again.
        shown.setText("");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // 1.5 s of real time plus an idle gives a still-running timer the chance to post; the text
        // staying empty shows nothing did.
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void offlineShowsPoorConnections() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the fragment shows its connection error instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fragment = new GamingFragment();
        ScreenTexts.host(fragment);
        TextView error = fragment.requireView().findViewById(R.id.gaming_error_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Poor Connections\nplease try again later", error.getText().toString());
    }
}
