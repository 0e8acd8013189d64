/*
 * Hosts the show selection screen and picks its first fragment from the events that
 * ShowListingDataBroker reports. With exactly one event the list is skipped: the event is
 * serialized to JSON as ShowDetailFragment's argument, the up button is shown, and the detail goes
 * onto the back stack. Any other count, zero included, adds ShowListingFragment instead. Every
 * back press hides the up button again, and the toolbar home item goes through that same back
 * handling.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.ui1.splash.fragments.ShowDetailFragment;
import com.jalralor.showcase.ui1.splash.fragments.ShowListingFragment;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.gson.Gson;

import java.util.List;

public class ShowSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActivityUtils.setOrientation(this);

        //display the detail only if there is only one event
        ShowListingDataBroker broker = new ShowListingDataBroker(this);
        List<Event> eventList = broker.getAllAvailableEvents();

        // Example: one available event opens its detail directly, while two events or none show
        // the listing.
        if (eventList.size() == 1) {
            //go directly to the detail
            toolbar.setTitle("Event");
            setSupportActionBar(toolbar);
            ShowDetailFragment showDetailFragment = new ShowDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ShowDetailFragment.ARG_EVENT_JSON, new Gson().toJson(eventList.get(0)));
            showDetailFragment.setArguments(bundle);
            displayUpButton();
            // The back stack entry is named after the show, and the detail is added into
            // R.id.fragment_container rather than replacing its content.
            getSupportFragmentManager().beginTransaction().addToBackStack(eventList.get(0).getShowName()).add(R.id.fragment_container, showDetailFragment).commit();
        } else {
            //set support actionbar and load in the show listing fragment
            setSupportActionBar(toolbar);
            ShowListingFragment showListingFragment = new ShowListingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, showListingFragment).commit();
        }
    }

    /**
     * Reports a tablet layout by whether the inflated layout contains a view with id R.id.line.
     */
    public boolean isTablet() {
        return findViewById(R.id.line) != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int what = item.getItemId();
        if (what == android.R.id.home) {
            // Home is handled as a back press, and the call then still falls through to the
            // superclass and returns its result.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), false, getApplicationContext(), null);
        super.onBackPressed();
    }

    public void displayUpButton() {
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), null);
    }
}
