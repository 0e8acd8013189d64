// Stand-in for com.prolificinteractive.materialcalendarview.OnDateSelectedListener (material-calendarview 2.x): only what the app calls.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
