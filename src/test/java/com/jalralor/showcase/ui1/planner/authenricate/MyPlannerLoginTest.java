/*
 * Drives the planner sign-in screen against a StubServer created in setUp and stopped in tearDown.
 * The database is opened as the default user and KeyKeeper is set to that same key, so the user
 * starts signed out. signIn() fills both fields, clicks the button and returns the first field
 * error shown. Server replies arrive asynchronously, so waitUntil() idles the main looper and
 * sleeps until a condition holds. message() reads the text of the dialog currently shown.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.jalralor.showcase.R;
import com.jalralor.showcase.StubServer;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.planner.PlannerHomeDataBroker;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPlannerLoginTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestDatabases.open(RuntimeEnvironment.getApplication(), "USER-DEFAULT");
        KeyKeeper keyKeeper = KeyKeeper.getInstance(RuntimeEnvironment.getApplication());
        keyKeeper.setDefaultUserKey("USER-DEFAULT");
        // Setting the current user to the default key makes the screen start in the signed-out
        // state.
        keyKeeper.setUserKey("USER-DEFAULT");
        activity = Robolectric.buildActivity(MyPlannerLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String signIn(String email, String password) {
        ((TextView) activity.findViewById(R.id.email_field_et)).setText(email);
        ((TextView) activity.findViewById(R.id.password_field_et)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        CharSequence emailError = ((TextInputLayout) activity.findViewById(R.id.email_field)).getError();
        CharSequence passwordError = ((TextInputLayout) activity.findViewById(R.id.password_field)).getError();
        // The email error takes precedence over the password error. Null means neither field shows
        // an error, so the request went on to the server.
        return emailError != null ? emailError.toString() : passwordError != null ? passwordError.toString() : null;
    }

    /**
     * Polls at most 400 times with a 50 ms sleep each, about 20 seconds. It returns quietly on
     * timeout, so the assertion that follows is what reports the failure.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void missingOrMalformedFieldsAreRefused() {
        assertEquals("Email field cannot be empty", signIn("", "secret1"));
        assertEquals("Enter valid email", signIn("anna.example.org", "secret1"));
        assertEquals("Password field cannot be empty", signIn("anna@example.org", ""));
    }

    private static String message() {
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing.
        // android.R.id.message is the message view used by alert dialogs.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndRightOneSignsIn() throws Exception {
        signIn("anna@example.org", "wrong");
        // the loading dialog has an empty message; the error dialog follows it
        waitUntil(() -> message() != null && message().length() > 0);
        // The dialog shows the error text from the server's reply, not a fixed local message.
        assertEquals("The password is not valid", message());

        signIn("anna@example.org", "secret1");
        // A successful sign-in finishes the activity with RESULT_OK and marks the user signed in
        // in KeyKeeper. It also leaves the user's profile in the database, so the home broker can
        // read the full name.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(KeyKeeper.getInstance(activity).isUserLoggedIn());
        assertEquals("Anna Berg", new PlannerHomeDataBroker(activity).getFullNameFromDb());
    }
    @Test
    public void forgotPasswordWithoutAResetLinkAsksForTheEmail() throws Exception {
        // Removing the reset-link row makes forgot-password fall back to a dialog that asks for
        // the email. Its title is read through AppCompat's alertTitle id.
        DatabaseHelper.getInstance(activity).db.execSQL("delete from SHOW_DB.frm_detail where key_id = 'FD-EXPO-RESET'");
        activity.findViewById(R.id.forgot_password_tv).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Forgot Password", title.getText().toString());
    }
}
