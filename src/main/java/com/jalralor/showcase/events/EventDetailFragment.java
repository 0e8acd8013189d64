/*
 * Builds the show detail view from the Event wrapped in its arguments. The info card binds the
 * event with its download button hidden, and the description text fills the view below it.
 */
package com.jalralor.showcase.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.customviews.CustomShowInfoView;

import org.parceler.Parcels;

/**
 * Portal detail of one show (argument SELECT_EVENT): its info card and description.
 */
public class EventDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // requireArguments throws when the fragment has no arguments, and the Event must have been
        // wrapped with Parceler under this key.
        Event event = Parcels.unwrap(requireArguments().getParcelable("SELECT_EVENT"));
        CustomShowInfoView showInfoView = view.findViewById(R.id.cv_event_info);
        showInfoView.bind(event);
        showInfoView.setDownloadButtonVisibility(false);
        ((TextView) view.findViewById(R.id.tv_event_description)).setText(event.getDescription());
        return view;
    }
}
