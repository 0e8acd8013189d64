/*
 * Drives the exhibitor detail screen and the my-appointments list for the signed-in CRM-ANNA user
 * against a StubServer. setUp opens that user's database, sets the default, user and application
 * keys in KeyKeeper, and registers Picasso's provider. open() finds the exhibitor with
 * ExhibitorListDataBroker, lets openDetailActivity start an intent from a host activity, and
 * builds the detail activity from that intent. Results arrive on the main thread after the screen
 * opens, so await polls a check and runs the looper between tries. Several tests change seeded
 * rows with SQL first, to cover inactive rows, missing booths, missing titles and bookings that
 * start at the same time.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;
import com.jalralor.showcase.ui1.individual.IndividualDetailActivity;
import com.jalralor.showcase.ui1.exhibitor.renderengine.RenderEngineActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Anna (logged in, badge 1001) opens exhibitors against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        keyKeeper.setDefaultUserKey("USER-DEFAULT");
        keyKeeper.setUserKey("CRM-ANNA");
        // The application key ATT-ANNA is the value the booking test expects the appointment
        // screen to receive as master_key.
        keyKeeper.setApplicationKey("ATT-ANNA");
        // Registers Picasso's content provider so the screens' image loads can run under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The detail activity is built from the intent that openDetailActivity really started, so its
     * extras are the ones the app itself passes.
     */
    private AppCompatActivity open(String exhibitorKey) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExhibitorListDataBroker.findExhibitorFromDbById(context, exhibitorKey).openDetailActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ExhibitorDetailActivity.class, intent).setup().get();
    }

    /**
     * Only the texts inside fragment_container are read, so the toolbar's texts are left out.
     */
    private static List<String> texts(AppCompatActivity activity) {
        return ScreenTexts.of(activity.findViewById(R.id.fragment_container));
    }

    /** Runs the main looper until the check holds (the screen's workers post their results). */
    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.call());
    }

    @Test
    public void detailShowsTheExhibitorAndPostsTheVisit() throws Exception {
        AppCompatActivity detail = open("EXH-ACME");
        List<String> texts = texts(detail);
        // Each expected text is checked on its own, so a failure names the missing text and shows
        // the full list.
        for (String text : new String[]{"Acme Devices", "Booth : 101", "Rugged devices for events.", "Offer",
                "Services: Repairs on site.", "Greg Hall", "Hana Ito", "Acme Labs", "Bookmarked", "Note", "Website"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        int[] bar = new int[2], info = new int[2];
        detail.findViewById(R.id.toolbar).getLocationInWindow(bar);
        detail.findViewById(R.id.cv_exhibitor_info).getLocationInWindow(info);
        // The info card must start at or below the toolbar's bottom edge; with a toolbar at y 0
        // and 56 px high, for example, the card's top must be at 56 or more.
        assertTrue(bar[1] + detail.findViewById(R.id.toolbar).getHeight() <= info[1]);
        // A width above zero shows that the description view was laid out and not collapsed.
        assertTrue(detail.findViewById(R.id.cv_tv_show_detail_description).getWidth() > 0);
        // Opening the detail posts a visit, and the server's analytics state must name this
        // exhibitor as its link_key.
        await(() -> server.get("/admin/state?what=analytics").contains("\"link_key\": \"EXH-ACME\""));
    }

    @Test
    public void appointmentButtonFollowsTheServerAnswer() throws Exception {
        AppCompatActivity byteworks = open("EXH-BYTE");
        // For this exhibitor, the button must read My Appointment once the server's answer
        // arrives.
        await(() -> texts(byteworks).contains("My Appointment"));
        assertTrue(texts(byteworks).contains("Appointments"));

        AppCompatActivity craftline = open("EXH-CRAFT");
        // Absence cannot be awaited, so a fixed one-second wait gives any late answer time to
        // arrive before checking that no Appointment text is shown.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(craftline).contains("Appointment"));

        AppCompatActivity acme = open("EXH-ACME");
        await(() -> texts(acme).contains("Appointment"));
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The button is found through its label; the label's grandparent holds the clickable
        // custom_button.
        acme.findViewById(R.id.cv_buttons).findViewsWithText(found, "Appointment", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).findViewById(R.id.custom_button).performClick();
        Intent booking = shadowOf(acme).getNextStartedActivity();
        assertEquals(RenderEngineActivity.class.getName(), booking.getComponent().getClassName());
        // The booking screen receives the application key set in setUp as master_key.
        assertEquals("ATT-ANNA", booking.getStringExtra("master_key"));
    }

    @Test
    public void boothPointsAreCollectedOnce() throws Exception {
        // The GM-WIN game's date window is set from 2000 to 2999, so its date check passes
        // whenever the test runs.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.sup_mast set custom_date1 = '2000-01-01 00:00:00', "
                + "custom_date2 = '2999-01-01 00:00:00' where key_id = 'GM-WIN'");
        AppCompatActivity acme = open("EXH-ACME");
        await(() -> texts(acme).contains("Collect booth points"));
        acme.findViewById(R.id.custom_button_gaming).performClick();
        await(() -> texts(acme).contains("Booth points collected"));
        // Collecting sends the points to the server under the booth's gaming id.
        assertTrue(server.get("/admin/state?what=points").contains("\"gaming_id\": \"GM-ACME\""));

        // A second detail screen for the same exhibitor must show the collected state instead of
        // offering collection again.
        AppCompatActivity again = open("EXH-ACME");
        await(() -> texts(again).contains("Booth points collected"));
    }

    @Test
    @Config(qualifiers = "w360dp-h950dp")
    public void aBoothStaffRowOpensThatPerson() throws Exception {
        AppCompatActivity acme = open("EXH-ACME");
        // Signed in, the game bar shows above the cards after they were laid out; on a screen whose
        // bottom cuts the card, the window's own layout must still hold both rows.
        await(() -> acme.findViewById(R.id.custom_button_gaming).getVisibility() == View.VISIBLE);
        // One more idle after the game bar appears lets the relayout it causes finish before the
        // rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View staff = acme.findViewById(R.id.cv_booth_staffs);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        staff.findViewsWithText(found, "Hana Ito", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the staff name, so the tap below reaches a single row.
        assertEquals(1, found.size());
        View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppCompatActivity person = Robolectric.buildActivity(IndividualDetailActivity.class, shadowOf(acme).getNextStartedActivity()).setup().get();
        List<String> texts = texts(person);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Hana Ito", "Engineer", "Bookmark")));
    }

    @Test
    public void myAppointmentsListsTheBookingsByDay() {
        // Adds a booking on Oct 15 next to the seeded one on Oct 14, so the list must group two
        // days.
        DatabaseHelper.getInstance(context).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,parent_key,link_key,active,type,"
                + "sub_type,status,start_date,end_date,confirmed) values ('PL-ANNA-ACME','YOUR_CLIENT_KEY','SHOW-EXPO','ATT-ANNA','EXH-ACME',1,656,2,"
                + "'0','2025-10-15 10:00:00','2025-10-15 10:30:00',3)");
        AppCompatActivity host = ScreenTexts.host(new com.jalralor.showcase.ui1.planner.MyAppointmentsFragment());
        // Each day gives a header, indented by three spaces, followed by its booking's texts, and
        // the earlier day comes first.
        assertEquals(java.util.Arrays.asList("   Oct 14, 2025", "15:00", "Completed", "Booth: 205", "15:00 - 15:30", "Byteworks",
                "   Oct 15, 2025", "10:00", "Completed", "Booth: 101", "10:00 - 10:30", "Acme Devices"),
                ScreenTexts.of(host.findViewById(R.id.rv_my_appointments)));
    }
    @Test
    public void inactiveDirectoryRowsLendNoName() throws Exception {
        // Both directory rows become inactive and get a new name; neither screen may show that
        // name.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set active = 0, company_name = 'Old Name' "
                + "where key_id in ('DIR-ACME-2', 'DIR-BYTE')");
        List<String> texts = texts(open("EXH-ACME"));
        assertTrue(texts.toString(), texts.contains("Acme Labs") && !texts.contains("Old Name"));
        AppCompatActivity host = ScreenTexts.host(new com.jalralor.showcase.ui1.planner.MyAppointmentsFragment());
        assertTrue(ScreenTexts.of(host.findViewById(R.id.rv_my_appointments)).contains("Byteworks"));
    }

    @Test
    public void appointmentsStartingTogetherAreBothListed() {
        // This booking starts at 15:00 on Oct 14, the same time as the seeded one, and both must
        // still be listed.
        DatabaseHelper.getInstance(context).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,parent_key,link_key,active,type,"
                + "sub_type,status,start_date,end_date,confirmed) values ('PL-ANNA-ACME','YOUR_CLIENT_KEY','SHOW-EXPO','ATT-ANNA','EXH-ACME',1,656,2,"
                + "'0','2025-10-14 15:00:00','2025-10-14 15:30:00',3)");
        AppCompatActivity host = ScreenTexts.host(new com.jalralor.showcase.ui1.planner.MyAppointmentsFragment());
        List<String> texts = ScreenTexts.of(host.findViewById(R.id.rv_my_appointments));
        assertTrue(texts.toString(), texts.contains("Acme Devices") && texts.contains("Byteworks"));
    }

    @Test
    public void aRowWithoutBoothShowsNoBoothAfterAFilter() {
        // This exhibitor is given no booth number.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set booth_no = NULL where key_id = 'EXH-ACME'");
        DatabaseHelper.getInstance(context).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,parent_key,link_key,active,type,"
                + "sub_type,status,start_date,end_date,confirmed) values ('PL-ANNA-ACME','YOUR_CLIENT_KEY','SHOW-EXPO','ATT-ANNA','EXH-ACME',1,656,2,"
                + "'0','2025-10-14 16:00:00','2025-10-14 16:30:00',3)");
        com.jalralor.showcase.ui1.planner.MyAppointmentsFragment fragment = new com.jalralor.showcase.ui1.planner.MyAppointmentsFragment();
        AppCompatActivity host = ScreenTexts.host(fragment);
        View list = host.findViewById(R.id.rv_my_appointments);
        ScreenTexts.of(list);
        // The other booking is deleted after the first load, so choosing show-all must read the
        // database again and bring a shorter list.
        DatabaseHelper.getInstance(context).db.execSQL("delete from USER_DB.net_itinerary where key_id = 'PL-ANNA-BYTE'");
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(host, list);
        menu.inflate(R.menu.my_appointments_menu);
        // Calls the fragment's menu handler with the show-all item from the inflated menu, as
        // picking that item would.
        fragment.onMenuItemClick(menu.getMenu().findItem(R.id.show_all_menu_item));
        List<String> texts = ScreenTexts.of(list);
        // The row without a booth must not show Booth: 205, the booth of the deleted row.
        assertTrue(texts.toString(), texts.contains("Acme Devices") && !texts.contains("Booth: 205"));
    }

    @Test
    public void anAttendeeWithoutJobTitleIsListed() {
        // The attendee's job title is cleared, and a booking from that attendee is added without a
        // status column.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set title = NULL where key_id = 'ATT-BEN'");
        DatabaseHelper.getInstance(context).db.execSQL("insert into USER_DB.net_itinerary(key_id,client_id,show_id,parent_key,link_key,active,type,"
                + "sub_type,start_date,end_date,confirmed) values ('PL-BEN-ANNA','YOUR_CLIENT_KEY','SHOW-EXPO','ATT-BEN','ATT-ANNA',1,656,3,"
                + "'2025-10-15 10:00:00','2025-10-15 10:30:00',3)");
        AppCompatActivity host = ScreenTexts.host(new com.jalralor.showcase.ui1.planner.MyAppointmentsFragment());
        // The row still lists the attendee's name despite the missing title.
        assertTrue(ScreenTexts.of(host.findViewById(R.id.rv_my_appointments)).contains("Ben Carter, PhD"));
    }
}
