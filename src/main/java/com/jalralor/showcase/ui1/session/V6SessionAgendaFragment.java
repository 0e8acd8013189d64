/*
 * Shows a week calendar of agenda blocks and lets the user jump to a chosen day and hour. Once the
 * view exists, a background thread prepares a SessionListDataBroker. The UI thread then rebuilds
 * myAgendaEventList with fixed mock blocks and submits it to the WeekView. The calendar button
 * opens a CustomDateTimeDialog built over that same list, and the dialog reports the user's choice
 * back through changeWeekViewDateTime.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alamkanak.weekview.OnEventClickListener;
import com.alamkanak.weekview.WeekView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.dialogs.CustomDateTimeDialog;
import com.jalralor.showcase.ui1.planner.MyAgendaEvent;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own date callback, which is why onViewCreated can hand itself to each dialog
 * it opens.
 */
public class V6SessionAgendaFragment extends BottomNavLinkedFragment implements CustomDateTimeDialog.onMaterialDateCallback{

    private ImageView calendarButton;
    private WeekView sessionWeekView;
    private Activity activity;
    private int netCode;
    SessionListDataBroker sessionListDataBroker;
    private boolean bookmarkItemOnly = false;
    /**
     * Keeps counting across reloads because clear() does not reset it, so a recreated view gives
     * its blocks fresh ids: the first load uses 0 to 7, the second 8 to 15.
     */
    private Long nextEventId = 0L;
    /**
     * The WeekView is submitted with this same list object and the dialog is given it too; it is
     * cleared and refilled only inside the UI-thread runnable.
     */
    private List<MyAgendaEvent> myAgendaEventList = new ArrayList<>();
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept only when it is an Activity; otherwise onCreate falls back to
        // getActivity().
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the case where onAttach received a context that was not an Activity.
        if(activity == null){
            this.activity = getActivity();
        }
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as 0 and false, so a fragment created without arguments behaves as
            // if it were not limited to bookmarked items.
            netCode = args.getInt("NET_CODE");
            bookmarkItemOnly = args.getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.jalralor.showcase.R.layout.fragment_v6_session_agenda, container,false);

        calendarButton = view.findViewById(com.jalralor.showcase.R.id.session_calendar_button);
        sessionWeekView = view.findViewById(com.jalralor.showcase.R.id.session_weekView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sessionWeekView.goToHour(-10);
        // Captured outside the click listener, because inside the anonymous class "this" would be
        // the listener rather than the fragment.
        final CustomDateTimeDialog.onMaterialDateCallback onMaterialDateCallback = V6SessionAgendaFragment.this;
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDateTimeDialog dialog = new CustomDateTimeDialog(activity, myAgendaEventList);
                dialog.setOnDateSelectedCallback(onMaterialDateCallback );
                dialog.build().show();
            }
        });

        // Broker setup runs off the main thread, while the event list and the WeekView are touched
        // only inside runOnUiThread, the thread that view work requires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sessionListDataBroker = new SessionListDataBroker( activity, 11, bookmarkItemOnly);
                sessionListDataBroker.initializedData();
                sessionListDataBroker.setDisplayDefaultNoFilter();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Random rnd = new Random();
                        // a recreated view loads the events again
                        myAgendaEventList.clear();

                        Calendar calendarStart = getCalendar("2020-04-28 08:00:00");
                        Calendar calendarEnd = getCalendar("2020-04-28 12:00:00");
                        Long id = nextEventId;
                        nextEventId++;
                        // nextInt(60) yields 0 to 59, stored as decimal text, so a draw of 37
                        // becomes "37".
                        String randomColor = Integer.toString(rnd.nextInt(60));
                        // Arguments are id, title, an empty second text, start, end, display color
                        // and the random text; blocks on the same day may overlap, such as three
                        // that all start at the same hour.
                        MyAgendaEvent e = new MyAgendaEvent(id, "23 Sessions(mock)", "",calendarStart, calendarEnd,Color.CYAN, randomColor);// color is cyan
                        myAgendaEventList.add(e);

                        Calendar calendarStart2 = getCalendar("2020-04-28 08:00:00");
                        Calendar calendarEnd2 = getCalendar("2020-04-28 09:00:00");
                        Long id2 = nextEventId;
                        nextEventId++;
                        String randomColor2 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e2 = new MyAgendaEvent(id2, "Careers for animals(mock)", "",calendarStart2, calendarEnd2,Color.YELLOW, randomColor2);
                        myAgendaEventList.add(e2);

                        Calendar calendarStart3 = getCalendar("2020-04-28 08:00:00");
                        Calendar calendarEnd3 = getCalendar("2020-04-28 17:00:00");
                        Long id3 = nextEventId;
                        nextEventId++;
                        String randomColor3 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e3 = new MyAgendaEvent(id3, "45 small animals(mock)", "",calendarStart3, calendarEnd3,Color.YELLOW, randomColor3);
                        myAgendaEventList.add(e3);

                        Calendar calendarStart4 = getCalendar("2020-04-28 15:30:00");
                        Calendar calendarEnd4 = getCalendar("2020-04-28 18:00:00");
                        Long id4 = nextEventId;
                        nextEventId++;
                        String randomColor4 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e4 = new MyAgendaEvent(id4, "38 Sessions(mock)", "",calendarStart4, calendarEnd4, Color.GREEN, randomColor4);
                        myAgendaEventList.add(e4);

                        Calendar calendarStart5 = getCalendar("2020-04-28 13:00:00");
                        Calendar calendarEnd5 = getCalendar("2020-04-28 15:00:00");
                        Long id5 = nextEventId;
                        nextEventId++;
                        String randomColor5 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e5 = new MyAgendaEvent(id5, "2 nurse tech(mock)", "",calendarStart5, calendarEnd5,Color.CYAN, randomColor5);
                        myAgendaEventList.add(e5);


                        Calendar calendarStart6 = getCalendar("2020-04-29 13:00:00");
                        Calendar calendarEnd6 = getCalendar("2020-04-29 15:00:00");
                        Long id6 = nextEventId;
                        nextEventId++;
                        String randomColor6 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e6 = new MyAgendaEvent(id6, "10 nurse tech(mock)", "",calendarStart6, calendarEnd6,Color.CYAN, randomColor6);
                        myAgendaEventList.add(e6);

                        Calendar calendarStart7 = getCalendar("2020-04-29 08:00:00");
                        Calendar calendarEnd7 = getCalendar("2020-04-29 17:00:00");
                        Long id7 = nextEventId;
                        nextEventId++;
                        String randomColor7 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e7 = new MyAgendaEvent(id7, "45 small animals(mock)", "",calendarStart7, calendarEnd7,Color.YELLOW, randomColor7);
                        myAgendaEventList.add(e7);

                        Calendar calendarStart8 = getCalendar("2020-04-29 08:00:00");
                        Calendar calendarEnd8 = getCalendar("2020-04-29 17:00:00");
                        Long id8 = nextEventId;
                        nextEventId++;
                        String randomColor8 = Integer.toString(rnd.nextInt(60));
                        MyAgendaEvent e8 = new MyAgendaEvent(id8, "45 small animals(mock)", "",calendarStart8, calendarEnd8,Color.YELLOW, randomColor8);
                        myAgendaEventList.add(e8);

                        // Submitted once, after all eight blocks are added, so the WeekView
                        // receives the complete set in a single call.
                        sessionWeekView.submit(myAgendaEventList);

                        sessionWeekView.setOnEventClickListener(new OnEventClickListener() {
                            @Override
                            public void onEventClick(Object data, RectF eventRect) {
                                // The click payload is the MyAgendaEvent that was submitted, so
                                // the cast matches what the list holds.
                                MyAgendaEvent e = (MyAgendaEvent) data;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void changeWeekViewDateTime(Calendar calendar, int hour) {
        // The date is set first and the hour second, so the scroll to the hour applies to the day
        // just shown.
        sessionWeekView.goToDate(calendar);
        sessionWeekView.goToHour(hour);
    }


    private Calendar getCalendar(String dateTime){
        // The pattern expects a four-digit year, month and day, then 24-hour time with seconds,
        // which is the format every mock string above uses.
        Date date = Formatter.parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
        // getInstance starts from the default time zone and locale, and setTime only moves it to
        // the parsed instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
