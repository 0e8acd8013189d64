/*
 * Dialog that gates an event behind an access code. It compares the typed text with a code held in
 * memory and, on a match, hands the event to ShowListingDataBroker, which either runs its
 * login-after-code check or starts the show download. The code arrives through the constructor or,
 * when the system rebuilds the fragment, from the JSON in the OBJ argument. The event is parsed
 * from the EVENT argument each time the view is created. Clicking Load checks the field, and any
 * edit to the field clears the warning line.
 */
package com.jalralor.showcase.events.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.parent.DetailDialogFragment;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Objects;

public class AuthAccessCodeFragment extends DetailDialogFragment implements View.OnClickListener, TextWatcher {
    public static final String OBJ = "OBJ";
    public static final String EVENT = "EVENT";
    EditText editTextAccessCode;
    Button buttonLoad;
    TextView warningMessage;
    private String authCode;
    Event event;

    public AuthAccessCodeFragment(String authCode) {
        this.authCode = authCode;
    }

    public AuthAccessCodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore): the code comes back from the OBJ argument.
        if (authCode == null) {
            // OBJ is read as a JSON object whose string member authCode holds the expected code,
            // for example {"authCode":"1234"}; this runs only when the constructor did not supply
            // a code.
            authCode = new Gson().fromJson(getArguments().getString(OBJ), JsonObject.class).get("authCode").getAsString();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_auth_access_code, container, false);
        editTextAccessCode = view.findViewById(R.id.editText_access_code);
        buttonLoad = view.findViewById(R.id.button_load_access_code);
        warningMessage = view.findViewById(R.id.textView_warningMessage);
        //Set up event
        String eventString = getArguments().getString(EVENT);
        Gson gson = new Gson();
        // Re-parsed on each view creation, so the event always follows the EVENT argument rather
        // than a value kept from an earlier view.
        event = gson.fromJson(eventString, Event.class);
        buttonLoad.setOnClickListener(this);
        editTextAccessCode.addTextChangedListener(this);
        //For blinking warning message
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        // Alpha runs from 0 to 1 over 500 ms and REVERSE then plays it back from 1 to 0, so with
        // infinite repeats the warning fades in and out about once a second, even while its text
        // is empty.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        warningMessage.startAnimation(anim);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cleared first so an older message never stays beside a new outcome; the empty and
        // wrong-code branches then write a fresh one.
        warningMessage.setText("");
        if (editTextAccessCode == null) {
            return;
        }
        if (TextUtils.isEmpty(editTextAccessCode.getText())) {
            warningMessage.setText("Enter Access Code");
            return;
        }
        ShowListingDataBroker showListingDataBroker = new ShowListingDataBroker(Objects.requireNonNull(getActivity()).getApplicationContext());
        // Both sides are trimmed, so " 1234 " typed matches a stored "1234", while letter case
        // must match exactly. The download starts here only when checkLoginAfterAccessCode returns
        // false.
        if (editTextAccessCode.getText().toString().trim().equals(authCode.trim())) {
            //Go to download
            if (!showListingDataBroker.checkLoginAfterAccessCode(getActivity(), event))
                showListingDataBroker.downloadShowAfterAccessCheck(getActivity(), event);

        } else {
            warningMessage.setText("Wrong Access Code");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any keystroke clears the warning; the blinking animation keeps running on the empty
        // text.
        warningMessage.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
