package com.jalralor.showcase.parent;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.ui1.home.HomeActivity;

/**
 * Base of the screens shown in a bottom-navigation tab. A sub screen opened from one of them goes on
 * the current tab's stack in HomeActivity; in any other host it replaces this fragment, on the back
 * stack.
 */
public class BottomNavLinkedFragment extends Fragment {

    public String getTAG() {
        return getClass().getSimpleName();
    }

    public void deepLevelNavigate(Fragment fragment, String title) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).pushFragment(fragment, title);
        } else {
            int containerId = ((View) requireView().getParent()).getId();
            getParentFragmentManager().beginTransaction().replace(containerId, fragment, title).addToBackStack(title).commit();
        }
    }
}
