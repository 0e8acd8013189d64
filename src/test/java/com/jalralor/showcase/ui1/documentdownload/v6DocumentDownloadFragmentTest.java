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
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies in the external storage (FileProvider's
        // external-path root), and no earlier test's root stays cached
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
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
        ScreenTexts.of(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(home).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void listsTheDocumentsInDisplayOrderAndATapDownloadsOnceThenOpens() throws Exception {
        assertEquals(Arrays.asList("Full Agenda", "agenda.pdf", "Floor Map", "floormap.png", "Acme Catalog", "catalog.pdf"),
                ScreenTexts.of(list));

        Intent chooser = tap(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.jalralor.VPPPARIV.provider/downloads/DOC-AGENDA.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOC-AGENDA.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Full Agenda"));

        // the saved file opens with the server gone
        server.stop();
        view = tap(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.jalralor.VPPPARIV.provider/downloads/DOC-AGENDA.pdf", view.getData().toString());
    }

    @Test
    public void offlineTapShowsTheNoConnectionMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScreenTexts.of(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connectivity detected. Please make sure you have internet access and try again",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOC-MAP.png").exists());
    }
}
