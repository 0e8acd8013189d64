/*
 * Robolectric tests of MyAgendaFragment, the personal agenda's week view, on the seeded databases
 * of CRM-ANNA under application key ATT-ANNA. Entries are inserted through UserAgenda before the
 * fragment is added, so they are part of its first load. The week view is given a fixed size and
 * tapped near its top left, which opens the entry drawn there in a dialog. New entries go through
 * the floating button's dialog, whose start and end fields open a date and time picker that
 * pickAndConfirm fills and confirms. The calendar button opens a month picker that moves the week
 * to the picked day.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyAgendaFragmentTest {

    @Test
    public void savedPersonalEntryShowsInTheAgendaAndTapReopensIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opening the databases needs a context, so the host activity is built first.
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper.getInstance(activity).setApplicationKey("ATT-ANNA");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(Calendar.getInstance().getTime());
        UserAgenda entry = new UserAgenda();
        entry.setTitle("Lunch with team");
        entry.setLocation("Hall B");
        entry.setStartDate(today + " 10:00:00");
        entry.setEndDate(today + " 11:00:00");
        entry.setDescription("");
        // Inserted before the fragment is added, so the fragment's first load includes the entry.
        entry.insertToDb(activity);

        MyAgendaFragment fragment = new MyAgendaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The 10 matches the entry's 10:00 start; the top-left tap below relies on the entry being
        // drawn there.
        fragment.changeWeekViewDateTime(Calendar.getInstance(), 10);
        View weekView = activity.findViewById(R.id.weekView);
        // The week view gets a fixed 900 by 1500 size so the tap coordinates map onto it.
        weekView.layout(0, 0, 900, 1500);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as one tap at (20, 20).
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));

        // The tap opened a dialog filled from the tapped entry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lunch with team", ((TextView) dialog.findViewById(R.id.title_field2)).getText().toString());
        assertEquals("Hall B", ((TextView) dialog.findViewById(R.id.location_field2)).getText().toString());
    }

    @Test
    public void newEntryTakesThePickedDayAndTimesAndMustLastTenMinutes() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper.getInstance(activity).setApplicationKey("ATT-ANNA");
        MyAgendaFragment fragment = new MyAgendaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The floating button opens a blank entry dialog.
        activity.findViewById(R.id.my_agenda_floating_action_button).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((TextView) entry.findViewById(R.id.title_field2)).setText("Team dinner");

        entry.findViewById(R.id.start_time_field2).performClick();
        pickAndConfirm(true, 19, 0);
        // The field shows the picked time in month/day/year, 12-hour form.
        assertEquals("10/14/2025 07:00 PM", ((TextView) entry.findViewById(R.id.start_time_field2)).getText().toString());
        entry.findViewById(R.id.end_time_field2).performClick();
        // 19:05 is only 5 minutes after the 19:00 start, below the ten-minute minimum, so the end
        // is not taken and the field stays empty.
        pickAndConfirm(false, 19, 5);
        assertEquals("", ((TextView) entry.findViewById(R.id.end_time_field2)).getText().toString());
        entry.findViewById(R.id.end_time_field2).performClick();
        pickAndConfirm(false, 21, 0);
        entry.findViewById(R.id.new_event_save_button).performClick();

        // A valid entry closes the dialog when saved.
        assertFalse(entry.isShowing());
        List<UserAgenda> saved = UserAgenda.findAllUserAgenda(activity);
        // The newest entry is taken to be the last one returned.
        UserAgenda dinner = saved.get(saved.size() - 1);
        assertEquals("Team dinner", dinner.getTitle());
        // The stored form is year-month-day with a 24-hour time.
        assertEquals("2025-10-14 19:00:00", dinner.getStartDate());
        assertEquals("2025-10-14 21:00:00", dinner.getEndDate());
    }

    @Test
    public void pickingTheStartAgainAsksForTheEndAgain() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper.getInstance(activity).setApplicationKey("ATT-ANNA");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyAgendaFragment()).commitNow();
        activity.findViewById(R.id.my_agenda_floating_action_button).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.start_time_field2).performClick();
        pickAndConfirm(true, 19, 0);
        entry.findViewById(R.id.end_time_field2).performClick();
        pickAndConfirm(false, 21, 0);
        entry.findViewById(R.id.start_time_field2).performClick();
        pickAndConfirm(true, 22, 0);
        // Choosing a new start clears the earlier end, even though 21:00 to 22:00 would only move
        // it backwards.
        assertEquals("", ((TextView) entry.findViewById(R.id.end_time_field2)).getText().toString());
    }

    @Test
    public void deletingTheOnlyEntryTakesItOffTheWeek() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper.getInstance(activity).setApplicationKey("ATT-ANNA");
        // Removing the other planner rows leaves the personal entry as the only thing the tap can
        // hit.
        DatabaseHelper.getInstance(activity).db.execSQL("delete from USER_DB.net_itinerary");
        UserAgenda entry = new UserAgenda();
        entry.setTitle("Lunch with team");
        entry.setLocation("");
        entry.setDescription("");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        entry.setStartDate(today + " 10:00:00");
        entry.setEndDate(today + " 11:00:00");
        entry.insertToDb(activity);
        MyAgendaFragment fragment = new MyAgendaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.changeWeekViewDateTime(Calendar.getInstance(), 10);

        tapTopLeftOfTheWeek(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_event).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_yes_button).performClick();
        // The count of dialogs shown so far is kept; if a tap on the same spot opened nothing, the
        // count stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        tapTopLeftOfTheWeek(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static void tapTopLeftOfTheWeek(AppCompatActivity activity) {
        View weekView = activity.findViewById(R.id.weekView);
        weekView.layout(0, 0, 900, 1500);
        long now = SystemClock.uptimeMillis();
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void calendarOpensEachPickedDayAtItsFirstEntry() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestDatabases.open(activity, "CRM-ANNA");
        KeyKeeper.getInstance(activity).setApplicationKey("ATT-ANNA");
        // The entries go on the 1st and 2nd of the current month, so they fall inside the
        // calendar's shown month.
        String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(Calendar.getInstance().getTime());
        String[][] entries = {{"Breakfast", "01 08:00:00", "01 09:00:00"}, {"Workshop", "02 14:00:00", "02 15:00:00"}};
        for (String[] row : entries) {
            UserAgenda entry = new UserAgenda();
            entry.setTitle(row[0]);
            entry.setLocation("Hall B");
            entry.setStartDate(month + row[1]);
            entry.setEndDate(month + row[2]);
            entry.setDescription("");
            entry.insertToDb(activity);
        }
        MyAgendaFragment fragment = new MyAgendaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.findViewById(R.id.my_agenda_calendar_button).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Tapping the 1st and then the 2nd leaves the 2nd picked before confirming.
        tapDay(calendar, "1");
        tapDay(calendar, "2");
        calendar.findViewById(R.id.date_time_dialog_button).performClick();

        // the 2nd opens at 14:00, its workshop on top
        tapTopLeftOfTheWeek(activity);
        assertEquals("Workshop", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_field2)).getText().toString());
    }

    private static void tapDay(Dialog calendar, String day) {
        // The day cells are taken from the second child of the date picker; the text must equal
        // the day exactly, so "1" does not match "10", and a day that is not found is silently
        // skipped.
        ViewGroup days = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.material_date_picker)).getChildAt(1);
        for (int i = 0; i < days.getChildCount(); i++) {
            View cell = days.getChildAt(i);
            if (cell instanceof TextView && ((TextView) cell).getText().toString().equals(day)) {
                cell.performClick();
                return;
            }
        }
    }

    /** Turns the shown picker dialog to 14 October 2025 (when it shows the date) and the given time, then presses OK. */
    private static void pickAndConfirm(boolean withDate, int hour, int minute) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Calendar.OCTOBER is used because DatePicker months count from 0.
        if (withDate) ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2025, Calendar.OCTOBER, 14);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setMinute(minute);
        // The confirm button fills the field that opened the picker.
        picker.findViewById(R.id.date_time_dialog_button).performClick();
    }
}
