package com.jalralor.showcase.ui1.planner;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAgendaFragmentTest {

    @Test
    public void savedPersonalEntryShowsInTheAgendaAndTapReopensIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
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
        entry.insertToDb(activity);

        MyAgendaFragment fragment = new MyAgendaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.changeWeekViewDateTime(Calendar.getInstance(), 10);
        View weekView = activity.findViewById(R.id.weekView);
        weekView.layout(0, 0, 900, 1500);
        long now = SystemClock.uptimeMillis();
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lunch with team", ((TextView) dialog.findViewById(R.id.title_field2)).getText().toString());
        assertEquals("Hall B", ((TextView) dialog.findViewById(R.id.location_field2)).getText().toString());
    }
}
