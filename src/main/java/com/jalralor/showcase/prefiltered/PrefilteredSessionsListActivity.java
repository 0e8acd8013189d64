/*
 * Shows a session list narrowed by a configuration handed over at launch.
 * startPrefilteredSessionsListActivity serializes a PreFilteredSessionConfiguration to JSON in an
 * intent extra. onCreate parses that JSON for the toolbar title and passes the same raw string to
 * a v6SessionListFragment placed in the container. Filter results that come back to the activity
 * are forwarded to that fragment.
 */
package com.jalralor.showcase.prefiltered;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.session.v6SessionListFragment;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class PrefilteredSessionsListActivity extends AppCompatActivity {

    /**
     * Key for the JSON configuration. It names both the launching intent's extra and the
     * fragment's argument, so sender and fragment read the same string.
     */
    public static final String EXTRA_PRE_FILTERED_SESSION_CONFIGURATION = "EXTRA_PRE_FILTERED_SESSION_CONFIGURATION";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_filter_sessions_list);

        Theme theme = Theme.getInstance(this);
        StatusBarUtilsKt.setTransparentStatusBar(this, theme.getThemeColorTop());//Transparent status bar and Activity behind it

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Theme themeExt = Theme.getInstance(getApplicationContext());

        //Toolbar color and icons etc.
        ToolBarUtilsKt.setToolBarBackground(toolbar, themeExt);
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), themeExt);

        Intent intent = getIntent();
        // The raw JSON is kept so the fragment gets exactly the string the caller sent, not a
        // re-serialized copy.
        final String filterConfiguration = intent.getStringExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION);

        // The extra must be present: Gson returns null for a null string, and the title call below
        // would then throw NullPointerException.
        PreFilteredSessionConfiguration configuration = PreFilteredSessionConfiguration.fromIntentToObject(intent.getStringExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION));

        // A configuration titled "Talks" shows "Prefiltered: Talks".
        Objects.requireNonNull(getSupportActionBar()).setTitle("Prefiltered: " + configuration.getTitle());

        FragmentContainerView fragmentContainerView = findViewById(R.id.fragment_container_view);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment reads its setup from these arguments: the session network code, plus the
        // configuration JSON under the same key the intent used.
        Bundle bundle = new Bundle();
        bundle.putInt("NET_CODE", HomeItem.SESSION);
        bundle.putString(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION, filterConfiguration);
        Fragment fragment = new v6SessionListFragment();
        fragment.setArguments(bundle);
        // replace removes whatever fragment the container held, so the list is left as its only
        // fragment.
        fragmentTransaction.replace(fragmentContainerView.getId(), fragment);
        fragmentTransaction.commit();
    }

    /**
     * The filter screen started by the list answers here (request 1000): the list applies it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter data is read back through FilteringDataBroker, keyed by the request code; the
        // result intent itself is not used. The instanceof check also skips the call when the
        // container is empty or holds another fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (requestCode == v6SessionListFragment.SESSION_FILTER_ACTIVITY && resultCode == RESULT_OK && fragment instanceof v6SessionListFragment) {
            ((v6SessionListFragment) fragment).changeUi(FilteringDataBroker.Configurator.Helper.retrieve(this, requestCode));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back. The item still goes on to the superclass, and its
        // return value is passed up.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gson turns the configuration into a JSON string extra, and fromIntentToObject turns it back
     * into an object in onCreate.
     */
    public static void startPrefilteredSessionsListActivity(Activity activity, PreFilteredSessionConfiguration preFilteredSessionConfiguration){
        Intent intent = new Intent(activity, PrefilteredSessionsListActivity.class);
        String configuration = new Gson().toJson(preFilteredSessionConfiguration);
        intent.putExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION, configuration);
        activity.startActivity(intent);
    }

    /**
     * Builder-style holder for the list's restrictions. Gson maps the private fields by name, so
     * renaming a field changes the JSON keys. Keys absent from the JSON keep the defaults below:
     * an empty list, an empty title and every flag false.
     */
    public static class PreFilteredSessionConfiguration{

        private ArrayList<String> filtersKey = new ArrayList<>();
        private String title = "";

        private boolean displayDaySelect = false;
        private boolean displayFilteringIcon = false;
        private boolean displaySearchBar = false;



        public static PreFilteredSessionConfiguration fromIntentToObject(String jsonString){
            return new Gson().fromJson(jsonString, PreFilteredSessionConfiguration.class);
        }

        public PreFilteredSessionConfiguration() {

        }

        /**
         * The three visibility setters and setTitle return this, so calls can be chained.
         * setFiltersKey returns nothing and ends a chain.
         */
        public PreFilteredSessionConfiguration setDaySelectorVisible(boolean displayDaySelect){
            this.displayDaySelect = displayDaySelect;
            return  this;
        }

        public PreFilteredSessionConfiguration setFilteringVisible(boolean displayFilteringIcon){
            this.displayFilteringIcon = displayFilteringIcon;
            return  this;
        }

        public PreFilteredSessionConfiguration setSearchBarVisible(boolean displaySearchBar){
            this.displaySearchBar = displaySearchBar;
            return  this;
        }

        public PreFilteredSessionConfiguration setTitle(String title){
            this.title = title;
            return this;
        }

        public String getTitle(){
            return title;
        }

        /**
         * Stores the caller's list itself, and getFiltersKey hands back that same list, so a
         * change made through either reference shows in the configuration.
         */
        public void setFiltersKey(ArrayList<String> filtersKey) {
            this.filtersKey = filtersKey;
        }

        /**
         * Replaces any earlier keys with a new one-element list: setFiltersKey("track") gives
         * ["track"].
         */
        public void setFiltersKey(String filtersKey) {
            ArrayList<String> filtersKeyList = new ArrayList<>();
            filtersKeyList.add(filtersKey);
            setFiltersKey(filtersKeyList);
        }


        public ArrayList<String> getFiltersKey() {
            return filtersKey;
        }

        public boolean isDisplayDaySelect() {
            return displayDaySelect;
        }

        public boolean isDisplaySearchBar() {
            return displaySearchBar;
        }

        public boolean isDisplayFilteringIcon() {
            return displayFilteringIcon;
        }
    }
}
