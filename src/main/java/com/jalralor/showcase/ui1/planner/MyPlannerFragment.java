/*
 * Shows the signed-in user's planner menu and routes each item to a screen, a dialog or logout.
 * Sign-in state is checked on creation, when the name line is tapped, and on every refresh. A
 * signed-out user gets a prompt text and an empty list, and the login activity is started for a
 * result. A successful login reschedules session reminders and rebuilds the name and items. Taps
 * map a HomeItem's sub type to a planner fragment opened with deepLevelNavigate, while other sub
 * types are handed to HomeActivity when it is the host.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.pushnotifications.SessionReminder;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.ui1.planner.authenricate.MyPlannerLoginActivity;
import com.jalralor.showcase.ui1.planner.mynote.MyNotesFragment;
import com.squareup.picasso.Picasso;

/**
 * My Planner: the signed-in user's name and planner items (PlannerHomeDataBroker). A signed-out
 * user is asked to sign in first. Items open by their sub type; the bookmark lists go through the
 * home screen's net codes.
 */
public class MyPlannerFragment extends BottomNavLinkedFragment implements HomeAdapter.onItemClickCallBack {

    /**
     * Request code that lets onActivityResult recognize the login activity's result.
     */
    private static final int LOGIN_REQUEST = 14;
    private TextView nameTextView;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_planner, container, false);
        nameTextView = view.findViewById(R.id.my_planner_name_tv);
        recyclerView = view.findViewById(R.id.my_planner_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping the name reopens login only while signed out; when signed in, the tap does
        // nothing.
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!KeyKeeper.getInstance(requireContext()).isUserLoggedIn()) {
                    askLogin();
                }
            }
        });
        // Runs only on first creation, so a recreated fragment, for example after rotation, does
        // not prompt again.
        if (savedInstanceState == null && !KeyKeeper.getInstance(requireContext()).isUserLoggedIn()) {
            askLogin();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Refreshing on each resume rebuilds the name and list from the database whenever the
        // fragment returns to the front.
        super.onResume();
        refresh();
    }

    private void askLogin() {
        startActivityForResult(new Intent(getActivity(), MyPlannerLoginActivity.class), LOGIN_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            // Reminders are rescheduled once the user is known, then the screen is rebuilt right
            // away.
            SessionReminder.scheduleAll(requireContext());
            refresh();
        }
    }

    private void refresh() {
        if (!KeyKeeper.getInstance(requireContext()).isUserLoggedIn()) {
            nameTextView.setText("Sign in to see your planner");
            // Clearing the adapter removes items left over from an earlier signed-in state.
            recyclerView.setAdapter(null);
            return;
        }
        PlannerHomeDataBroker broker = new PlannerHomeDataBroker(requireActivity());
        nameTextView.setText(broker.getFullNameFromDb());
        // A new broker and adapter are built on each refresh, so the data is read from the
        // database again.
        recyclerView.setAdapter(new HomeAdapter(broker.getMyPlannerHomeItemFromDb(), this));
    }

    @Override
    public void onItemClick(HomeItem homeItem) {
        Fragment fragment = null;
        switch (homeItem.getSubType()) {
            case HomeItem.MY_AGENDA_SUB_TYPE:
                fragment = new MyAgendaFragment();
                break;
            case HomeItem.MY_APPOINTMENT_SUB_TYPE:
                fragment = new MyAppointmentsFragment();
                // A special code of 1234 opens the appointments with the booth-staff flag set; any
                // other code opens them with no arguments.
                if (homeItem.getSpecialCode() == 1234L) {
                    Bundle args = new Bundle();
                    args.putBoolean(MyAppointmentsFragment.ARGS_BOOTH_STAFF_APPOINTMENT, true);
                    fragment.setArguments(args);
                }
                break;
            case HomeItem.MY_NOTES_SUB_TYPE:
                fragment = new MyNotesFragment();
                break;
            case HomeItem.MY_SETTINGS_SUB_TYPE:
                fragment = new MySettingsFragment();
                break;
            case HomeItem.MY_BARCODE_SUB_TYPE:
                ImageView barcode = new ImageView(requireContext());
                Picasso.get().load(new PlannerHomeDataBroker(requireActivity()).getPlannerUserExpressBarCodeImageUrl()).into(barcode);
                new AlertDialog.Builder(requireActivity()).setTitle(homeItem.getTitle()).setView(barcode)
                        .setPositiveButton(android.R.string.ok, null).show();
                // The barcode dialog and logout both return here, so nothing is navigated to.
                return;
            case HomeItem.LOGOUT_SUB_TYPE:
                new User(requireContext()).logout(requireActivity());
                return;
            default:
                // Other sub types resolve only inside HomeActivity. Under any other host, or when
                // openNetCode returns null, the tap does nothing.
                if (getActivity() instanceof HomeActivity) {
                    fragment = ((HomeActivity) getActivity()).openNetCode(homeItem);
                }
        }
        if (fragment != null) {
            deepLevelNavigate(fragment, homeItem.getTitle());
        }
    }
}
