package com.jalralor.showcase.ui1.session;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Before
    public void setUp() throws Exception {
        TestDatabases.open(RuntimeEnvironment.getApplication(), "USER-DEFAULT");
        KeyKeeper.getInstance(RuntimeEnvironment.getApplication()).setApplicationKey("APP-GUEST");
    }

    private List<String> titlesShown(int netCode) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        v6SessionListFragment fragment = v6SessionListFragment.newInstance(netCode);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_cv_c_recycler_view);
        SessionAdapter adapter = (SessionAdapter) list.getAdapter();
        for (int i = 0; i < 100 && (adapter.getCurrentSessionObjects() == null || adapter.getCurrentSessionObjects().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<String> titles = new ArrayList<>();
        for (SessionObject session : adapter.getCurrentSessionObjects()) {
            if (!session.isHeader()) {
                titles.add(session.getSessionTitle());
            }
        }
        return titles;
    }

    @Test
    public void eachNetCodeListsItsOwnSessions() throws Exception {
        List<String> sessions = titlesShown(11);
        assertTrue(sessions.contains("Opening Keynote"));
        assertTrue(sessions.contains("Designing Event Apps"));
        assertTrue(!sessions.contains("Partner Meeting"));
        assertEquals(java.util.Collections.singletonList("Partner Meeting"), titlesShown(46));
        assertEquals(java.util.Collections.singletonList("Poster: Sync Benchmarks"), titlesShown(47));
    }
}
