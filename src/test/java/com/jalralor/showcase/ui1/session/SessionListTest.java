/*
 * Robolectric tests for the session list fragment and the screens reached from it: day picking,
 * search, the filter activity, and the pre-filtered list opened from a track pill. Before each
 * test, setUp opens the databases and sets the user and application keys, so every hosted fragment
 * reads the same data. Rows load on a worker thread; shown polls the adapter while idling the main
 * looper, and titles drops header rows so that tests compare session titles only. Both helpers are
 * package-static and are also used by the detail tests. Filter tests pass results back by hand
 * through the home activity's shadow, because Robolectric records started activities instead of
 * running them.
 */
package com.jalralor.showcase.ui1.session;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Before
    public void setUp() throws Exception {
        TestDatabases.open(RuntimeEnvironment.getApplication(), "USER-DEFAULT");
        KeyKeeper.getInstance(RuntimeEnvironment.getApplication()).setApplicationKey("APP-GUEST");
        KeyKeeper.getInstance(RuntimeEnvironment.getApplication()).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(RuntimeEnvironment.getApplication()).setUserKey("USER-DEFAULT");
    }

    /**
     * Each call hosts a new fragment in a new activity, so the three netCode lists in one test
     * share nothing but the databases.
     */
    private List<String> titlesShown(int netCode) throws InterruptedException {
        return titles(shown(ScreenTexts.host(v6SessionListFragment.newInstance(netCode))));
    }

    /** The rows of the session list shown in the activity, once its worker has loaded them. */
    static List<SessionObject> shown(android.app.Activity activity) throws InterruptedException {
        // Polls up to 100 times at 50 ms while the adapter holds null or no rows, then idles once
        // more. A list that already has rows returns at once, so after a change to a loaded list
        // the result is whatever one idle leaves. Nothing is asserted here, so an empty or null
        // result goes back to the caller.
        RecyclerView list = activity.findViewById(R.id.rv_cv_c_recycler_view);
        SessionAdapter adapter = (SessionAdapter) list.getAdapter();
        for (int i = 0; i < 100 && (adapter.getCurrentSessionObjects() == null || adapter.getCurrentSessionObjects().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return adapter.getCurrentSessionObjects();
    }

    /**
     * Keeps non-header rows in list order; a null list throws NullPointerException.
     */
    static List<String> titles(List<SessionObject> rows) {
        List<String> titles = new ArrayList<>();
        for (SessionObject session : rows) {
            if (!session.isHeader()) titles.add(session.getSessionTitle());
        }
        return titles;
    }

    @Test
    public void eachNetCodeListsItsOwnSessions() throws Exception {
        List<String> sessions = titlesShown(11);
        assertTrue(sessions.contains("Opening Keynote"));
        assertTrue(sessions.contains("Designing Event Apps"));
        assertTrue(!sessions.contains("Partner Meeting"));
        // singletonList equality checks both that Partner Meeting appears and that nothing else
        // does.
        assertEquals(java.util.Collections.singletonList("Partner Meeting"), titlesShown(46));
        assertEquals(java.util.Collections.singletonList("Poster: Sync Benchmarks"), titlesShown(47));
    }

    @Test
    public void pickingADayShowsThatDaysSessionsUnderTimeHeaders() throws Exception {
        AppCompatActivity activity = ScreenTexts.host(v6SessionListFragment.newInstance(11));
        shown(activity);
        RecyclerView days = activity.findViewById(R.id.rv_days_selection);
        assertEquals(Arrays.asList("Display All", "Tue\nOct 14", "Wed\nOct 15"), ScreenTexts.of(days));
        // Position 2 is "Wed\nOct 15" in the list asserted just above.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        List<String> rows = new ArrayList<>();
        for (SessionObject row : shown(activity)) {
            // Headers get a "# " prefix so the expected list can tell time headers apart from
            // titles.
            rows.add(row.isHeader() ? "# " + row.getHeaderText("TIME") : row.getSessionTitle());
        }
        assertEquals(Arrays.asList("# 9:00 AM", "Designing Event Apps", "# 12:00 PM", "Poster Walk", "Poster: Sync Benchmarks",
                "# 3:00 PM", "Closing Panel"), rows);
    }

    @Test
    public void searchFindsByTheStartOfAWordAndOpensTheSession() throws Exception {
        v6SessionListFragment fragment = v6SessionListFragment.newInstance(11);
        AppCompatActivity activity = ScreenTexts.host(fragment);
        shown(activity);
        // after a filter the search still lists each session once
        fragment.changeUiWithKeys(new ArrayList<>(Arrays.asList("TR-DEV")));
        activity.findViewById(R.id.search_box_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.search_et);
        RecyclerView results = search.findViewById(R.id.search_rv);
        // Results arrive only once the search data has loaded, so the text is set again on each
        // round to re-run the query, for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && results.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            text.setText("work");
        }
        assertEquals(Arrays.asList("Sync Workshop"), titles(((SessionAdapter) results.getAdapter()).getCurrentSessionObjects()));
        // None of the three titles contains "201", so these rows match on another of the session's
        // fields.
        text.setText("201");
        assertEquals(Arrays.asList("Syncing Data on Mobile", "Sync Workshop", "Designing Event Apps"),
                titles(((SessionAdapter) results.getAdapter()).getCurrentSessionObjects()));
        // "ork" sits inside "Workshop" but not at the start of a word, so it must match nothing.
        text.setText("ork");
        assertEquals(0, results.getAdapter().getItemCount());

        text.setText("designing");
        ScreenTexts.of(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(v6SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SES-B1", detail.getStringExtra("SESSION_KEY_ID"));
    }

    @Test
    public void bookmarkedListWithoutBookmarksListsNoSessions() throws Exception {
        v6SessionListFragment fragment = v6SessionListFragment.newInstance(11);
        // The flag is put into the arguments before the fragment is hosted, so it is in place when
        // the fragment reads them.
        fragment.getArguments().putBoolean("IS_MY_PLANNER_ITEM_ONLY", true);
        List<SessionObject> rows = shown(ScreenTexts.host(fragment));
        // shown gives back null or an empty list after its full wait, so both count as no
        // sessions; this test runs through the whole polling time.
        assertTrue(String.valueOf(rows), rows == null || rows.isEmpty());
    }

    /** Opens the filter from the list in the home screen's Sessions tab, as the filter button does. */
    private static FilterActivity openFilter(HomeActivity home) throws Exception {
        home.findViewById(R.id.search_box_filter).performClick();
        // The filter is started for a result, so the intent comes from the for-result queue and
        // not the plain started-activity queue.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // The tabs appear only after the filter's loading ends; the helper waits up to 100 rounds
        // of 50 ms.
        for (int i = 0; i < 100 && ((TabLayout) filter.findViewById(R.id.sf_tab_layout)).getTabCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return filter;
    }

    private static void tapItem(FilterActivity filter, String title) {
        RecyclerView items = filter.findViewById(R.id.session_filter_rv);
        ScreenTexts.of(items);
        ArrayList<View> found = new ArrayList<>();
        // Substring match, so the first view containing the title is clicked; a missing title
        // throws at get(0).
        items.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void returnResult(HomeActivity home, FilterActivity filter) {
        // The new intent naming FilterActivity tells the shadow which for-result request this
        // answers, and the filter's recorded code and data are delivered to the home activity.
        shadowOf(home).receiveResult(new Intent(home, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void filterAppliesTheChosenTrackAndClearRestoresTheList() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Item 1 of the bottom navigation is the Sessions tab that hosts the list.
        nav.setSelectedItemId(nav.getMenu().getItem(1).getItemId());
        List<String> all = titles(shown(home));

        FilterActivity filter = openFilter(home);
        // No track is chosen yet, so the tab count reads 0.
        assertEquals("Tracks (0)", ((TabLayout) filter.findViewById(R.id.sf_tab_layout)).getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("Development", "Design"), ScreenTexts.of(filter.findViewById(R.id.session_filter_rv)));
        tapItem(filter, "Development");
        MaterialButton apply = filter.findViewById(R.id.sf_apply_button);
        // Choosing Development previews 3 matching sessions on the apply button before anything is
        // applied.
        assertEquals("See 3 Results", apply.getText().toString());
        apply.performClick();
        assertTrue(filter.isFinishing());
        returnResult(home, filter);
        assertEquals(Arrays.asList("Opening Keynote", "Syncing Data on Mobile", "Offline-first Apps"), titles(shown(home)));
        assertEquals("Filter: 1", ((MaterialButton) home.findViewById(R.id.search_box_filter)).getText().toString());

        filter = openFilter(home);
        tapItem(filter, "Design");
        // Back with an unapplied change must raise a dialog and keep the filter open instead of
        // finishing.
        filter.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!filter.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        filter.findViewById(R.id.sf_clear_button).performClick();
        // With nothing chosen after Clear, the apply button offers "Display All", and applying it
        // restores the unfiltered list captured at the start.
        assertEquals("Display All", ((MaterialButton) filter.findViewById(R.id.sf_apply_button)).getText().toString());
        filter.findViewById(R.id.sf_apply_button).performClick();
        returnResult(home, filter);
        assertEquals(all, titles(shown(home)));
    }

    @Test
    public void theFilterOutlivesARotationAndBackWaitsForItsLoading() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(nav.getMenu().getItem(1).getItemId());
        shown(home);
        home.findViewById(R.id.search_box_filter).performClick();
        // the filters' loading waits for the database while Back is pressed
        DatabaseHelper.getInstance(home).db.beginTransaction();
        // Only create() runs here, leaving start and resume until after the database is released.
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).create();
        filter.get().onBackPressed();
        DatabaseHelper.getInstance(home).db.endTransaction();
        // Back pressed during loading must not finish the activity.
        assertTrue(!filter.get().isFinishing());
        filter.start().resume();
        for (int i = 0; i < 100 && ((TabLayout) filter.get().findViewById(R.id.sf_tab_layout)).getTabCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // Recreation must not add a second filter fragment, which the fragment count checks, and
        // the tracks reload to the same two items.
        filter.recreate();
        for (int i = 0; i < 100 && ((TabLayout) filter.get().findViewById(R.id.sf_tab_layout)).getTabCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, filter.get().getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("Development", "Design"), ScreenTexts.of(filter.get().findViewById(R.id.session_filter_rv)));
        filter.get().onBackPressed();
        assertTrue(filter.get().isFinishing());
    }

    @Test
    public void aTrackPillInTheDetailOpensThePreFilteredList() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionObject.findSessionObjectByKeyId(host, "SES-B1").openDetailActivity(host);
        AppCompatActivity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        View card = detail.findViewById(R.id.cv_survey_w_pill);
        ScreenTexts.of(card);
        card.findViewsWithText(found, "Design", View.FIND_VIEWS_WITH_TEXT);
        View pill = found.get(0);
        while (!pill.hasOnClickListeners()) pill = (View) pill.getParent();
        pill.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        AppCompatActivity prefiltered = Robolectric.buildActivity(PrefilteredSessionsListActivity.class, intent).setup().get();
        assertEquals("Prefiltered: Design", prefiltered.getSupportActionBar().getTitle().toString());
        // shown returns as soon as any rows exist, so the loop waits until no more than two titles
        // remain before the exact list is checked.
        for (int i = 0; i < 100 && titles(shown(prefiltered)).size() > 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("Designing Event Apps", "Closing Panel"), titles(shown(prefiltered)));
    }
}
