/*
 * Fragment that hosts the filter list: a vertical RecyclerView with dividers, bound to the
 * FilterAdapter that FilterActivity fills and refreshes on tab changes. The adapter comes through
 * the constructor on first creation. After the system rebuilds the fragment through the
 * no-argument constructor, onViewCreated takes the adapter from the hosting FilterActivity
 * instead.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

public class FilterFragment extends Fragment {

        private FilterAdapter filterAdapter;
        private Activity activity;
        private RecyclerView sessionFilterRecyclerView;

    /**
     * The adapter is supplied through this constructor, or taken from FilterActivity when the
     * system rebuilds the fragment.
     */
    public FilterFragment(FilterAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
    }

    public FilterFragment() {
    }

    @Override

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept from the attaching context when it is an Activity; onCreate falls back to
            // getActivity when it is not.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v6_session_filter, container, false);
        sessionFilterRecyclerView = v.findViewById(R.id.session_filter_rv);
        return v;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        sessionFilterRecyclerView.setLayoutManager(lm);
        if (filterAdapter == null) {
            // The cast requires the host to be FilterActivity; taking its adapter means tab
            // changes made by the activity still reach this list.
            filterAdapter = ((FilterActivity) requireActivity()).filterAdapter;
        }
        // The RecyclerView is inflated anew with each view, so adding one divider here does not
        // stack dividers across recreations.
        sessionFilterRecyclerView.addItemDecoration(new DividerItemDecoration(sessionFilterRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        sessionFilterRecyclerView.setAdapter(filterAdapter);
    }
}
