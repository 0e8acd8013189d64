/*
 * Shows the user's appointments in a list ordered by start time. A switch flips the list between
 * requested and upcoming modes, and a floating filter button narrows it to attendee, exhibitor or
 * all appointments. onViewCreated builds the list and adapter, then hands the appointment list to
 * loadData. It does so at once, or, when the fragment's arguments mark a booth staff screen, after
 * a server fetch adds staff appointments. loadData, the switch listener and onMenuItemClick all
 * fill or read the shared sorted map and pass it to the adapter with a mode. Tapping an item looks
 * up a planner key on a background thread before opening the appointment on the UI thread.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.exhibitor.detail.v6AppointmentAdapter;
import com.jalralor.showcase.ui1.exhibitor.detail.v6AppointmentViewHolder;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.BoothStaffAppointmentFeature;
import com.jalralor.showcase.utils.CalculateDateUtils;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * Registers itself as the adapter's callback for item and info taps and as the filter popup's menu
 * listener.
 */
public class MyAppointmentsFragment extends BottomNavLinkedFragment
        implements v6AppointmentAdapter.onItemClickCallBack, PopupMenu.OnMenuItemClickListener {

    private Switch buttonSwitch;
    public static final String ARGS_BOOTH_STAFF_APPOINTMENT = "ARGS_BOOTH_STAFF_APPOINTMENT";
    private RecyclerView appointmentsRecyclerView;
    private v6AppointmentAdapter appointmentAdapter;
    private AppointmentFeature appointmentFeature;
    /**
     * Ordered by start time in milliseconds, so the adapter receives appointments chronologically.
     * Equal start times never compare equal, so appointments that start together are all kept, in
     * the order they were put.
     */
    private TreeMap<Long, AppointmentFeature.MyAppointmentData> allAppointmentsWithHeaders = new TreeMap<>((first, second) -> first < second ? -1 : 1);
    private TextView upcomingTextView;
    private TextView requestedApptTextView;
    private PopupMenu popup;
    private Activity activity;
    /**
     * The remembered filter choice, copied onto the popup's check marks each time it opens; all
     * appointments are shown until a filter is picked.
     */
    private boolean attendeeChecked = false;
    private boolean exhibitorChecked = false;
    private boolean allChecked = true;
    /**
     * Self references handed out as listeners from inside anonymous classes, where this would mean
     * the anonymous instance; the other one is set in onCreate.
     */
    private MyAppointmentsFragment fragment = this;
    private FloatingActionButton filterButton;
    /**
     * Mirrors the switch so a filter change keeps the requested or upcoming mode the user last
     * chose.
     */
    private boolean isSwitchChecked;
    /**
     * Made visible whenever a pending appointment is found while the map is filled.
     */
    private ImageView exclamationMark;
    /**
     * Both are set from the fragment arguments in onCreateView; the feature stays null when there
     * are no arguments and is only used when the flag is true.
     */
    private boolean isBoothStaffAppointment = false;
    private BoothStaffAppointmentFeature boothStaffAppointmentFeature = null;
    private MyAppointmentsFragment myAppointmentsFragment;

    public MyAppointmentsFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host activity for the context-needing calls below; onCreate falls back to
        // getActivity if the attached context was not an Activity.
        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myAppointmentsFragment = this;

        if(activity == null){
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_appointments, container, false);
        buttonSwitch = view.findViewById(R.id.my_appointments_switch);
        appointmentsRecyclerView = view.findViewById(R.id.rv_my_appointments);
        upcomingTextView = view.findViewById(R.id.switch_upcoming);
        requestedApptTextView = view.findViewById(R.id.switch_requested_appt);
        exclamationMark = view.findViewById(R.id.iv_exclamation);
        filterButton = view.findViewById(R.id.my_appointments_floating_action_button);

        // Any argument bundle creates the booth staff feature, but only
        // ARGS_BOOTH_STAFF_APPOINTMENT decides whether it is used; the flag reads false when the
        // key is absent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBoothStaffAppointment = bundle.getBoolean(ARGS_BOOTH_STAFF_APPOINTMENT);
            boothStaffAppointmentFeature = new BoothStaffAppointmentFeature(activity);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        appointmentsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecorator mDividerItemDecoration = new DividerItemDecorator(ContextCompat.getDrawable(activity.getApplicationContext(),
                R.drawable.divider));
        appointmentsRecyclerView.addItemDecoration(mDividerItemDecoration);
        // First adapter, with its click callback wired before it is attached; the switch listener
        // replaces it on every toggle.
        appointmentAdapter = new v6AppointmentAdapter(activity);
        appointmentAdapter.setOnItemClickCallBack(this);
        appointmentsRecyclerView.setAdapter(appointmentAdapter);

        // The listener runs only when the switch changes, so the first list shown comes from
        // loadData in upcoming mode.
        buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isSwitchChecked = isChecked;
                if(isChecked){
                    // Each toggle swaps in a fresh adapter fed from the same map. Requested goes
                    // with the checked side and upcoming with the unchecked side, matching loadData
                    // and onMenuItemClick.
                    appointmentAdapter = new v6AppointmentAdapter(activity);
                    appointmentAdapter.setOnItemClickCallBack(myAppointmentsFragment);
                    appointmentsRecyclerView.setAdapter(appointmentAdapter);
                    appointmentAdapter.updateDataMap(allAppointmentsWithHeaders, v6AppointmentViewHolder.MY_APPOINTMENT_REQUESTED);
                    requestedApptTextView.setTextColor(Color.WHITE);
                    upcomingTextView.setTextColor(Color.GRAY);
                } else {
                    appointmentAdapter = new v6AppointmentAdapter(activity);
                    appointmentAdapter.setOnItemClickCallBack(myAppointmentsFragment);
                    appointmentsRecyclerView.setAdapter(appointmentAdapter);
                    appointmentAdapter.updateDataMap(allAppointmentsWithHeaders, v6AppointmentViewHolder.MY_APPOINTMENT_UPCOMING);
                    upcomingTextView.setTextColor(Color.WHITE);
                    requestedApptTextView.setTextColor(Color.GRAY);
                }
            }
        });

        appointmentFeature = new AppointmentFeature(activity);
        // Base list of the user's own appointments; the booth staff branch appends to this same
        // list before loading it.
        List<AppointmentFeature.MyAppointmentData> myAppointmentDataList = appointmentFeature.getMyAppointmentListData();
        if (isBoothStaffAppointment) {
            // The callback appends the converted staff appointments to the base list and then
            // loads the combined list; without the flag the base list loads straight away.
            boothStaffAppointmentFeature.getAppointmentJsonFromServer(new Runnable() {
                @Override
                public void run() {
                    List<AppointmentFeature.MyAppointmentData> staffAppointmentDataList = appointmentFeature.convertBoothStaffAppointmentToAppointment(boothStaffAppointmentFeature.getBoothStaffAppointmentResponse());
                    myAppointmentDataList.addAll(staffAppointmentDataList);
                    appointmentAdapter.notifyDataSetChanged();
                    loadData(myAppointmentDataList);
                }
            });
        } else {
            loadData(myAppointmentDataList);
        }
    }

    /**
     * Restyles the filter button and wires its popup, then rebuilds the sorted map from the given
     * list and shows it in upcoming mode.
     */
    public void loadData(List<AppointmentFeature.MyAppointmentData> myAppointmentDataList) {
        Drawable mDrawable = filterButton.getBackground();
        mDrawable = DrawableCompat.wrap(mDrawable);
        // mutate gives the wrapped background its own state, so the tint does not spread to other
        // views sharing the same drawable.
        mDrawable.mutate();
        DrawableCompat.setTint(mDrawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        // A dark theme colour gets the white filter icon; otherwise the layout's icon stays.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop())) {
            filterButton.setImageResource(R.drawable.white_filter);
        }

        // A new popup is built on each tap, and its check marks are restored from the three flags
        // that onMenuItemClick updates.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new PopupMenu(activity, v);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.my_appointments_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(fragment);
                popup.getMenu().findItem(R.id.attendee_menu_item).setChecked(attendeeChecked);
                popup.getMenu().findItem(R.id.exhibitor_menu_item).setChecked(exhibitorChecked);
                popup.getMenu().findItem(R.id.show_all_menu_item).setChecked(allChecked);
            }

        });
        // Cleared first, since equal start times no longer replace each other on a reload.
        allAppointmentsWithHeaders.clear();
        // Each appointment is keyed by its start time in milliseconds; a pending one makes the
        // warning mark visible, and this loop never hides it.
        for (AppointmentFeature.MyAppointmentData myAppointmentData : myAppointmentDataList) {
            if (myAppointmentData.getAppointmentBooking().getConfirmation() == AppointmentBooking.PENDING) {
                exclamationMark.setVisibility(View.VISIBLE);
            }
            allAppointmentsWithHeaders.put(CalculateDateUtils.getTimeInMilliseconds(myAppointmentData.getAppointmentBooking().getStartDate()), myAppointmentData);
        }
        appointmentAdapter.updateDataMap(allAppointmentsWithHeaders, v6AppointmentViewHolder.MY_APPOINTMENT_UPCOMING);
    }

    /**
     * Looks up the planner key for the tapped appointment's appointee over the network, then opens
     * the appointment. The master key is read before the thread starts and is shared by both
     * runnables.
     */
    @Override
    public void onItemClick(AppointmentFeature.MyAppointmentData myAppointmentData) {

        String userMasterKey = KeyKeeper.getInstance(activity.getApplicationContext()).getMasterKeyFromDb();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String serverXmlString = TextWebservices.getInstance(activity.getApplicationContext()).getNetworkingAppointment(userMasterKey, myAppointmentData.getAppointmentBooking().getAppointeeKey());
                Server server = new Server();
                String serverResponse = null;
                try {
                    // An IOException leaves serverResponse null, so the booking keeps its current
                    // planner key and the screen still opens.
                    serverResponse = server.run(serverXmlString);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // handle server response
                if (serverResponse != null) {
                    // Replies of new or no, in any letter case, are not treated as keys, so a
                    // reply of NO keeps the old key; any other non-null reply becomes the
                    // booking's planner key.
                    if(!(serverResponse.equalsIgnoreCase("new")) &&
                            !(serverResponse.equalsIgnoreCase("no"))){
                        myAppointmentData.getAppointmentBooking().setPlannerKey(serverResponse);
                    }
                }

                // The open is posted to the UI thread after the key step has finished, so it reads
                // the updated planner key.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppointmentFeature.openRenderEngineActivity(activity, userMasterKey, myAppointmentData.getAppointmentBooking().getPlannerKey(), myAppointmentData.getAppointmentBooking().getAppointeeKey());
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * Opens the exhibitor detail, the attendee detail, or both in turn for an appointment flagged
     * as both; nothing opens when neither flag is set.
     */
    @Override
    public void onInfoClick(AppointmentFeature.MyAppointmentData myAppointmentData) {
        if(myAppointmentData.isExhibitor()){
            myAppointmentData.getAppointmentInfoAsExhibitor().openDetailActivity(activity);
        }
        if(myAppointmentData.isAttendee()){
            myAppointmentData.getAppointmentInfoAsAttendee().openDetailActivity(activity);
        }
    }

    /**
     * Rebuilds the map from appointmentFeature's list for the chosen filter and redisplays it in
     * the mode the switch shows, returning true once a filter item is handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        allAppointmentsWithHeaders.clear();
        // Hidden first, so the loops below show it again only if some appointment is pending.
        exclamationMark.setVisibility(View.GONE);

        switch (item.getItemId()){
            case R.id.attendee_menu_item:
                attendeeChecked = true;
                exhibitorChecked = false;
                allChecked = false;
                // The pending check covers every appointment, not only those the filter keeps;
                // only attendee appointments enter the map.
                for (AppointmentFeature.MyAppointmentData myAppointmentData: appointmentFeature.getMyAppointmentListData()) {
                    if(myAppointmentData.getAppointmentBooking().getConfirmation() == AppointmentBooking.PENDING) {
                        exclamationMark.setVisibility(View.VISIBLE);
                    }
                    if(myAppointmentData.isAttendee()){
                        allAppointmentsWithHeaders.put(CalculateDateUtils.getTimeInMilliseconds(myAppointmentData.getAppointmentBooking().getStartDate()), myAppointmentData);
                    }
                }
                break;

            case R.id.exhibitor_menu_item:
                attendeeChecked = false;
                exhibitorChecked = true;
                allChecked = false;
                // Same as the attendee case, but keeps exhibitor appointments.
                for (AppointmentFeature.MyAppointmentData myAppointmentData: appointmentFeature.getMyAppointmentListData()) {
                    if(myAppointmentData.getAppointmentBooking().getConfirmation() == AppointmentBooking.PENDING) {
                        exclamationMark.setVisibility(View.VISIBLE);
                    }
                    if(myAppointmentData.isExhibitor()){
                        allAppointmentsWithHeaders.put(CalculateDateUtils.getTimeInMilliseconds(myAppointmentData.getAppointmentBooking().getStartDate()), myAppointmentData);
                    }
                }
                break;

            case R.id.show_all_menu_item:
                attendeeChecked = false;
                exhibitorChecked = false;
                allChecked = true;
                // Keeps every appointment, as loadData does.
                for (AppointmentFeature.MyAppointmentData myAppointmentData: appointmentFeature.getMyAppointmentListData()) {
                    if(myAppointmentData.getAppointmentBooking().getConfirmation() == AppointmentBooking.PENDING) {
                        exclamationMark.setVisibility(View.VISIBLE);
                    }
                    allAppointmentsWithHeaders.put(CalculateDateUtils.getTimeInMilliseconds(myAppointmentData.getAppointmentBooking().getStartDate()), myAppointmentData);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // The current adapter is reused here rather than replaced; isSwitchChecked picks the
        // requested or upcoming mode.
        if(isSwitchChecked){
            appointmentAdapter.updateDataMap(allAppointmentsWithHeaders, v6AppointmentViewHolder.MY_APPOINTMENT_REQUESTED);
        } else {
            appointmentAdapter.updateDataMap(allAppointmentsWithHeaders, v6AppointmentViewHolder.MY_APPOINTMENT_UPCOMING);
        }
        return true;
    }

    // Draws the divider below every child except the last one.
    public class DividerItemDecorator extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public DividerItemDecorator(Drawable divider) {
            this.mDivider = divider;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the parent's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Stops at childCount - 2, so with 3 laid-out children the dividers go under children
            // 0 and 1, and with 0 or 1 children none are drawn. These are the views currently
            // attached, not all adapter items.
            for (int i = 0; i <= childCount - 2; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height; for example, bottom 200, margin 8 and height 2 give
                // 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
