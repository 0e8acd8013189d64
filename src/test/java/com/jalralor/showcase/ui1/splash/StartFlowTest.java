/*
 * Robolectric tests that drive the app's start screens against a StubServer that is made before
 * and stopped after each test. Robolectric does not launch the activities the app starts, so most
 * tests call showList, which builds the client splash and then the ShowSelectionActivity built
 * from the intent that splash queued. awaitStarted polls the application's started-activity queue,
 * idling the main looper and sleeping between polls, so network work on other threads can finish.
 * The tests then build each returned intent themselves. texts, find and click walk the view tree
 * to read shown text, find the RecyclerView and tap a row.
 */
package com.jalralor.showcase.ui1.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.EventDetailFragment;
import com.jalralor.showcase.events.auth.AuthAccessCodeFragment;
import com.jalralor.showcase.events.auth.AuthAccessLoginFragment;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.HomeMenuFragment;
import com.jalralor.showcase.ui1.splash.activities.ContainerShowListingActivity;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashClientLevelActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: client splash to the show list, the access-code gate, the show download to home, the
 * home tabs and Back, and the portal list with its search.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // Registers Picasso's provider under the authority given here, so Picasso has an
        // application context when list rows load their images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalralor.showcase.com.squareup.picasso");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void clientStartListsTheShowsAndAnOpenShowGoesHome() throws Exception {
        ShowSelectionActivity selection = showList();
        // texts(Activity) idles the looper before reading, so the rows are already bound when
        // their names are checked.
        assertTrue(texts(selection).containsAll(Arrays.asList("Mobile Expo 2025", "Members Summit", "Board Retreat")));

        click(selection, "Mobile Expo 2025", R.id.view_holder_download_mb);
        // The intent is consumed and dropped, and the show splash is built without it; the
        // HomeActivity intent that splash then queues is what builds home.
        awaitStarted(SplashShowLevelActivity.class);
        Robolectric.buildActivity(SplashShowLevelActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup().get();
        assertTrue(texts(home).containsAll(Arrays.asList("Home", "Sessions", "Exhibitors", "My Planner")));

        // the open show's row is a disabled "Current"; that row shown again for another show can be tapped
        selection = Robolectric.buildActivity(ShowSelectionActivity.class).setup().get();
        // Called only for its idle, so the rows are laid out and bound before the loop reads the
        // list's children.
        texts(selection);
        RecyclerView list = find(selection.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.ViewHolder current = null;
        int other = -1;
        // Only attached rows are scanned; if no row says "Current", current stays null and the
        // assert below throws, and other stays -1 if "Members Summit" is not on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Current")) current = list.getChildViewHolder(list.getChildAt(i));
            if (texts(list.getChildAt(i)).contains("Members Summit")) other = list.getChildAdapterPosition(list.getChildAt(i));
        }
        assertTrue(!current.itemView.findViewById(R.id.view_holder_download_mb).isEnabled());
        // Rebinding the disabled holder at another show's position checks that binding sets the
        // button's state each time, rather than leaving a recycled row disabled.
        list.getAdapter().bindViewHolder(current, other);
        assertTrue(current.itemView.findViewById(R.id.view_holder_download_mb).isEnabled());
    }

    @Test
    public void aFailedShowDownloadShowsItsErrorAndOpensNoShow() throws Exception {
        ShowSelectionActivity selection = showList();
        // The list has already loaded, so only the download that follows the tap fails.
        server.stop();
        click(selection, "Mobile Expo 2025", R.id.view_holder_download_mb);
        AlertDialog close = null;
        // Up to 100 rounds, each running 2 s of looper time and sleeping 50 ms, looking for a
        // shown AlertDialog whose positive button reads "Close".
        for (int i = 0; i < 100 && close == null; i++) {
            idle();
            Thread.sleep(50);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog && "Close".contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText())) close = (AlertDialog) dialog;
            }
        }
        assertTrue(close != null);
        // About 2 s of real time and 80 s of looper time more, so a late start of another activity
        // would have been queued before the check.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theOnlyShowOpensItsDetailWithTheUpButton() throws Exception {
        Robolectric.buildActivity(SplashClientLevelActivity.class).setup();
        Intent intent = awaitStarted(ShowSelectionActivity.class);
        // Deactivates every show except SHOW-EXPO before the selection activity is built, so it
        // loads a single active show.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db.execSQL("update USER_DB.con_detail set active = 0 where inv_dtl_key <> ?", new Object[]{"SHOW-EXPO"});
        ShowSelectionActivity selection = Robolectric.buildActivity(ShowSelectionActivity.class, intent).setup().get();

        // With one show the screen is titled "Event" and shows the up arrow.
        assertEquals("Event", selection.getSupportActionBar().getTitle().toString());
        assertTrue((selection.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void accessCodeIsCheckedBeforeTheDownload() throws Exception {
        ShowSelectionActivity selection = showList();
        click(selection, "Members Summit", R.id.view_holder_download_mb);
        idle();
        // The dialog is found by its fragment tag after the tap and an idle have committed it.
        AuthAccessCodeFragment dialog = (AuthAccessCodeFragment) selection.getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment");
        View view = dialog.requireView();

        ((EditText) view.findViewById(R.id.editText_access_code)).setText("expo25");
        view.findViewById(R.id.button_load_access_code).performClick();
        // "expo25" is rejected, while " EXPO25 " below is accepted: the check ignores the spaces
        // around the code but not its letter case.
        assertEquals("Wrong Access Code", ((TextView) view.findViewById(R.id.textView_warningMessage)).getText().toString());

        ((EditText) view.findViewById(R.id.editText_access_code)).setText(" EXPO25 ");
        view.findViewById(R.id.button_load_access_code).performClick();
        awaitStarted(SplashShowLevelActivity.class);
    }

    @Test
    public void aShowThatNeedsLoginAsksForItAndDownloadsAfterIt() throws Exception {
        ShowSelectionActivity selection = showList();
        click(selection, "Board Retreat", R.id.view_holder_download_mb);
        idle();
        // The login dialog is an AuthAccessLoginFragment, but it is found under the same
        // "AuthAccessCodeFragment" tag as the code dialog.
        View view = ((AuthAccessLoginFragment) selection.getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment")).requireView();
        ((EditText) view.findViewById(R.id.editText_email_auth_login)).setText("anna@example.org");
        ((EditText) view.findViewById(R.id.editText_password_auth_login)).setText("wrong");
        view.findViewById(R.id.button_load_auth_login).performClick();
        // The login answer comes from the server, so this polls, up to 100 rounds, until the
        // warning text is non-empty.
        for (int i = 0; i < 100 && ((TextView) view.findViewById(R.id.textView_warningMessage_auth_login)).length() == 0; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("The password is not valid", ((TextView) view.findViewById(R.id.textView_warningMessage_auth_login)).getText().toString());

        ((EditText) view.findViewById(R.id.editText_password_auth_login)).setText("secret1");
        view.findViewById(R.id.button_load_auth_login).performClick();
        awaitStarted(SplashShowLevelActivity.class);
        // A successful login leaves KeyKeeper marked as logged in and holding the chosen show's
        // key.
        assertTrue(KeyKeeper.getInstance(selection).isUserLoggedIn());
        assertEquals("SHOW-BOARD", KeyKeeper.getInstance(selection).getShowKey());
    }

    @Test
    public void theAccessCodeDialogOutlivesARotation() throws Exception {
        Robolectric.buildActivity(SplashClientLevelActivity.class).setup();
        ActivityController<ShowSelectionActivity> selection = Robolectric.buildActivity(ShowSelectionActivity.class, awaitStarted(ShowSelectionActivity.class)).setup();
        click(selection.get(), "Members Summit", R.id.view_holder_download_mb);
        idle();
        // recreate destroys and rebuilds the activity; the fragment manager restores the dialog,
        // so its view must be looked up again on the new activity.
        selection.recreate();
        idle();
        View view = ((AuthAccessCodeFragment) selection.get().getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment")).requireView();
        ((EditText) view.findViewById(R.id.editText_access_code)).setText("EXPO25");
        view.findViewById(R.id.button_load_access_code).performClick();
        awaitStarted(SplashShowLevelActivity.class);
    }

    @Test
    public void aLoginThatEndsAfterARotationLeavesTheRebuiltDialogToLogInAgain() throws Exception {
        Robolectric.buildActivity(SplashClientLevelActivity.class).setup();
        ActivityController<ShowSelectionActivity> selection = Robolectric.buildActivity(ShowSelectionActivity.class, awaitStarted(ShowSelectionActivity.class)).setup();
        click(selection.get(), "Board Retreat", R.id.view_holder_download_mb);
        idle();
        View view = ((AuthAccessLoginFragment) selection.get().getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment")).requireView();
        ((EditText) view.findViewById(R.id.editText_email_auth_login)).setText("anna@example.org");
        ((EditText) view.findViewById(R.id.editText_password_auth_login)).setText("secret1");
        view.findViewById(R.id.button_load_auth_login).performClick();
        // The rebuild comes right after the click, before any idle, so the login request finishes
        // after the dialog it was started from is gone.
        selection.recreate();

        view = ((AuthAccessLoginFragment) selection.get().getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment")).requireView();
        // Clicked without retyping, so this relies on the rebuilt fields having kept the typed
        // email and password.
        view.findViewById(R.id.button_load_auth_login).performClick();
        awaitStarted(SplashShowLevelActivity.class);
    }

    @Test
    public void deeperScreensStackOnTheTabAndBackPopsThem() throws Exception {
        ShowSelectionActivity selection = showList();
        click(selection, "Mobile Expo 2025", R.id.view_holder_download_mb);
        awaitStarted(SplashShowLevelActivity.class);
        // Built without the splash's intent; the splash's start of home is awaited only
        // implicitly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        BottomNavLinkedFragment homeTab = (BottomNavLinkedFragment) home.getCurrentFragment();

        // Pushes HomeMenuFragment onto the home tab's own stack, titled "Deeper".
        homeTab.deepLevelNavigate(new HomeMenuFragment(), "Deeper");
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Selecting the tab that is already shown keeps the deeper screen, as the title check
        // shows.
        nav.setSelectedItemId(nav.getMenu().getItem(0).getItemId());
        assertEquals("Deeper", toolbar.getTitle().toString());

        // The first Back pops to the tab's root, which is the same fragment instance; the second
        // has nothing left to pop and finishes the activity.
        home.onBackPressed();
        assertEquals("Home", toolbar.getTitle().toString());
        assertSame(homeTab, home.getCurrentFragment());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void portalListSearchesByPrefixAndOpensAShowsDetail() {
        // The events are built here and passed in the intent, so this test needs no server data.
        List<Event> events = new ArrayList<>();
        for (String name : new String[]{"Mobile Expo", "Members Summit", "Board Retreat"}) {
            Event event = new Event();
            event.setShowName(name);
            event.setShowKey(name);
            event.setStatus("3");
            event.setStartDate("2025-10-14 08:00:00");
            events.add(event);
        }
        Bundle bundle = new Bundle();
        // The list is wrapped with Parceler under EVENT_LIST, inside a bundle stored under BUNDLE,
        // which is where the activity reads it.
        bundle.putParcelable(ContainerShowListingActivity.EVENT_LIST, Parcels.wrap(events));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerShowListingActivity.class).putExtra(ContainerShowListingActivity.BUNDLE, bundle);
        // a rebuild (rotation, or the process brought back) shows the same list
        ContainerShowListingActivity portal = Robolectric.buildActivity(ContainerShowListingActivity.class, intent).setup().recreate().get();

        ((EditText) portal.findViewById(R.id.editText_search)).setText("Me");
        // Idles so the filter that runs on the text change is applied before the rows are read.
        idle();
        List<String> shown = texts(portal);
        assertTrue(shown.contains("Members Summit"));
        // Of the three names only "Members Summit" begins with "Me"; "Mobile Expo" begins with
        // "Mo", so it is filtered out.
        assertTrue(!shown.contains("Board Retreat") && !shown.contains("Mobile Expo"));

        // Id 0 makes click tap the row itself rather than a view inside it.
        click(portal, "Members Summit", 0);
        idle();
        // The detail opens as a fragment inside content_show_splash, not as a new activity.
        assertTrue(portal.getSupportFragmentManager().findFragmentById(R.id.content_show_splash) instanceof EventDetailFragment);
    }

    /** Client splash: downloads the default user database, then the show list. */
    private ShowSelectionActivity showList() throws Exception {
        Robolectric.buildActivity(SplashClientLevelActivity.class).setup();
        // The client splash downloads first; its ShowSelectionActivity intent is only queued, so
        // it is awaited and then built here.
        return Robolectric.buildActivity(ShowSelectionActivity.class, awaitStarted(ShowSelectionActivity.class)).setup().get();
    }

    private Intent awaitStarted(Class<? extends Activity> type) throws InterruptedException {
        // Up to 300 rounds, about 15 s of real time; getNextStartedActivity removes each intent it
        // returns, so intents for other activities are dropped while waiting.
        for (int i = 0; i < 300; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) return next;
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static void idle() {
        // Runs every task due within the next 2 s of looper time, which also lets delayed posts
        // such as splash timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** Clicks the view with the id (or the row itself for 0) in the list row showing the text. */
    private static void click(Activity activity, String rowText, int id) {
        // Uses the first RecyclerView in depth-first order, and only its attached rows can be
        // clicked.
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(rowText)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    private static List<String> texts(Activity activity) {
        idle();
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count, including buttons and edit fields, so text in hidden views
        // never matches.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, returning the view itself if it matches, else the first match among its
        // descendants, or null if none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
