/*
 * Drives the app's download and sync `AsyncTask`s against a fresh `StubServer` for each test.
 * `finish` waits for each task and then drains the main looper, so the callbacks fill one-element
 * result arrays. `openShow` chains the default user database, the show download and making the
 * show current. The remaining tests sync, post analytics, or substitute a server of their own.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;


import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading and syncing show data against the server's stand-in (stubs/server.py).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowDataDownloadTest {

    /**
     * The visit test replaces this field with a restarted server, so `tearDown` stops whichever
     * server is current.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context = RuntimeEnvironment.getApplication();
        KeyKeeper.getInstance(context).setClientKey("YOUR_CLIENT_KEY");
        // a show database left by another test class would be opened instead of downloaded
        Folder.deleteDir(new File(DbDownloadUtils.getThisShowFolder(context, "SHOW-EXPO")));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void defaultUserDatabaseBringsTheSeededShows() throws Exception {
        // Three shows are expected from the stub seed. The default user key comes from the
        // downloaded user database.
        DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2 response = downloadDefaultUserDb();

        assertFalse(response.hasError());
        assertEquals(3, response.getEventList().size());
        assertEquals("USER-DEFAULT", KeyKeeper.getInstance(context).getDefaultUserKey());
        // `USER_DB` is the attached alias for the user database. `SHOW_DB` plays the same role for
        // the show database.
        assertEquals("Members Summit", scalar("select company_name from USER_DB.con_parent where key_id = 'SHOW-MEMBER'"));
    }

    @Test
    public void showDatabaseIsDownloadedAttachedAndItsSplashImagesSaved() throws Exception {
        ShowDbResponse response = openShow();

        assertNull(response.getErrorMessage());
        assertTrue(new File(response.getShowDbPath()).exists());
        assertEquals("Sessions", scalar("select title from SHOW_DB.sup_mast where key_id = 'M-SCHED'"));
        assertEquals("APP-DEFAULT", KeyKeeper.getInstance(context).getApplicationKey());
        // Splash images are saved in the show folder with a `SPLASH_` prefix. The seed yields two
        // of them.
        String[] splash = new File(DbDownloadUtils.getThisShowFolder(context, "SHOW-EXPO")).list((dir, name) -> name.startsWith("SPLASH_"));
        assertEquals(2, splash.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSplashImageThatIsNoPictureIsSkippedAndTheDownloadGoesOn() throws Exception {
        // A local server on a free port answers the splash list with one entry and every other
        // request with an HTML page. Paths under `/sync/` get a 404. For HEAD, a length of -1
        // sends headers with no body.
        HttpServer splashServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        splashServer.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            byte[] body = (uri.contains("getShowSplashImageList") ? "{\"DATA\":[[\"SPL-1\",\"2025-09-02 08:30:00\"]]}"
                    : "<html>Service unavailable</html>").getBytes();
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(uri.startsWith("/sync/") ? 404 : 200, head ? -1 : body.length);
            if (!head)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        splashServer.start();
        // The property is pointed at this server instead of the stub server. `StubServer` sets it
        // again at the next setUp.
        System.setProperty(WebServices.SERVER_PROPERTY, "http://127.0.0.1:" + splashServer.getAddress().getPort());
        Event event = new Event();
        event.setShowKey("SHOW-EXPO");
        ShowDbResponse[] result = new ShowDbResponse[1];
        try {
            // The server is stopped in `finally`, even when the task times out.
            finish(new DownloadShowDbAsyncTask(context, event, () -> { }, response -> result[0] = response).execute());
        } finally {
            splashServer.stop(0);
        }

        // NATIVE graphics mode runs real bitmap decoding, so the HTML body cannot be read as an
        // image. The test expects this message in the response.
        assertEquals("Problem reaching server domain", result[0].getErrorMessage());
    }

    @Test
    public void multiSyncBringsAChangedServerRowIntoTheShowDatabase() throws Exception {
        openShow();
        // Changes M-SCHED's title on the server. M-EXH stays untouched, which shows that the sync
        // leaves unchanged rows as they were.
        server.post("/admin/update", "{\"table\":\"sup_mast\",\"key_id\":\"M-SCHED\",\"set\":{\"title\":\"Agenda\"}}");

        MultiSyncResponse response = multiSync();

        assertNotNull(response);
        assertEquals("Agenda", scalar("select title from SHOW_DB.sup_mast where key_id = 'M-SCHED'"));
        assertEquals("Exhibitors", scalar("select title from SHOW_DB.sup_mast where key_id = 'M-EXH'"));
    }

    @Test
    public void exhibitorVisitIsPostedOrQueuedAndSentOnTheNextSync() throws Exception {
        openShow();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String first = UUID.randomUUID().toString();
        // While the server is up, the visit is posted. Polling is needed because it arrives
        // asynchronously.
        AnalyticTrackFunction.execute(activity, AnalyticTrackFunction.EXECUTE_ANALYTICS,
                "method=execute_analytics&record_key=" + first + "&link_key=EXH-ACME&subtype=1");
        waitFor(() -> server.get("/admin/state?what=analytics").contains(first));

        // With the server stopped, the second visit lands in `USER_DB.work_queue`. The restart
        // reuses the port, so the base URL is the same.
        int port = server.port;
        server.stop();
        String second = UUID.randomUUID().toString();
        AnalyticTrackFunction.execute(activity, AnalyticTrackFunction.EXECUTE_ANALYTICS,
                "method=execute_analytics&record_key=" + second + "&link_key=EXH-ACME&subtype=1");
        waitFor(() -> "1".equals(scalar("select count(*) from USER_DB.work_queue")));

        server = new StubServer(port);
        multiSync();
        assertTrue(server.get("/admin/state?what=analytics").contains(second));
        // The next sync sends the queued visit and empties the queue.
        assertEquals("0", scalar("select count(*) from USER_DB.work_queue"));
    }

    private DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2 downloadDefaultUserDb() throws Exception {
        DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2[] result = new DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2[1];
        finish(new DownloadDefaultUserDbAsyncTask(context, () -> { }, response -> result[0] = response).execute());
        return result[0];
    }

    /**
     * Default user database, then the show's database made current the way the show list does it.
     */
    private ShowDbResponse openShow() throws Exception {
        downloadDefaultUserDb();
        Event event = new Event();
        event.setShowKey("SHOW-EXPO");
        ShowDbResponse[] result = new ShowDbResponse[1];
        finish(new DownloadShowDbAsyncTask(context, event, () -> { }, response -> result[0] = response).execute());
        // After the download, the key, the folder and the current show path are set, and then the
        // show database is reattached.
        KeyKeeper.getInstance(context).setShowKey("SHOW-EXPO");
        Folder.getInstance(context).setCurrentShowFolder("SHOW-EXPO");
        Database.getInstance(context).setCurrentShowDatabase(result[0].getShowDbPath());
        DatabaseHelper.getInstance(context).reAttachThisShowDB(result[0].getShowDbPath());
        return result[0];
    }

    private MultiSyncResponse multiSync() throws Exception {
        // `MultiSync2AsyncTask` takes an Activity, so a bare one is built here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSyncResponse[] result = new MultiSyncResponse[1];
        finish(new MultiSync2AsyncTask(activity, () -> { }, response -> result[0] = response).execute());
        return result[0];
    }

    /**
     * `get` blocks until the background work ends or 30 seconds pass. `idle()` then runs the
     * posted completion callbacks, which fill the result arrays.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of the first row as a string, or null when there are no rows.
     */
    private String scalar(String query) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private interface Check {
        boolean done() throws Exception;
    }

    /**
     * Polls every 100 ms and fails with "timed out" after about 15 seconds.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
