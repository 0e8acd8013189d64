/*
 * Settings screen with an alerts entry, a privacy policy dialog and a switch for the gaming
 * leading board display. onCreateView finds the views and onViewCreated wires their actions.
 * onResume refreshes the alert status each time the screen comes back to the foreground.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.planner.authenricate.v6RegistrationFragment;

public class MySettingsFragment extends BottomNavLinkedFragment {
    private CardView alertsCardView;
    private CardView privacyPolicyCardView;
    private TextView alertStatusTV;
    private Activity activity;
    private Switch testGamingSwitch;

    public MySettingsFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host activity for intents, dialogs and preferences; onCreate falls back to
        // getActivity when the attached context was not an Activity.
        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(activity == null){
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings, container, false);
        alertsCardView = view.findViewById(R.id.my_settings_alerts);
        privacyPolicyCardView = view.findViewById(R.id.my_settings_privacy_policy);
        alertStatusTV = view.findViewById(R.id.my_settings_alert_status);
        testGamingSwitch = view.findViewById(R.id.my_settings_test_gaming_switch);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alertsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alert settings screen; the status text it affects is refreshed in
                // onResume when the user returns.
                Intent intent = new Intent(activity, BookmarkAlertSettingActivity.class);
                startActivity(intent);
            }
        });

        privacyPolicyCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the privacy policy text from the registration fragment in a dialog whose
                // only button closes it.
                new AlertDialog.Builder(activity)
                        .setTitle("Terms and Conditions")
                        .setMessage(v6RegistrationFragment.getPrivacyPolicyString())
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The stored value is applied before the listener is attached, so setting it does not
        // write it straight back; later toggles save each new value.
        testGamingSwitch.setChecked(PlannerSetting.getInstance(testGamingSwitch.getContext()).getDisplayGamingLeadingBoard());
        testGamingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PlannerSetting.getInstance(compoundButton.getContext()).setDisplayGamingLeadingBoard(b);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An alert lead time of 0 ms reads as Disabled and any other value as Enabled. The value
        // is read on every resume, so a change made in the alert settings screen shows on return.
        UserPreferenceSetting userPreferenceSetting = new UserPreferenceSetting(activity.getApplicationContext());
        if(userPreferenceSetting.getMillisecondBeforeAlert() == 0){
            alertStatusTV.setText("Disabled");
        } else {
            alertStatusTV.setText("Enabled");
        }
    }
}
