/*
 * Shows `LeadingBoardScanResultFragment` for a stamp while a stub server runs and the CRM-ANNA
 * databases are open. `scan` polls the result view until its text changes. The test then checks
 * the stamp's points, the leaderboard totals, and the answer to a repeated stamp.
 */
package com.jalralor.showcase.gaming;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.gaming.GamingLeaderboardRoutine;
import com.jalralor.showcase.ui1.gaming.LeadingBoardObj;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LeadingBoardScanResultFragmentTest {
    private StubServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The stub server is started before `open`, so the server property is already set when the
        // app's singletons are rebuilt.
        server = new StubServer(0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper keys = KeyKeeper.getInstance(activity);
        // The user's key and name are set after `open`, which resets `KeyKeeper`.
        keys.setUserKey("CRM-ANNA");
        keys.setUserFirstName("Anna");
        keys.setUserLastName("Berg");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Waits for the background post to put a text other than the layout's into the result view. */
    private TextView scan(String stamp) throws InterruptedException {
        LeadingBoardScanResultFragment fragment = new LeadingBoardScanResultFragment();
        Bundle args = new Bundle();
        args.putString(LeadingBoardScanResultFragment.ARGS_STAMP, stamp);
        fragment.setArguments(args);
        // `replace` swaps in a new fragment on each call, so a second scan does not stack views.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        TextView result = fragment.getView().findViewById(R.id.resultTextView);
        // The loop runs until the text differs from the layout's text or 10 seconds pass, idling
        // the main looper so posted updates land. On timeout the unchanged view is returned and
        // the assertion fails.
        String before = result.getText().toString();
        long end = System.currentTimeMillis() + 10000;
        while (result.getText().toString().equals(before) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    /** A stamp posts once: its activity and points show, the leaderboard counts them; a repeat shows the server's answer. */
    @Test
    public void stampEarnsPointsOnce() throws Exception {
        TextView result = scan("acme10");
        // "10" is the stamp's point value shown in the result view.
        assertEquals("10", result.getText().toString());
        assertEquals("Acme booth visit", ((TextView) ((Activity) activity).findViewById(R.id.activity_nameTextView)).getText().toString());

        String token = new SecurityTokenRoutine(activity).findToken();
        LeadingBoardObj board = GamingLeaderboardRoutine.retrievalLeaderboard(activity, token, TestDatabases.CLIENT, TestDatabases.SHOW, "CRM-ANNA");
        // Seeded: Ben 30 points, Eva 10; Anna now has 10.
        assertEquals(3, board.getLeaders().size());
        assertEquals(30, board.getLeaders().get(0).getTotal_points(), 0);
        double anna = -1;
        for (LeadingBoardObj.Leader leader : board.getLeaders())
            if (leader.getUser().get(0).getBadge_id().equals("1001")) anna = leader.getTotal_points();
        assertEquals(10, anna, 0);
        assertEquals(30, board.getTotal_possible_points(), 0);

        // The stamp repeated in different case is still refused, with the server's message shown.
        assertEquals("stamp already collected", scan("ACME10").getText().toString());
    }
}
