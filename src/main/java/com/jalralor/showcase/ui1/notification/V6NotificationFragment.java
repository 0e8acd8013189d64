/*
 * Hosts the notification list screen. It creates the data broker when attached, sets up the list
 * and adapter once the view exists, and starts a sync task each time the fragment starts or the
 * user pulls to refresh. When a sync finishes, it hides the progress bar, reloads the broker from
 * the database and hands the new list to the adapter. The lifecycle order onAttach, onCreateView,
 * onViewCreated, onStart means the broker and adapter already exist before the first sync callback
 * uses them.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.dbdownload.MultiSyncResponse;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;

import java.util.List;

public class V6NotificationFragment extends BottomNavLinkedFragment {

    private Activity activity;
    private RecyclerView notificationRecyclerView;
    private V6NotificationAdapter v6NotificationAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationCenterDataBroker notificationCenterDataBroker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
        // The broker queries the database right here, before any view exists.
        notificationCenterDataBroker = new NotificationCenterDataBroker(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to getActivity() when onAttach received a context that is not an Activity.
        if (null == activity){
            activity = getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because a sync runs on every start, returning to the screen always refreshes the list.
        multiSync2AsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v6_notification, container, false);

        notificationRecyclerView = v.findViewById(R.id.rv_notifications);
        progressBar = v.findViewById(R.id.refresh_progress_bar);
        swipeRefreshLayout = v.findViewById(R.id.v6_swipe_refresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        v6NotificationAdapter = new V6NotificationAdapter(activity, notificationCenterDataBroker);
        notificationRecyclerView.setAdapter(v6NotificationAdapter);
    }

    public List<NotificationV2> getNotificationList(){
        return notificationCenterDataBroker.getNotificationList();
    }

    public void multiSync2AsyncTask() {
        new MultiSync2AsyncTask(getActivity(),
                new MultiSync2AsyncTask.AsyncPre() {
                    @Override
                    public void processStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                },
                new MultiSync2AsyncTask.AsyncPost() {
                    @Override
                    public void processFinish(MultiSyncResponse output) {
                        // The broker must reload before getNotificationList() is read, otherwise
                        // the adapter would receive the previous list; notifying comes last
                        // because updateData() does not redraw.
                        progressBar.setVisibility(View.GONE);
                        notificationCenterDataBroker.update();
                        v6NotificationAdapter.updateData(getNotificationList());
                        v6NotificationAdapter.notifyDataSetChanged();
                    }
                }).execute();
    }

    // CallBack
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is stopped at once because the progress bar shown by the sync task
            // serves as the loading indicator instead.
            swipeRefreshLayout.setRefreshing(false);
            multiSync2AsyncTask();
        }
    };
}
