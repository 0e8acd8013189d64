/*
 * Shows attendees in a divided vertical list. onCreateView builds an AttendeeListDataBroker, in
 * bookmark-only mode when the IS_MY_PLANNER_ITEM_ONLY argument is true, plus an empty
 * v6AttendeeAdapter; onResume then loads the rows. The search box's sort and filter buttons are
 * hidden. Its search button opens SearchActivity for attendees rather than filtering this list in
 * place. A tapped row opens that attendee's detail screen.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.search.SearchActivity;

/**
 * The attendee list (net code 39, the messaging contacts) with a live search. Argument
 * IS_MY_PLANNER_ITEM_ONLY keeps only the bookmarked attendees ("My Attendees").
 */
public class AttendeeListFragment extends BottomNavLinkedFragment implements v6AttendeeAdapter.onItemClickCallBack {
    private Activity activity;
    private AttendeeListDataBroker attendeeListDataBroker;
    private v6AttendeeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_list, container, false);
        activity = requireActivity();
        // Missing arguments mean the full list.
        attendeeListDataBroker = new AttendeeListDataBroker(activity, getArguments() != null && getArguments().getBoolean("IS_MY_PLANNER_ITEM_ONLY"));
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // Starts without data; it reports zero rows until onResume supplies the list.
        adapter = new v6AttendeeAdapter(activity);
        adapter.setOnItemClickCallBack(this);
        recyclerView.setAdapter(adapter);

        CustomSearchBoxView customSearchBoxView = view.findViewById(R.id.cv_search_view);
        customSearchBoxView.getSortButton().setVisibility(View.GONE);
        customSearchBoxView.getFilterButton().setVisibility(View.GONE);
        // The anonymous listener reads the activity field, which is set above before any click can
        // happen.
        customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new SearchActivity.SearchActivityBuilder().setActivity(activity)
                        .setHint("search by name, company or title").setSearchableAttendees().create());
            }
        });
        return view;
    }

    /**
     * Reloaded on each return, so bookmarks made in a detail screen show (and, in bookmark-only
     * mode, add or drop rows).
     */
    @Override
    public void onResume() {
        super.onResume();
        // Bookmarks are reread before the new list is set, so the rows bound from that list show
        // current bookmark marks.
        adapter.updateBookmarkedHash();
        adapter.updateData(attendeeListDataBroker.getAttendeesWithHeaders());
    }

    @Override
    public void onItemClick(Attendee attendee) {
        // Only attendee rows receive the callback when bound, so header rows never arrive here.
        attendee.openDetailActivity(activity);
    }
}
