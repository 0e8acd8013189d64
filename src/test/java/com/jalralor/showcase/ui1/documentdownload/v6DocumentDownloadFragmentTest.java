/*
 * Tests the Documents screen reached from its home tile. A first tap downloads a file into the
 * public Downloads folder and hands it out through a chooser, and a second tap opens the saved
 * copy with the server stopped. Three failures are also covered: the server no longer has the
 * document, the row has no file name, and there is no network. setUp starts a fresh StubServer,
 * opens the USER-DEFAULT database and opens the screen, and tearDown stops the server. Downloads
 * finish outside the click, so taps are followed by loops that sleep and then run the main looper.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.ConversationTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own server, database and Documents screen; list is that screen's documents
 * RecyclerView.
 */
@RunWith(RobolectricTestRunner.class)
public class v6DocumentDownloadFragmentTest {
    private StubServer server;
    private Context context;
    private Activity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        // Write permission is granted up front so the download does not stop for a permission
        // request.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies in the external storage (FileProvider's
        // external-path root), and no earlier test's root stays cached
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Making the Downloads folder's parent the external storage root puts the saved file under
        // FileProvider's external-path root, so a content URI can be built for it.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        home = ConversationTest.tapHomeTile(context, "Documents");
        list = home.findViewById(R.id.rv_documents);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Taps a document's row and waits for what its download ends with. */
    private Intent tap(int position) throws InterruptedException {
        // The rows are read before the tap so that a view holder is bound at the tapped position.
        ScreenTexts.of(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = null;
        // Polls up to 200 times at 50 ms, about ten seconds; if nothing was started by then it
        // returns null, and a caller that reads extras from it fails with a NullPointerException.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(home).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void listsTheDocumentsInDisplayOrderAndATapDownloadsOnceThenOpens() throws Exception {
        // Three documents, each listed as its title and then its file name, in display order.
        assertEquals(Arrays.asList("Full Agenda", "agenda.pdf", "Floor Map", "floormap.png", "Acme Catalog", "catalog.pdf"),
                ScreenTexts.of(list));

        // On the first tap no saved file exists yet, so the document is fetched from the server
        // before the chooser starts.
        Intent chooser = tap(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI names the file by its key and extension, the same name checked on disk below.
        assertEquals("content://com.jalralor.VPPPARIV.provider/downloads/DOC-AGENDA.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOC-AGENDA.pdf");
        // The saved bytes contain the document title, so the body came from the server and is not
        // an empty file.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Full Agenda"));

        // the saved file opens with the server gone
        server.stop();
        view = tap(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.jalralor.VPPPARIV.provider/downloads/DOC-AGENDA.pdf", view.getData().toString());
    }

    @Test
    public void aDocumentTheServerNoLongerHasShowsTheErrorAndSavesNothing() throws Exception {
        // This changes the server's copy of the DOC-MAP row to type 0, while the local list still
        // shows that document, so the server no longer serves what the tap asks for.
        server.post("/admin/update", "{\"table\":\"sup_mast\",\"key_id\":\"DOC-MAP\",\"set\":{\"type\":0}}");
        ScreenTexts.of(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for either an AlertDialog or a started activity, for up to about ten seconds; peek
        // leaves any started intent in place for the assertion below.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog) && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No chooser may be started when the download fails.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("Error occurred while downloading... \nPlease try again later",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A failed download must leave no file behind in Downloads.
        assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOC-MAP.png").exists());
    }

    @Test
    public void aDocumentWithoutAFileNameDoesNotCrashTheScreen() {
        // The file-name column is cleared before the screen is opened again, so the reopened list
        // is built from the changed row.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.sup_mast set custom_text3 = null where key_id = ?", new Object[]{"DOC-MAP"});
        home = ConversationTest.tapHomeTile(context, "Documents");
        list = home.findViewById(R.id.rv_documents);
        ScreenTexts.of(list);
        // as on a device, where an uncaught exception ends the app
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        // With no file name, nothing is opened.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineTapShowsTheNoConnectionMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen's connectivity check see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScreenTexts.of(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A single idle is enough here, because the test expects the dialog without waiting on any
        // download.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connectivity detected. Please make sure you have internet access and try again",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Being offline must save nothing.
        assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOC-MAP.png").exists());
    }
}
