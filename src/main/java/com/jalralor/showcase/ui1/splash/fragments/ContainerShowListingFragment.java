/*
 * Shows a searchable list of events with headers inserted, and lets the user open an event's
 * detail or download its data. The list comes from the constructor or, after recreation, from the
 * EVENT_LIST argument. currentEventList points to either the default list or myEventList,
 * depending on the toggle buttons, and a ContainerSearchIndex is rebuilt over it whenever that
 * choice changes. Search text, toggle clicks and first view creation all end in refreshLayout,
 * which adds headers and pushes the result into ContainerShowListAdapter. Adapter clicks come back
 * through onMethodCallback, which either opens EventDetailFragment or downloads the event's user
 * database.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.dbdownload.DownloadDefaultUserDbAsyncTask;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.EventDetailFragment;
import com.jalralor.showcase.events.EventListUtil;
import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.search.ContainerSearchIndex;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.zz.ContainerShowListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ContainerShowListingFragment extends Fragment implements ContainerShowListAdapter.AdapterCallback, TextWatcher, View.OnClickListener {
    View searchBox;
    View customToggleBox;
    EditText searchEditText;
    private ContainerSearchIndex containerSearchIndex;
    View customToggleCurrentButton;
    View customToggleMyEventButton;
    RecyclerView rcView;
    private ContainerShowListAdapter showListAdapter;
    private List<RootObject> rootObjects = new ArrayList<>();
    Activity thisActivity;
    boolean isTablet;
    TextView headerTextBox;

    /**
     * The list given at creation; the Current toggle shows this list.
     */
    private List<Event> defaultEventList;
    /**
     * Starts empty; the My Event toggle shows this list.
     */
    private List<Event> myEventList = new ArrayList<>();
    /**
     * Whichever of the two lists is selected; the search index and refreshLayout(null) read from
     * it.
     */
    private List<Event> currentEventList;

    public ContainerShowListingFragment() {
    }

    /**
     * The current list starts as the same list object as the default list. The list is also kept
     * in the arguments, so a rebuilt fragment reads it back in onCreate.
     */
    public ContainerShowListingFragment(List<Event> defaultEventList) {
        if (getActivity() != null) {
            this.thisActivity = getActivity();
        }
        this.defaultEventList = defaultEventList;
        this.currentEventList = defaultEventList;
        Bundle bundle = new Bundle();
        bundle.putParcelable("EVENT_LIST", Parcels.wrap(defaultEventList));
        setArguments(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public List<Event> getDefaultEventList() {
        return defaultEventList;
    }
    public List<Event> getMyEventList() {
        return myEventList;
    }
    public List<Event> getCurrentEventList() {
        return currentEventList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            this.thisActivity = getActivity();
        }
        // Only a fragment rebuilt through the no-argument constructor arrives here without a list,
        // so the list is read back from the EVENT_LIST argument that the other constructor stored.
        if (defaultEventList == null) {
            defaultEventList = Parcels.unwrap(requireArguments().getParcelable("EVENT_LIST"));
            currentEventList = defaultEventList;
        }
        // The host activity is locked to landscape on tablets and to portrait on phones.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The index covers the list selected now and has to be rebuilt whenever currentEventList
        // changes, as onClick does.
        containerSearchIndex = new ContainerSearchIndex(currentEventList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_event, container, false);
        rcView = view.findViewById(R.id.rcView_list_fragment);
        rcView.setLayoutManager(new LinearLayoutManager(thisActivity.getApplicationContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(thisActivity.getApplicationContext(), DividerItemDecoration.VERTICAL);
        rcView.addItemDecoration(itemDecoration);
        headerTextBox = view.findViewById(R.id.textView_header_text_container);
        // This header text stays only for client apps; addLayoutForContainerApp replaces it
        // otherwise.
        headerTextBox.setText("VPPPARIV"); 
        searchBox = view.findViewById(R.id.search_box);
        customToggleBox = view.findViewById(R.id.linearLayout_custom_toggleButton);

        // The search box and toggles start hidden and are shown only when Defines.isClientApps()
        // is false.
        if (searchBox != null) {
            searchBox.setVisibility(View.GONE);
        }

        if (customToggleBox != null) {
            customToggleBox.setVisibility(View.GONE);
        }

        searchEditText = view.findViewById(R.id.editText_search);
        // The fragment itself handles text changes and toggle clicks.
        searchEditText.addTextChangedListener(this);
        customToggleCurrentButton = view.findViewById(R.id.custom_toggle_button_current);
        customToggleMyEventButton = view.findViewById(R.id.custom_toggle_button_my_event);
        customToggleCurrentButton.setOnClickListener(this);
        customToggleMyEventButton.setOnClickListener(this);

        // These calls run after the views are looked up, because both use headerTextBox and
        // searchBox.
        addLayoutForContainerApp();
        addColorToLayout();

        return view;
    }

    private void addLayoutForContainerApp() {
        if(!Defines.isClientApps()){
            headerTextBox.setText("Event Portal");
            if (searchBox != null) {
                searchBox.setVisibility(View.VISIBLE);
            }

            if (customToggleBox != null) {
                customToggleBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addColorToLayout() {
        setHeaderTextColor();
        setSearchBoxColor();
    }

    private void setSearchBoxColor() {
        if(searchBox != null){
            searchBox.setBackgroundColor(getColorFromContainerActivity());
        }
    }

    private void setHeaderTextColor() {
        if(headerTextBox != null) {
            headerTextBox.setBackgroundColor(getColorFromContainerActivity());
        }
    }

    /**
     * Always returns Theme.DEFAULT_CONTAINER_APPS_COLOR, which becomes the background of the
     * header and the search box.
     */
    public int getColorFromContainerActivity() {
        return Theme.DEFAULT_CONTAINER_APPS_COLOR;
    }

    /**
     * The selected button gets the customWhite color and the other button gets the rounded outline
     * drawable.
     */
    private void switchToCurrent(boolean isCurrentSelected) {
        Drawable selectedDrawable = getResources().getDrawable(R.color.customWhite);
        Drawable unSelectedDrawable = getResources().getDrawable(R.drawable.button_round_outline);

        if (isCurrentSelected) {
            customToggleCurrentButton.setBackground(selectedDrawable);
            customToggleMyEventButton.setBackground(unSelectedDrawable);
        } else {
            customToggleCurrentButton.setBackground(unSelectedDrawable);
            customToggleMyEventButton.setBackground(selectedDrawable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize the adapter.
        showListAdapter = new ContainerShowListAdapter(thisActivity, rootObjects, this);
        //add the adapter to the recycleview/level.
        rcView.setAdapter(showListAdapter);
        //fill the list with the current events
        refreshLayout(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMethodCallback(RootObject rootObject) {
        //if the incoming rootObject is an instance of the event
        if (rootObject.getClass().equals(Event.class)) {
            Event event = (Event) rootObject;

            //if the event is for detail then display the detail else download data.
            if (event.isBackgroundPressed()) {
                EventDetailFragment eventDetailFragment = new EventDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putParcelable("SELECT_EVENT", Parcels.wrap(event));
                eventDetailFragment.setArguments(bundle);

                getParentFragmentManager().beginTransaction().addToBackStack("EventDetailFragment").replace(R.id.content_show_splash, eventDetailFragment).show(eventDetailFragment).commit();
            } else {
                // Otherwise the event's client key is stored before the download task runs.
                KeyKeeper keyKeeper = KeyKeeper.getInstance(thisActivity);
                keyKeeper.setClientKey(event.getClientKey());

                DownloadDefaultUserDbAsyncTask downloadDefaultUserDbAsyncTask = new DownloadDefaultUserDbAsyncTask(thisActivity.getApplicationContext(), new DownloadDefaultUserDbAsyncTask.AsyncPre() {
                    @Override
                    public void processStart() {

                    }
                }, new DownloadDefaultUserDbAsyncTask.AsyncPost() {
                    @Override
                    public void processFinish(DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2 response) {
                        // The error dialog does not stop the flow: broker.download runs after it
                        // whether or not an error occurred.
                        if(response.hasError() || response.getEventList() == null) {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle("Error")
                                    .setMessage("Error downloading data")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                        ShowListingDataBroker broker = new ShowListingDataBroker(thisActivity.getApplicationContext());
                        broker.download(event, thisActivity);
                    }
                });

                if (!downloadDefaultUserDbAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    downloadDefaultUserDbAsyncTask.execute();
                }
            }
        }
    }

    /**
     * Passing null shows currentEventList, and any other list is shown as given. In both cases
     * EventListUtil.addHeader inserts headers, and the result is copied into a RootObject list for
     * the adapter.
     */
    private void refreshLayout(List<Event> incomingEventList) {
        List<Event> eventList;
        if(incomingEventList == null) {
            eventList = EventListUtil.addHeader(getCurrentEventList());
        } else {
            eventList = EventListUtil.addHeader(incomingEventList);
        }
        List<RootObject> listEvents = new ArrayList<>(eventList);
        showListAdapter.updateList(listEvents);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The query is lower-cased and trimmed, so " Rock " searches the prefix "rock"; an empty
        // query shows the whole current list again.
        String mySearch = s.toString().toLowerCase().trim();
        List<Event> resultingEvents;
        if(!TextUtils.isEmpty(mySearch)) {
            resultingEvents = containerSearchIndex.searchPrefix(mySearch);
        }  else {
            resultingEvents = getCurrentEventList();
        }

        refreshLayout(resultingEvents);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // For the Current button, the list is refreshed once before currentEventList switches back
        // to the default list; the final refresh below then shows the default list.
        if (v.equals(customToggleCurrentButton)) {
            switchToCurrent(true);
            refreshLayout(null);
            currentEventList = getDefaultEventList();
        }

        if (v.equals(customToggleMyEventButton)) {
            switchToCurrent(false);
            currentEventList = getMyEventList();
        }
        // After either toggle, the search index is rebuilt over the selected list and the adapter
        // is refreshed, so a later search runs over the list being shown.
        containerSearchIndex = new ContainerSearchIndex(currentEventList);
        refreshLayout(currentEventList);
    }
}
