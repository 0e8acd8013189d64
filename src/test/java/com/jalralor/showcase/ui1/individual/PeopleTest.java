/*
 * Robolectric tests of the speaker and attendee lists and the person detail screen on the default
 * user's seeded database, under application key APP-GUEST. A list fragment is hosted through
 * ScreenTexts.host and its rows are read as flat text lists; openRow taps a row, takes the intent
 * it starts and builds IndividualDetailActivity from it. The bookmark button on the detail screen
 * writes to the database, and a fresh list built with IS_MY_PLANNER_ITEM_ONLY set shows only
 * bookmarked people, so bookmarks are checked through those lists.
 */
package com.jalralor.showcase.ui1.individual;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListFragment;
import com.jalralor.showcase.ui1.individual.speaker.SpeakerListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setApplicationKey("APP-GUEST");
    }

    /** Taps the row showing the text and opens the detail screen it starts. */
    private AppCompatActivity openRow(AppCompatActivity host, String text) {
        ScreenTexts.of(host.findViewById(R.id.rv_list));
        List<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // and the first match is used.
        host.findViewById(R.id.rv_list).findViewsWithText((java.util.ArrayList<android.view.View>) found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        ((android.view.View) found.get(0).getParent().getParent()).performClick();
        // Robolectric does not launch started activities, so the captured intent is used to build
        // the detail screen by hand.
        Intent started = shadowOf(host).getNextStartedActivity();
        return (AppCompatActivity) Robolectric.buildActivity(IndividualDetailActivity.class, started).setup().get();
    }

    @Test
    public void speakerListOpensASpeakerWithBioAndSessions() {
        AppCompatActivity host = ScreenTexts.host(new SpeakerListFragment());
        // The list is grouped under surname letters: each group is a letter row, then name, title
        // and company for each person.
        assertEquals(Arrays.asList("C", "Ben Carter, PhD", "Architect", "Contoso", "D", "Claire Dubois", "Designer", "Fabrikam",
                "F", "Eva Fischer, MSc", "Researcher", "Litware"), ScreenTexts.of(host.findViewById(R.id.rv_list)));

        AppCompatActivity detail = openRow(host, "Ben Carter, PhD");
        List<String> texts = ScreenTexts.of(detail.findViewById(R.id.fragment_container));
        assertTrue(texts.contains("Ben designs offline-first systems."));
        assertTrue(texts.contains("Opening Keynote"));
        assertTrue(texts.contains("Closing Panel"));
    }

    @Test
    public void attendeeListShowsTheVisibleAttendeesAndBookmarksFromTheDetail() {
        AppCompatActivity host = ScreenTexts.host(new AttendeeListFragment());
        List<String> rows = ScreenTexts.of(host.findViewById(R.id.rv_list));
        // containsAll checks presence only, not order or grouping.
        assertTrue(rows.containsAll(Arrays.asList("Anna Berg", "Ben Carter, PhD", "Claire Dubois", "Eva Fischer, MSc", "Greg Hall")));
        assertFalse("Dan Evans hides from the mobile list", rows.contains("Dan Evans"));

        AppCompatActivity detail = openRow(host, "Claire Dubois");
        detail.findViewById(R.id.custom_button).performClick();
        // The bookmark is stored as the attendee's key, and it is the only one in the database.
        assertEquals(java.util.Collections.singleton("ATT-CLAIRE"), Bookmark.Attendee.getAllFromDb(context));

        AttendeeListFragment myAttendees = new AttendeeListFragment();
        android.os.Bundle args = new android.os.Bundle();
        // This flag limits the list to bookmarked people, here only Claire.
        args.putBoolean("IS_MY_PLANNER_ITEM_ONLY", true);
        myAttendees.setArguments(args);
        assertEquals(Arrays.asList("D", "Claire Dubois", "Designer", "Fabrikam"),
                ScreenTexts.of(ScreenTexts.host(myAttendees).findViewById(R.id.rv_list)));
    }

    /**
     * A new fragment each call, so the list reflects the bookmarks stored at that moment.
     */
    private static List<String> mySpeakers() {
        SpeakerListFragment mine = new SpeakerListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_MY_PLANNER_ITEM_ONLY", true);
        mine.setArguments(args);
        return ScreenTexts.of(ScreenTexts.host(mine).findViewById(R.id.rv_list));
    }

    @Test
    public void speakerBookmarkFromTheDetailComesAndGoesInMySpeakers() {
        AppCompatActivity detail = openRow(ScreenTexts.host(new SpeakerListFragment()), "Eva Fischer, MSc");
        detail.findViewById(R.id.custom_button).performClick();
        // List.contains compares whole strings, so "Bookmarked" and "Bookmark" below are told
        // apart.
        assertTrue(ScreenTexts.of(detail.findViewById(R.id.cv_buttons)).contains("Bookmarked"));
        assertEquals(Arrays.asList("F", "Eva Fischer, MSc", "Researcher", "Litware"), mySpeakers());

        detail.findViewById(R.id.custom_button).performClick();
        assertTrue(ScreenTexts.of(detail.findViewById(R.id.cv_buttons)).contains("Bookmark"));
        assertFalse(mySpeakers().contains("Eva Fischer, MSc"));
    }
}
