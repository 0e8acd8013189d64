/*
 * Runs a login off the UI thread: it sends email, URL-encoded password and show key to a login URL
 * and reads the reply's last line as comma-separated fields. On code "20" it downloads the user's
 * database archive, saves the keys in KeyKeeper, fetches the user's role with a bearer-token GET
 * and stores the role fields. AsyncPre runs before the work, and AsyncPost gets the result after
 * it. Failures are reported by setting an error message on the result, and success by leaving it
 * unset. The user database is reattached both during the background work and again in
 * onPostExecute.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.AsyncRespond;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.utils.DeviceHelper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.DownloadableWebservices;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params and progress are Void because every input comes through the constructor.
 */
public class LoginRoutineAsync extends AsyncTask<Void, Void, LoginRoutineAsync.LoginRoutineResult> {

    private String showKey;
    private String email;
    private String password;

    /**
     * Holds the application context, not the activity, so the task does not keep the screen alive;
     * doInBackground, appendLoginUrl and onPostExecute each read it through get().
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Called from onPreExecute on the UI thread; both delegates are called without a null check,
     * so callers must pass non-null ones.
     */
    public interface AsyncPre {
        void processStart();
    }
    public interface AsyncPost {
        void processFinish(LoginRoutineResult result);
    }

    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    public LoginRoutineAsync(Activity activity, String showKey, String email, String password, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.contextWeakReference = new WeakReference<>(activity.getApplicationContext());
        this.showKey = showKey;
        this.email = email;
        this.password = password;
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    /**
     * Empty subclass that only gives the task's result type its own name; the error message lives
     * in AsyncRespond.
     */
    public static class LoginRoutineResult extends AsyncRespond {}
    @Override
    protected LoginRoutineResult doInBackground(Void... params) {


        Context context = contextWeakReference.get();
        // start of the login routine
        // obtain the registration id or token for this device
        new DeviceHelper(context).getRegistrationId();
        String loginResponse = loginGetResponse();

        // prepare to confirm
        LoginMessageResponse loginMessageResponse = new LoginMessageResponse(loginResponse);
        // Codes 21 to 24 return field 1 of the reply as the message, so the reply "21,you are not
        // loggin" gives "you are not loggin". Any other code, including null when the reply could
        // not be read, goes to the else branch and gives "Poor Connection".
        if(LoginMessageResponse.BAD_CODE_NO_MATCH.equals(loginMessageResponse.getMessageCode()) ||
                LoginMessageResponse.BAD_CODE_NO_REG_FOUND.equals(loginMessageResponse.getMessageCode()) ||
                LoginMessageResponse.BAD_CODE_MULTI_MATCH.equals(loginMessageResponse.getMessageCode()) ||
                LoginMessageResponse.BAD_CODE_INVALIDED_CODE.equals(loginMessageResponse.getMessageCode())) {
            LoginRoutineResult result = new LoginRoutineResult();
            result.setErrorMessage(loginMessageResponse.getErrorMessage());
            return result;
        }
        // On success the last line holds code, user key and app key in that order, so "20,K1,A1"
        // gives crmKey "K1" and appKey "A1".
        if(LoginMessageResponse.GOOD_CODE.equals(loginMessageResponse.getMessageCode())) { // success code for the login
            String crmKey = loginMessageResponse.getUserKey();
            String appKey = loginMessageResponse.getAppKey();

            // get the webservice that can download the access to database for this user
            DownloadableWebservices downloadableWebservices = DownloadableWebservices.getInstance(context);
            String userDatabaseUrl = downloadableWebservices.getMyPlannerDatabase(crmKey, appKey);

            // get the path of the folder that we are going to download
            String thisUserFolder = DbDownloadUtils.getThisUserFolder(context, crmKey);

            // A null return ends the login before any key is saved, so KeyKeeper is left as it was
            // on this path.
            String downloadedUserDb = Download.downloadFile(userDatabaseUrl, new File(thisUserFolder), "MyPlannerDb.zip", "myPlannerDB");
            if(downloadedUserDb == null){
                LoginRoutineResult result = new LoginRoutineResult();
                result.setErrorMessage("Failed Downloading User Db");
                return result;
            }

            // save data
            KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
            keyKeeper.setUserEmail(email);
            keyKeeper.setUserPassword("Existed");
            keyKeeper.setApplicationKey(appKey);
            keyKeeper.setUserKey(crmKey);

            // find this user via webservices ==> identifyUserRole
            String method = "identifyUserRole";
            String serverBaseUrl = WebServices.getInstance(context).getServer();
            String urlName = serverBaseUrl
                    + "/webservices/eshow/mobile_services_ios7.cfc?method=" + method
                    + "&crm_key=" + keyKeeper.getUserKey() + "&show_key=" + keyKeeper.getShowKey()
                    + "&application_key=" + keyKeeper.getApplicationKey();


            // If the token lookup throws, token stays null and the request still goes out, with
            // the header built from that null.
            String token = null;
            try {

                token = new SecurityTokenRoutine(context).findToken();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            Request request  = new Request.Builder()
                    .url(urlName)
                    .method("GET", null)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Role fields are stored only on a successful HTTP response. If the call or the
            // parsing fails, the login still returns success, and fields stored before a JSON
            // error stay set, since the setters run in order.
            if (response != null && response.isSuccessful()) try {

                String jsonData = response.body().string();
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject dataObjects = jsonObject.getJSONObject("DATA");
                keyKeeper.setRoleTitle(dataObjects.getString("ROLETITLE"));
                keyKeeper.setRoleType(dataObjects.getInt("ROLETYPE"));
                keyKeeper.setParentKeys(dataObjects.getString("PARENTKEYS"));
                keyKeeper.setAccessRights(dataObjects.getString("ACCESSRIGHTS"));
                keyKeeper.setInvdtlKeys(dataObjects.getString("INVDTLKEYS"));
            } catch (JSONException | IOException e) {
                        e.printStackTrace();
            }

            // set up the connection with the user database
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            // Reattaches the user database, then records this user's folder and downloaded
            // database path as current.
            helper.reAttachUserDB();

            Folder.getInstance(context).setCurrentUserFolder(crmKey);
            Database.getInstance(context).setCurrentUserDatabase(downloadedUserDb);

            // A result with no error message tells processFinish that the login succeeded.
            return new LoginRoutineResult(); // no message > good finish
        } else {
            // sever or internet respond failure.
            LoginRoutineResult result = new LoginRoutineResult();
            result.setErrorMessage("Poor Connection");
            return result;
        }
    }

    /**
     * Returns the raw reply from Server.run, or null if it threw IOException; a null reply gives a
     * null code, which leads to "Poor Connection".
     */
    private String loginGetResponse(){
        Server server = new Server();
        String loginRespond = null;
        try {
            loginRespond = server.run(appendLoginUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loginRespond;

    }
    /**
     * Only the password is URL-encoded, as UTF-8; email and showKey go into the login URL as
     * given.
     */
    private String appendLoginUrl(){

        String encodedPassword = null;
        try {
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return TextWebservices.getInstance(contextWeakReference.get()
                .getApplicationContext())
                .getMyPlannerLoginUrl(email, encodedPassword, showKey);
    }
    /**
     * Parses the plain-text login reply, where code "20" means success and "21" to "24" are the
     * known failures.
     */
    static class LoginMessageResponse {
        static final String GOOD_CODE = "20";
        static final String BAD_CODE_INVALIDED_CODE = "21";
        static final String BAD_CODE_MULTI_MATCH = "22";
        static final String BAD_CODE_NO_MATCH = "23";
        static final String BAD_CODE_NO_REG_FOUND = "24";
        private String originalMessage;
        private String messageCode;

        LoginMessageResponse(String originalMessage){
            this.originalMessage = originalMessage;
            this.messageCode = getStringByArrayRespond(0, this.originalMessage);
        }
        /**
         * Field 1 serves as the error text on failure and as the user key on success, so which
         * getter applies depends on the code.
         */
        String getErrorMessage(){
            return getStringByArrayRespond(1, this.originalMessage);
        }
        public String getUserKey() {
            return getStringByArrayRespond(1, this.originalMessage);
        }
        public String getAppKey() {
            return getStringByArrayRespond(2, this.originalMessage);
        }

        String getMessageCode() {
            return this.messageCode;
        }

        /**
         * Splits the message on newlines, takes the last line, splits it on commas and returns the
         * field at index. For "x\n20,K1,A1" with index 2 it returns "A1". A null message or a
         * missing index is caught and gives null.
         */
        private String getStringByArrayRespond(int index, String message){
            String[] arrayMessage = new String[0];
            try { // find if the coming result is just simply single row or table
                // in case if user login successful. user key and app key will be in the same row
                // while others the message code will be comes first like this "21,you are not loggin"
                String[] lines = message.split("\n");
                arrayMessage = lines[lines.length - 1].split(Pattern.quote(",")); // get last element. that got the logic key
            } catch (Exception e){
                e.printStackTrace();
            }
            String toBeReturn = null;
            try {
                toBeReturn = arrayMessage[index]; // get the nearest index that will be the user key or error col
            } catch (Exception e) {
                e.printStackTrace();
            }

            return toBeReturn;
        }
    }

    @Override
    protected void onPostExecute(LoginRoutineResult result) {
        // This runs on every path, failures included, so the user database is always reattached on
        // the UI thread before the delegate gets the result.
        Context context = contextWeakReference.get();
        DatabaseHelper.getInstance(context).reAttachUserDB();
        postDelegate.processFinish(result);
    }
}
