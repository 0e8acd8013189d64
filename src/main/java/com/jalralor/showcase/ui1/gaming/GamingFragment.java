/*
 * Shows the gaming leaderboard with a countdown to the start or end of the game. On every resume
 * and every pull-to-refresh, a worker thread fetches the leaderboard from the server and reads the
 * game's start date, end date and description from the local show database. The UI thread then
 * fills the adapter and starts a one-second timer that rewrites the message text. The date fields,
 * the adapter and the timer are shared by the worker, timer and UI threads. The view fields and
 * the adapter must exist before getDataFromServer runs, and Android calls onCreateView and
 * onViewCreated before onResume. The floating button opens the barcode scanner, and
 * displayScanResult opens a result screen for a scanned stamp.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.gaming.LeadingBoardScanResultFragment;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.barcodescanner.BarcodeScannerActivity;
import com.jalralor.showcase.ui1.planner.PlannerSetting;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GamingFragment extends BottomNavLinkedFragment implements GamingAdapter.onLeaderButtonCallBack {
    private RecyclerView gamingRecyclerView;
    private TextView gamingMessageTextView;
    private TextView gamingErrorTextView;
    private GamingAdapter gamingAdapter;
    /**
     * Written by the timer thread on every tick; true only while the current time is at or after
     * the start and before the end.
     */
    private boolean isGamingActive;
    /**
     * Set in onAttach when the context is an Activity, with getActivity() as the fallback in
     * onCreate; every thread here uses it for context and for runOnUiThread.
     */
    private Activity activity;
    /**
     * At most one timer runs: uiTimerUpdate cancels the old one before making a new one, and
     * onDestroyView cancels it.
     */
    private Timer timer = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton scanButton;
    /**
     * Stays "0" unless a logged-in user's badge is read in onCreateView; isRegisterAttendee treats
     * "0" and empty as no badge.
     */
    private String badgeId = "0";
    private NestedScrollView nestedScrollView;
    /**
     * Codes passed to displayError to pick its message.
     */
    private final static int ERROR_TYPE_POOR_CONNECTION = 0;
    private final static int ERROR_TYPE_PROBLEM_RETRIEVING_DATA = 1;

    /**
     * Filled on the worker thread from the show database and read later in the UI runnable; they
     * stay "" when the query returns no row.
     */
    private String startDate = "";
    private String endDate = "";
    private String gameDescription = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach leaves activity null when the context isn't an Activity, so this takes the host
        // activity instead.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_v6_gaming, container, false);
        gamingRecyclerView = v.findViewById(R.id.gaming_rv);
        gamingMessageTextView = v.findViewById(R.id.gaming_message_tv);
        gamingErrorTextView = v.findViewById(R.id.gaming_error_tv);
        gamingMessageTextView.setVisibility(View.GONE);

        swipeRefreshLayout = v.findViewById(R.id.gaming_swipe_refresh);
        swipeRefreshLayout.setRefreshing(false);
        // A pull-to-refresh reruns the same fetch that onResume starts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });

        scanButton = v.findViewById(R.id.gaming_floating_action_button);

        // The badge is read only for a logged-in user; otherwise badgeId keeps its default "0".
        User user = new User(activity);
        if (user.isLoggedIn()) {
            badgeId = KeyKeeper.getInstance(getActivity()).getUserBadgeID();
        }

        nestedScrollView = v.findViewById(R.id.gaming_nested_scrollview);

        return v;
    }

    /**
     * Turns on the spinner, then fetches on a new thread if the network is reachable; with no
     * network it stops the spinner at once and shows the poor-connection error.
     */
    private void getDataFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        if (InternetHelper.isInternetAccessible(activity.getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when token lookup, the request or parsing throws, and the UI step
                    // then skips the timer and the list but still stops the spinner.
                    LeadingBoardObj leadingBoardObj = null;
                    try {
                        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                        String showId = keyKeeper.getShowKey();
                        String userKey = keyKeeper.getUserKey();
                        String clientKey = keyKeeper.getClientKey();
                        String token = new SecurityTokenRoutine(activity).findToken();
                        leadingBoardObj = GamingLeaderboardRoutine.retrievalLeaderboard(activity, token, clientKey, showId, userKey);
                    } catch (IOException | JSONException ioException) {
                        ioException.printStackTrace();
                    }

                    // The dates and description are read even when the fetch failed, so the
                    // description update below runs in both cases.
                    String gamingTimeQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getGamingTimeQuery();
                    Cursor gamingTimeCursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(gamingTimeQuery, null);
                    if (gamingTimeCursor != null) {
                        if (gamingTimeCursor.getCount() > 0) {
                            // Only the first row is used; further rows are ignored.
                            if (gamingTimeCursor.moveToFirst()) {
                                startDate = gamingTimeCursor.getString(gamingTimeCursor.getColumnIndex("custom_date1"));
                                endDate = gamingTimeCursor.getString(gamingTimeCursor.getColumnIndex("custom_date2"));
                                gameDescription = gamingTimeCursor.getString(gamingTimeCursor.getColumnIndex("description"));
                            }
                        }
                        // Closed whether or not the query returned rows.
                        gamingTimeCursor.close();
                    }

                    gamingAdapter.updateGameDescription(gameDescription);

                    // Copied into a local that never changes so the anonymous Runnable below can
                    // capture it.
                    LeadingBoardObj finalLeadingBoardObj = leadingBoardObj;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            if (finalLeadingBoardObj != null) {
                                // Dates are parsed only after a successful fetch, so the countdown
                                // starts only when leaderboard data arrived.
                                Date startGamingDate = Formatter.convertStringToDate(startDate);
                                Date endGamingDate = Formatter.convertStringToDate(endDate);

                                long startMills = startGamingDate.getTime();
                                long endMills = endGamingDate.getTime();

                                // Each successful refresh restarts the countdown; uiTimerUpdate
                                // cancels the previous timer first.
                                uiTimerUpdate(startMills, endMills);

                                List<LeadingBoardObj.Leader> retrievedData = finalLeadingBoardObj.getLeaders();
                                // A new list, but it holds the same Leader objects, so
                                // setPercentScore below also changes the objects in the fetched
                                // result.
                                List<LeadingBoardObj.Leader> updatedData = new ArrayList<>(retrievedData);

                                for (LeadingBoardObj.Leader leader : updatedData) {
                                    // Score as a percentage of the possible points: 45 of 60
                                    // points gives 0.75 * 100 = 75.0.
                                    float percentScore = (float) (leader.getTotal_points() / finalLeadingBoardObj.getTotal_possible_points()) * 100;
                                    leader.setPercentScore(percentScore);
                                }

                                gamingAdapter.updateData(updatedData);
                            }
                        }
                    });
                }
            }).start();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            displayError(ERROR_TYPE_POOR_CONNECTION);
        }
    }

    /**
     * True only for a non-empty badge other than "0": "1234" gives true, while "" or "0" give
     * false.
     */
    private boolean isRegisterAttendee() {
        return !TextUtils.isEmpty(badgeId) && !badgeId.equals("0");
    }

    /**
     * Runs a task at once and then every 1000 ms on the Timer's own thread. Each tick works out
     * the game state from begin and end (epoch milliseconds) and posts one runnable that sets the
     * message text on the UI thread.
     */
    private void uiTimerUpdate(long begin, long end) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                long currentTime = System.currentTimeMillis();
                // The start time is inclusive and the end time exclusive: with begin 1000 and end
                // 5000, time 999 is before the start, 1000 is active and 5000 has ended.
                boolean hasNotTheGamingBegun = currentTime < begin;
                boolean hasGamingEnded = currentTime >= end;
                // Read again on each tick, so a change to the planner setting shows within a
                // second.
                boolean isUserPowerUser = userIsGamingPowerUser();

                isGamingActive = !hasNotTheGamingBegun && !hasGamingEnded;

                if (isGamingActive) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            isRegisterAttendee();

                            // The time left until the end, for example end 5000 and now 2000 give
                            // 3000 ms, formatted by DisplayTime with its second argument true.
                            long remainingTill = end - currentTime;
                            if (isUserPowerUser && remainingTill <= 0) {
                                remainingTill = 1;
                            }

                            String durationText = DisplayTime.getDurationBreakdown(remainingTill, true);
                            // When the breakdown text is empty, only a power user still sees the
                            // message, holding just the mode label.
                            if (!TextUtils.isEmpty(durationText)) {
                                String gamingEnds = "The game ends in \n" + durationText;
                                if (isUserPowerUser) {
                                    gamingEnds = gamingEnds + "\n" + "[Power User Mode]";
                                }
                                gamingMessageTextView.setText(gamingEnds);
                                gamingMessageTextView.setVisibility(View.VISIBLE);
                            } else {
                                if (isUserPowerUser) {
                                    gamingMessageTextView.setText("[Power User Mode]");
                                    gamingMessageTextView.setVisibility(View.VISIBLE);
                                } else {
                                    gamingMessageTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Not active and not ended means the game hasn't begun; in that case,
                            // begin 10000 and now 4000 give 6000 ms until the start.
                            if (hasGamingEnded) {
                                String endMessage = "The game has ended!";
                                if (isUserPowerUser) {
                                    endMessage = endMessage + "\n" + "[Power User Dode]";
                                }
                                gamingMessageTextView.setText(endMessage);
                                gamingMessageTextView.setVisibility(View.VISIBLE);
                            } else {
                                long beginningIn = begin - currentTime;
                                String startOn = DisplayTime.getDurationBreakdown(beginningIn, false) + " until the game starts";
                                if (isUserPowerUser) {
                                    startOn = startOn + "\n" + "[Power User Dode]";
                                }
                                gamingMessageTextView.setText(startOn);
                                gamingMessageTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void hideScanFabButton() {
        scanButton.hide();
    }

    private void displayScanFabButton() {
        scanButton.show();
    }

    /**
     * A user counts as a power user when the planner's display-leaderboard setting is on.
     */
    private boolean userIsGamingPowerUser() {
        PlannerSetting plannerSetting = PlannerSetting.getInstance(activity.getApplicationContext());
        return plannerSetting.getDisplayGamingLeadingBoard();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, before onResume's first fetch, because getDataFromServer
        // calls updateGameDescription and updateData on it.
        gamingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        gamingRecyclerView.addItemDecoration(new DividerItemDecoration(gamingRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        gamingAdapter = new GamingAdapter(activity);
        gamingAdapter.setOnItemClickCallBack(this);
        gamingRecyclerView.setAdapter(gamingAdapter);

        // Wrapped and mutated so the tint changes only this button's background and not other
        // users of the same drawable.
        Drawable drawable = DrawableCompat.wrap(scanButton.getBackground());
        drawable.mutate();
        DrawableCompat.setTint(drawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // With a dark theme color, the white QR icon is used so it stands out against the tinted
        // button.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop())) {
            scanButton.setImageResource(R.drawable.qr_white);
        }
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent barcodeScannerIntent = new Intent(activity, BarcodeScannerActivity.class);
                // Started from the activity, so the scan result goes to the activity's
                // onActivityResult under this request code, not to this fragment.
                Objects.requireNonNull(getActivity()).startActivityForResult(barcodeScannerIntent, BarcodeScannerActivity.BARCODE_SCANNER_ACTIVITY);
            }
        });
    }

    /**
     * An unknown type leaves the old text in place but still makes the error view visible.
     */
    public void displayError(int errorType) {
        switch (errorType) {
            case ERROR_TYPE_POOR_CONNECTION:
                gamingErrorTextView.setText("Poor Connections\nplease try again later");
                break;

            case ERROR_TYPE_PROBLEM_RETRIEVING_DATA:
                gamingErrorTextView.setText("There is an error\nplease try again later");
                break;
        }
        gamingErrorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLeaderClick(LeadingBoardObj.Leader leader) {
        if (leader.getUser() != null && leader.getUser().size() > 0) {
            LeadingBoardObj.User user = leader.getUser().get(0);
            Attendee.openDetailActivityByBadgeIdIfNotNull(activity, user.getBadge_id());
        }
    }

    /**
     * Passes the scanned text under the "STAMP" key to a new result fragment and hands it to
     * deepLevelNavigate with the title "Point!".
     */
    public void displayScanResult(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("STAMP", result);
        LeadingBoardScanResultFragment leadingBoardScanResultFragment = new LeadingBoardScanResultFragment();
        leadingBoardScanResultFragment.setArguments(bundle);
        deepLevelNavigate(leadingBoardScanResultFragment, "Point!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment comes back to the foreground, which also restarts the
        // countdown timer.
        getDataFromServer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer updates this view's message, so it stops with the view; the next view's
        // onResume starts it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
