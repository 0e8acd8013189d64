/*
 * Opens `LocationFinderActivity` through `RoomMapFeature.find(...).open(...)` by replaying the
 * intent the host started. It then draws `PinView` on an offscreen canvas while idling the looper
 * until the map is ready. The tests check the pin, the room card, missing or unloadable maps, and
 * recreation of the screen.
 */
package com.jalralor.showcase.locationfinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        TestDatabases.open(RuntimeEnvironment.getApplication(), "USER-DEFAULT");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void sessionRoomMapOpensWithItsPin() throws Exception {
        // "Syncing Data on Mobile" is scheduled in Room 201, pinned at (40, 24) on the floor map.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null return would mean no map for the key.
        RoomMapFeature map = RoomMapFeature.find(host, "SES-A1");
        assertNotNull(map);
        map.open(host);
        // `getNextStartedActivity` returns the intent that `open` started, and the next line
        // builds the finder screen from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(LocationFinderActivity.class, intent).setup().get();

        PinView pinView = activity.findViewById(R.id.pin_view);
        // Robolectric draws nothing by itself; the view starts its tile loading when drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Runs at most 200 rounds of 25 ms sleep plus 20 ms of looper time, stopping once
        // `isReady()` is true.
        for (int i = 0; i < 200 && !pinView.isReady(); i++) {
            pinView.draw(canvas);
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, pinView.getVisibility());
        // 64 is the source width of the seeded floor map.
        assertEquals(64, pinView.getSWidth());
        assertEquals("Room 201", ((CustomDetailCardHeader) activity.findViewById(R.id.cv_finder_header)).getHeaderTextView().getText().toString());

        // A tap on the pin opens the room card.
        PointF vPin = pinView.sourceToViewCoord(40, 24);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap.
        pinView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vPin.x, vPin.y, 0));
        pinView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, vPin.x, vPin.y, 0));
        // Advancing the looper by a second lets delayed tap handling run before the card is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View card = activity.findViewById(R.id.location_finder_cv);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("There is 3 Sessions", ((TextView) card.findViewById(R.id.demo_pin_text2)).getText().toString());
    }

    @Test
    public void aMapThatDoesNotLoadShowsNoMap() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any change, the session's map shows, which gives a baseline.
        assertTrue(mapShown(openMap(host, "SES-A1")));
        // Acme's booth pinned on a map the server does not have: Room 201's map is not shown instead
        DatabaseHelper.getInstance(host).db.execSQL("update SHOW_DB.inv_detail set custom_link1 = 'DOC-NONE' where key_id = 'PIN-ACME'");
        assertFalse(mapShown(openMap(host, "EXH-ACME")));
        // Room 201 pinned on the agenda, a PDF that does not load: the screen stays, without a map
        DatabaseHelper.getInstance(host).db.execSQL("update SHOW_DB.inv_detail set custom_link1 = 'DOC-AGENDA' where key_id = 'PIN-201'");
        DatabaseHelper.getInstance(host).db.execSQL("update SHOW_DB.sup_mast set custom_text4 = 'agenda.pdf' where key_id = 'DOC-AGENDA'");
        Activity pdf = openMap(host, "SES-A1");
        assertFalse(mapShown(pdf));
        // A failed load must still hide the progress bar.
        assertEquals(View.GONE, pdf.findViewById(R.id.pb_finder).getVisibility());
    }

    @Test
    public void rebuiltMapScreenShowsTheSameMapAndPin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomMapFeature.find(host, "SES-A1").open(host);
        ActivityController<LocationFinderActivity> controller =
                Robolectric.buildActivity(LocationFinderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // `recreate` destroys and rebuilds the activity. Exactly one fragment afterwards means the
        // restored fragment was not added a second time.
        controller.recreate();
        LocationFinderActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("Room 201", ((CustomDetailCardHeader) activity.findViewById(R.id.cv_finder_header)).getHeaderTextView().getText().toString());
        assertTrue(mapShown(activity));
    }

    private static Activity openMap(Activity host, String key) {
        // The key must have a map, because a null from `find` would throw here.
        RoomMapFeature.find(host, key).open(host);
        return Robolectric.buildActivity(LocationFinderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Draws the map screen as a device does until its map shows, for at most about two seconds. */
    private static boolean mapShown(Activity activity) throws InterruptedException {
        PinView pinView = activity.findViewById(R.id.pin_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // 80 rounds of 25 ms sleep give about two seconds of waiting.
        for (int i = 0; i < 80 && !pinView.isReady(); i++) {
            pinView.draw(canvas);
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return pinView.isReady();
    }
}
