/*
 * Presents the planner sign-in screen, checks email and password locally, then hands them to
 * LoginRoutineAsync; an error result shows a dialog and a good one finishes the host activity with
 * RESULT_OK. The header text, the sign-up link and the logo are set up when the view is built,
 * from PlannerAuthenticateDataBroker and ShowListingDataBroker. Forgot password first checks
 * connectivity, then ForgotPasswordLink reads an external reset URL from the local SQLite form
 * tables in the background: with a URL the browser opens, without one an in-app dialog collects an
 * email and posts it to the server on a plain thread. The two fields' focus listeners share visit
 * flags, so an empty field is flagged once the user has visited it and moved to the other. Every
 * dialog and helper call uses the activity reference captured in onAttach or onCreate.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.dialogs.DownloadingAlertDialog;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.KeyboardUtilsKt;
import com.jalralor.showcase.utils.WebViewHelper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class v6MyPlannerLoginFragment extends Fragment {

    /**
     * Host activity captured in onAttach, with getActivity() as a fallback in onCreate; every
     * dialog, broker and helper in this class receives this reference.
     */
    private Activity activity;
    private ImageView logoImageView;
    private TextInputLayout emailField;
    private TextInputLayout passwordField;
    private MaterialButton signInButton;
    private TextView welcomeMessageTextView;
    private TextView forgotPassword;
    private TextView registration;
    /**
     * Each flag is set the first time its field gains focus and is never reset, so the other
     * field's focus listener only warns about an empty field the user has already visited.
     */
    private boolean emailFieldClicked = false;
    private boolean passwordFieldClicked = false;
    /**
     * Trimmed lengths sampled at a focus change and read only by the opposite field's focus
     * listener straight afterwards.
     */
    private int emailTextLength, passwordTextLength;
    private TextInputEditText emailEditText, passwordEditText;
    /**
     * Built once in onCreateView, shown by the login pre-step and dismissed in the post-step only
     * if it is still showing.
     */
    private AlertDialog downloadDialog;
    private ProgressBar progressBar;
    /**
     * Rebuilt by createForgotPasswordDialog each time the forgot-password flow finds no external
     * URL, so each showing gets a fresh EditText.
     */
    private AlertDialog.Builder forgotPasswordAlertBuilder;


    /**
     * Only an Activity context is kept; any other context leaves activity null until onCreate
     * tries getActivity().
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context instanceof  Activity) {
            activity = (Activity)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(activity == null) {
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_v6_my_planner_login, container, false);

        logoImageView = view.findViewById(R.id.logo_tv);
        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);
        signInButton = view.findViewById(R.id.sign_in_button);
        welcomeMessageTextView = view.findViewById(R.id.welcome_message_tv);
        forgotPassword = view.findViewById(R.id.forgot_password_tv);
        registration = view.findViewById(R.id.register_tv);
        emailEditText = view.findViewById(R.id.email_field_et);
        passwordEditText = view.findViewById(R.id.password_field_et);
        progressBar = view.findViewById(R.id.my_planner_login_progress_bar);
        PlannerAuthenticateDataBroker plannerAuthenticateDataBroker = new PlannerAuthenticateDataBroker(activity);
        String title = plannerAuthenticateDataBroker.getHeaderWelcomeText();

        // A null or empty title leaves the layout's own welcome text in place.
        if(!TextUtils.isEmpty(title))
            welcomeMessageTextView.setText(title);

        if(plannerAuthenticateDataBroker.isHideSignUpButton()) {
            registration.setVisibility(View.GONE);
        } else {
            // Html.fromHtml renders the bold Sign Up part, and the content description gives
            // screen readers a plain wording of the same prompt.
            registration.setText(Html.fromHtml("Don't have an account? <b>Sign Up</b>"));
            registration.setContentDescription("Don't have an account? click here to sign up");
        }

        // Picasso loads the current event's image URL, resizes and crops it to 250 by 250, and
        // shows the noface01 drawable while loading.
        String url = new ShowListingDataBroker(activity).getCurrentEvent().getImageUrl();
        Picasso.get().load(url).resize(250,250).centerCrop().placeholder(R.drawable.noface01).into(logoImageView);

        downloadDialog = new DownloadingAlertDialog(activity,"loading...").build();

        // These listener setups use the views bound above, so they must stay after the
        // findViewById block.
        registrationListener();
        emailFieldListener();
        passwordFieldListener();

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_GO is the keyboard's "Go" key. Returning false still
                // lets the system apply its default handling for that action.
                if(actionId == EditorInfo.IME_ACTION_GO)
                    signIn();
                return false;
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, isInternetAccessible has already shown its own error dialog, so
                // nothing more happens here.
                if(isInternetAccessible()) {
                    // Three outcomes: success with a URL opens it in the browser, success with a
                    // null URL builds and shows the in-app reset dialog, and failure shows the
                    // generic error dialog.
                    new ForgotPasswordLink(activity,
                            new ForgotPasswordLink.AsyncPre() {
                                @Override
                                public void processStart() {
                                }
                            },
                            new ForgotPasswordLink.AsyncPost() {
                                @Override
                                public void processFinish(boolean success, String externalUrl) {
                                    if(success) {
                                        if (externalUrl != null) {
                                            WebViewHelper.openWithBrowser(activity, externalUrl);
                                        } else {
                                            createForgotPasswordDialog();
                                            forgotPasswordAlertBuilder.show();
                                        }
                                    } else {
                                        showUnknownErrorMessage();
                                    }
                                }
                            }).execute();
                }
            }
        });

        return view;
    }

    /**
     * EditText of the most recently built forgot-password dialog; the Enter handler reads its text
     * when pressed.
     */
    private EditText input;

    /**
     * Builds the dialog but does not show it; the caller calls show() on
     * forgotPasswordAlertBuilder. On Enter the address is sent from a new thread because
     * Server.run blocks, and the reply dialog is then built on the UI thread.
     */
    private void createForgotPasswordDialog() {
        forgotPasswordAlertBuilder = new AlertDialog.Builder(activity);

        input = new EditText(activity);

        forgotPasswordAlertBuilder.setTitle("Forgot Password");
        forgotPasswordAlertBuilder.setView(input);

        forgotPasswordAlertBuilder.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String emailAddress = input.getText().toString();
                dialog.dismiss();
                // The progress bar stays visible until the reply dialog has been shown on the UI
                // thread below.
                progressBar.setVisibility(View.VISIBLE);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Server server = new Server();
                        String postUrl = TextWebservices.getInstance(activity).getMyPlannerForgetPassword(emailAddress);
                        // Starts empty so that an IOException leaves an empty response, which the
                        // check below treats like any other non-GOOD reply and reports as email
                        // not found.
                        String finalRespond = "";

                        try {
                            finalRespond = server.run(postUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final String response = finalRespond;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the framework android.app.AlertDialog builder, not the
                                // androidx one used elsewhere in this class.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

                                // contentEquals compares the whole string, so only an exact "GOOD"
                                // counts; a reply of "GOOD " with a trailing space takes the
                                // not-found branch.
                                if(response.contentEquals("GOOD")) {
                                    builder.setTitle("Reset Password Link Sent")
                                            .setMessage("A reset password link has been generated and will be sent to you via email. \n" +
                                                    "You can then follow that link and select a new password.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                }else {
                                    builder.setTitle("Email Not Found")
                                            .setMessage("We can not find your email in our database. Please create a new account")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                }
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                thread.start();
            }
        });
        forgotPasswordAlertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty trimmed email, email without "@",
     * empty trimmed password, then connectivity. For example, email "a@b" with a blank password
     * sets only the password error. The trimmed text is used for checking, but the untrimmed text
     * is what gets sent.
     */
    private void signIn() {
        // Clearing both errors first stops an old message from lingering after the user corrects a
        // field.
        emailField.setErrorEnabled(false);
        passwordField.setErrorEnabled(false);

        if (Objects.requireNonNull(emailField.getEditText()).getText().toString().trim().length() == 0) {
            emailField.setError("Email field cannot be empty");
        } else if (!Objects.requireNonNull(emailField.getEditText()).getText().toString().trim().contains("@")) {
            emailField.setError("Enter valid email");
        } else if (Objects.requireNonNull(passwordField.getEditText()).getText().toString().trim().length() == 0) {
            passwordField.setError("Password field cannot be empty");
        } else if(isInternetAccessible()){
            // Sends the show key from KeyKeeper with the entered credentials; the pre-step shows
            // downloadDialog before the work starts.
            LoginRoutineAsync loginRoutineAsync = new LoginRoutineAsync(
                    Objects.requireNonNull(getActivity()),
                    KeyKeeper.getInstance(activity).getShowKey(),
                    emailField.getEditText().getText().toString(),
                    passwordField.getEditText().getText().toString(),
                    new LoginRoutineAsync.AsyncPre() {
                        @Override
                        public void processStart() {
                            downloadDialog.show();
                        }
                    },
                    new LoginRoutineAsync.AsyncPost() {
                        @Override
                        public void processFinish(LoginRoutineAsync.LoginRoutineResult result) {
                            // The keyboard is hidden and the loading dialog closed before any
                            // result dialog appears, so the two never overlap.
                            KeyboardUtilsKt.hideKeyboardWithoutPopulate(getActivity());
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                downloadDialog.dismiss();
                            }

                            // On error the message from the result is shown and the user stays on
                            // this screen to retry.
                            if (result.hasError()) {
                                new AlertDialog.Builder(activity)
                                        .setTitle("Error")
                                        .setMessage(result.getErrorMessage())
                                        .setPositiveButton(android.R.string.ok, null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                // On success the host activity is finished with RESULT_OK and an
                                // empty intent, which reaches a caller that started it for a
                                // result.
                                Intent returnIntent = new Intent();
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                            }
                        }
                    }
            );
            loginRoutineAsync.execute();
        }

    }

    /**
     * Adds the registration fragment over fragment_container with a back-stack entry, so Back
     * returns to this login screen; using add rather than replace keeps the login view alive
     * underneath.
     */
    private void registrationListener(){
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v6RegistrationFragment v6RegistrationFragment = new v6RegistrationFragment();
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, 0)
                        .add(R.id.fragment_container, v6RegistrationFragment)
                        .addToBackStack("Registration Fragment")
                        .commit();
            }
        });
    }

    /**
     * When email gains focus, its own error is cleared and the password is flagged only if it was
     * visited before. Example: the user focuses password, leaves it blank, then taps email, and
     * "Password not entered" appears.
     */
    private void emailFieldListener() {
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    passwordTextLength = Objects.requireNonNull(passwordField.getEditText()).getText().toString().trim().length();

                    emailField.setErrorEnabled(false);
                    if (passwordFieldClicked && passwordTextLength == 0) {
                        passwordField.setError("Password not entered");
                    }
                    emailFieldClicked = true;
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so the click listener
        // clears the error too.
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailField.setErrorEnabled(false);
            }
        });

    }

    /**
     * Mirror of emailFieldListener: on password focus, its error clears and an empty email is
     * flagged only if the email field was visited first.
     */
    private void passwordFieldListener() {
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    emailTextLength = Objects.requireNonNull(emailField.getEditText()).getText().toString().trim().length();

                    passwordField.setErrorEnabled(false);
                    if (emailFieldClicked && emailTextLength == 0) {
                        emailField.setError("Email not entered");
                    }
                    passwordFieldClicked = true;
                }
            }
        });
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordField.setErrorEnabled(false);
            }
        });

    }

    /**
     * Fills both fields and goes through the same click path as a user tap, so every validation
     * and connectivity check applies; the views must already be bound by onCreateView.
     */
    public void login(String username, String password){
        emailEditText.setText(username);
        passwordEditText.setText(password);
        signInButton.performClick();
    }

    /**
     * Returns false after showing a dialog when offline, so callers only need to skip their work
     * on false.
     */
    private boolean isInternetAccessible(){
        if(!InternetHelper.isInternetAccessible(activity)){
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return false;
        }

        return true;
    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    private void showUnknownErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Error")
                .setMessage("We have a problem, please contact show staff")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static and holding the activity through a WeakReference, so the task keeps no strong
     * reference to the fragment or activity. externalUrl is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the UI thread after the background step ends.
     */
    private static class ForgotPasswordLink extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Activity> activityWeakReference;
        private AsyncPre asyncPre;
        private AsyncPost asyncPost;
        private String externalUrl = null;

            ForgotPasswordLink(Activity activity, AsyncPre asyncPre, AsyncPost asyncPost) {
                this.activityWeakReference = new WeakReference<>(activity);
                this.asyncPre = asyncPre;
                this.asyncPost = asyncPost;
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                asyncPre.processStart();
            }

            /**
             * Returns true once the form table was read; a missing or empty external URL is left
             * null, and the caller then shows the in-app reset dialog. Any exception gives false,
             * and the caller then shows the generic error dialog.
             */
            @Override
            protected Boolean doInBackground(Void... params){
                try {


                    externalUrl = getExternalUrl();

                    // An empty string becomes null, so the caller's single null check covers both
                    // cases.
                    if(TextUtils.isEmpty(externalUrl))
                        externalUrl = null;
                    return true;

                }catch (Exception ex){
                    ex.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);
                asyncPost.processFinish(result, externalUrl);
            }

        /**
         * Joins frm_detail rows to their active frm_mast parent of type 991 for the current show
         * key, and selects section_text6 from active detail rows with type 641 and sub_type 1.
         * Query errors are caught here and give null, so a failed read still reaches the caller as
         * success with no URL, which leads to the in-app dialog.
         */
        private String getExternalUrl() {
            Cursor cursor = null;
            String url = null;
            String sql = "SELECT frm_detail.section_text6 as external_url FROM SHOW_DB.frm_detail join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.show_id = '" + KeyKeeper.getInstance(activityWeakReference.get()).getShowKey() + "' and frm_mast.active = 1 and frm_mast.type = 991 WHERE frm_detail.show_id  = '" + KeyKeeper.getInstance(activityWeakReference.get()).getShowKey() + "' " +
                    "and frm_detail.active = 1 and frm_detail.type = 641 and frm_detail.sub_type = 1";

            try {
                SQLiteDatabase database = DatabaseHelper.getInstance(activityWeakReference.get().getApplicationContext()).db;
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    // No matching rows leave url null.
                    if (cursor.getCount() > 0 ) {
                        if(cursor.moveToFirst()) {
                            // the last matching row wins
                            do {
                                url = cursor.getString(cursor.getColumnIndex("external_url"));
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return url;
        }


        /**
         * Called from onPreExecute on the UI thread before the background work starts.
         */
        public interface AsyncPre {
            void processStart();
        }

        /**
         * Called from onPostExecute on the UI thread with the success flag and the external URL,
         * which may be null.
         */
        public interface AsyncPost{
            void processFinish(boolean success, String externalUrl);
        }

    }
}
