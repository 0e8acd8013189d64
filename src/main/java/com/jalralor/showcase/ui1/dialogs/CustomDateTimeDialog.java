/*
 * A dialog with two modes, chosen by constructor. The textField constructor shows a date and time
 * picker, with 1 giving date plus Date and Time tabs and 2 giving time only. Its OK joins the
 * chosen values into a month/day/year hh:mm AM/PM string, parses it and reports both through
 * onDateTimeCallback. The agenda constructor shows a calendar with dots on days that hold events
 * and a highlighted today; picking a day records it and the earliest event hour, and OK passes
 * both through onMaterialDateCallback. In both modes the matching callback must be set and build
 * called before OK is pressed, since OK calls the callback and then dismiss.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.planner.MyAgendaEvent;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CustomDateTimeDialog {

    private onDateTimeCallback onDateTimeCallback;
    private onMaterialDateCallback onMaterialDateCallback;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Activity activity;
    /**
     * Twelve-hour clock parts as two-digit strings, taken first from the current time and then
     * from the time picker; OK reads them to build the date string.
     */
    private String hourPicker;
    private String minutePicker;
    private String amOrPm;
    private MaterialButton okButton;
    /**
     * Used only in agenda mode. The textField constructor declares a local calendar that shadows
     * it, so there this field stays null.
     */
    private Calendar calendar;
    private MaterialCalendarView eventsCalendar;
    /**
     * The today highlight decorator, captured from inside its own shouldDecorate so onDateSelected
     * can remove it.
     */
    private DayViewDecorator dayViewDecorator;

    private int currentHour;
    /**
     * True while the today highlight is removed because today is the selected day.
     */
    private boolean isTodayDayClicked;

    private static final String DATE = "Date";
    private static final String TIME = "Time";


    public interface onDateTimeCallback {
        /**
         * textField echoes the mode passed to the constructor, and typeDate is null when the
         * string fails to parse.
         */
        void onDateTimeSelected(String date, Date typeDate, int textField);
    }



    public void setOnDateTimeSelectedCallBack(onDateTimeCallback callBack) {
        onDateTimeCallback = callBack;
    }


    public interface onMaterialDateCallback {
        /**
         * calendar is the selected day's Calendar, and timeOfDay is the 24-hour hour worked out in
         * onDateSelected.
         */
        void changeWeekViewDateTime(Calendar calendar, int timeOfDay);
    }

    public void setOnDateSelectedCallback(onMaterialDateCallback callback) {
        onMaterialDateCallback = callback;
    }


    public CustomDateTimeDialog(final Activity activity, final int textField) {
        this.builder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_date_time, null);
        getBuilder().setView(layout);
        this.activity = activity;

        final DatePicker datePicker = layout.findViewById(R.id.datePicker1);
        final TimePicker timePicker = layout.findViewById(R.id.timePicker1);
        okButton = layout.findViewById(R.id.date_time_dialog_button);
        TabLayout tabLayout = layout.findViewById(R.id.date_time_tab_layout);

        tabLayout.setVisibility(View.VISIBLE);

        // In time-only mode the date picker stays hidden but still supplies the date when OK is
        // pressed.
        if (textField == 1) {
            datePicker.setVisibility(View.VISIBLE);

            tabLayout.addTab(tabLayout.newTab().setText(DATE));
            tabLayout.addTab(tabLayout.newTab().setText(TIME));

        } else if (textField == 2) {
            timePicker.setVisibility(View.VISIBLE);

            tabLayout.addTab(tabLayout.newTab().setText(TIME));
        }

        Date currentDate = new Date();

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(currentDate);
        final DecimalFormat mFormat = new DecimalFormat("00");
        // Calendar.HOUR runs 0 to 11 and DecimalFormat pads to two digits. At 2:05 PM this gives
        // 02, 05 and PM, and at 12:30 PM the hour is 00.
        hourPicker = mFormat.format(Double.valueOf(calendar.get(Calendar.HOUR)));
        minutePicker = mFormat.format(Double.valueOf(calendar.get(Calendar.MINUTE)));

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amOrPm = "AM";
        } else {
            amOrPm = "PM";
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (Objects.equals(tab.getText(), DATE)) {
                    datePicker.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.GONE);
                }

                else if (Objects.equals(tab.getText(), TIME)) {
                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Converts the picker's 24-hour value: 15:40 gives 03, 40 and PM, 12 stays 12 with
                // PM, 9 gives 09 AM and 0 gives 00 AM. This runs only when the user changes the
                // time, so an untouched picker leaves the values set at construction.
                if (hourOfDay >= 12) {
                    hourPicker = mFormat.format(Double.valueOf(hourOfDay == 12 ? 12 : hourOfDay - 12));
                    minutePicker = mFormat.format(Double.valueOf(minute));
                    amOrPm = "PM";
                } else {
                    hourPicker = mFormat.format(Double.valueOf(hourOfDay));
                    minutePicker = mFormat.format(Double.valueOf(minute));
                    amOrPm = "AM";
                }
            }
        });

        setButtonColor();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // DatePicker months start at 0, so March arrives as 2 and is written as 3.
                month = month + 1;

                // Month and day are not padded, giving for example 3/7/ then the year and 02:05
                // PM. Parsing with MM and dd still accepts single digits, because SimpleDateFormat
                // ignores the pattern letter count for numbers unless adjacent fields need it.
                String date = (month + "/" + day + "/" + year + " " + hourPicker + ":" + minutePicker + " " + amOrPm);
                Date typeDate = null;

                try {
                    // Locale.US makes the parser expect the AM and PM markers written above,
                    // whatever the device locale.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                    typeDate = format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                onDateTimeCallback.onDateTimeSelected(date, typeDate, textField);

                dismiss();
            }
        });
    }


    public CustomDateTimeDialog(final Activity activity, final List<MyAgendaEvent> myAgendaEventList) {
        this.builder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_date_time, null);
        getBuilder().setView(layout);
        this.activity = activity;

        eventsCalendar = layout.findViewById(R.id.material_date_picker);
        okButton = layout.findViewById(R.id.date_time_dialog_button);

        eventsCalendar.setVisibility(View.VISIBLE);
        setButtonColor();

        eventsCalendar.setSelectionColor(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());

        calendar = Calendar.getInstance();
        // 23 marks "no event found yet". Selecting a day starts again from 23 and lowers it to the
        // earliest start hour among that day's events; if it is still 23, the week view opens at
        // hour 6.
        currentHour = 23;

        final List<CalendarDay> calendarDays = new ArrayList<>();

        // CalendarDay months here run from 1, so each event's 0-based Calendar month gets 1 added,
        // the same conversion onDateSelected uses. A day with several events is simply listed more
        // than once.
        for (MyAgendaEvent event : myAgendaEventList) {
            calendarDays.add(CalendarDay.from(event.toWeekViewEvent().getStartTime().get(Calendar.YEAR),
                                              event.toWeekViewEvent().getStartTime().get(Calendar.MONTH) + 1,
                                              event.toWeekViewEvent().getStartTime().get(Calendar.DAY_OF_MONTH)));
        }

        eventsCalendar.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return calendarDays.contains(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                // Each day holding an event gets a blue dot of radius 10.
                view.addSpan(new DotSpan(10, Color.BLUE));
            }
        });

        addTodayDecorator();

        eventsCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The stored calendar takes the picked date and keeps the time of day from when
                // the dialog was created. If OK is pressed before any day is picked, it holds that
                // moment and currentHour is still 23.
                calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
                currentHour = 23;

                for (MyAgendaEvent event : myAgendaEventList) {
                    int year = event.toWeekViewEvent().getStartTime().get(Calendar.YEAR);
                    int month =  event.toWeekViewEvent().getStartTime().get(Calendar.MONTH) + 1;
                    int day = event.toWeekViewEvent().getStartTime().get(Calendar.DAY_OF_MONTH);
                    int hour = event.toWeekViewEvent().getStartTime().get(Calendar.HOUR_OF_DAY);

                    // Only events starting on the picked day count; with events at 14 and 9, the
                    // hour ends at 9.
                    if (year == date.getYear() && month == date.getMonth() && day == date.getDay()) {
                        if(hour < currentHour) {
                            currentHour = hour;
                        }
                    }
                }

                if (currentHour == 23) {
                    currentHour = 6;
                }

                // Picking today removes the gray today highlight so the selection colour shows.
                // Picking another day afterwards adds it back once, guarded by isTodayDayClicked.
                if (date.equals(CalendarDay.today())) {
                    widget.removeDecorator(dayViewDecorator);
                    widget.invalidateDecorators();
                    isTodayDayClicked = true;
                } else if (isTodayDayClicked) {
                    addTodayDecorator();
                    isTodayDayClicked = false;
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMaterialDateCallback.changeWeekViewDateTime(calendar, currentHour);

                dismiss();
            }
        });
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Creates a fresh dialog on each call and keeps it for dismiss. It is not cancelable, so the
     * back key and outside taps do not close it.
     */
    public AlertDialog build() {
        dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Tints OK with the theme colour and makes its text white on a dark colour. Both constructors
     * assign activity and okButton before calling it.
     */
    private void setButtonColor() {
        Drawable okButtonDrawable = DrawableCompat.wrap(okButton.getBackground());
        okButtonDrawable.mutate();
        DrawableCompat.setTint(okButtonDrawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        okButtonDrawable.setBounds(0, 0, okButtonDrawable.getIntrinsicWidth(), okButtonDrawable.getIntrinsicHeight());

        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop()))
            okButton.setTextColor(Color.WHITE);
    }

    /**
     * Each call adds a new decorator instance, which paints today as a gray circle with bold white
     * text at 1.5 times the size.
     */
    private void addTodayDecorator() {
        eventsCalendar.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Recorded on every check, so dayViewDecorator points at the most recently added
                // today decorator once the calendar has evaluated it.
                dayViewDecorator = this;
                return day.equals(CalendarDay.today());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.gray_circle));
                view.addSpan(new ForegroundColorSpan(Color.WHITE));
                view.addSpan(new StyleSpan(Typeface.BOLD));
                view.addSpan(new RelativeSizeSpan(1.5f));
            }
        });
    }
}
