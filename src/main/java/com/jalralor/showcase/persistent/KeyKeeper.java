/*
 * Holds the app's session and identity values (client, show, user and app keys, login credentials,
 * role data, names, token and small UI state) in one private SharedPreferences file named GLOBAL,
 * with a getter and setter per preference key. Two lookups, the master key and the user badge
 * number, go to the database through DatabaseHelper and QueryLibrary instead, and the badge query
 * is built from the user key stored here. One instance is created on the first getInstance call
 * and shared, so every caller reads and writes the same preferences object. Setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * String getters return null for a key never written, except the token and gaming score, which
 * return an empty string; since putString with null removes the key, setting null reads back as
 * that default.
 */
public class KeyKeeper {

    /**
     * Preference key names stored on the device; renaming one leaves values saved under the old
     * name unreadable.
     */
    private static final String CLIENT_KEY = "CLIENT_KEY";
    private static final String SHOW_KEY = "SHOW_KEY";
    private static final String APPS_KEY = "APPS_KEY";
    private static final String USER_KEY = "USER_KEY";
    private static final String DEFAULT_USER_KEY = "DEFAULT_USER_KEY";
    private static final String DEFAULT_APPS_KEY = "DEFAULT_APPS_KEY";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_PASSWORD = "USER_PASSWORD";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String USER_BADGE = "USER_BADGE";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String PINNED_BOOTH = "PINNED_BOOTH";
    private static final String FLOOR_PLAN_TIMESTAMP = "FLOOR_PLAN_TIMESTAMP";
    private static final String ROLETYPE = "ROLETYPE";
    private static final String ROLETITLE = "ROLETITLE";
    private static final String ACCESSRIGHTS = "ACCESSRIGHTS";
    private static final String PARENTKEYS = "PARENTKEYS";
    private static final String INVDTLKEYS = "INVDTLKEYS";
    private static final String AWS_API_TOKEN = "AWS_API_TOKEN";
    private static final String AWS_API_TOKEN_WHEN_DID_YOU_GET = "AWS_API_TOKEN_WHEN_DID_YOU_GET";
    private static final String USER_MESSAGING_LAST_UPDATE_DATE = "USER_MESSAGING_LAST_UPDATE_DATE";
    private static final String FCM_TOKEN = "FCM_TOKEN";
    private static final String GAMING_SCORE = "GAMING_SCORE";
    private static final String VEM_CONTRACTED = "VEM_CONTRACTED";
    /**
     * Shared instance, created lazily under the class lock in getInstance.
     */
    private static KeyKeeper instance;
    /**
     * Context from the first getInstance call, used to reach DatabaseHelper and build queries.
     */
    private Context applicationContext;
    private SharedPreferences sharedPreferences;
    private boolean newkey = false;

    private KeyKeeper(Context context) {
        applicationContext = context;
        // MODE_PRIVATE limits the file to this app; User.logout also clears this same GLOBAL file
        // directly.
        sharedPreferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling at once cannot build two instances; the context only
     * matters on the very first call and later arguments are ignored.
     */
    public static synchronized KeyKeeper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyKeeper(context);
        }

