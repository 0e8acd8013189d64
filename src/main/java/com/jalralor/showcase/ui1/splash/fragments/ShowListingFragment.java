/*
 * Lists the available shows in a RecyclerView with header rows and reacts to the adapter's two
 * button callbacks. onCreateView loads the events from the data broker, interleaves headers
 * through EventListUtil.addHeader and hands them to the adapter together with the values 2 and 3.
 * A Download tap passes the event to a new broker to fetch. An Info tap serializes the event and
 * swaps ShowDetailFragment into fragment_container, on the back stack so Back returns to this
 * list.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.EventListUtil;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.ui1.splash.adapters.ShowListAdapter;
import com.google.gson.Gson;

/**
 * The user's shows (statuses 2 and 3) under headers; Download loads a show, Info opens its detail.
 */
public class ShowListingFragment extends Fragment implements ShowListAdapter.onDownloadButtonCallBack, ShowListAdapter.onInfoButtonCallBack {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is itself the RecyclerView, which is why it is cast and returned
        // directly as the fragment's view.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_show_listing, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ShowListAdapter adapter = new ShowListAdapter(requireActivity());
        adapter.setOnDownloadButtonCallBack(this);
        adapter.setOnInfoButtonCallBack(this);
        // The adapter's data is set only here, so the list reflects the broker's events as of view
        // creation.
        adapter.updateData(EventListUtil.addHeader(new ShowListingDataBroker(requireContext()).getAllAvailableEvents()), new int[]{2, 3});
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onDownloadButtonClick(Event event) {
        new ShowListingDataBroker(requireContext()).download(event, requireActivity());
    }

    @Override
    public void onInfoButtonClick(Event event) {
        ShowDetailFragment showDetailFragment = new ShowDetailFragment();
        Bundle bundle = new Bundle();
        // The event travels as JSON in the arguments, so the detail fragment can rebuild it from
        // its Bundle. The back-stack entry is named after the show.
        bundle.putString(ShowDetailFragment.ARG_EVENT_JSON, new Gson().toJson(event));
        showDetailFragment.setArguments(bundle);
        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, showDetailFragment).addToBackStack(event.getShowName()).commit();
    }
}
