/*
 * Runs a full sync in a background task. A work-queue analytics check runs first and is awaited.
 * Five worker threads then run in parallel: show database, images, polling, chat-contract check
 * and user database. Each writes only its own outcome flags into one shared MultiSyncResponse.
 * Once every thread is joined, the current time is stored as the last sync time in the "GLOBAL"
 * preferences, and the response goes to the finish callback on the UI thread. The time is saved
 * whether or not any worker reported a failure.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.DbMerger;
import com.jalralor.showcase.dbdownload.Sync.ImagesSync;
import com.jalralor.showcase.dbdownload.Sync.PollingSync;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.dbdownload.Sync.UserDbSync;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.webservices.WebServices;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSync2AsyncTask extends AsyncTask<Void, Void, MultiSyncResponse> {

    /**
     * Preference key for the millisecond time of the last sync, written at the end of
     * doInBackground even when workers failed.
     */
    public static final String LAST_SYNCED_DATE = "last synced date";

    /**
     * The activity is held weakly and used only to lock the screen orientation. The application
     * context, which lives as long as the process, is what every worker thread uses.
     */
    private WeakReference<Activity> activityWeakReference;
    private Context applicationContext;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(MultiSyncResponse multiSyncResponse);
    }


    public MultiSync2AsyncTask(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate) {
        activityWeakReference = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();

        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The weak reference may already be cleared, in which case AsyncLockHelper receives null.
        AsyncLockHelper.lockScreenOrientation(activityWeakReference.get());
        preDelegate.processStart();
    }

    @Override
    protected void onPostExecute(MultiSyncResponse multiSyncResponse) {
        super.onPostExecute(multiSyncResponse);
        postDelegate.processFinish(multiSyncResponse);

    }

    @Override
    protected MultiSyncResponse doInBackground(Void... params) {

        // Declared final so the anonymous Runnables can write into it; each worker sets a
        // different pair of flags.
        final MultiSyncResponse multiSyncResponse = new MultiSyncResponse();

        List<Thread> threadList = new ArrayList<>();

        // An empty sync file path marks the show database as failed. Otherwise DbMerger merges
        // SHOW_SYNC_DB into SHOW_DB, and the merger's error flag becomes the result.
        Thread showSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ShowDbSync showDbSync = new ShowDbSync(applicationContext);

                String syncFilePath;
                try {
                    syncFilePath = showDbSync.downloadSyncFile();
                    if (TextUtils.isEmpty(syncFilePath)) {
                        multiSyncResponse.setShowDbFailed(true);
                    } else {
                        DbMerger dbMerger = new DbMerger(applicationContext, syncFilePath, "SHOW_SYNC_DB", "SHOW_DB");
                        dbMerger.startJob();
                        multiSyncResponse.setShowDbFailed(dbMerger.hasError());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // This worker catches only IOException, while the others catch any Exception.
                    multiSyncResponse.setShowDbFailed(true);
                }

                Log.d("Thread", "Thread 1");

            }
        });

        Thread userSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserDbSync userDbSync = new UserDbSync(applicationContext);

                String syncFilePath;
                try {
                    syncFilePath = userDbSync.downloadSyncFile();
                    if (TextUtils.isEmpty(syncFilePath)) {
                        multiSyncResponse.setUserDbFailed(true);
                    } else {
                        DbMerger dbMerger = new DbMerger(applicationContext, syncFilePath, "USER_SYNC_DB", "USER_DB");
                        dbMerger.startJob();
                        multiSyncResponse.setUserDbFailed(dbMerger.hasError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiSyncResponse.setUserDbFailed(true);
                }
                // The user sync is committed only when both the download and the merge succeeded;
                // any failure leaves it uncommitted.
                if (!multiSyncResponse.getUserDbFailed())
                    userDbSync.commit();

                Log.d("Thread", "Thread 2");
            }
        });

        // Show and user images sit in separate try blocks, so a show-image failure does not skip
        // user images. A null result marks failure, and commit runs only on a non-null result.
        Thread imageSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ImagesSync imagesSync = new ImagesSync(applicationContext);
                try {
                    if (imagesSync.getShowImages() == null)
                        multiSyncResponse.setShowImageDownloadFailed(true);
                    else {
                        imagesSync.commitShowImage();
                        multiSyncResponse.setShowImageDownloadFailed(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiSyncResponse.setShowImageDownloadFailed(true);
                }

                try {
                    if (imagesSync.getUserImages() == null) {
                        multiSyncResponse.setUserImageDownloadFailed(true);
                    } else {
                        imagesSync.commitUserImage();
                        multiSyncResponse.setUserImageDownloadFailed(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiSyncResponse.setUserImageDownloadFailed(true);
                }

                Log.d("Thread", "Thread 3");
            }
        });

        Thread pollingSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PollingSync pollingSync = new PollingSync(applicationContext);

                String syncPollingFilePath;
                try {
                    syncPollingFilePath = pollingSync.downloadPollingFile();
                    if (TextUtils.isEmpty(syncPollingFilePath)) {
                        multiSyncResponse.setPollingFileFailed(true);
                    } else {
                        // Polling data is merged into SHOW_DB, the same target as the show sync
                        // worker, which runs at the same time.
                        DbMerger dbMerger = new DbMerger(applicationContext, syncPollingFilePath, "POLLING_SYNC_DB", "SHOW_DB");
                        dbMerger.startJob();
                        multiSyncResponse.setPollingFileFailed(dbMerger.hasError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiSyncResponse.setPollingFileFailed(true);
                }

                // The polling commit is skipped when the download was empty, the merge reported an
                // error or an exception was caught.
                if (!multiSyncResponse.getPollingFileFailed())
                    pollingSync.commit();

                Log.d("Thread", "Thread 4");

            }
        });

        // Started and joined before the other workers, so the analytics check always finishes
        // before any sync thread starts.
        Thread workQueueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getInstance(applicationContext).checkWorkQueueAnalytics();
            }
        });

        Thread contractedCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                KeyKeeper keyKeeper = KeyKeeper.getInstance(applicationContext);
                // The URL is built from the configured server and the stored user and show keys.
                final String url = WebServices.getInstance(applicationContext)
                        .getServer()  +
                        "/webservices/eshow/mobile_services_ios7.cfc?method=isChatContracted"+
                        "&user_key=" + keyKeeper.getUserKey() +
                        "&show_key=" + keyKeeper.getShowKey();

                String accessToken = null;

                try {
                    SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(applicationContext);
                    // A token lookup failure is only logged; the request below is still sent.
                    accessToken = securityTokenRoutine.findToken();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .addHeader("Authorization", "Bearer " + accessToken)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // Only a successful response can change the stored contract flag; a
                    // non-success status leaves the earlier value in place.
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();

                        JSONObject jsonObject = new JSONObject(responseBody);
                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean; the catch below then leaves the flag unchanged.
                        boolean contracted = jsonObject.getBoolean("CONTRACTED");
                        if (contracted) {
                            keyKeeper.setVemContracted(true);
                        }else {
                            keyKeeper.setVemContracted(false);
                        }
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        workQueueThread.start();
        try {
            workQueueThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // List order decides only the start and join order; all five run concurrently, so
        // doInBackground waits for the slowest.
        threadList.add(showSyncThread);
        threadList.add(imageSyncThread);
        threadList.add(pollingSyncThread);
        threadList.add(contractedCheckThread);
        threadList.add(userSyncThread);

        for (Thread thread : threadList) {
            thread.start();
        }

        for (Thread thread : threadList) {
            try {
                // An interrupted join is only logged, and the loop moves on to join the next
                // thread.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Recorded only after every join returns, so it marks the end of the sync, not its start.
        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = applicationContext.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_SYNCED_DATE, currentTime);
        editor.apply();

        Log.d("Is there an error " ,multiSyncResponse.isThereAnError() + " < ");

        return multiSyncResponse;
    }
}
