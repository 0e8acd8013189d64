/*
 * Shows the result of redeeming a stamp code for the gaming leaderboard. The code arrives in the
 * fragment arguments and is posted to the server on a worker thread. On the reply "stamp
 * inserted", the activity list is fetched to find the matching activity and show its name and
 * points; any other reply, or a fallback message, goes to the result view instead. Network calls
 * run off the main thread, and each view change is posted back through runOnUiThread.
 */
package com.jalralor.showcase.gaming;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.gaming.GamingActivityRespond;
import com.jalralor.showcase.ui1.gaming.GamingLeaderboardRoutine;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class LeadingBoardScanResultFragment extends Fragment {

    /**
     * Argument key under which the caller passes the stamp code; when it is absent, onViewCreated
     * closes the screen.
     */
    public static final String ARGS_STAMP = "STAMP";

    private Button closeButton;
    private TextView resultTextView;
    private TextView activityNameTextView;
    private String stamp;

    /**
     * Set in onCreateView, which runs before onViewCreated, so it is available by the time the
     * stamp is read and the worker thread starts.
     */
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leading_board_scan_animation, container, false);
        activity = getActivity();
        resultTextView = rootView.findViewById(R.id.resultTextView);
        activityNameTextView = rootView.findViewById(R.id.activity_nameTextView);
        closeButton = rootView.findViewById(R.id.close_scan_result_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //get the stamp from arguments
        if (getArguments() != null && (getArguments().getString(ARGS_STAMP, null)) != null) {
            stamp = getArguments().getString(ARGS_STAMP, null);
            newPostStampCode(); // send the stamp code to the server
        } else {
            activity.onBackPressed(); //in case there is no stamp, go back to the previous screen;
        }
    }

    /**
     * Sends the stamp from a new thread and picks the outcome by the reply text. Exactly "stamp
     * inserted" leads to newDisplayResults on the same thread, any other non-empty reply is shown
     * as is, and an empty or null reply shows the generic error. An IOException or JSONException
     * is only printed, so the screen keeps its layout text.
     */
    public void newPostStampCode() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {

                    String token = new SecurityTokenRoutine(activity).findToken();

                    String finalData = GamingLeaderboardRoutine.sendStamp(activity, token, stamp);

                    if (!TextUtils.isEmpty(finalData) && finalData.equals("stamp inserted")) {
                        /*SUCCESS : get all the activities to find the stamped activity points
                         * and display it to the screen*/
                        newDisplayResults(token);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(finalData)) {

                                    resultTextView.setText(finalData);
                                } else {
                                    resultTextView.setText("There is an error, please try again later...");
                                }
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Runs on the worker thread started by newPostStampCode, so the blocking fetch stays off the
     * main thread. Each returned code is compared to the stamp ignoring case, so "ab12" matches
     * "AB12". Each match posts its own update, so with duplicate codes the last one posted is what
     * stays on screen. With no match, or a null or empty list, the views are left unchanged.
     */
    public void newDisplayResults(String sToken) throws IOException {
        //get all the activity and display identified one to screen
        GamingActivityRespond responseModel = GamingLeaderboardRoutine.getActivities(activity, sToken);

        if (responseModel.getListOfGamingActivity() != null && responseModel.getListOfGamingActivity().size() > 0) {

            List<GamingActivityRespond.GamingActivity> listOfGamingActivities = responseModel.getListOfGamingActivity();

            for (GamingActivityRespond.GamingActivity gamingActivity : listOfGamingActivities) {

                if (gamingActivity.getCode().equalsIgnoreCase(stamp)) { //find the stamped activity

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null name leaves the name view as it was; surrounding whitespace
                            // is trimmed before display.
                            if (gamingActivity.getName() != null) {
                                activityNameTextView.setText(gamingActivity.getName().trim());
                            }
                            //display points collected from the stamp
                            resultTextView.setText(String.valueOf(gamingActivity.getPoint()));
                        }
                    });
                }

            }
        }
    }
}
