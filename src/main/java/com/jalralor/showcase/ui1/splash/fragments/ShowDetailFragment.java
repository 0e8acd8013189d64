/*
 * Shows one event's details, with an optional download button and a description card. The event
 * arrives as JSON under ARG_EVENT_JSON and is parsed with Gson in onCreate. onViewCreated binds it
 * into the info view and hides the description card when the description is empty. A download tap
 * starts ShowListingDataBroker.download only when the host is ShowSelectionActivity and internet
 * access is detected, and shows an error dialog when that host has no internet access.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomShowInfoView;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.utils.InternetHelper;
import com.google.gson.Gson;

public class ShowDetailFragment extends BottomNavLinkedFragment {
    private CustomShowInfoView customShowInfoView;
    private CustomDetailCardSimpleText customDetailCardSimpleText;
    private Activity activity;

    private Event selectedEvent;
    private boolean displayDownloadButton;
    private boolean displayBackButton;

    public static final String ARG_EVENT_JSON = "ARG_EVENT_JSON";
    public static final String ARG_DISPLAY_DOWNLOAD_BUTTON = "ARG_DISPLAY_DOWNLOAD_BUTTON";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attached context is kept only when it is an Activity; otherwise onCreate falls back
        // to getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }

        // Without arguments, selectedEvent stays null and displayDownloadButton stays false.
        // onViewCreated binds selectedEvent directly, so the fragment needs ARG_EVENT_JSON set
        // before it is shown.
        Bundle bundle = getArguments();
        if (bundle != null){
            String json = bundle.getString(ARG_EVENT_JSON);
            selectedEvent = new Gson().fromJson(json, Event.class);
            // The download button is shown unless the caller stores false under
            // ARG_DISPLAY_DOWNLOAD_BUTTON.
            displayDownloadButton = bundle.getBoolean(ARG_DISPLAY_DOWNLOAD_BUTTON, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_show_detail, container, false);
        customShowInfoView = view.findViewById(R.id.cv_show_info);
        customDetailCardSimpleText = view.findViewById(R.id.cv_show_detail);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customShowInfoView.bind(selectedEvent);
        customShowInfoView.setDownloadButtonVisibility(displayDownloadButton);
        customShowInfoView.getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap from any other host activity does nothing.
                if (getActivity() instanceof ShowSelectionActivity) {
                    if (InternetHelper.isInternetAccessible(activity)) {
                        ShowListingDataBroker broker = new ShowListingDataBroker(activity);
                        broker.download(selectedEvent, activity);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle("Error")
                                .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        });

        // TextUtils.isEmpty treats a null description like an empty one, so either one hides the
        // card.
        if (TextUtils.isEmpty(selectedEvent.getDescription())){
            customDetailCardSimpleText.setVisibility(View.GONE);
        } else {
            customDetailCardSimpleText.setVisibility(View.VISIBLE);
            customDetailCardSimpleText.setContent("Description", selectedEvent.getDescription());
        }
    }
}
