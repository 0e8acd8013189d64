/*
 * Calls IndividualAchievementsRoutine directly against a StubServer, using a token from
 * SecurityTokenRoutine. The points check for an exhibitor is false before a post, true after a
 * successful post, and still false for another exhibitor, and a post without a token fails. A
 * second test looks up attendees by badge through Attendee.openDetailActivityByBadgeIdIfNotNull: a
 * known badge starts the individual detail and an unknown badge starts nothing.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Anna collects the Acme booth points once (the exhibitor detail's gaming button calls), and a
 * leaderboard badge opens that attendee's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BoothPointsTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper.getInstance(context).setUserKey("CRM-ANNA");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void boothPointsAreCollectedOnce() throws Exception {
        // The token is fetched once and reused for every call below.
        String token = new SecurityTokenRoutine(activity).findToken();
        // Before any post, this booth's points count as not collected.
        assertFalse(IndividualAchievementsRoutine.checkExhibitorDetailGamingPoints(activity, token, "EXH-ACME", "GM-ACME", "103", "1"));
        assertTrue(IndividualAchievementsRoutine.postExhibitorDetailPoints(activity, token,
                "{\"query\":{\"user_id\":\"CRM-ANNA\",\"parent_key\":\"EXH-ACME\",\"gaming_id\":\"GM-ACME\",\"points\":\"10\"}}"));
        assertTrue(IndividualAchievementsRoutine.checkExhibitorDetailGamingPoints(activity, token, "EXH-ACME", "GM-ACME", "103", "1"));
        assertFalse("another booth is not collected", IndividualAchievementsRoutine.checkExhibitorDetailGamingPoints(activity, token, "EXH-BYTE", "GM-BYTE", "103", "1"));
        // With a null token the post returns false.
        assertFalse("refused without a token", IndividualAchievementsRoutine.postExhibitorDetailPoints(activity, null, "{}"));
    }

    @Test
    public void leaderBadgeOpensThatAttendee() {
        Attendee.openDetailActivityByBadgeIdIfNotNull(activity, "1002");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalralor.showcase.ui1.individual.IndividualDetailActivity", intent.getComponent().getClassName());
        // The intent carries the attendee as JSON, with keyId ATT-BEN.
        assertTrue(intent.getStringExtra("INDIVIDUAL_JSON").contains("\"keyId\":\"ATT-BEN\""));

        Attendee.openDetailActivityByBadgeIdIfNotNull(activity, "9999");
        // Badge 9999 matches no attendee, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