        return instance;
    }

    /**
     * Reads the master_key column from the first row of the user database query, returning an
     * empty string when there is no row or reading the row throws.
     */
    public String getMasterKeyFromDb() {

        DatabaseHelper database = DatabaseHelper.getInstance(applicationContext);

        String masterkey = "";
        String sql = QueryLibrary.UserDb.with(applicationContext).findMasterKeyQuery();

        // rawQuery runs before the try, so an exception from the query itself reaches the caller
        // instead of being caught below.
        Cursor cursor = database.db.rawQuery(sql, null);
        try {
            // The count check avoids reading from an empty result; only the first row is used even
            // if several match.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("master_key");
                masterkey = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return masterkey;
    }

    public String getClientKey() {
        return sharedPreferences.getString(CLIENT_KEY, null);
    }

    public String getShowKey() {
        return sharedPreferences.getString(SHOW_KEY, null);
    }

    public String getUserKey() {
        return sharedPreferences.getString(USER_KEY, null);
    }

    public String getDefaultUserKey() {
        return sharedPreferences.getString(DEFAULT_USER_KEY, null);
    }

    public String getDefaultAppsKey() {
        return sharedPreferences.getString(DEFAULT_APPS_KEY, null);
    }

    public String getUserEmail() {
        return sharedPreferences.getString(USER_EMAIL, null);
    }

    public String getUserPassword() {
        return sharedPreferences.getString(USER_PASSWORD, null);
    }

    public String getDeviceID() {
        return sharedPreferences.getString(DEVICE_ID, null);
    }

    /**
     * Reads order_number for the stored user key from the show database, falling back to "0" when
     * there is no row, the value is null or empty, or any step throws; a row with order_number ""
     * still yields "0".
     */
    public String getUserBadgeID() {
        Cursor cursor = null;
        String userbadgeID = "0";
        String user_id = getUserKey();
        String sql = QueryLibrary.ShowDb.with(applicationContext).getUserBadgeId(user_id);
        try {
            // attach() runs inside the try, so its failure also ends in the "0" fallback.
            DatabaseHelper.getInstance(applicationContext).attach();
            cursor = DatabaseHelper.getInstance(applicationContext).db.rawQuery(sql, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("order_number");

                String id = cursor.getString(index);
                if (!TextUtils.isEmpty(id)) {
                    userbadgeID = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userbadgeID;
    }

    public String getRoleTitle() {
        return sharedPreferences.getString(ROLETITLE, null);
    }

    /**
     * Returns 0 when no role type has been saved.
     */
    public int getRoleType() {
        return sharedPreferences.getInt(ROLETYPE, 0);
    }

    public String getAccessRights() {
        return sharedPreferences.getString(ACCESSRIGHTS, null);
    }

    public String getParentKeys() {
        return sharedPreferences.getString(PARENTKEYS, null);
    }

    public String getInvdtlKeys() {
        return sharedPreferences.getString(INVDTLKEYS, null);
    }

    /**
     * Returns false when never set.
     */
    public boolean isVemContracted() {
        return sharedPreferences.getBoolean(VEM_CONTRACTED, false);
    }

    public void setUserEmail(String email) {
        sharedPreferences.edit().putString(USER_EMAIL, email).apply();
    }

    public void setUserPassword(String password) {
        sharedPreferences.edit().putString(USER_PASSWORD, password).apply();
    }

    public void setUserBadgeID(String userBadge) {
        sharedPreferences.edit().putString(USER_BADGE, userBadge).apply();
    }

    public void setUserKey(String user_key) {
        sharedPreferences.edit().putString(USER_KEY, user_key).apply();
    }

    public void setDefaultUserKey(String user_key) {
        sharedPreferences.edit().putString(DEFAULT_USER_KEY, user_key).apply();
    }

    public void setDefaultAppsKey(String default_apps_key) {
        sharedPreferences.edit().putString(DEFAULT_APPS_KEY, default_apps_key).apply();
    }

    public void setApplicationKey(String apps_key) {
        sharedPreferences.edit().putString(APPS_KEY, apps_key).apply();
    }

    /**
     * Treats the session as logged in whenever the current user key differs from the default user
     * key; two nulls compare equal and give false. With default "A", user "A" gives false and user
     * "B" gives true; User.logout copies the default back into the user key, turning this false
     * again.
     */
    public boolean isUserLoggedIn() {
        String default_user_key = getDefaultUserKey();
        String user_key = getUserKey();
        return !TextUtils.equals(default_user_key, user_key);

    }

    public void setShowKey(String showKey) {
         sharedPreferences.edit().putString(SHOW_KEY, showKey).apply();
    }

    public String getApplicationKey() {

        return sharedPreferences.getString(APPS_KEY, null);
    }

    public void setFloorPlanDateTime(String timestamp) {
        sharedPreferences.edit().putString(FLOOR_PLAN_TIMESTAMP, timestamp).apply();
    }

    public String getFloorPlanDateTime() {
        return sharedPreferences.getString(FLOOR_PLAN_TIMESTAMP, null);
    }

    public void setPinnedBooth(String booth) {
        sharedPreferences.edit().putString(PINNED_BOOTH, booth).apply();
    }

    public String getPinnedBooth() {
        return sharedPreferences.getString(PINNED_BOOTH, null);
    }

    /**
     * Returns a fixed string rather than a stored preference.
     */
    public String getSenderId() {
        return "YOUR_FCM_SENDER_ID";
    }

    public void setClientKey(String clientKey) {
        sharedPreferences.edit().putString(CLIENT_KEY, clientKey).apply();
    }

    public void setRoleTitle(String value) {
        sharedPreferences.edit().putString(ROLETITLE, value).apply();
    }

    public void setRoleType(int value) {
        sharedPreferences.edit().putInt(ROLETYPE, value).apply();
    }

    public void setAccessRights(String value) {
        sharedPreferences.edit().putString(ACCESSRIGHTS, value).apply();
    }

    public void setParentKeys(String value) {
        sharedPreferences.edit().putString(PARENTKEYS, value).apply();
    }

    public void setInvdtlKeys(String value) {
        sharedPreferences.edit().putString(INVDTLKEYS, value).apply();
    }

    public void setVemContracted(boolean value) {
        sharedPreferences.edit().putBoolean(VEM_CONTRACTED, value).apply();
    }


    public String getUserFirstName () {
        return  sharedPreferences.getString(FIRST_NAME,null);
    }
    public void setUserFirstName(String value) {
        sharedPreferences.edit().putString(FIRST_NAME, value).apply();
    }

    public String getUserLastName(){
        return  sharedPreferences.getString(LAST_NAME,null);
    }

    public void setUserLastName(String value) {
        sharedPreferences.edit().putString(LAST_NAME, value).apply();
    }


    /**
     * Defaults to an empty string, not null, when no token is stored.
     */
    public String getAwsApiToken() {
        return sharedPreferences.getString(AWS_API_TOKEN, "");
    }

    /**
     * Stores the current time in the same edit as the token, so the timestamp always reflects the
     * latest call, including a null call that removes the token.
     */
    public void setAwsApiToken(String awsApiToken) {
        sharedPreferences.edit().putLong(AWS_API_TOKEN_WHEN_DID_YOU_GET, System.currentTimeMillis())
                .putString(AWS_API_TOKEN, awsApiToken).apply();
    }

    /**
     * Milliseconds since the epoch of the last setAwsApiToken call, or 0 if it was never called.
     */
    public long getAwsApiTokenTimeStamp() {
        return sharedPreferences.getLong(AWS_API_TOKEN_WHEN_DID_YOU_GET,0);
    }


    public void setGamingScore(String value) {
        sharedPreferences.edit().putString(GAMING_SCORE, value).apply();
    }

    /**
     * Empty string when no score has been stored.
     */
    public String getGamingScore() {
        return sharedPreferences.getString(GAMING_SCORE, "");
    }

}
