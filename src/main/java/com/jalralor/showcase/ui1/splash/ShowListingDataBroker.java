/*
 * Reads show listings from the user database into Event objects and takes a chosen show from
 * selection to opening. Access rights for the show are first loaded into a helper object. Then one
 * of three things happens: an existing local show database opens at once, a required access code
 * or login shows a dialog fragment, or the download starts. On a successful download the show
 * folder and database path are recorded and the database is re-attached, after which a multi sync
 * runs whose completion launches the show-level splash activity. Each public broker method builds
 * a fresh DownloadShowFunction, so access state lives for one call only and travels to the auth
 * fragments as JSON.
 */
package com.jalralor.showcase.ui1.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.AccessRightQuery;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.dbdownload.MultiSyncResponse;
import com.jalralor.showcase.dbdownload.ShowDbResponse;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.auth.AuthAccessCodeFragment;
import com.jalralor.showcase.events.auth.AuthAccessLoginFragment;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.dialogs.CloseAppAlertDialog;
import com.jalralor.showcase.ui1.dialogs.DownloadingAlertDialog;
import com.jalralor.showcase.ui1.splash.activities.ContainerShowListingActivity;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.jalralor.showcase.utils.NotificationTokenUtils;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowListingDataBroker {

    /**
     * Always the application context taken in the constructor, so the broker keeps no reference to
     * an activity passed to it.
     */
    private Context context;

    public ShowListingDataBroker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds one Event per result row, each with a thumbnail URL resolved from its show key. Any
     * exception is printed and the events read so far are returned, so a failure gives a partial
     * or empty list instead of throwing.
     */
    public List<Event> getAllAvailableEvents() {

        List<Event> eventList = new ArrayList<>();

        String query = QueryLibrary.UserDb.with(context).findEventsSelection();
        Cursor cursor = null;
        //we are in user database
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            // An empty result skips the loop and returns an empty list; moveToFirst would also
            // return false on zero rows.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = new Event();

                        // An exception from any column read here, for example a column name the
                        // query does not return, ends the whole loop through the catch below.
                        String showKey = cursor.getString(cursor.getColumnIndex("show_key"));
                        String showName = cursor.getString(cursor.getColumnIndex("show_name"));
                        String clientKey = cursor.getString(cursor.getColumnIndex("client_key"));
                        String customDate = cursor.getString(cursor.getColumnIndex("custom_date"));
                        // The custom_date1 column becomes the start date and custom_date2 the end
                        // date, alongside the plain custom_date value.
                        String startDate = cursor.getString(cursor.getColumnIndex("custom_date1"));
                        String endDate = cursor.getString(cursor.getColumnIndex("custom_date2"));
                        String venue = cursor.getString(cursor.getColumnIndex("venue"));
                        String city = cursor.getString(cursor.getColumnIndex("city"));
                        String state = cursor.getString(cursor.getColumnIndex("state"));
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String description = cursor.getString(cursor.getColumnIndex("description"));
                        String updated = cursor.getString(cursor.getColumnIndex("updated"));
                        String status = cursor.getString(cursor.getColumnIndex("status"));

                        event.setShowKey(showKey);
                        event.setClientKey(clientKey);
                        event.setShowName(showName);
                        event.setCustomDate(customDate);
                        event.setStartDate(startDate);
                        event.setEndDate(endDate);
                        event.setVenue(venue);
                        event.setCity(city);
                        event.setState(state);
                        event.setCountry(country);
                        event.setDescription(description);
                        event.setUpdated(updated);
                        event.setStatus(status);

                        // The thumbnail URL is derived per row from the show key rather than read
                        // from the database.
                        String imageURL = ImageWebservices.getInstance(context).getShowThumbnail(showKey);
                        event.setImageUrl(imageURL);

                        eventList.add(event);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so callers cannot tell a failed query from a listing with
            // no events.
            e.printStackTrace();
        } finally {
            // The cursor is null only when rawQuery itself threw; otherwise it is closed here on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * Always returns a non-null Event: with no rows or an error it is a blank new Event, and with
     * several rows each row overwrites the same fields so the last row wins.
     */
    public Event getCurrentEvent() {

        Event event = new Event();

        String query = QueryLibrary.UserDb.with(context).findCurrentEventInfo();

        Cursor cursor = null;
        //we are in user database
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The loop reuses the single event created above instead of collecting rows.
                    do {

                        String showKey = cursor.getString(cursor.getColumnIndex("show_key"));
                        String showName = cursor.getString(cursor.getColumnIndex("show_name"));
                        String clientKey = cursor.getString(cursor.getColumnIndex("client_key"));
                        String customDate = cursor.getString(cursor.getColumnIndex("custom_date"));
                        String startDate = cursor.getString(cursor.getColumnIndex("custom_date1"));
                        String endDate = cursor.getString(cursor.getColumnIndex("custom_date2"));
                        String venue = cursor.getString(cursor.getColumnIndex("venue"));
                        String city = cursor.getString(cursor.getColumnIndex("city"));
                        String state = cursor.getString(cursor.getColumnIndex("state"));
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String description = cursor.getString(cursor.getColumnIndex("description"));
                        String updated = cursor.getString(cursor.getColumnIndex("updated"));
                        String status = cursor.getString(cursor.getColumnIndex("status"));

                        event.setShowKey(showKey);
                        event.setClientKey(clientKey);
                        event.setShowName(showName);
                        event.setCustomDate(customDate);
                        event.setStartDate(startDate);
                        event.setEndDate(endDate);
                        event.setVenue(venue);
                        event.setCity(city);
                        event.setState(state);
                        event.setCountry(country);
                        event.setDescription(description);
                        event.setUpdated(updated);
                        event.setStatus(status);
                        String imageURL = ImageWebservices.getInstance(context).getShowThumbnail(showKey);
                        event.setImageUrl(imageURL);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return event;
    }

    /**
     * Order matters here: getAccessRight must fill the auth code and access right before
     * checkAccess reads them, or the defaults (empty code, right "1") would let every show through
     * without a code or login.
     */
    public void download(Event showInfo, Activity activity) {

        DownloadShowFunction downloadShow = new DownloadShowFunction();
        downloadShow.getAccessRight(activity.getApplicationContext(), showInfo);//refresh from db then check for actions

        //  if user is not logged in with rights then we will handle this here
        downloadShow.checkAccess(activity, showInfo);
    }

    /**
     * Skips the access lookup, so the fresh function keeps its default rights and goes straight to
     * the download or load.
     */
    public void downloadShowAfterAccessCheck(Activity activity, Event showInfo) {

        DownloadShowFunction downloadShow = new DownloadShowFunction();

        downloadShow.downloadOrLoadShowDb(activity, showInfo);
    }

    /**
     * Returns true after showing the login fragment when the stored access right is "2", false
     * otherwise. Unlike checkAccess, the logged-in state is not consulted here.
     */
    public boolean checkLoginAfterAccessCode(Activity activity, Event showInfo) {

        DownloadShowFunction downloadShow = new DownloadShowFunction();
        downloadShow.getAccessRight(activity.getApplicationContext(), showInfo);//refresh from db then check for actions

        if (downloadShow.hasLoginRequired()) {
            //  if user is not logged in with rights then we will handle this here
            downloadShow.checkLogin(activity, showInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the access state read for one show and runs the checks and the download. It is
     * serialised with Gson into fragment arguments under "OBJ", so its instance fields make up
     * that JSON.
     */
    private static class DownloadShowFunction {
        /**
         * Value of the access_rights column that means a login is required; compared ignoring
         * case.
         */
        private static final String LOGIN_REQUIRED = "2";
        /**
         * Static, so Gson leaves it out when this object is serialised.
         */
        public static final String OPEN_PLANNER = "OPEN_PLANNER";
        /**
         * Empty means no access code is needed; it stays empty when the database column is null.
         */
        private String authCode = "";
        /**
         * Default "1" differs from LOGIN_REQUIRED, so a show with no access-rights row needs no
         * login.
         */
        private String accessRight = "1";

        public DownloadShowFunction() {
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setAccessRight(String accessRight) {
            this.accessRight = accessRight;
        }

        public boolean hasAccessCodeRequired() {
            // TextUtils.isEmpty is true for null and "", so any non-empty code means the code
            // dialog is required.
            return !TextUtils.isEmpty(this.authCode);
        }

        public boolean hasLoginRequired() {
            // True only when the right is "2" in any case; a null right, as set from a null
            // column, counts as no login needed.
            return !TextUtils.isEmpty(this.accessRight) && this.accessRight.equalsIgnoreCase(LOGIN_REQUIRED);
        }

        /**
         * Reads the first matching row for the stored client key and this show's key. A null
         * auth_code keeps the current code, but access_rights is assigned as read, so a null there
         * replaces the "1" default with null.
         */
        public void getAccessRight(Context context, Event event) {
            Cursor cursor = null;

            try {
                String clientKey = KeyKeeper.getInstance(context).getClientKey();
                String query = AccessRightQuery.getAccessRightQuery(clientKey, event.getShowKey());
                cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);

                // Returning inside the try still runs the finally block, so the cursor is closed;
                // the defaults stay in place.
                if (cursor.getCount() == 0)
                    return;

                if (cursor.moveToFirst()) {

                    String authCode = cursor.getString(cursor.getColumnIndex("auth_code"));
                    String accessRights = cursor.getString(cursor.getColumnIndex("access_rights"));
                    if (authCode != null)
                        setAuthCode(authCode);
                    setAccessRight(accessRights);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The checks run in a fixed order: a local show database wins over any auth requirement,
         * then an access code, then a login only for a logged-out user, else the download.
         * Example: no local file, empty code, right "2", user logged out gives the login fragment;
         * logged in, it falls through to the download.
         */
        public void checkAccess(Activity activity, Event event) {
            //  check if database exist .. this is just for this area
            String showDbPath = DbDownloadUtils.getThisShowDbPath(activity.getApplicationContext(), event.getShowKey());
            File showDb = new File(showDbPath);

            // The show key is stored before branching, so it is set whichever path follows.
            KeyKeeper.getInstance(activity.getApplicationContext()).setShowKey(event.getShowKey());

            if (showDb.exists()) {// does this db even exist
                downloadOrLoadShowDb(activity, event);
                Log.d("download app", " download " + event.getShowName());
                return;
            }else if (hasAccessCodeRequired()) {
                checkAccessCode(activity, event);
                Log.d("download app", " hasAccessCodeRequired "+ event.getShowName());
                return;
            }
            else if(hasLoginRequired()){
                // A logged-in user skips the login dialog and continues to the download below.
                if(!KeyKeeper.getInstance(activity).isUserLoggedIn()){
                    checkLogin(activity, event);
                    Log.d("download app", " hasLoginRequired "+ event.getShowName());
                    return;
                }
            }
            downloadOrLoadShowDb(activity, event);
            Log.d("download app", " download "+ event.getShowName());
        }

        /**
         * The fragment gets the expected code through its constructor, plus this object and the
         * event as JSON. It is shown only from the two activity types checked below; from any
         * other activity nothing appears and the flow stops.
         */
        public void checkAccessCode(Activity activity, Event event) {

            AuthAccessCodeFragment authAccessCodeFragment = new AuthAccessCodeFragment(getAuthCode());
            Bundle bundle = new Bundle();
            bundle.putString("OBJ", new Gson().toJson(this));
            bundle.putString("EVENT", new Gson().toJson(event));
            authAccessCodeFragment.setArguments(bundle);

            if (activity instanceof ShowSelectionActivity) {
                authAccessCodeFragment.show(((ShowSelectionActivity) activity).getSupportFragmentManager(), "AuthAccessCodeFragment");
            } else if (activity instanceof ContainerShowListingActivity) {
                authAccessCodeFragment.show(((ContainerShowListingActivity) activity).getSupportFragmentManager(), "AuthAccessCodeFragment");
            }
        }

        public void checkLogin(Activity activity, Event event) {
            AuthAccessLoginFragment authAccessLoginFragment = new AuthAccessLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("OBJ", new Gson().toJson(this));
            bundle.putString("EVENT", new Gson().toJson(event));
            authAccessLoginFragment.setArguments(bundle);
            if (activity instanceof ShowSelectionActivity) {
                // The login fragment is shown under the same tag as the access-code fragment.
                authAccessLoginFragment.show(((ShowSelectionActivity) activity).getSupportFragmentManager(), "AuthAccessCodeFragment");
            } else if (activity instanceof ContainerShowListingActivity) {
                authAccessLoginFragment.show(((ContainerShowListingActivity) activity).getSupportFragmentManager(), "AuthAccessCodeFragment");
            }
        }

        /**
         * The downloading dialog opens when the show download starts and closes only after the
         * multi sync finishes, so it covers both tasks. A failed download closes it and stops there.
         */
        public void downloadOrLoadShowDb(Activity activity, Event event) {

            // This branch only logs; the download goes ahead whether or not the user is logged in.
            if (hasLoginRequired() && !KeyKeeper.getInstance(activity).isUserLoggedIn()) {
                Log.d("download ", "also download user db");
            }

            //set up alert dialog
            AlertDialog downloadDialog = new DownloadingAlertDialog(activity, "downloading").build();

            // now download showdata
            DownloadShowDbAsyncTask showDbAsyncTask = new DownloadShowDbAsyncTask(activity.getApplicationContext(), event
                    , new DownloadShowDbAsyncTask.AsyncPre() {
                @Override
                public void processStart() {
                    // The progress dialog is shown from the task's start callback, not when it is
                    // built.
                    downloadDialog.show();
                }
            }, new DownloadShowDbAsyncTask.AsyncPost() {
                @Override
                public void processFinish(ShowDbResponse response) {
                    //set token to firebase to connect to coldfusion
                    NotificationTokenUtils.FireBase.NotificationToken.GetToken(activity,
                            new NotificationTokenUtils.ColdFusion.AddTokenToColdFusion(activity));

                    // The token request above is started before this check, so it runs even when
                    // the download failed. On error, the flow ends at the close-app dialog and the
                    // current activity stays open.
                    if (response.hasError()) {
                        downloadDialog.dismiss();
                        CloseAppAlertDialog closeAppAlertDialog = new CloseAppAlertDialog(activity, response.getErrorMessage(), "Close");
                        closeAppAlertDialog.build().show();
                        return;
                    }

                    // The show folder, database path and attached database are all set before the
                    // multi sync starts and before the show-level activity is launched.
                    Folder.getInstance(activity).setCurrentShowFolder(event.getShowKey());
                    Database.getInstance(activity).setCurrentShowDatabase(response.getShowDbPath());
                    DatabaseHelper.getInstance(activity).reAttachThisShowDB(response.getShowDbPath());

                    // download multi sync after first sync
                    MultiSync2AsyncTask syncAsyncTask = new MultiSync2AsyncTask(activity, new MultiSync2AsyncTask.AsyncPre() {
                        @Override
                        public void processStart() {
                        }
                    }, new MultiSync2AsyncTask.AsyncPost() {
                        @Override
                        public void processFinish(MultiSyncResponse response) {

                            // The dialog is dismissed and the next activity started whatever the
                            // sync response holds, because the response is not inspected.
                            if (downloadDialog != null && downloadDialog.isShowing())
                                downloadDialog.dismiss();
                            Intent intent = new Intent(activity, SplashShowLevelActivity.class);
                            activity.startActivity(intent);
                            // Finishing removes this activity from the back stack, so pressing
                            // back from the show-level screen does not return to it.
                            activity.finish();
                        }
                    });
                    // The sync is started only from inside the success path of the show download,
                    // so the two tasks never overlap.
                    syncAsyncTask.execute();
                }
            });
            // execute returns at once; the dialog, download, sync and activity switch all happen
            // later through the callbacks.
            showDbAsyncTask.execute();
        }
    }
}
