/*
 * Shows a fixed privacy text and, when the sign-up button is tapped, opens the show's registration
 * page in the browser.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.WebViewHelper;

/**
 * Sign-up: shows the terms and sends the user to the show's registration page on its public site.
 */
public class v6RegistrationFragment extends Fragment {

    /**
     * Static, so it can be called without an instance of this fragment.
     */
    public static String getPrivacyPolicyString() {
        return "We keep your name, email address and planner (bookmarks, notes, agenda and appointments) "
                + "to run the show's services. Your profile is shown to other attendees only if you opt in. "
                + "We do not sell your data. You may ask the show staff to delete your account at any time.";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_registration, container, false);
        ((TextView) view.findViewById(R.id.registration_terms_tv)).setText(getPrivacyPolicyString());
        view.findViewById(R.id.registration_sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show key is read at tap time, so the link follows whichever show is selected
                // at that moment.
                String showKey = KeyKeeper.getInstance(requireActivity()).getShowKey();
                // The page address is the show's public URL with /register appended.
                WebViewHelper.openWithBrowser(requireActivity(), DbDownloadUtils.getPublicUrl(requireActivity(), showKey) + "/register");
            }
        });
        return view;
    }
}
