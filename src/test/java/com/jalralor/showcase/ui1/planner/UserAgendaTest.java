/*
 * Runs the example insert, update and delete helpers for UserAgenda against the test database
 * opened for the user key, with the application key set in setUp before any query. The one test
 * checks a single entry with its location after insert, the new description after update, and an
 * empty list after removal.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;

import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAgendaTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper.getInstance(context).setApplicationKey("ATT-ANNA");
    }

    @Test
    public void entryIsSavedEditedAndDeleted() {
        String key = UserAgendaExample.exampleInsert(context);
        List<UserAgenda> entries = UserAgenda.findAllUserAgenda(context);
        // A count of exactly one means the test database holds no agenda entries for this key
        // before the insert.
        assertEquals(1, entries.size());
        assertEquals("Location", entries.get(0).getLocation());

        UserAgendaExample.exampleUpdate(context, key);
        assertEquals("Body.......ABCDEFGHIJKLMNOPQRSTUVEWXYZ", UserAgenda.findUserAgendaInDbByKeyId(context, key).getDescription());

        // The entry is removed through a copy read back by key, so deletion works from a loaded
        // record and not only from the object the list returned.
        UserAgenda.findUserAgendaInDbByKeyId(context, key).removeFromDb(context);
        assertTrue(UserAgenda.findAllUserAgenda(context).isEmpty());
    }
}
