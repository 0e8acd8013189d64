package com.jalralor.showcase.parent;

import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the dialogs shown over a list (access code, login): as wide as the screen.
 */
public class DetailDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
