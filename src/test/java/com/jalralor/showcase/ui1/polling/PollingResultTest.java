/*
 * Checks the polling results activity against the seeded poll in Firestore, with the test database
 * opened in setUp and the static Firestore instance cleared before each test. The tests cover one
 * page per counted question, the first page's title, participant count and bar share, the same
 * first page after recreation, that a destroyed screen keeps its adapter when a new answer
 * arrives, and a zero bar when every count is 0. poll() gives the seeded poll document that the
 * last two tests write to.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollingResultTest {

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        // Clearing the static instance means each test reaches the Firestore object through
        // getInstance() again, not the one an earlier test held.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
    }

    @Test
    public void resultsShowOnePagePerCountedQuestionWithEachOptionsShare() {
        // Built without an intent, so the screen falls back to the show's current poll.
        PollingResultActivity activity = Robolectric.buildActivity(PollingResultActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // checkbox, radio and picker questions get a page; text and stars do not
        assertEquals(3, pager.getAdapter().getCount());

        GraphResultsFragment first = (GraphResultsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Which topics interest you?", ((TextView) first.getView().findViewById(R.id.polling_results_title)).getText());
        // Seven participants answered the first question in the seeded data.
        assertEquals("Numbers of participants that answered: 7",
                ((TextView) first.getView().findViewById(R.id.polling_results_number)).getText());
        HorizontalBarChart bars = first.getView().findViewById(R.id.polling_results_bar_chart);
        List<BarEntry> values = bars.getData().getDataSet().getYVals();
        // The first option's bar is its share of the participants as a percentage: with 4 of 7, 4
        // / 7 × 100 ≈ 57.14, with a tolerance of 0.01.
        assertEquals(4f / 7 * 100, values.get(0).getVal(), 0.01);
        // The first x-axis label is the first option's title, in the same order as the bars.
        assertEquals("Mobile", bars.getData().getXVals().get(0));
    }

    @Test
    public void aRebuildShowsTheSameResults() {
        ActivityController<PollingResultActivity> controller = Robolectric.buildActivity(PollingResultActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // The rebuilt activity must build its pages again and show the same first page.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        GraphResultsFragment first = (GraphResultsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Which topics interest you?", ((TextView) first.getView().findViewById(R.id.polling_results_title)).getText());
    }

    @Test
    public void leftResultsNoLongerFollowNewAnswers() {
        ActivityController<PollingResultActivity> controller = Robolectric.buildActivity(PollingResultActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        PagerAdapter shown = pager.getAdapter();
        // Destroying the activity first means the answer written next arrives after the screen has
        // gone.
        controller.pause().stop().destroy();
        poll().collection("Answers").add(Map.of("Questions", List.of(Map.of("question_id", "Q1",
                "answer_options", List.of(Map.of("answer_id", "Q1A", "answer", true))))));
        shadowOf(getMainLooper()).idle();
        // assertSame checks identity: the pager still holds the same adapter, so no result update
        // reached the destroyed screen.
        assertSame(shown, pager.getAdapter());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aQuestionNoOneHasAnsweredShowsNoShares() {
        Map<String, Object> data = poll().get().getResult().getData();
        // Sets track_count to 0 on every option of the first question, making the question's total
        // zero.
        for (Object option : (List<Object>) ((Map<String, Object>) ((List<Object>) data.get("Questions")).get(0)).get("answer_options")) {
            ((Map<String, Object>) option).put("track_count", 0L);
        }
        poll().set(data);
        PollingResultActivity activity = Robolectric.buildActivity(PollingResultActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        GraphResultsFragment first = (GraphResultsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        HorizontalBarChart bars = first.getView().findViewById(R.id.polling_results_bar_chart);
        // With a total of zero, the first bar is expected at exactly 0.
        assertEquals(0f, bars.getData().getDataSet().getYVals().get(0).getVal(), 0);
    }

    /**
     * The seeded poll document under SHOW-EXPO, then Polling, then Global, which these tests read
     * and overwrite.
     */
    private static DocumentReference poll() {
        return FirebaseFirestore.getInstance().collection("SHOW-EXPO").document("Polling").collection("Global")
                .document("6Ka4qBxaFo8685jQ0faU");
    }
}
