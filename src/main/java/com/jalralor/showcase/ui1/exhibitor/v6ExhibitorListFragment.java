/*
 * Builds the exhibitor list screen around an ExhibitorListDataBroker that holds the raw, sorted
 * and filtered exhibitor lists. onCreateView makes the broker, adapter and search bar. loadUi then
 * pushes the current order into the adapter and refreshes the sort tint and filter label. The
 * filter button starts FilterActivity through the host activity. onActivityResult reads the saved
 * filter choice back, hands it to the broker and reloads, and onResume rereads the bookmarks.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.search.SearchActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The exhibitor list (net code 13): A-Z or by booth with section headers, filtered by products
 * (FilterActivity type 2000), searched by name (SearchActivity). Argument IS_MY_PLANNER_ITEM_ONLY
 * keeps only the bookmarked exhibitors ("My Exhibitors").
 */
public class v6ExhibitorListFragment extends BottomNavLinkedFragment implements v6ExhibitorAdapter.onItemClickCallBack {
    /**
     * Used as the request code for FilterActivity and as the filter type under which the choice is
     * saved and read back.
     */
    public static final int EXHIBITOR_FILTER_ACTIVITY = 2000;
    private Activity activity;
    private ExhibitorListDataBroker exhibitorListDataBroker;
    private v6ExhibitorAdapter adapter;
    private CustomSearchBoxView customSearchBoxView;
    /**
     * True in My Exhibitors mode; passed both to the broker and to the filter screen.
     */
    private boolean bookmarkItemOnly;
    /**
     * Toggled by the sort button: false lists by company name, true by booth number.
     */
    private boolean sortByBooth = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_list, container, false);
        activity = requireActivity();
        // Missing arguments mean the full list.
        bookmarkItemOnly = getArguments() != null && getArguments().getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        exhibitorListDataBroker = new ExhibitorListDataBroker(activity, bookmarkItemOnly).init();

        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new v6ExhibitorAdapter(activity);
        adapter.setOnItemClickCallBack(this);
        recyclerView.setAdapter(adapter);

        customSearchBoxView = view.findViewById(R.id.cv_search_view);
        customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the raw list, not the filtered one.
                startActivity(new SearchActivity.SearchActivityBuilder().setActivity(activity)
                        .setHint("search by company name")
                        .setSearchableExhibitors(exhibitorListDataBroker.getRawExhibitorList()).create());
            }
        });
        customSearchBoxView.getSortButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two orders and reloads the adapter from the broker.
                sortByBooth = !sortByBooth;
                loadUi();
            }
        });
        // The broker decides whether filtering is offered; when it is not, the button is hidden
        // but keeps its listener.
        customSearchBoxView.getFilterButton().setVisibility(exhibitorListDataBroker.isDisplayFilteringOptions() ? View.VISIBLE : View.GONE);
        customSearchBoxView.getFilterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FilterActivity.class);
                intent.putExtra("EXTRA_FILTER_TYPE", EXHIBITOR_FILTER_ACTIVITY);
                intent.putExtra("BOOKMARK_ONLY", bookmarkItemOnly);
                // The key ids of every raw exhibitor go with the intent, whether or not
                // bookmarkItemOnly is set.
                ArrayList<String> keys = new ArrayList<>();
                for (Exhibitor exhibitor : exhibitorListDataBroker.getRawExhibitorList()) {
                    keys.add(exhibitor.getKeyId());
                }
                intent.putExtra("BOOKMARK_KEY_IDS_ARRAY", keys);
                // When the broker shows anything but the raw list, the filter screen is asked to
                // load the recent user filter.
                if (exhibitorListDataBroker.getCurrentDisplayType() != ExhibitorListDataBroker.DEFAULT_RAW_EXHIBITOR_LIST) {
                    intent.putExtra("EXTRA_LOAD_RECENT_USER_FILTER", true);
                }
                // Started through the activity rather than the fragment, so the result is
                // delivered to the activity's onActivityResult, which must pass it on to this
                // fragment.
                activity.startActivityForResult(intent, EXHIBITOR_FILTER_ACTIVITY);
            }
        });
        loadUi();
        return view;
    }

    private void loadUi() {
        // Reloads from the broker; it runs at start, after a sort toggle and after a filter
        // result.
        adapter.updateData(sortByBooth ? exhibitorListDataBroker.getSortExhibitorsByBoothNumber()
                : exhibitorListDataBroker.getSortExhibitorsByCompanyNames());
        // The theme color marks booth order; gray marks the A-Z default.
        customSearchBoxView.setSortButtonColorAlert(sortByBooth ? Theme.getInstance(activity).getThemeColorTop() : Color.GRAY);
        int filterCount = exhibitorListDataBroker.getFilterKeys().size();
        // For example three chosen product keys give "Filter: 3", and none gives plain "Filter".
        customSearchBoxView.getFilterButton().setText(filterCount > 0 ? MessageFormat.format("Filter: {0}", filterCount) : "Filter");
    }

    /**
     * The host passes on the filter screen's result: the chosen product keys, or none to show all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or a cancelled filter screen, leave the list as it is.
        if (requestCode != EXHIBITOR_FILTER_ACTIVITY || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<String> keyIds = new ArrayList<>();
        // The choice is read from what the filter screen saved under this type, not from the
        // result intent.
        List<FilteringDataBroker.Configurator.FilterOptions> filterOptionsList = FilteringDataBroker.Configurator.Helper.retrieve(activity, EXHIBITOR_FILTER_ACTIVITY);
        // A null saved list is treated as no filter.
        for (FilteringDataBroker.Configurator.FilterOptions options : filterOptionsList == null
                ? new ArrayList<FilteringDataBroker.Configurator.FilterOptions>() : filterOptionsList) {
            for (FilteringDataBroker.Configurator.FilterOptions.Item item : options.getFilterItemList()) {
                // Keys from every filter group are pooled into one list; for example groups
                // holding two items and one item give three keys.
                keyIds.add(item.getKeyId());
            }
        }
        // No chosen keys resets the broker to the unfiltered list.
        if (keyIds.isEmpty()) {
            exhibitorListDataBroker.setDisplayDefaultNoFilter();
        } else {
            exhibitorListDataBroker.setUserFilter(keyIds);
            exhibitorListDataBroker.setDisplayUserInputFilter();
        }
        loadUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bookmarks are reread on every resume, so the rows match the database after another
        // screen was on top.
        adapter.updateBookmarkedHash();
    }

    @Override
    public void onItemClick(Exhibitor exhibitor) {
        exhibitor.openDetailActivity(activity);
    }
}
