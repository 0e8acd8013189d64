/*
 * Login dialog shown before an event's show can be loaded. It reads an email and password, checks
 * connectivity, and runs LoginRoutineAsync against the event's show key. A spinner dialog is built
 * on each valid click but shown only when the task signals its start, and it is dismissed when the
 * task finishes. On success the event goes to ShowListingDataBroker to download the show; on
 * failure the task's error text goes into the warning line. The event comes as JSON from the EVENT
 * argument, and the layout's account-creation link and divider are hidden.
 */
package com.jalralor.showcase.events.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.parent.DetailDialogFragment;
import com.jalralor.showcase.ui1.planner.authenricate.LoginRoutineAsync;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.KeyboardUtilsKt;
import com.google.gson.Gson;

import java.util.Objects;

public class AuthAccessLoginFragment extends DetailDialogFragment implements View.OnClickListener, TextWatcher {
    public static final String OBJ = "OBJ";
    public static final String EVENT = "EVENT";
    EditText editTextLogin, editTextPassword;
    Button buttonLoad;
    TextView forgetPassword, warningMessage, createAccount;
    View includeOr;
    Event event;

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_auth_login, container, false);
        //Set up event
        String eventString = getArguments().getString(EVENT);
        Gson gson = new Gson();
        // Parsed before any click so the login can pass event.getShowKey() and, on success, the
        // event itself to the download.
        event = gson.fromJson(eventString, Event.class);
        //find edit text
        editTextLogin = view.findViewById(R.id.editText_email_auth_login);
        editTextPassword = view.findViewById(R.id.editText_password_auth_login);
        forgetPassword = view.findViewById(R.id.textView_forgot_password_auth_login);
        warningMessage = view.findViewById(R.id.textView_warningMessage_auth_login);
        createAccount = view.findViewById(R.id.textView_create_account);
        includeOr = view.findViewById(R.id.include_or);
        //Buttons
        buttonLoad = view.findViewById(R.id.button_load_auth_login);
        // Only the password field clears the warning while typing; edits to the email field leave
        // the message in place.
        editTextPassword.addTextChangedListener(this);

        buttonLoad.setOnClickListener(this);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout carries an account-creation link and an "or" divider that this dialog does
        // not offer, so GONE removes both from the layout rather than just hiding them.
        createAccount.setVisibility(View.GONE);
        includeOr.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (editTextLogin == null || editTextPassword == null) {
            return;
        }
        // Both fields need at least one character; the text is not trimmed, so a single space
        // counts as filled in.
        if (editTextLogin.getText().length() == 0 || editTextPassword.getText().length() == 0) {
            warningMessage.setText("Please Enter email and password");
            return;
        }
        if(editTextLogin.length()>0&& editTextPassword.length()>0){

            final AlertDialog finalAlertDialog;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_custom_spin,null);
            TextView message = layout.getRootView().findViewById(R.id.textView_message_dialog_custom_spin);
            message.setText("checking log in ...");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(layout);
            finalAlertDialog = builder.create();
            // Not cancelable, so Back or a tap outside cannot close the spinner while the login
            // runs; processFinish is what dismisses it.
            finalAlertDialog.setCancelable(false);
            // With no connection, isInternetAccessible shows its own error alert and nothing else
            // happens; the spinner built above is never shown.
            if (isInternetAccessible()) {
                // The task receives the show key and the raw, untrimmed field text; AsyncPre shows
                // the spinner when the task starts and AsyncPost handles the result.
                new LoginRoutineAsync(Objects.requireNonNull(getActivity()), event.getShowKey()
                        , editTextLogin.getText().toString(), editTextPassword.getText().toString(), new LoginRoutineAsync.AsyncPre() {
                    @Override
                    public void processStart() {
                        finalAlertDialog.show();
                    }
                }, new LoginRoutineAsync.AsyncPost() {
                    @Override
                    public void processFinish(LoginRoutineAsync.LoginRoutineResult result) {
                        // A dialog detached meanwhile (rotation, closed) has no screen to go on
                        // from; the rebuilt one takes the login again.
                        if (getActivity() == null) {
                            return;
                        }
                        // The keyboard is hidden whatever the outcome, before the spinner is
                        // closed and the result is shown.
                        KeyboardUtilsKt.hideKeyboardWithoutPopulate(Objects.requireNonNull(getActivity()));
                        if (finalAlertDialog.isShowing()) {
                            finalAlertDialog.dismiss();
                        }
                        if (result.hasError()) {
                            warningMessage.setText(result.getErrorMessage());
                        } else {
                            // A new broker is built for each successful login, and the download is
                            // started directly, without the checkLoginAfterAccessCode step that
                            // AuthAccessCodeFragment runs first.
                            new ShowListingDataBroker(getActivity()).downloadShowAfterAccessCheck(getActivity(),event);
                        }
                    }
                }).execute();
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        warningMessage.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns true when InternetHelper reports a connection; otherwise it shows an Error alert
     * whose single OK button only closes it, and returns false.
     */
    private boolean isInternetAccessible() {
        if (!InternetHelper.isInternetAccessible(Objects.requireNonNull(getActivity()))) {
            AlertDialog.Builder d = new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert);
            d.show();
            return false;
        }
        return true;
    }
}
