/*
 * Holds one home or planner menu entry and finds its icon in one of three places: a bundled
 * drawable ID, a remote icon URL built from the entry's key id, or an icon file path in the
 * current show folder. getHomeItemByNetCodeFromDb builds an entry from the show database rows that
 * match a net code. setMyPlannerMenuItemIcon needs subType to be set first; it then either picks a
 * bundled drawable or looks up the database row for a related net code and sets iconUrl.
 * getDrawable() maps netCode to a bundled drawable, and getDrawable(Context, int) turns that ID
 * into a Drawable with a default fallback.
 */
package com.jalralor.showcase.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.File;

public class HomeItem {

    private static final String TAG = HomeItem.class.getSimpleName();

    // API_CODE
    public static final int SESSION = 11;
    public static final int HOME = 1;
    public static final int MY_PLANNER =14;
    public static final int EXHIBITOR = 13;
    public static final int SPEAKER = 12;
    public static final int ATTENDEE = 39;
    public static final int MEETING = 46;
    public static final int POSTER_SESSION = 47;

    public static final int BANNER_ROTATION2 = 53;

    /**
     * Sentinel for "no bundled drawable". drawableID starts at this value, and
     * getDrawable(Context, int) replaces it with the default menu icon.
     */
    public static final int DRAWABLE_NOT_EXIST = -1;

    private String title;
    private String icon;
    private String keyId;

    private int drawableID = DRAWABLE_NOT_EXIST;

    /**
     * Code of the menu's module. getDrawable() switches on it, and getHomeItemByNetCodeFromDb
     * fills it from the net_code column.
     */
    private int netCode;
    /**
     * Planner sub-menu kind, compared against the *_SUB_TYPE constants in
     * setMyPlannerMenuItemIcon, so it must be set before that call.
     */
    private int subType;

    /**
     * Remote icon address, which loadWithNetCode fills in when the matched row has a non-empty
     * key_id. It stays null until something sets it.
     */
    private String iconUrl;

    private long specialCode;

    private boolean isPlannerIcon = false;
    private boolean isBottomNav = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public boolean isPlannerIcon() {
        return isPlannerIcon;
    }

    public void setPlannerIcon(boolean plannerIcon) {
        isPlannerIcon = plannerIcon;
    }

    /**
     * Call setIconLocation first. icon starts out null, and java.io.File's String constructor
     * throws NullPointerException on null.
     */
    public File getIconLocation() {
        return new File (icon);
    }

    public void setIconLocation(String icon) {
        // A null argument is stored as an empty string, so getIconLocation never passes null to
        // File.
        if(icon == null){
            this.icon = "";
        } else {
            this.icon = icon;
        }
    }

    public int getNetCode() {
        return netCode;
    }

