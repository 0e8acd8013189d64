/*
 * Builds a sync file with the show schema and given contents, merges it into the attached
 * `SHOW_DB` with `DbMerger`, and reads the results back through `title()` or a direct query.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbMergerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
    }

    @Test
    public void syncFileAddsNewRowsAndReplacesChangedOnes() throws Exception {
        // M-SCHED is already seeded as "Sessions" and gets changed to "Agenda". M-MAP is not in
        // the seed and gets added.
        File sync = TestDatabases.showFile(new File(context.getFilesDir(), "showSync"),
                "INSERT INTO sup_mast(key_id,client_id,show_id,type,sub_type,status,active,title,display_order) VALUES "
                        + "('M-SCHED','YOUR_CLIENT_KEY','SHOW-EXPO',996,11,1,1,'Agenda',1),"
                        + "('M-MAP','YOUR_CLIENT_KEY','SHOW-EXPO',996,17,1,1,'Floor Plan',30)");

        // The arguments are the sync file's path, the alias to attach it under, and the alias of
        // the target database.
        DbMerger merger = new DbMerger(context, sync.getPath(), "SHOW_SYNC_DB", "SHOW_DB");
        merger.startJob();

        assertEquals("Agenda", title("M-SCHED"));
        assertEquals("Floor Plan", title("M-MAP"));
        // M-EXH is absent from the sync file, so it must keep its seeded title.
        assertEquals("Exhibitors", title("M-EXH"));
    }

    @Test
    public void columnsOnlyTheSyncFileHasAreAddedLocally() throws Exception {
        // The sync file's `alerts` table gets a `title` column. Reading `title` back from
        // `SHOW_DB.alerts` shows the merge added that column locally.
        File sync = TestDatabases.showFile(new File(context.getFilesDir(), "showSync"),
                "ALTER TABLE alerts ADD COLUMN title TEXT;"
                        + "INSERT INTO alerts(key_id,show_id,type,sub_type,active,create_date,description,vstamp,title) "
                        + "VALUES ('AL-9','SHOW-EXPO',628,1,1,'2025-10-15 09:00:00','Lunch is served',2,'Lunch')");

        new DbMerger(context, sync.getPath(), "SHOW_SYNC_DB", "SHOW_DB").startJob();

        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                "select title, description from SHOW_DB.alerts where key_id = 'AL-9'", null)) {
            cursor.moveToFirst();
            assertEquals("Lunch", cursor.getString(0));
            assertEquals("Lunch is served", cursor.getString(1));
        }
    }

    @Test
    public void aSyncFileThatIsNoDatabaseFailsTheMergeAndKeepsTheShowData() throws Exception {
        File sync = new File(context.getFilesDir(), "showSync");
        // These bytes are not a SQLite file. The merger must report an error and leave M-SCHED's
        // seeded title alone.
        Files.write(sync.toPath(), "<html>Service unavailable</html>".getBytes());

        DbMerger merger = new DbMerger(context, sync.getPath(), "SHOW_SYNC_DB", "SHOW_DB");
        merger.startJob();

        assertTrue(merger.hasError());
        assertEquals("Sessions", title("M-SCHED"));
    }

    /**
     * Returns null when no row has that key.
     */
    private String title(String keyId) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                "select title from SHOW_DB.sup_mast where key_id = ?", new String[]{keyId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
