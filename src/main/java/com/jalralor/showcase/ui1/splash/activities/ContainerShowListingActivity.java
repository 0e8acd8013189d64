/*
 * Shows the container listing screen. onCreate reads an optional parceled event list from the
 * bundle that the launching intent stores under BUNDLE. On a first creation only, it adds a
 * ContainerShowListingFragment holding that list to R.id.content_show_splash.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.splash.fragments.ContainerShowListingFragment;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ContainerShowListingActivity extends AppCompatActivity {
    static final public String BUNDLE = "BUNDLE";
    static final public String EVENT_LIST = "EVENT_LIST";
    static final public String FROM_MY_PLANNER = "FROM_MY_PLANNER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_show_level);

        List<Event> eventList = new ArrayList<>();
        // Without the BUNDLE extra or its EVENT_LIST entry, the list stays empty and the fragment
        // is still added, with no events.
        Bundle bundle = getIntent().getBundleExtra(BUNDLE);
        if (bundle != null) {
            if (bundle.getParcelable(EVENT_LIST) != null) {
                eventList = Parcels.unwrap(bundle.getParcelable(EVENT_LIST));
            }
        }
        // A rebuilt activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            loadContainerShowListingFragment(eventList);
        }
    }

    private void loadContainerShowListingFragment(List<Event> eventList) {
        // The fragment's constructor also puts the list into the fragment's arguments, so the
        // fragment can read it back after it is recreated.
        ContainerShowListingFragment fragment = new ContainerShowListingFragment(eventList);
        getSupportFragmentManager().beginTransaction().add(R.id.content_show_splash, fragment).show(fragment).commit();
    }
}