    public void setNetCode(int netCode) {
        this.netCode = netCode;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getSpecialCode() {
        return specialCode;
    }

    public void setSpecialCode(long specialCode) {
        this.specialCode = specialCode;
    }

    /**
     * Sub types of My Planner entries. They are numbered separately from the net codes, so
     * MY_SESSION_SUB_TYPE 1 and HOME 1 mean different things.
     */
    public static final int MY_SESSION_SUB_TYPE = 1;
    public static final int MY_EXHIBITOR_SUB_TYPE = 2;
    public static final int MY_SPEAKER_SUB_TYPE = 3;

    public static final int MY_ATTENDEE_SUB_TYPE = 12;
    public static final int MY_SETTINGS_SUB_TYPE = 10;
    public static final int MY_DOCUMENTS_SUB_TYPE= 31;
    public static final int MY_APPOINTMENT_SUB_TYPE= 40;
    public static final int MY_MEETING_SUB_TYPE= 15;
    public static final int MY_POSTER_SESSION_SUB_TYPE= 13;
    public static final int MY_BARCODE_SUB_TYPE= 41;
    public static final int MY_BETA_SHOW_SUB_TYPE= 43;
    public static final int MY_NOTES_SUB_TYPE= 42;
    public static final int LOGOUT_SUB_TYPE = 45;
    public static final int MY_AGENDA_SUB_TYPE = 100;

    /**
     * Finds a planner entry's icon by subType. Local cases set drawableID. Database cases set
     * iconUrl through loadWithNetCode and leave drawableID at its sentinel. A sub type with no
     * case changes nothing.
     */
    public void setMyPlannerMenuItemIcon(Context context) {

        switch (getSubType()) {
            // these items are sub-menu with dynamic icon
            // which is only store in db for now
            case MY_SESSION_SUB_TYPE: {
                loadWithNetCode(context, MY_SESSION_NET_CODE);
                break;
            }
            case MY_EXHIBITOR_SUB_TYPE: {
                loadWithNetCode(context, MY_EXHIBITOR_NET_CODE);
                break;
            }
            case MY_SPEAKER_SUB_TYPE: {
                // Passes SPEAKER, which holds the same value, 12, as MY_SPEAKER_NET_CODE.
                loadWithNetCode(context, SPEAKER);
                break;
            }
            case MY_SETTINGS_SUB_TYPE: {
                setDrawableID(R.drawable.ic_settings_black_24dp);
                break;
            }
            case MY_ATTENDEE_SUB_TYPE: {
                loadWithNetCode(context, MY_ATTENDEE_NET_CODE);
                break;
            }

            case MY_APPOINTMENT_SUB_TYPE: {
                setDrawableID(R.drawable.ic_access_time_black_24dp);
                break;
            }

            case MY_MEETING_SUB_TYPE: {
                loadWithNetCode(context, MY_MEETING_NET_CODE);
                break;
            }

            case MY_POSTER_SESSION_SUB_TYPE: {
                loadWithNetCode(context, MY_POSTER_SESSION_NET_CODE);
                break;
            }
            case MY_AGENDA_SUB_TYPE: {
                setDrawableID(R.drawable.ic_my_agenda);
                break;
            }

            case MY_BARCODE_SUB_TYPE: {
                //load icon from local resources
                setDrawableID(R.drawable.ic_my_barcode);
                break;
            }
            case MY_BETA_SHOW_SUB_TYPE: {
                setDrawableID(R.drawable.ic_beta_shows);
                break;
            }

            case MY_NOTES_SUB_TYPE: {
                setDrawableID(R.drawable.ic_my_notes);
                break;
            }
           case LOGOUT_SUB_TYPE: {
               setDrawableID(R.drawable.ic_logout);
               break;
           }
            case MY_DOCUMENTS_SUB_TYPE: {
                setDrawableID(R.drawable.ic_my_documents);
                break;
            }

        }
    }

    /**
     * Net codes used to look up the planner entries' database rows. Several repeat the module
     * codes above; for example, MY_SESSION_NET_CODE and SESSION are both 11.
     */
    public static final int MY_SESSION_NET_CODE = 11;
    public static final int MY_EXHIBITOR_NET_CODE = 13;
    public static final int MY_SPEAKER_NET_CODE = 12;
    public static final int MY_ATTENDEE_NET_CODE = 39;
    public static final int MY_MEETING_NET_CODE = 46;
    private static final int ATTENDEE_POLLING = 45;
    public static final int MY_AGENDA_NET_CODE = 100;
    public static final int MY_POSTER_SESSION_NET_CODE = 47;

    /**
     * Queries the home item row for netCode and reads only the first row's key_id, which
     * ImageWebservices turns into an icon URL. No rows, an empty key id or any exception leave
     * iconUrl unchanged. Exceptions are printed, not rethrown.
     */
    private void loadWithNetCode(Context context, int netCode) {


        Cursor homeItemCursor = null;
        try {

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            homeItemCursor = databaseHelper.db.rawQuery(
                    QueryLibrary.ShowDb.with(context).getHomeItemById(netCode), null);
            // check for rows
            if (homeItemCursor.getCount() > 0) {
                if (homeItemCursor.moveToFirst()) {
                    String keyId = homeItemCursor.getString(homeItemCursor
                            .getColumnIndex("key_id"));

                    if (!TextUtils.isEmpty(keyId)) {
                        // set icon url...
                        setIconUrl(ImageWebservices.getInstance(context)
                                .getHomeMenuIconImageUrl(keyId));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is still null if getInstance or rawQuery threw, which is why it is
            // checked before closing.
            if (homeItemCursor != null) homeItemCursor.close();
        }
    }

    /**
     * Maps netCode to a bundled drawable for just three codes: EVENTS 71, MY_PLANNER 14 and HOME
     * 1. Any other code, such as SESSION 11, yields DRAWABLE_NOT_EXIST.
     */
    public int getDrawable() {

        switch (netCode) {
            case EVENTS:
                return R.drawable.event_g;

            case MY_PLANNER:
                return R.drawable.planner_g;

            case HOME:
                return R.drawable.home_g;

            default:
                return DRAWABLE_NOT_EXIST;
        }
    }

    /**
     * Turns a drawable resource ID into a Drawable and substitutes default_menu_icon for the
     * sentinel. As a result, getDrawable(context, getDrawable()) still gives unknown net codes the
     * default icon.
     */
    public Drawable getDrawable(Context context, int drawable) {

        if (drawable == DRAWABLE_NOT_EXIST) {
            return ContextCompat.getDrawable(context, R.drawable.default_menu_icon);
        } else {
            return ContextCompat.getDrawable(context, drawable);
        }
    }

    /**
     * Builds a new HomeItem for each row that matches netCode, replacing the previous one, so with
     * several rows the last row's item is returned. Returns null when there are no rows or the
     * first row throws. If a later row throws, the previous row's item is returned. The
     * application context is used for the database, query and folder lookups.
     */
    public static HomeItem getHomeItemByNetCodeFromDb(Context context, int netCode) {
        HomeItem homeItem = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper
                    .getInstance(context.getApplicationContext())
                    .db.rawQuery(QueryLibrary.ShowDb
                            .with(context.getApplicationContext())
                            .getHomeItemById(netCode), null);
            // check for rows
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // get db values
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                        int rowNetCode = cursor.getInt(cursor.getColumnIndex("net_code"));
                        // Unlike the other columns, this uses getColumnIndexOrThrow, so a missing
                        // updated column throws and ends the loop through the catch below.
                        String updated = cursor.getString(cursor.getColumnIndexOrThrow("updated"));
                        String isBottomNav = cursor.getString(cursor.getColumnIndex("isbottomnav"));

                        // Formats the timestamp with Formatter's format 12 so it can be embedded
                        // in the icon file name.
                        String fmtUpdated = Formatter.formatDateTime(updated, 12);

                        // create filename
                        String iconFileName = Folder.getInstance(
                                context.getApplicationContext())
                                .getCurrentShowFolder()
                                + "/m_icon"
                                + rowNetCode + "-" + fmtUpdated + "@2x.png";

                        homeItem = new HomeItem();
                        // set values
                        homeItem.setKeyId(keyId);
                        homeItem.setNetCode(rowNetCode);
                        homeItem.setIconLocation(iconFileName);
                        homeItem.setTitle(title);
                        // Any non-empty isbottomnav value, whatever its content, marks a bottom
                        // navigation item. Null or empty means it is not one.
                        if(!TextUtils.isEmpty(isBottomNav)){//bottom nav item
                            homeItem.bottomNav(true);
                        }else{
                            homeItem.bottomNav(false);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (cursor != null) cursor.close();
        }
        return homeItem;
    }

    public void bottomNav(boolean isBottomNav) {
            this.isBottomNav = isBottomNav;
    }

    public boolean isBottomNav(){
        return this.isBottomNav;
    }

    /**
     * Further module net codes. Of these, only EVENTS is used by the methods above, where
     * getDrawable() maps it to event_g.
     */
    private static final int MOBILE_APP_LAUNCHER = 68;
    public static final int MOBILE_GAMING = 70;
    public static final int SCHEDULE_AT_A_GLANCE = 10;
    public static final int EVENTS = 71;
    public static final int FLOOR_PLAN = 17;
    public static final int SPONSOR = 16;
    public static final int V2_SHOW_FEED = 48;
    public static final int V2_NOTIFICATION = 49;
    public static final int MESSAGING_LIST = 50;
    public static final int V2_MESSAGING_LIST = 51;
    public static final int DISCUSSION_BOARDS = 52;
    public static final int SHUTTLE_BUS_SCHEDULE = 37;
    public static final int BANNER_ROTATION = 36;
    public static final int DOCUMENT_DOWNLOAD_22 = 22;
    public static final int DOCUMENT_DOWNLOAD_44 = 44;
    public static final int DOCUMENT_DOWNLOAD_23 = 23;
    public static final int VIDEO_GALLERY = 21;

}
