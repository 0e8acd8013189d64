/*
 * Screen where the user checks filter items, grouped into tabs, for the filter type given in
 * EXTRA_FILTER_TYPE, and sees how many results the current choice yields. onCreate starts a
 * background thread that reads the intent and builds two Configurator objects, one edited live and
 * one kept as the opening selection. It then builds the tabs, the FilterFragment list and the
 * button listeners back on the UI thread. Item clicks come back through FilterViewHolder.Callback,
 * which refreshes the tab count and the apply button and records that something was toggled. Apply
 * and Clear save the live configurator; Back saves the live state or the opening state, or asks
 * through FilterBackButtonDialog.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.dialogs.FilterBackButtonDialog;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterActivity extends AppCompatActivity implements FilterViewHolder.Callback {

    public final static String EXTRA_FILTER_TYPE = "EXTRA_FILTER_TYPE";
    public final static String EXTRA_LOAD_RECENT_USER_FILTER = "EXTRA_LOAD_RECENT_USER_FILTER";
    public final static String BOOKMARK_ONLY = "BOOKMARK_ONLY";
    public final static String BOOKMARK_KEY_IDS_ARRAY = "BOOKMARK_KEY_IDS_ARRAY";
    private Activity activity;
    MaterialButton applyButton;
    MaterialButton clearButton;
    CustomLoadingBlock customLoadingBlock;
    TabLayout tabLayout;
    /**
     * -1 means no filter type was supplied; otherwise it holds EXTRA_FILTER_TYPE and is passed
     * with every save and count.
     */
    int currentType = -1;
    /**
     * configurator holds the user's edits, and presetConfigurator is built the same way and is the
     * selection Back saves when nothing was toggled. Both are set on the background thread and
     * stay null until loading reaches that point.
     */
    FilteringDataBroker.Configurator configurator, presetConfigurator;
    FilterAdapter filterAdapter;
    private boolean bookmarkOnly = false;
    /**
     * Replaced from the intent only when BOOKMARK_ONLY is true; otherwise this empty list goes to
     * the count query.
     */
    private ArrayList<String> bookmarkKeyIds = new ArrayList<>();
    /**
     * Set by a row click through the callback; Back uses it to tell an untouched selection from an
     * edited one.
     */
    private boolean hasClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasClicked = false;
        ActivityUtils.setOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_filter);
        activity = this;
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        tabLayout = findViewById(R.id.sf_tab_layout);
        applyButton = findViewById(R.id.sf_apply_button);
        clearButton = findViewById(R.id.sf_clear_button);
        customLoadingBlock = findViewById(R.id.loading_block);
        //Checking initial conditions
        if (!getIntent().hasExtra(EXTRA_FILTER_TYPE)) {
            // Callers get RESULT_CANCELED when the filter type extra is missing.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        filterAdapter = new FilterAdapter(this);
        currentType = getIntent().getIntExtra(EXTRA_FILTER_TYPE, -1);
        if (currentType == -1) {
            //There is no extra type been sent with intent
            finish();
        }
        // load the filter configuration off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This body runs on the worker thread, so the loading block has to be posted to
                // the UI thread before the configurators are loaded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customLoadingBlock.showRightAway();
                    }
                });
                boolean loadRecentUserFilter = getIntent().getBooleanExtra(EXTRA_LOAD_RECENT_USER_FILTER, false);
                bookmarkOnly = getIntent().getBooleanExtra(BOOKMARK_ONLY, false);
                if (bookmarkOnly) {
                    bookmarkKeyIds = getIntent().getStringArrayListExtra(BOOKMARK_KEY_IDS_ARRAY);
                }
                //build configurator object
                configurator = FilteringDataBroker.Configurator.get(activity, currentType, loadRecentUserFilter);
                // A second get call with the same arguments as the line above, giving the opening
                // selection that onBackPressed can save back.
                presetConfigurator = FilteringDataBroker.Configurator.get(activity, currentType, loadRecentUserFilter);
                //build UI
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FilteringDataBroker.Configurator.FilterOptions filterOptions : configurator.getFilterOptions()) {
                            int selectedCounter = 0;
                            for (FilteringDataBroker.Configurator.FilterOptions.Item item : filterOptions.getFilterItemList()) {
                                if (item.isSelected()) {
                                    selectedCounter++;
                                }
                            }
                            // Each label shows how many of its items are selected, e.g. a tab
                            // labelled Track with 2 checked items reads "Track (2)".
                            tabLayout.addTab(tabLayout.newTab().setText(filterOptions.getLabel() + " (" + selectedCounter + ")"));
                        }
                        // show the items of the selected tab
                        FilteringDataBroker.Configurator.FilterOptions filterOptions = configurator.getFilterOptions().get(tabLayout.getSelectedTabPosition());
                        // The first added tab is the selected one here, so the list opens on the
                        // first group of options.
                        filterAdapter.updateData(filterOptions.getFilterItemList());
                        // A rebuilt screen keeps its restored fragment, which takes this adapter.
                        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                            FilterFragment filterFragment = new FilterFragment(filterAdapter);
                            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, filterFragment).commit();
                        }
                        //add listeners
                        tabLayoutListener();
                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing saves at once, so the empty selection is stored even if
                                // the user then leaves without pressing Apply.
                                configurator.unSelectAllItems();
                                filterAdapter.notifyDataSetChanged();
                                FilteringDataBroker.Configurator.Helper.save(activity, currentType, configurator);
                                buttonUiBasedOnResultNumbers();
                            }
                        });
                        // Sets the button text for the loaded selection before the user has
                        // touched anything.
                        buttonUiBasedOnResultNumbers();
                        applyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Apply stores the live configurator and returns RESULT_OK with an
                                // empty intent; the selection itself travels through the save, not
                                // through extras.
                                FilteringDataBroker.Configurator.Helper.save(activity, currentType, configurator);
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        // Dismissed only after the tabs, list and listeners are in place.
                        customLoadingBlock.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // If nothing is checked, the empty state is saved. If items are checked and the user
        // toggled something, a dialog decides. If items are checked but nothing was toggled, the
        // opening selection is saved back. While the filters are still loading, Back does nothing.
        if (presetConfigurator == null) {
            return;
        }
        if (!configurator.hasCheckedItems()) {
            FilteringDataBroker.Configurator.Helper.save(this, currentType, configurator);
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            if (hasClicked) {
                new FilterBackButtonDialog(activity, getBaseContext(), currentType, configurator, presetConfigurator)
                        .build()
                        .show();
            } else {
                FilteringDataBroker.Configurator.Helper.save(this, currentType, presetConfigurator);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void tabLayoutListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's position indexes getFilterOptions, so the tabs must stay in
                // the order they were added in onCreate.
                FilteringDataBroker.Configurator.FilterOptions filterOptions = configurator.getFilterOptions().get(tabLayout.getSelectedTabPosition());
                filterAdapter.updateData(filterOptions.getFilterItemList());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // Returns -1 if nothing is checked, 0 if no result, >0 if there are result
    private int getResultNumber() {
        List<String> checkedItemIDs = configurator.getCheckedItemIDs();
        if (checkedItemIDs.size() == 0) return -1;
        // Counts results for the checked IDs from every tab, limited to bookmarkKeyIds when
        // bookmarkOnly is set.
        return FilteringDataBroker.getItemCountByFilterKeys(this, new ArrayList(checkedItemIDs), currentType, bookmarkOnly, bookmarkKeyIds);
    }

    @Override
    public void changeBoxesSelected(String key_id) {
        // Only the selected tab's label is recounted, since a click can only come from the list
        // that tab shows.
        int selectedCounter = 0;
        //get current tab
        int currentTab = tabLayout.getSelectedTabPosition();
        //update tab label
        for (FilteringDataBroker.Configurator.FilterOptions.Item item : configurator.getFilterOptions().get(currentTab).getFilterItemList()) {
            if (item.isSelected()) {
                selectedCounter++;
            }
        }
        Objects.requireNonNull(tabLayout.getTabAt(currentTab)).setText(configurator.getFilterOptions().get(currentTab).getLabel() + " (" + selectedCounter + ")");
        buttonUiBasedOnResultNumbers();

    }

    /**
     * Maps the result count to the apply button: -1 gives an enabled "Display All", 0 gives a
     * disabled "No Result", and a count of 12 gives an enabled "See 12 Results". The text is built
     * from a second getResultNumber call.
     */
    public void buttonUiBasedOnResultNumbers() {
        int resultNumber = getResultNumber();
        if (resultNumber != -1) {
            if (resultNumber != 0) {
                applyButton.setEnabled(true);
                applyButton.setText(MessageFormat.format("See {0} Results", getResultNumber()));
            } else {
                applyButton.setText("No Result");
                applyButton.setEnabled(false);
            }
        } else {
            applyButton.setText("Display All");
            applyButton.setEnabled(true);
        }
    }

    @Override
    public void setHasClicked() {
        // Never reset here, so one toggle marks the screen as edited even if a second toggle
        // restores the opening state.
        hasClicked = true;
    }
}
