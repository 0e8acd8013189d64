/*
 * Robolectric tests that drive the session detail screen the way a user would. Each test opens the
 * test databases, sets the user and application keys in the KeyKeeper singleton, and registers
 * Picasso's provider, always before any activity is built. It then asks a session to open its
 * detail from a plain activity, reads the intent the shadow recorded, and builds the detail
 * activity from that intent. Views are found by their visible text or content description, and
 * background work such as the document download is polled while the main looper is idled.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a session opens its detail: title, and the schedule card with its room.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest {

    @Test
    public void sessionDetailShowsTitleAndRoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(context).setUserKey("USER-DEFAULT");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A bare Activity is only a launch point: openDetailActivity records its intent on the
        // shadow instead of starting anything, and the next line takes that intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionObject.findSessionObjectByKeyId(activity, "SES-A1").openDetailActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // visible() attaches and lays out the window; without a layout pass every getWidth below
        // would be 0, and the width checks would pass without proving anything.
        Activity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, intent).setup().visible().get();
        assertEquals("Syncing Data on Mobile", ((TextView) detail.findViewById(R.id.textView_title_view_session)).getText().toString());
        // title, info line and About text stack at full width
        int width = detail.findViewById(R.id.textView_title_view_session).getWidth();
        assertEquals(width, detail.findViewById(R.id.textView_info_session).getWidth());
        assertEquals(width, detail.findViewById(R.id.cv_tv_show_detail_description).getWidth());
        StringBuilder texts = new StringBuilder();
        // The room text sits somewhere inside the schedule card, so the whole subtree is gathered;
        // the assertion message prints every text found when the room is missing.
        collect(detail.findViewById(R.id.cv_sessions_schedule), texts);
        assertTrue(texts.toString(), texts.toString().contains("Room 201"));
    }

    /**
     * Walks the tree depth-first with children in index order, appending each TextView's text and
     * a '|'; the separator keeps neighbouring texts from joining into a false match.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The button of the detail's grid whose label is the text. */
    private static View button(Activity detail, String label) {
        View grid = detail.findViewById(R.id.cv_buttons);
        ScreenTexts.of(grid);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitively on a substring, so "Bookmark" also finds
        // "Bookmarked"; the loop keeps only the exact label.
        grid.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The clickable custom_button is a sibling under the label's grandparent, not the
            // label itself, so the lookup climbs two levels and searches down again.
            if (((TextView) view).getText().toString().equals(label)) return ((View) view.getParent().getParent()).findViewById(R.id.custom_button);
        }
        // A missing label fails the test with every text the grid holds, which also makes lookups
        // such as button(detail, "Bookmarked") work as assertions.
        throw new AssertionError(label + " not in " + ScreenTexts.of(grid));
    }

    @Test
    public void bookmarkTurnsOnAndOffAndTheListShowsTheMark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setApplicationKey("APP-GUEST");
        KeyKeeper.getInstance(context).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(context).setUserKey("USER-DEFAULT");
        Robolectric.setupContentProvider(PicassoProvider.class);
        v6SessionListFragment fragment = v6SessionListFragment.newInstance(11);
        org.robolectric.android.controller.ActivityController<AppCompatActivity> list = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment at once, so its RecyclerView exists by the time it is
        // looked up below.
        list.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SessionListTest.shown(list.get());
        RecyclerView rows = list.get().findViewById(R.id.rv_cv_c_recycler_view);

        rowOf(rows, "Syncing Data on Mobile").performClick();
        Activity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // The second lookup throws unless the label has switched to "Bookmarked", which proves the
        // tap took effect.
        button(detail, "Bookmark").performClick();
        button(detail, "Bookmarked");
        // Pausing and resuming the list activity is what lets the row pick up the bookmark change
        // before its mark is checked.
        list.pause().resume();
        assertEquals(View.VISIBLE, rowOf(rows, "Syncing Data on Mobile").findViewById(R.id.imageView_bookmark_view_session).getVisibility());

        button(detail, "Bookmarked").performClick();
        button(detail, "Bookmark");
        list.pause().resume();
        // Unbookmarking hides the mark with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rowOf(rows, "Syncing Data on Mobile").findViewById(R.id.imageView_bookmark_view_session).getVisibility());
    }

    /**
     * Returns the row holding the first view whose text contains the title; a missing title throws
     * IndexOutOfBoundsException at get(0).
     */
    private static View rowOf(RecyclerView rows, String title) {
        ScreenTexts.of(rows);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        rows.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return rows.findContainingItemView(found.get(0));
    }

    @Test
    public void anEmptyNoteIsRefusedAndASavedNoteComesBack() throws Exception {
        Activity detail = open("SES-A1");
        button(detail, "Note").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.note_edit_text)).getText().toString());
        // Saving with the text still empty must store nothing, so no bookmark row exists for the
        // session afterwards.
        dialog.findViewById(R.id.button_input_dialog).performClick();
        assertNull(Bookmark.findBookmarkDbKeyIdBYObjectKey(detail, "SES-A1"));

        button(detail, "Note").performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_edit_text)).setText("Bring a laptop");
        dialog.findViewById(R.id.button_input_dialog).performClick();
        // A closed dialog shows that the non-empty note was accepted; the button then reads "Edit
        // Note" and reopens with the saved text.
        assertFalse(dialog.isShowing());

        button(detail, "Edit Note").performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bring a laptop", ((EditText) dialog.findViewById(R.id.note_edit_text)).getText().toString());
    }

    @Test
    public void aDocumentDownloadsFromTheServerAndOpens() throws Exception {
        StubServer server = new StubServer(0);
        try {
            // as on a device, the Downloads folder lies in the external storage that FileProvider's
            // external-path root names (the provider caches its roots per authority)
            ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            // Clearing FileProvider's cached roots makes it resolve external-path again against
            // the storage directory set just above; the finally block clears it again so later
            // tests don't reuse these roots.
            ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
            Activity detail = open("SES-A1");
            View docs = detail.findViewById(R.id.cv_docs);
            ScreenTexts.of(docs);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            docs.findViewsWithText(found, "Full Agenda", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            Intent opened = null;
            // Polls for up to 100 rounds of 50 ms, idling the main looper so the download's result
            // reaches the UI; if nothing starts, opened stays null and the next line throws.
            for (int i = 0; i < 100 && (opened = shadowOf(detail).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The started intent wraps the real view intent in EXTRA_INTENT, the way a chooser
            // does, so the type is read from the inner intent.
            Intent view = opened.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("application/pdf", view.getType());
            java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), "DOC-AGENDA.pdf");
            // Checks that the file saved in Downloads begins with the "%PDF" header, which shows
            // that real bytes from the stub server arrived.
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        } finally {
            ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
            server.stop();
        }
    }

    /**
     * Same setup as the first test plus the application key "APP-GUEST", returning a freshly built
     * detail for the given session key.
     */
    private static Activity open(String key) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setApplicationKey("APP-GUEST");
        KeyKeeper.getInstance(context).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(context).setUserKey("USER-DEFAULT");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionObject.findSessionObjectByKeyId(activity, key).openDetailActivity(activity);
        return Robolectric.buildActivity(v6SessionDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theWebinarCardShowsForARegisteredLoggedInAttendeeOnly() throws Exception {
        Activity guest = open("SES-KEY");
        assertEquals(View.GONE, guest.findViewById(R.id.cv_webinar).getVisibility());

        // Swapping in a logged-in user key and an attendee application key must make the card
        // appear for the same session.
        KeyKeeper.getInstance(guest).setUserKey("CRM-ANNA");
        KeyKeeper.getInstance(guest).setApplicationKey("ATT-ANNA");
        // A new detail is built from the guest's own intent, so only the keys differ between the
        // two screens.
        Activity anna = Robolectric.buildActivity(v6SessionDetailActivity.class, guest.getIntent()).setup().get();
        View card = anna.findViewById(R.id.cv_webinar);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(ScreenTexts.of(card).contains("KEY-1014"));
    }

    @Test
    public void theToolbarSitsAboveTheTitleAndItsArrowGoesBack() throws Exception {
        Activity detail = open("SES-KEY");
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        View title = detail.findViewById(R.id.textView_title_view_session);
        int[] bar = new int[2], top = new int[2];
        toolbar.getLocationInWindow(bar);
        title.getLocationInWindow(top);
        // The toolbar's bottom edge must not overlap the title's top edge, both measured in window
        // coordinates.
        assertTrue(bar[1] + toolbar.getHeight() <= top[1]);

        java.util.ArrayList<View> arrow = new java.util.ArrayList<>();
        // The navigation arrow has no text, so it is found through the content description the
        // toolbar reports for it.
        toolbar.findViewsWithText(arrow, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.get(0).performClick();
        assertTrue(detail.isFinishing());
    }
}
