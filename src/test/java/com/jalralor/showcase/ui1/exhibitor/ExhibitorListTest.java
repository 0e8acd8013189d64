package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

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
        assertEquals(Arrays.asList("A", "Acme Devices", "Booth : 101", "Acme Labs", "Booth : 102", "B", "Byteworks",
                "Booth : 205", "C", "Craftline", "Booth : 310"), ScreenTexts.of(list));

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
        fragment.onActivityResult(2000, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("A", "Acme Devices", "Booth : 101"), ScreenTexts.of(activity.findViewById(R.id.rv_list)));
        assertEquals("Filter: 1", ((com.google.android.material.button.MaterialButton) activity.findViewById(R.id.search_box_filter)).getText().toString());
    }
}
