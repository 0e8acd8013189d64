/*
 * Tests v6ExhibitorListFragment and ExhibitorListDataBroker against the USER-DEFAULT database
 * under the application key APP-GUEST. Fragment tests host the fragment through ScreenTexts.host
 * and read the RecyclerView's texts, where each section header is one entry before its rows. They
 * cover sorting by name and by booth, a saved product filter applied through onActivityResult,
 * inactive directory rows, booths that start with a letter, and the planner-only mode. One test
 * drives the broker directly, to check that its sorted output follows a data reload and a changed
 * pre-filter.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setApplicationKey("APP-GUEST");
    }

    @Test
    public void listsExhibitorsAToZThenByBooth() {
        v6ExhibitorListFragment fragment = new v6ExhibitorListFragment();
        AppCompatActivity activity = ScreenTexts.host(fragment);
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The default sort groups by the name's first letter, with one header per letter.
        assertEquals(Arrays.asList("A", "Acme Devices", "Booth : 101", "Acme Labs", "Booth : 102", "B", "Byteworks",
                "Booth : 205", "C", "Craftline", "Booth : 310"), ScreenTexts.of(list));

        // The sort button switches to booth order, where numeric booths are grouped by their
        // hundred: 101 and 102 under 100, 205 under 200, and 310 under 300.
        activity.findViewById(R.id.search_box_sort).performClick();
        assertEquals(Arrays.asList("100", "Acme Devices", "Booth : 101", "Acme Labs", "Booth : 102", "200", "Byteworks",
                "Booth : 205", "300", "Craftline", "Booth : 310"), ScreenTexts.of(list));
    }

    @Test
    public void productFilterNarrowsTheList() {
        v6ExhibitorListFragment fragment = new v6ExhibitorListFragment();
        AppCompatActivity activity = ScreenTexts.host(fragment);
        // what FilterActivity saves when "Badge Scanners" is picked
        activity.getSharedPreferences("FILER_CACHE", Context.MODE_PRIVATE).edit().putString(
                "FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_2000", "[{\"netCode\":66,\"label\":\"Products\",\"filterItemList\":"
                        + "[{\"keyId\":\"PR-SCAN\",\"title\":\"Badge Scanners\",\"isSelected\":true}]}]").commit();
        // A null intent is enough, because the selection is read from the shared preferences
        // written above.
        fragment.onActivityResult(2000, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("A", "Acme Devices", "Booth : 101"), ScreenTexts.of(activity.findViewById(R.id.rv_list)));
        // The filter button counts the selected items, which is one here.
        assertEquals("Filter: 1", ((com.google.android.material.button.MaterialButton) activity.findViewById(R.id.search_box_filter)).getText().toString());
    }

    @Test
    public void anInactiveDirectoryRowLendsTheListNoName() {
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set active = 0, company_name = 'Old Name' where key_id = 'DIR-BYTE'");
        List<String> texts = ScreenTexts.of(ScreenTexts.host(new v6ExhibitorListFragment()).findViewById(R.id.rv_list));
        assertTrue(texts.toString(), texts.contains("Byteworks") && !texts.contains("Old Name"));
    }

    @Test
    public void aBoothStartingWithALetterIsGroupedByThatLetter() {
        // Booth A12 is grouped under the letter A instead of a hundred, and that group is listed
        // after the numeric groups.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set booth_no = 'A12' where key_id = 'EXH-CRAFT'");
        AppCompatActivity activity = ScreenTexts.host(new v6ExhibitorListFragment());
        activity.findViewById(R.id.search_box_sort).performClick();
        assertEquals(Arrays.asList("100", "Acme Devices", "Booth : 101", "Acme Labs", "Booth : 102", "200", "Byteworks",
                "Booth : 205", "A", "Craftline", "Booth : A12"), ScreenTexts.of(activity.findViewById(R.id.rv_list)));
    }

    /**
     * Header rows are dropped so that only exhibitor names are compared.
     */
    private static List<String> names(List<Exhibitor> rows) {
        List<String> names = new ArrayList<>();
        for (Exhibitor row : rows) {
            if (!row.isHeader()) names.add(row.getName());
        }
        return names;
    }

    @Test
    public void sortedListsFollowAReloadAndANewPreFilter() {
        ExhibitorListDataBroker broker = new ExhibitorListDataBroker(Robolectric.buildActivity(Activity.class).setup().get(), false).init();
        // Sorting once before the change means the next sort shows whether an earlier result is
        // reused after the reload.
        broker.getSortExhibitorsByCompanyNames();
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set company_name = 'Bytecraft' where key_id = 'DIR-BYTE'");
        // Reloads the rows from the database; the next sort must show the new name.
        broker.initializedRawExhibitorData();
        assertTrue(names(broker.getSortExhibitorsByCompanyNames()).contains("Bytecraft"));

        broker.setDisplayPreFilterFirst();
        broker.setPreFilter(new ArrayList<>(Arrays.asList("PR-SCAN")));
        assertEquals(Arrays.asList("Acme Devices"), names(broker.getSortExhibitorsByCompanyNames()));
        broker.setPreFilter(new ArrayList<>(Arrays.asList("PR-CLOUD")));
        // Replacing the pre-filter leaves only the exhibitor that matches the new key, so the
        // earlier filter is not kept.
        assertEquals(Arrays.asList("Bytecraft"), names(broker.getSortExhibitorsByCompanyNames()));
    }

    @Test
    public void myExhibitorsWithoutBookmarksListsNone() {
        v6ExhibitorListFragment fragment = new v6ExhibitorListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_MY_PLANNER_ITEM_ONLY", true);
        fragment.setArguments(args);
        // Planner-only mode in a database without bookmarks gives an empty list, with no headers
        // either.
        assertEquals(Arrays.asList(), ScreenTexts.of(ScreenTexts.host(fragment).findViewById(R.id.rv_list)));
    }
}
