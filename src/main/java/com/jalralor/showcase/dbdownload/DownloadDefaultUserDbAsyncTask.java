/*
 * Looks up the client's default user and application keys, downloads that user's database into the
 * default user folder, and then loads the show list. When the default user is current, its
 * attached database is detached first. It is attached again either after a failed download or once
 * the new file has been made current. The default keys are stored only after a successful
 * download, and the current user's keys, folder and database change only when nobody is logged in.
 * Network and JSON failures end with the same error message.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.os.AsyncTask;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.DownloadableWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client build: downloads the client's default user database (its show list), keeps the default
 * user and application keys, makes it the current user database unless someone is logged in, and
 * reads the show list from it.
 */
public class DownloadDefaultUserDbAsyncTask extends AsyncTask<Void, Void, DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2> {
    /**
     * Only the application context is kept, so holding it weakly does not tie the task to an
     * activity.
     */
    private WeakReference<Context> contextWeakReference;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(DefaultUserDbResponse2 response);
    }

    public static class DefaultUserDbResponse2 extends AsyncRespond {
        private List<Event> eventList;

        public List<Event> getEventList() {
            return eventList;
        }

        public void setEventList(List<Event> eventList) {
            this.eventList = eventList;
        }
    }

    public DownloadDefaultUserDbAsyncTask(Context context, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    @Override
    protected DefaultUserDbResponse2 doInBackground(Void... voids) {
        DefaultUserDbResponse2 response = new DefaultUserDbResponse2();
        Context context = contextWeakReference.get();
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        try {
            JSONObject data = new JSONObject(new Server().run(JsonFormattedWebservices.getInstance(context)
                    .getDefaultUser(keyKeeper.getClientKey()))).getJSONObject("DATA");
            // getString throws when either key is missing, which ends the task through the JSON
            // catch before anything has been detached.
            String userKey = data.getString("USER_KEY");
            String appKey = data.getString("APPLICATION_KEY");

            // someone who is not logged in uses the default database, which is replaced here
            boolean isDefaultUserCurrent = keyKeeper.getUserKey() == null || keyKeeper.getUserKey().equals(keyKeeper.getDefaultUserKey());
            // The default database is detached before the download, which targets the default user
            // folder under that database's own file name.
            if (isDefaultUserCurrent)
                DatabaseHelper.getInstance(context).detachCurrentUserDataBase();

            File folder = new File(Folder.getInstance(context).getDefaultUserFolder());
            String path = Download.downloadFile(DownloadableWebservices.getInstance(context).getMyPlannerDatabase(userKey, appKey),
                    folder, "DefaultUserDb.zip", new File(Database.getInstance(context).getDefaultUserDatabase()).getName());
            // A null path means the download failed: the earlier detach is undone so the previous
            // user database stays in use, and no key is changed.
            if (path == null) {
                response.setErrorMessage("Problem reaching server domain");
                if (isDefaultUserCurrent)
                    DatabaseHelper.getInstance(context).reAttachUserDB();
                return response;
            }

            // The default keys are recorded even when someone else is logged in, so a later logout
            // can fall back to them.
            keyKeeper.setDefaultUserKey(userKey);
            keyKeeper.setDefaultAppsKey(appKey);
            if (isDefaultUserCurrent) {
                keyKeeper.setUserKey(userKey);
                keyKeeper.setApplicationKey(appKey);
                Folder.getInstance(context).setCurrentUserFolder(folder.getAbsolutePath());
                // The new path must be made current before reAttachUserDB, because that method
                // attaches whatever user database is current.
                Database.getInstance(context).setCurrentUserDatabase(path);
                DatabaseHelper.getInstance(context).reAttachUserDB();
            }
            // The show list is read only after any reattach above has finished.
            response.setEventList(new ShowListingDataBroker(context).getAllAvailableEvents());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            response.setErrorMessage("Problem reaching server domain");
        }
        return response;
    }

    @Override
    protected void onPostExecute(DefaultUserDbResponse2 response) {
        postDelegate.processFinish(response);
    }
}
