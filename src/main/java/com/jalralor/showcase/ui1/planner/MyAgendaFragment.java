/*
 * Shows an agenda in a WeekView, merged from three sources: appointments, bookmarked sessions and
 * user-created entries, each drawn in its own MyAgendaEvent color. The fragment binds views in
 * onCreateView, then in onViewCreated tints the legend and button, sets listeners and loads the
 * list, so views must be bound before that step. Taps on events dispatch on the payload type,
 * opening a detail screen or the edit dialog. The two dialogs call back through the overridden
 * methods to reload, append to or move the calendar, and all of these share myAgendaEventList and
 * nextEventId.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.alamkanak.weekview.OnEventClickListener;
import com.alamkanak.weekview.WeekView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.CustomDateTimeDialog;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.session.SessionListDataBroker;
import com.jalralor.showcase.utils.Formatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAgendaFragment extends BottomNavLinkedFragment implements NewEventDialog.NewEventDialogCallback, CustomDateTimeDialog.onMaterialDateCallback {

    /**
     * Every event currently given to the WeekView; it is also passed to CustomDateTimeDialog and
     * resubmitted whole after each change.
     */
    private List<MyAgendaEvent> myAgendaEventList = new ArrayList<>();
    /**
     * Event id counter; it is never reset, so a reload continues from its current value and ids
     * stay distinct across reloads of this fragment instance.
     */
    private Long nextEventId = 0L;

    private ImageView sessionImageView;
    private ImageView eventsCalendarButton;
    private ImageView appointmentImageView;
    private ImageView otherImageView;
    private FloatingActionButton newEventFloatingButton;
    private WeekView weekView;
    private Activity activity;
    /**
     * Captured at construction so the anonymous listeners below can pass the fragment as the
     * dialog callback.
     */
    private NewEventDialog.NewEventDialogCallback callback = this;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise activity stays null until onCreate falls
        // back to getActivity().
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null){
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View agendaView = inflater.inflate(R.layout.fragment_v6_my_agenda, container, false);
        // Views are bound here because onViewCreated uses them right after this returns.
        setupViews(agendaView);
        return agendaView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Legend icons are multiplied with the same colors used as event backgrounds, so each icon
        // matches its event type.
        sessionImageView.getDrawable().setColorFilter(MyAgendaEvent.SESSION_AGENDA, PorterDuff.Mode.MULTIPLY);
        appointmentImageView.getDrawable().setColorFilter(MyAgendaEvent.APPOINTMENT_AGENDA, PorterDuff.Mode.MULTIPLY);
        otherImageView.getDrawable().setColorFilter(MyAgendaEvent.OTHER_AGENDA, PorterDuff.Mode.MULTIPLY);
        weekView.goToCurrentTime();

        eventsCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // events calendar button clicked
                CustomDateTimeDialog customDateTimeDialog = new CustomDateTimeDialog(activity, myAgendaEventList);

                // Registers the fragment so the picked date comes back through its
                // onMaterialDateCallback method.
                customDateTimeDialog.setOnDateSelectedCallback(MyAgendaFragment.this);
                customDateTimeDialog.build().show();
            }
        });

        // Loading runs after the views are bound and activity is set, since it reads both.
        retrieveAgendaList();

        // The post-increment gives the dialog the current nextEventId and advances the counter, so
        // later events never reuse it; "-1" fills the key slot that UPDATE_EVENT fills with an
        // entry's payload string.
        newEventFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // creating new event
                new NewEventDialog(   callback,
                                            activity,
                                            getFragmentManager(),
                                            NewEventDialog.NEW_EVENT,
                                            nextEventId++,
                                            "-1").build().show();
            }
        });


        /**
         * Tint the floating action button
         */
        Drawable fabDrawable = DrawableCompat.wrap(newEventFloatingButton.getBackground());
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables sharing the same background resource.
        fabDrawable.mutate();
        DrawableCompat.setTint(fabDrawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        fabDrawable.setBounds(0, 0, fabDrawable.getIntrinsicWidth(), fabDrawable.getIntrinsicHeight());

        weekView.setOnEventClickListener(new OnEventClickListener() {
            @Override
            public void onEventClick(Object data, RectF eventRect) {
                // The data is the MyAgendaEvent passed to WeekViewEvent.Builder in
                // toWeekViewEvent, so this cast holds for events submitted here.
                MyAgendaEvent event = (MyAgendaEvent) data;

                // open detail activity based on the Object
                if (event.getMyAgendaEventObject() instanceof SessionObject){
                    ((SessionObject) event.getMyAgendaEventObject()).openDetailActivity(activity);
                } else if (event.getMyAgendaEventObject() instanceof Exhibitor){
                    ((Exhibitor) event.getMyAgendaEventObject()).openDetailActivity(activity);
                } else if (event.getMyAgendaEventObject() instanceof Attendee){
                    ((Attendee) event.getMyAgendaEventObject()).openDetailActivity(activity);
                } else if (event.getMyAgendaEventObject() instanceof String){
                    // User entries are built with their key id as payload, so a String opens the
                    // edit dialog with that key and the event's id, read back from a freshly built
                    // WeekViewEvent. Payloads of any other type fall through with no action.
                    new NewEventDialog(callback, activity, getFragmentManager(), NewEventDialog.UPDATE_EVENT, event.toWeekViewEvent().getId(), (String) event.getMyAgendaEventObject()).build().show();
                }
            }
        });
    }

    private void setupViews(View view) {
        sessionImageView = view.findViewById(R.id.my_agenda_session_iv);
        appointmentImageView = view.findViewById(R.id.my_agenda_appointment_iv);
        otherImageView = view.findViewById(R.id.my_agenda_other_iv);
        eventsCalendarButton = view.findViewById(R.id.my_agenda_calendar_button);
        weekView= view.findViewById(R.id.weekView);
        newEventFloatingButton = view.findViewById(R.id.my_agenda_floating_action_button);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string through Formatter.parseDate and returns a new Calendar
     * set to that moment; used for appointment and session times.
     */
    private Calendar getCalendar(String date) {
        Date startDate = Formatter.parseDate(date, "yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        return cal;
    }

    /**
     * Clearing first keeps a refresh from duplicating entries. The list is rebuilt as
     * appointments, then bookmarked sessions, then user entries, each taking the next
     * nextEventId.
     */
    private void retrieveAgendaList() {
        myAgendaEventList.clear();

        AppointmentFeature appointmentFeature = new AppointmentFeature(activity);
        for (AppointmentFeature.MyAppointmentData data: appointmentFeature.getMyAppointmentListData()) {
            AppointmentBooking apptBooking = data.getAppointmentBooking();

            Calendar startCal = getCalendar(apptBooking.getStartDate());
            Calendar endCal   = getCalendar(apptBooking.getEndDate());

            // Each appointment is titled with the other party: an exhibitor's name, or an
            // attendee's first and last name joined by a space, with that info object as payload.
            if (data.isExhibitor()) {
                String title = data.getAppointmentInfoAsExhibitor().getName();
                MyAgendaEvent event = new MyAgendaEvent(nextEventId, title, "", startCal, endCal, MyAgendaEvent.APPOINTMENT_AGENDA, data.getAppointmentInfoAsExhibitor());
                myAgendaEventList.add(event);
            } else if (data.isAttendee()) {
                String title = data.getAppointmentInfoAsAttendee().getFirstName() + " " + data.getAppointmentInfoAsAttendee().getLastName();
                MyAgendaEvent event = new MyAgendaEvent(nextEventId, title, "", startCal, endCal, MyAgendaEvent.APPOINTMENT_AGENDA, data.getAppointmentInfoAsAttendee());
                myAgendaEventList.add(event);
            }

            // The id advances even when the data is neither exhibitor nor attendee, so such an
            // entry leaves a gap in the ids.
            ++nextEventId;
        }

        SessionListDataBroker sessionListDataBroker = new SessionListDataBroker(activity, 11, true);
        // The broker is initialized before its bookmarked sessions are read.
        sessionListDataBroker.initializedData();
        List<SessionObject> sessionList = sessionListDataBroker.getAllBookMarkSession();

        for (SessionObject session: sessionList) {
            Calendar startCal = getCalendar(session.getSessionStartTime());
            Calendar endCal = getCalendar(session.getSessionEndTime());
            String title = session.getSessionTitle();
            MyAgendaEvent event = new MyAgendaEvent(nextEventId, title, "", startCal, endCal, MyAgendaEvent.SESSION_AGENDA, session);
            myAgendaEventList.add(event);
            ++nextEventId;
        }

        List<UserAgenda> userAgendaList = UserAgenda.findAllUserAgenda(activity.getApplicationContext());
        for (UserAgenda agenda: userAgendaList) {
            // User entries are parsed inline with the same pattern under Locale.US; a
            // ParseException is printed and parsing moves on to the next field.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date start = null;
            Date end = null;
            try {
                start = format.parse(agenda.getStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                end = format.parse(agenda.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);

            String title = agenda.getTitle();
            String location = agenda.getLocation();
            // The payload is the entry's key id, which the click listener passes to the edit
            // dialog.
            MyAgendaEvent event = new MyAgendaEvent(nextEventId, title, location, startCal, endCal, MyAgendaEvent.OTHER_AGENDA, agenda.getKeyId());
            myAgendaEventList.add(event);
            ++nextEventId;
        }

        // The full rebuilt list is handed to the WeekView in one call.
        weekView.submit(myAgendaEventList);
    }

    @Override
    public void refreshMyAgenda() {
        // Rebuilds the list from all three sources rather than patching a single entry.
        retrieveAgendaList();
    }

    @Override
    public void updateEventList(MyAgendaEvent userAgenda) {
        // Appends without clearing and resubmits the whole list; a later refresh rebuilds it from
        // the three sources.
        myAgendaEventList.add(userAgenda);
        weekView.submit(myAgendaEventList);
    }

    @Override
    public void changeWeekViewDateTime(Calendar calendar, int position) {
        // Jumps to the chosen day, then scrolls to position, used as an hour of that day.
        weekView.goToDate(calendar);
        weekView.goToHour(position);
    }
}
