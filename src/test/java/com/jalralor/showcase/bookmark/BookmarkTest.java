/*
 * Exercises `Bookmark` against the seeded show and the USER-DEFAULT user database, adding and
 * removing bookmarks by object key and writing and updating a note.
 */
package com.jalralor.showcase.bookmark;

import android.content.Context;

import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // `open` resets the singletons first, so the application key is set afterwards on the
        // fresh `KeyKeeper`.
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setApplicationKey("APP-GUEST");
    }

    @Test
    public void bookmarkThenUnbookmarkASessionAndAnExhibitor() {
        // Type 1 is read back through `Session` and type 2 through `Exhibitor`, as the assertions
        // show.
        Bookmark.insertBookmarkRecordToDb(context, 1, "SES-KEY");
        Bookmark.insertBookmarkRecordToDb(context, 2, "EXH-ACME");
        assertEquals(Collections.singleton("SES-KEY"), Bookmark.Session.getAllFromDb(context));
        assertEquals(Collections.singleton("EXH-ACME"), Bookmark.Exhibitor.getAllFromDb(context));

        // Removal takes the bookmark's database key id, which is looked up here from the object
        // key.
        Bookmark.removeBookmarkRecordFromDb(context, Bookmark.findBookmarkDbKeyIdBYObjectKey(context, "SES-KEY"));
        Bookmark.removeBookmarkRecordFromDb(context, Bookmark.findBookmarkDbKeyIdBYObjectKey(context, "EXH-ACME"));
        assertTrue(Bookmark.Session.getAllFromDb(context).isEmpty());
        assertTrue(Bookmark.Exhibitor.getAllFromDb(context).isEmpty());
    }

    @Test
    public void noteIsWrittenThenUpdated() {
        // The apostrophe in the note checks that quoted text survives the write. Creating the note
        // also makes the exhibitor appear in the Exhibitor set.
        Bookmark.upsertNoteInDb(context, 2, "NOTE-1", "EXH-ACME", "Ask O'Brien for a demo", Bookmark.CREATE);
        assertEquals("Ask O'Brien for a demo", Bookmark.findNotedFromDbByDbKeyId(context, "NOTE-1"));
        assertEquals(Collections.singleton("EXH-ACME"), Bookmark.Exhibitor.getAllFromDb(context));

        // UPDATE with the same note key replaces the text.
        Bookmark.upsertNoteInDb(context, 2, "NOTE-1", "EXH-ACME", "Demo booked", Bookmark.UPDATE);
        assertEquals("Demo booked", Bookmark.findNotedFromDbByDbKeyId(context, "NOTE-1"));
    }
}
