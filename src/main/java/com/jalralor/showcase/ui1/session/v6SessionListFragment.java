/*
 * Shows the session list with a day picker, a search button and an optional filter button, all fed
 * by a SessionListDataBroker. onViewCreated wires the RecyclerView and adapter and then starts a
 * background load. The UI thread runs loadUi, which fills the views from the broker's current day
 * split and finally selects a day through the day picker. Filtering comes from two places: a
 * pre-filter configuration read from the arguments, and filter results passed to changeUi. Both go
 * through changeUiWithKeys, which switches the broker's display mode and runs loadUi again.
 * Picking a day swaps the adapter's data, and the header type follows the key currently shown.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.customviews.CustomDaySelectionView;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.customviews.CustomStickyHeaderView;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class v6SessionListFragment extends BottomNavLinkedFragment implements SessionAdapter.onItemClickCallBack, CustomDaySelectionView.DaySelectionAdapter.onItemClickCallBack {
    /**
     * Request code for the filter screen; the same value is also sent as the filter type extra.
     */
    public final static int SESSION_FILTER_ACTIVITY = 1000;
    private Activity activity;
    private View rootView;
    private RecyclerView sessionsRecyclerView;
    private CustomSearchBoxView customSearchBoxView;
    private CustomStickyHeaderView customStickyHeaderView;
    private CustomDaySelectionView customDaySelectionView;
    private CustomLoadingBlock loadingBlock;
    private boolean isTablet = false;
    private LinearLayoutManager sessionListLayoutManager;
    private SessionAdapter sessionAdapter;
    private Theme theme;
    private int netCode;
    private boolean bookmarkItemOnly = false;
    private SessionListDataBroker sessionListDataBroker;
    /**
     * The day key currently in the list; getHeaderType reads it to choose between DAY and TIME
     * headers.
     */
    private String currentDisplayingSessionsKey;
    private String cacheLastDate = null;
    private PrefilteredSessionsListActivity.PreFilteredSessionConfiguration configuration;

    /**
     * Sets only NET_CODE, so the bookmark flag reads false and no pre-filter configuration is
     * present.
     */
    public static v6SessionListFragment newInstance(int netCode) {
        Bundle args = new Bundle();
        args.putInt("NET_CODE", netCode);
        v6SessionListFragment fragment = new v6SessionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity == null){
            this.activity = getActivity();
        }

        Bundle args = getArguments();
        if (args != null) {
            netCode = args.getInt("NET_CODE");
            bookmarkItemOnly = args.getBoolean("IS_MY_PLANNER_ITEM_ONLY");

            // get incoming config from "pre-filtered" object.
            String preFilteredConfigurationString = args.getString("EXTRA_PRE_FILTERED_SESSION_CONFIGURATION", null);
            // An empty or absent string is skipped, and configuration stays null.
            if(!TextUtils.isEmpty(preFilteredConfigurationString)){
                try {
                    configuration = PrefilteredSessionsListActivity.PreFilteredSessionConfiguration.fromIntentToObject(preFilteredConfigurationString);
                } catch (Exception e) {
                    // A string that fails to parse is only logged, so configuration stays null and
                    // the list loads unfiltered.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_v6_session_list, container,false);
        sessionsRecyclerView = rootView.findViewById(R.id.rv_cv_c_recycler_view);
        customSearchBoxView = rootView.findViewById(R.id.cv_search_view);
        customStickyHeaderView = rootView.findViewById(R.id.sticky_header);
        customStickyHeaderView.setVisibility(View.GONE);
        loadingBlock = rootView.findViewById(R.id.loading_block);

        theme = Theme.getInstance(activity);
        customSearchBoxView.setBackgroundColor(theme.getThemeColorTop());
        customSearchBoxView.setSortButtonColorAlert(theme.getThemeColorTop());
        // Both buttons start hidden; loadUi and the pre-filter configuration decide whether to
        // show them.
        customSearchBoxView.getSortButton().setVisibility(View.GONE);
        customSearchBoxView.getFilterButton().setVisibility(View.GONE);


        customDaySelectionView = rootView.findViewById(R.id.cv_customDaySelection);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionListLayoutManager = new LinearLayoutManager(getContext());
        sessionsRecyclerView.setLayoutManager(sessionListLayoutManager);
        sessionsRecyclerView.addItemDecoration(new DividerItemDecoration(
                sessionsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
        sessionAdapter = new SessionAdapter(activity, netCode);
        sessionAdapter.setOnItemClickCallBack(this);
        sessionsRecyclerView.setAdapter(sessionAdapter);
        // Runs only after the adapter is attached, because loadUi passes data straight to
        // sessionAdapter.
        loadDataWithThread();
    }


    private void loadDataWithThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingBlock.show(activity);
                // Built from scratch on every load, so any user filter held by an earlier broker
                // is dropped.
                sessionListDataBroker = new SessionListDataBroker( activity, netCode, bookmarkItemOnly);
                sessionListDataBroker.initializedData();
                sessionListDataBroker.setDisplayDefaultNoFilter();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUi();
                        // The list is filled before the loading block is hidden, so the content is
                        // already in place when it appears.
                        loadingBlock.hideLoadingAndAnimationInThisView(rootView, isDisplayEnterAnimation());

                        // The pre-filter is applied after the default load, so it reloads the UI a
                        // second time using its own keys.
                        if(configuration != null){
                            preFiler();
                        }



                    }
                });

            }
        }).start();
    }



    @SuppressWarnings("ConstantConditions")
    private void loadUi(){


        if(sessionListDataBroker.isDisplaySessionsFilteringOptions()){
            // The label shows the number of active filter keys, for example three keys gives
            // "Filter: 3".
            if(sessionListDataBroker.getFilterKeys().size() > 0){
                customSearchBoxView.getFilterButton().setText(MessageFormat.format("Filter: {0}",
                        sessionListDataBroker.getFilterKeys().size()));
            } else {
                customSearchBoxView.getFilterButton().setText("Filter");
            }
            customSearchBoxView.getFilterButton().setVisibility(View.VISIBLE);
            customSearchBoxView.getFilterButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent filterActivityIntent = new Intent(activity, FilterActivity.class);
                    filterActivityIntent.putExtra("EXTRA_FILTER_TYPE", SESSION_FILTER_ACTIVITY);
                    filterActivityIntent.putExtra("BOOKMARK_ONLY",  bookmarkItemOnly);
                    // The adapter's bookmark set is copied into an ArrayList so it can travel as
                    // an Intent extra.
                    filterActivityIntent.putExtra("BOOKMARK_KEY_IDS_ARRAY", new ArrayList<>(sessionAdapter.getBookmarkedHash()));
                    // Any display type other than 0 tells the filter screen to restore the user's
                    // last filter.
                    if(sessionListDataBroker.getCurrentDisplayType() != 0){
                        filterActivityIntent.putExtra("EXTRA_LOAD_RECENT_USER_FILTER", true);
                    }
                    // Started from the host activity, so the result arrives at the activity's
                    // onActivityResult rather than this fragment's.
                    Objects.requireNonNull(getActivity()).startActivityForResult(filterActivityIntent, SESSION_FILTER_ACTIVITY);
                }
            });



        }


        // check if there "days" to select to display.
        Set<String> keySets = sessionListDataBroker.getCurrentSessionDaySpilt().keySet();
        // With no day keys at all, the list, the scroll listener and the search button are all
        // left unset.
        if(keySets.size() > 0){
            customDaySelectionView.setVisibility(View.VISIBLE);
            customDaySelectionView.setContent(theme, Lists.newArrayList(keySets), this);
            // Two keys or fewer are treated as offering nothing to choose, so the picker is filled
            // but hidden.
            if(keySets.size() <= 2){// there is nothing too interesting for this selection view.
                customDaySelectionView.setVisibility(View.GONE);
            }
            // The list opens on the "Display All" entry, which is why getHeaderType starts out
            // returning DAY.
            List<SessionObject> sessionObjects = sessionListDataBroker.getCurrentSessionDaySpilt().get("Display All");
            currentDisplayingSessionsKey = "Display All";
            sessionAdapter.updateData(sessionObjects, getHeaderType());
            sessionsRecyclerView.addOnScrollListener(scrollListener());
            customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search screen receives every searchable session from the broker, not
                    // only those shown for the current day.
                    SearchActivity.SearchActivityBuilder builder = new SearchActivity.SearchActivityBuilder()
                            .setActivity(activity)
                            .setHint("search by name, venue or room")
                            .setSearchableSessions(sessionListDataBroker.getAllSearchableSessions());

                    activity.startActivity(builder.create());
                }
            });
        }

        if(configuration != null){
            // Even when the configuration asks for the day picker, it appears only if there are
            // more than two keys, the same rule as above.
            if(configuration.isDisplayDaySelect()){
                if(keySets.size() > 2) {
                    customDaySelectionView.setVisibility(View.VISIBLE);
                }
            } else {
                customDaySelectionView.setVisibility(View.GONE);
            }

            // Hiding the search bar also hides the filter button inside it, whatever
            // isDisplayFilteringIcon says.
            if(configuration.isDisplaySearchBar()){
                customSearchBoxView.setVisibility(View.VISIBLE);

                if(configuration.isDisplayFilteringIcon()){
                    customSearchBoxView.getFilterButton().setVisibility(View.VISIBLE);
                } else {
                    customSearchBoxView.getFilterButton().setVisibility(View.GONE);
                }
            } else {
                customSearchBoxView.setVisibility(View.GONE);
            }
        }

        // Passes a null key to the day picker; the picker decides what a null selection means, and
        // any item it reports comes back through onItemClick(String).
        clickOnSpecificDay(null);
    }





    @Override
    public void onItemClick(SessionObject sessionObject) {
        sessionObject.openDetailActivity(activity);
    }


    /**
     * "Display All" or no key yet gives DAY headers, and any single-day key gives TIME headers.
     */
    private String getHeaderType(){
        if(currentDisplayingSessionsKey != null){
            if(!currentDisplayingSessionsKey.equals("Display All")){
                return  "TIME";
            }
        }

        return "DAY";
    }

    private RecyclerView.OnScrollListener scrollListener(){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The position of the first visible row indexes the adapter's current session
                // list, which is used to take that row's header text.
                int firstItemPosition = sessionListLayoutManager.findFirstVisibleItemPosition();
                // nothing visible, e.g. the selected day has no sessions
                if(firstItemPosition == RecyclerView.NO_POSITION)
                    return;
                customStickyHeaderView.getHeaderTextView().setText(sessionAdapter.getCurrentSessionObjects().get(firstItemPosition).getHeaderText(getHeaderType()));
                // Nothing here hides the sticky header again, so once some row yields a non-empty
                // header it stays visible.
                if(!TextUtils.isEmpty(customStickyHeaderView.getHeaderTextView().getText()))
                    customStickyHeaderView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * employ pre filter configuration.
     */
    public void preFiler(){
        // Safe to call without a configuration; it simply does nothing.
        if(configuration != null){
            changeUiWithKeys(configuration.getFiltersKey());
        }
    }

    /**
     * RE-LOAD UI ACCORDING TO REQUEST FROM OTHER THINGS AND KEYS AS PARAMETER
     */
    public void changeUiWithKeys(ArrayList<String> keyIds){
        // A non-empty key list switches the broker to the user filter, while an empty list returns
        // it to the unfiltered default.
        if(keyIds.size() > 0){
            sessionListDataBroker.setUserFilter(keyIds);
            sessionListDataBroker.setDisplayUserInputFilter();

        } else {
            sessionListDataBroker.setDisplayDefaultNoFilter();
        }
        // loadUi rebuilds the filter label, the day keys and the list from the broker's new state.
        loadUi();
    }

    /**
     * RE-LOAD AP ACCORDING TO RESULT FROM FILTERING UI
     */
    public void changeUi(List<FilteringDataBroker.Configurator.FilterOptions> filterOptionsList){
        // The key ids of every option's items are collected into one flat list, so two options
        // with two items each give four keys.
        ArrayList<String> keyIds = new ArrayList<>();
        if(filterOptionsList != null){
            if(filterOptionsList.size() > 0){
                // get keys
                for(FilteringDataBroker.Configurator.FilterOptions options : filterOptionsList){
                    for(FilteringDataBroker.Configurator.FilterOptions.Item item : options.getFilterItemList()){
                        keyIds.add(item.getKeyId());

                    }
                }
            }
        }

        // A null or empty options list leaves keyIds empty, which resets the list to the
        // unfiltered default.
        changeUiWithKeys(keyIds);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bookmark set is refreshed on every resume so bookmark changes made on other screens
        // show up; the adapter is null until the view has been created.
        if(sessionAdapter != null)
            sessionAdapter.updateBookmarkedHash();
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public void onItemClick(String key) {
        // The key is set before getHeaderType is called, so the new rows get the header style that
        // belongs to this key.
        currentDisplayingSessionsKey = key;
        cacheLastDate = key;
        List<SessionObject> sessionObjects = sessionListDataBroker.getCurrentSessionDaySpilt().get(key);
        // A key that is not in the day split leaves the current list unchanged, even though
        // currentDisplayingSessionsKey has already moved to it.
        if(sessionObjects != null){
            if(sessionObjects.size() == 0){
                // An empty day gets a fresh empty list instead of the broker's own empty list.
                sessionAdapter.updateData(new ArrayList<>(), getHeaderType());
            } else {
                sessionAdapter.updateData(sessionObjects, getHeaderType());
            }
        }
    }

    private void clickOnSpecificDay(String key){
        if(customDaySelectionView != null){
            // customDaySelectionView is set in onCreateView, so this null check only matters if
            // loadUi runs before the view exists.
            customDaySelectionView.clickOnItem(key);
        } else {
            Log.e("customDaySelectionView", "it is null");
        }
    }
}
