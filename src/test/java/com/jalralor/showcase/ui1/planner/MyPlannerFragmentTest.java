/*
 * Runs the planner home fragment inside a plain AppCompatActivity under Robolectric, against a
 * test database opened for one user key. The tests cover the sign-in redirect, the alert status on
 * the settings screen, logout, the appointments list with its switch and filters, notes, and the
 * documents entry. setUp opens the database and sets default keys in KeyKeeper; each test then
 * sets the current user and application keys before open() attaches the fragment. open() keeps its
 * ActivityController in a field so a test can later pause and resume the host. tap() and texts()
 * force a layout of a RecyclerView so its rows exist as children before they are clicked or read.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.landing.LandingActivity;
import com.jalralor.showcase.ui1.planner.authenricate.MyPlannerLoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPlannerFragmentTest {

    /**
     * Shared KeyKeeper singleton; every test writes its keys here before calling open().
     */
    private KeyKeeper keyKeeper;

    @Before
    public void setUp() throws Exception {
        TestDatabases.open(RuntimeEnvironment.getApplication(), "CRM-ANNA");
        // Robolectric does not run manifest content providers by itself, so Picasso's provider is
        // set up by hand before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        keyKeeper = KeyKeeper.getInstance(RuntimeEnvironment.getApplication());
        // The default user key is the same value that signedOutUserIsAskedToSignIn sets as the
        // current user; that is how the test produces a signed-out state.
        keyKeeper.setDefaultUserKey("USER-DEFAULT");
        keyKeeper.setDefaultAppsKey("APP-DEFAULT");
    }

    /**
     * Assigned by open() and used afterwards to pause and resume the host, so the fragment goes
     * through resume again.
     */
    private ActivityController<AppCompatActivity> controller;

    /**
     * commitNow attaches the fragment synchronously, and idling the main looper then runs the work
     * it posted, so callers can assert on the returned activity straight away.
     */
    private AppCompatActivity open() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyPlannerFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the home-list row whose item text equals title, then idles so the navigation the
     * click triggers has run; it throws AssertionError when no laid-out row matches.
     */
    private void tap(AppCompatActivity activity, String title) {
        RecyclerView items = activity.findViewById(R.id.my_planner_rv);
        // a tall list lays out every row (the planner page scrolls on a phone)
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 5000);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.textViewItem_view_home_item);
            // contentEquals compares against the CharSequence directly, so a styled or spanned
            // text still matches on its characters.
            if (title.contentEquals(text.getText())) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void signedOutUserIsAskedToSignIn() {
        keyKeeper.setUserKey("USER-DEFAULT");
        // With the default user key, the fragment's first action is expected to be starting the
        // login activity; getNextStartedActivity returns that intent.
        Intent started = shadowOf(open()).getNextStartedActivity();
        assertEquals(MyPlannerLoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void alertsSetOffShowDisabledInSettings() {
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setApplicationKey("ATT-ANNA");
        AppCompatActivity activity = open();
        // The name header is filled from the database row for the signed-in user.
        assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.my_planner_name_tv)).getText().toString());
        tap(activity, PlannerHomeDataBroker.MY_SETTINGS);
        activity.findViewById(R.id.my_settings_alerts).performClick();
        // Robolectric records started activities instead of launching them, so the alert screen is
        // built by hand from the recorded intent.
        Intent alerts = shadowOf(activity).getNextStartedActivity();
        ActivityController<BookmarkAlertSettingActivity> setting = Robolectric.buildActivity(BookmarkAlertSettingActivity.class, alerts).setup();
        ((RadioGroup) ((ViewGroup) setting.get().findViewById(android.R.id.content)).getChildAt(0)).check(1);
        // The settings status is asserted only after the alert screen is destroyed and the host is
        // paused and resumed, which brings the settings screen back through resume.
        setting.pause().stop().destroy();
        controller.pause().resume();
        assertEquals("Disabled", ((TextView) activity.findViewById(R.id.my_settings_alert_status)).getText().toString());
    }

    @Test
    public void logoutReturnsToStartWithDefaultUser() {
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setApplicationKey("ATT-ANNA");
        AppCompatActivity activity = open();
        tap(activity, PlannerHomeDataBroker.LOGOUT);
        assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout must also clear the signed-in state in KeyKeeper, not only open the landing
        // screen.
        assertFalse(keyKeeper.isUserLoggedIn());
    }

    /**
     * Returns the visible, non-empty text of the view with the given id in each laid-out row. Root
     * is either the list itself or a view that contains rv_my_appointments. Rows without that
     * view, or where it is hidden or empty, are skipped, so the result can be empty.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.rv_my_appointments);
        // Uses the same exact 480 by 5000 size as tap() so that every row is bound before it is
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE && text.length() > 0) out.add(text.getText().toString());
        }
        return out;
    }

    @Test
    public void appointmentsSwitchBetweenUpcomingAndRequestedAndFilter() {
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setApplicationKey("ATT-ANNA");
        // Ben asked Anna for a meeting that she has not confirmed yet
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,"
                + "parent_key,link_key,active,type,sub_type,start_date,end_date,confirmed) values (?,?,?,?,?,1,656,3,?,?,2)",
                new Object[]{"PL-BEN-ANNA", "YOUR_CLIENT_KEY", "SHOW-EXPO", "ATT-BEN", "ATT-ANNA", "2025-10-15 10:00:00", "2025-10-15 10:30:00"});
        // The inserted row has confirmed set to 2, which the comment above describes as a request
        // not yet confirmed; it should show only once the switch is on.
        AppCompatActivity activity = open();
        tap(activity, PlannerHomeDataBroker.MY_APPOINTMENTS);
        MyAppointmentsFragment appointments = (MyAppointmentsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View view = appointments.requireView();
        // With the switch off, the list shows one entry, carrying the exhibitor's name, and the
        // exclamation icon is visible.
        assertEquals(Arrays.asList("Byteworks"), texts(view, R.id.appointment_confirmation));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_exclamation).getVisibility());

        ((Switch) view.findViewById(R.id.my_appointments_switch)).setChecked(true);
        // Turning the switch on lists the pending request instead, labelled with the requesting
        // attendee's name.
        assertEquals(Arrays.asList("Ben Carter, PhD"), texts(view, R.id.appointment_confirmation));

        ((Switch) view.findViewById(R.id.my_appointments_switch)).setChecked(false);
        // The popup is never shown; it is inflated only to get real MenuItem objects carrying the
        // menu ids, and onMenuItemClick is called directly to apply a filter.
        PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.my_appointments_menu);
        appointments.onMenuItemClick(menu.getMenu().findItem(R.id.attendee_menu_item));
        // The attendee filter leaves the list empty. The exhibitor filter restores the single
        // exhibitor entry.
        assertEquals(Arrays.asList(), texts(view, R.id.appointment_confirmation));
        appointments.onMenuItemClick(menu.getMenu().findItem(R.id.exhibitor_menu_item));
        assertEquals(Arrays.asList("Byteworks"), texts(view, R.id.appointment_confirmation));
    }

    @Test
    public void notesListTheNotesWrittenOnSessions() {
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setApplicationKey("ATT-ANNA");
        AppCompatActivity activity = open();
        tap(activity, PlannerHomeDataBroker.MY_NOTES);
        // Tapping the notes entry puts the notes screen into android.R.id.content. texts() looks
        // up rv_my_appointments inside this view, so the notes list must carry that id.
        View notes = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        assertEquals(Arrays.asList("Sit near the front"), texts(notes, R.id.my_note_description_tv));
    }
    @Test
    public void documentsInThePlannerShowMyDocuments() {
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setApplicationKey("ATT-ANNA");
        // Adds a planner row that links the attendee to a document, so the home list should now
        // offer the documents entry.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,"
                + "parent_key,link_key,active,type,sub_type) values ('PL-ANNA-DOC','YOUR_CLIENT_KEY','SHOW-EXPO','ATT-ANNA','DOC-1',1,656,310)");
        AppCompatActivity activity = open();
        List<String> items = texts(activity.findViewById(R.id.my_planner_rv), R.id.textViewItem_view_home_item);
        // The list's contents are passed as the failure message so a missing entry shows what was
        // listed instead.
        assertTrue(items.toString(), items.contains(PlannerHomeDataBroker.MY_DOCUMENTS));
    }
}
