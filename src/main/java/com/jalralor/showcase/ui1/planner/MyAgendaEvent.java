/*
 * Adapts one agenda entry for the WeekView calendar library. The constructor fixes its id, text,
 * times, background color and a payload of any type, and toWeekViewEvent turns these into a styled
 * WeekViewEvent on request. The event is built with this object as its data, so a click handler
 * can get the entry back and reach its payload through getMyAgendaEventObject.
 */
package com.jalralor.showcase.ui1.planner;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;

public class MyAgendaEvent implements WeekViewDisplayable<MyAgendaEvent> {
    /**
     * ARGB color ints used as event backgrounds; MyAgendaFragment also applies them as multiply
     * filters on its legend icons so each icon matches its event type.
     */
    public static final int SESSION_AGENDA = 0xFF00FF00;
    public static final int APPOINTMENT_AGENDA = 0xFF00FFFF;
    public static final int OTHER_AGENDA = 0xFFFFFF00;

    private Long myAgendaEventID;
    private String title;
    private String location;
    private Calendar startTime;
    private Calendar endTime;
    /**
     * Only these initializers set the two flags, so every event built here is timed and drawn
     * without strike-through.
     */
    private boolean isAllDay = false;
    private boolean isCanceled = false;
    private int color;
    private Object object;

    public MyAgendaEvent(Long myAgendaEventID,
                         String title,
                         String location,
                         Calendar startTime,
                         Calendar endTime,
                         int color,
                         Object object) {
        this.myAgendaEventID = myAgendaEventID;
        this.title = title;
        this.location = location;
        // The Calendars are stored by reference, so changing them after construction moves the
        // event.
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.object = object;
    }

    public Object getMyAgendaEventObject() {
        return object;
    }

    @Override
    public WeekViewEvent<MyAgendaEvent> toWeekViewEvent() {
        WeekViewEvent.Style style = new WeekViewEvent.Style.Builder()
                                    .setBackgroundColor(color)
                                    .setTextStrikeThrough(isCanceled)
                                    .build();

        return new WeekViewEvent.Builder<>(this)
                                .setId(myAgendaEventID)
                                .setTitle(title)
                                .setStartTime(startTime)
                                .setEndTime(endTime)
                                .setLocation(location)
                                .setAllDay(isAllDay)
                                .setStyle(style)
                                .build();
    }
}
