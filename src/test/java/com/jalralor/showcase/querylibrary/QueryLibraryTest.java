/*
 * Runs the SQL strings built by QueryLibrary.ShowDb against the fixture databases opened for
 * USER-DEFAULT and compares chosen columns with the expected values in row order. Menu titles,
 * sessions grouped by day, and the exhibitor, speaker and attendee lists are each checked this
 * way. The `column` helper runs one query and collects one column as strings.
 */
package com.jalralor.showcase.querylibrary;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.utils.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryLibraryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
    }

    @Test
    public void homeAndBottomMenusComeFromTheShowDatabase() {
        QueryLibrary.ShowDb show = QueryLibrary.ShowDb.with(context);
        // List equality is order-sensitive, so both the set of home titles and their order are
        // fixed.
        assertEquals(Arrays.asList("Sessions", "At a Glance", "Speakers", "Exhibitors", "My Planner",
                "Attendees", "Documents", "Booth Game", "Venue Info", "Banner", "Twitter", "Social Feed", "Live Poll",
                "Messages", "Discussions", "Notifications", "About the Show", "Events", "Meetings", "Poster Sessions"),
                column(show.findHomeItems(), "title"));
        assertEquals(Arrays.asList("Sessions", "Exhibitors", "My Planner"), column(show.findBottomMenu(), "title"));
    }

    @Test
    public void sessionsFallOnTheirDays() {
        Map<String, List<String>> days = new LinkedHashMap<>();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                QueryLibrary.ShowDb.with(context).findAllSessionsIncludeChildSessions(null), null)) {
            while (cursor.moveToNext()) {
                // Format code 14 turns the stored start time into a day label such as "Tue, Oct
                // 14", as the expected keys show.
                String day = Formatter.formatDateTime(cursor.getString(cursor.getColumnIndex("class_start")), 14);
                // Groups the entries by day in the order the query returns them; each entry is
                // written as title@room.
                days.computeIfAbsent(day, d -> new ArrayList<>()).add(cursor.getString(cursor.getColumnIndex("title"))
                        + "@" + cursor.getString(cursor.getColumnIndex("room")));
            }
        }
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("Tue, Oct 14", Arrays.asList("Opening Keynote@Main Hall", "Syncing Data on Mobile@Room 201",
                "Sync Workshop@Room 201", "Offline-first Apps@Room 202"));
        expected.put("Wed, Oct 15", Arrays.asList("Designing Event Apps@Room 201", "Poster Walk@Room 202", "Poster: Sync Benchmarks@Room 202",
                "Closing Panel@Main Hall"));
        // Map equality ignores the order of the days, but each day's list must match in order.
        assertEquals(expected, days);
    }

    @Test
    public void exhibitorsSpeakersAndAttendeesAreListed() {
        QueryLibrary.ShowDb show = QueryLibrary.ShowDb.with(context);
        // Company names come back in alphabetical order.
        assertEquals(Arrays.asList("Acme Devices", "Acme Labs", "Byteworks", "Craftline"),
                column(show.findExhibitors(null), "company_name"));
        assertEquals(Arrays.asList("Ben", "Claire", "Eva"), column(show.getAllSpeakersQuery(context), "first_name"));
        assertEquals(Arrays.asList("Anna", "Ben", "Claire", "Eva", "Greg"),
                column(show.getAllAttendeesQuery(context), "first_name"));
    }

    /**
     * A name missing from the result makes `getColumnIndex` return -1, and `getString` then fails.
     * The cursor is closed by try-with-resources even if reading fails.
     */
    private List<String> column(String sql, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        return values;
    }
}
