package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollingResultTest {

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
    }

    @Test
    public void resultsShowOnePagePerCountedQuestionWithEachOptionsShare() {
        PollingResultActivity activity = Robolectric.buildActivity(PollingResultActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // checkbox, radio and picker questions get a page; text and stars do not
        assertEquals(3, pager.getAdapter().getCount());

        GraphResultsFragment first = (GraphResultsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Which topics interest you?", ((TextView) first.getView().findViewById(R.id.polling_results_title)).getText());
        assertEquals("Numbers of participants that answered: 7",
                ((TextView) first.getView().findViewById(R.id.polling_results_number)).getText());
        HorizontalBarChart bars = first.getView().findViewById(R.id.polling_results_bar_chart);
        List<BarEntry> values = bars.getData().getDataSet().getYVals();
        assertEquals(4f / 7 * 100, values.get(0).getVal(), 0.01);
        assertEquals("Mobile", bars.getData().getXVals().get(0));
    }
}
