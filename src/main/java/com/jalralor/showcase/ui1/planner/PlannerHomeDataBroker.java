/*
 * Builds the planner home menu and answers questions about the logged-in user by running raw SQL
 * through the DatabaseHelper singleton, with keys read from KeyKeeper. getMyPlannerHomeItemFromDb
 * probes bookmarks, appointments, notes, documents, barcode rows and access rights in a fixed
 * order and adds one HomeItem for each source that has rows. It then appends settings and logout,
 * unless an exception cuts the build short. Each of the other lookups runs one query and falls
 * back to a default of false, 1 or an empty string when no row matches or the query throws. Image
 * URLs are taken from ImageWebservices.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.feature.BoothStaffAppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.renderengine.RenderEngineQuery;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.ArrayList;
import java.util.List;

public class PlannerHomeDataBroker {


    /**
     * Keeps the activity for BoothStaffAppointmentFeature and HomeItem.getHomeItemByNetCodeFromDb,
     * and uses its application context for every database and web service call in this class.
     */
    public PlannerHomeDataBroker(Activity activity) {
        keyKeeper = KeyKeeper.getInstance(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    private Activity activity;
    private KeyKeeper keyKeeper;
    private Context context;

    /**
     * Returns true when the badge-id query built from the user key yields at least one row; the
     * row contents are never read. A failing query is printed and reported as false, the same as a
     * user with no badge.
     */
    public boolean isUserRegisteredAttendee()
    {
        boolean isAttendee = false;
        Cursor cursor = null;
        try {
            String query = QueryLibrary.ShowDb.with(context).getUserBadgeId(keyKeeper.getUserKey());
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() > 0)
            {
                isAttendee = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return isAttendee;
    }




    /**
     * The returned list is in menu order: agenda and sessions, appointments, booth staff
     * appointments, meetings, speakers, exhibitors, attendees, poster sessions, notes, documents,
     * barcode, upcoming events, settings, logout. Each conditional item is added only when its
     * source has at least one row, so a user with no bookmarks, rows or power-user rights gets
     * just settings and logout. An exception anywhere is printed and the items gathered up to that
     * point are returned.
     */
    public List<HomeItem> getMyPlannerHomeItemFromDb()
    {
        List<HomeItem> homeItems = new ArrayList<HomeItem>();

        Cursor cursor = null;
        try {

            // A single session bookmark adds two items, agenda and sessions, which differ only in
            // title, sub type and net code.
            if (Bookmark.Session.getAllFromDb(context).size() > 0)
            {
                HomeItem agendaHomeItem = new HomeItem();
                agendaHomeItem.setTitle(MY_AGENDA); // Title
                agendaHomeItem.setSubType(HomeItem.MY_AGENDA_SUB_TYPE);
                agendaHomeItem.setNetCode(HomeItem.MY_AGENDA_NET_CODE);
                agendaHomeItem.setMyPlannerMenuItemIcon(context);
                // Each item sets the planner menu icon, clears the icon location and flags itself
                // as a planner icon; every item below repeats these three calls.
                agendaHomeItem.setIconLocation(null);

                agendaHomeItem.setPlannerIcon(true);

                homeItems.add(agendaHomeItem);


                HomeItem sessionHomeItem = new HomeItem();
                sessionHomeItem.setTitle(MY_SESSIONS);
                sessionHomeItem.setSubType(HomeItem.MY_SESSION_SUB_TYPE);
                sessionHomeItem.setNetCode(HomeItem.MY_SESSION_NET_CODE);
                sessionHomeItem.setMyPlannerMenuItemIcon(context);
                sessionHomeItem.setIconLocation(null);
                sessionHomeItem.setPlannerIcon(true);
                homeItems.add(sessionHomeItem);
            }


            String registrationKey;
            // The appointments query is scoped by the registration key from RenderEngineQuery; any
            // matching row adds My Appointments with net code 40.
            registrationKey = RenderEngineQuery.getRegistrationKey(context);
            String appointmentsQuery = RenderEngineQuery.getAppointments(context, registrationKey);
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(appointmentsQuery, null);
            if (cursor.getCount() > 0) {
                HomeItem appointmentTitle = new HomeItem();
                appointmentTitle.setTitle(MY_APPOINTMENTS); // Title
                appointmentTitle.setSubType(HomeItem.MY_APPOINTMENT_SUB_TYPE);
                appointmentTitle.setNetCode(40);
                appointmentTitle.setMyPlannerMenuItemIcon(context);
                appointmentTitle.setIconLocation(null);
                appointmentTitle.setPlannerIcon(true);
                homeItems.add(appointmentTitle);
            }


            // Booth staff status comes from BoothStaffAppointmentFeature, not from this class's
            // own isBoothStaff. The item shares the appointment sub type and net code 40 with My
            // Appointments, so its title and special code are what set the two apart.
            if (new BoothStaffAppointmentFeature(activity).isBoothStaff())
            {
                HomeItem appointmentTitle = new HomeItem();
                appointmentTitle.setTitle(BOOTH_STAFF_APPOINTMENTS); // Title
                appointmentTitle.setSubType(HomeItem.MY_APPOINTMENT_SUB_TYPE);
                appointmentTitle.setNetCode(40);
                appointmentTitle.setSpecialCode(1234L); // special code for booth staff appointment
                appointmentTitle.setMyPlannerMenuItemIcon(context);
                appointmentTitle.setIconLocation(null);
                appointmentTitle.setPlannerIcon(true);
                homeItems.add(appointmentTitle);
            }


            // Meetings, speakers, exhibitors, attendees and poster sessions follow one pattern: a
            // non-empty bookmark list of that kind adds one item with that kind's sub type and net
            // code.
            if (Bookmark.Meeting.getAllFromDb(context).size() > 0)
            {
                HomeItem meetingsTitleHomeItem = new HomeItem();
                meetingsTitleHomeItem.setTitle(MY_MEETINGS); // Title
                meetingsTitleHomeItem.setSubType(HomeItem.MY_MEETING_SUB_TYPE);
                meetingsTitleHomeItem.setNetCode(HomeItem.MY_MEETING_NET_CODE);
                meetingsTitleHomeItem.setMyPlannerMenuItemIcon(context);
                meetingsTitleHomeItem.setIconLocation(null);
                meetingsTitleHomeItem.setPlannerIcon(true);
                homeItems.add(meetingsTitleHomeItem);
            }


            if (Bookmark.Speaker.getAllFromDb(context).size() > 0)
            {
                HomeItem speakerTitle = new HomeItem();
                speakerTitle.setTitle(MY_SPEAKERS); // Title
                speakerTitle.setSubType(HomeItem.MY_SPEAKER_SUB_TYPE);
                speakerTitle.setNetCode(HomeItem.MY_SPEAKER_NET_CODE);
                speakerTitle.setMyPlannerMenuItemIcon(context);
                speakerTitle.setIconLocation(null);
                speakerTitle.setPlannerIcon(true);
                homeItems.add(speakerTitle);
            }

            if (Bookmark.Exhibitor.getAllFromDb(context).size() > 0)
            {
                HomeItem theHomeItem = new HomeItem();
                theHomeItem.setTitle(MY_EXHIBITORS); // Title
                theHomeItem.setSubType(HomeItem.MY_EXHIBITOR_SUB_TYPE);
                theHomeItem.setNetCode(HomeItem.MY_EXHIBITOR_NET_CODE);
                theHomeItem.setMyPlannerMenuItemIcon(context);
                theHomeItem.setIconLocation(null);
                theHomeItem.setPlannerIcon(true);
                homeItems.add(theHomeItem);
            }


            if (Bookmark.Attendee.getAllFromDb(context).size() > 0)
            {
                HomeItem theHomeItem = new HomeItem();
                theHomeItem.setTitle(MY_ATTENDEES); // Title
                theHomeItem.setSubType(HomeItem.MY_ATTENDEE_SUB_TYPE);
                theHomeItem.setNetCode(HomeItem.MY_ATTENDEE_NET_CODE);
                theHomeItem.setMyPlannerMenuItemIcon(context);
                theHomeItem.setIconLocation(null);
                theHomeItem.setPlannerIcon(true);
                homeItems.add(theHomeItem);
            }

            if (Bookmark.PosterSession.getAllFromDb(context).size() > 0)
            {
                HomeItem theHomeItem = new HomeItem();
                theHomeItem.setTitle(MY_POSTER_SESSION); // Title
                theHomeItem.setSubType(HomeItem.MY_POSTER_SESSION_SUB_TYPE);
                theHomeItem.setNetCode(HomeItem.MY_POSTER_SESSION_NET_CODE);
                theHomeItem.setMyPlannerMenuItemIcon(context);
                theHomeItem.setIconLocation(null);
                theHomeItem.setPlannerIcon(true);
                homeItems.add(theHomeItem);
            }


            // Notes are active net_itinerary rows that have a description and belong to the
            // application key, limited by the type filter. Only the row count is used, so the sort
            // order has no effect on the result.
            String notesQuery = "select key_id, link_key, description, active, create_date, sub_type from USER_DB.net_itinerary where net_itinerary.description " +
                    "is not null and net_itinerary.active = 1 and net_itinerary.parent_key = '" + keyKeeper.getApplicationKey() + "' and net_itinerary.type = 656 order by sub_type ASC";

            cursor = DatabaseHelper.getInstance(context).db.rawQuery(notesQuery, null);
            if (cursor.getCount() > 0)
            {
                HomeItem notesHomeItem = new HomeItem();
                notesHomeItem.setTitle(MY_NOTES); // Title
                notesHomeItem.setSubType(HomeItem.MY_NOTES_SUB_TYPE);
                notesHomeItem.setNetCode(42);
                notesHomeItem.setMyPlannerMenuItemIcon(context);
                notesHomeItem.setIconLocation(null);
                notesHomeItem.setPlannerIcon(true);

                homeItems.add(notesHomeItem);
            }


            // Documents are counted by application key and show key together with the type and sub
            // type filters; any match adds My Documents with net code 31.
            String documentsQuery = "select key_id from USER_DB.net_itinerary as planner " +
                    " where planner.parent_key = '" + KeyKeeper.getInstance(context).getApplicationKey() +
                    "' and planner.show_id = '" + KeyKeeper.getInstance(context).getShowKey() +
                    "' and planner.active = 1 and planner.sub_type in (310,311,33) and planner.type = 656";



            cursor = DatabaseHelper.getInstance(context).db.rawQuery(documentsQuery, null);
            if (cursor.getCount() > 0)
            {
                HomeItem documentsHomeItem = new HomeItem();
                documentsHomeItem.setTitle(MY_DOCUMENTS); // Title
                documentsHomeItem.setSubType(HomeItem.MY_DOCUMENTS_SUB_TYPE);
                documentsHomeItem.setNetCode(31);
                documentsHomeItem.setMyPlannerMenuItemIcon(context);
                documentsHomeItem.setIconLocation(null);
                documentsHomeItem.setPlannerIcon(true);

                homeItems.add(documentsHomeItem);
            }


            // The barcode item needs an active con_parent row for this show and this user that
            // matches the listed type and sub type codes.
            String barcodeQuery = "select con_parent.key_id from SHOW_DB.con_parent where con_parent.show_id = '" + keyKeeper.getShowKey() + "' and con_parent.parent_key = '" +
                    keyKeeper.getUserKey() + "' and con_parent.type in (605,669,657) and " +
                    "con_parent.sub_type in (3,5,6,7,36,37) and con_parent.active = 1";

            cursor = DatabaseHelper.getInstance(context).db.rawQuery(barcodeQuery, null);
            if (cursor.getCount() > 0)
            {
                HomeItem barcodeHomeItem = new HomeItem();
                barcodeHomeItem.setTitle(MY_BARCODE); // Title
                barcodeHomeItem.setSubType(HomeItem.MY_BARCODE_SUB_TYPE);
                barcodeHomeItem.setNetCode(41);
                barcodeHomeItem.setMyPlannerMenuItemIcon(context);
                barcodeHomeItem.setIconLocation(null);
                barcodeHomeItem.setPlannerIcon(true);

                homeItems.add(barcodeHomeItem);
            }

            // isPowerUser runs its own query and closes its own cursor, apart from the cursor held
            // in this method.
            if (isPowerUser()){
                HomeItem upcomingHomeItem = new HomeItem();
                upcomingHomeItem.setTitle(UPCOMING_EVENTS); // Title
                upcomingHomeItem.setSubType(43);
                upcomingHomeItem.setNetCode(43);
                upcomingHomeItem.setMyPlannerMenuItemIcon(context);
                upcomingHomeItem.setIconLocation(null);
                upcomingHomeItem.setPlannerIcon(true);

                homeItems.add(upcomingHomeItem);
            }





            // Settings and logout are added without any check, so they end the list whenever no
            // earlier step throws.
            HomeItem settingsHomeItem = new HomeItem();
            settingsHomeItem.setTitle(MY_SETTINGS); // Title
            settingsHomeItem.setSubType(HomeItem.MY_SETTINGS_SUB_TYPE);
            settingsHomeItem.setNetCode(10);
            settingsHomeItem.setMyPlannerMenuItemIcon(context);
            settingsHomeItem.setIconLocation(null);
            settingsHomeItem.setPlannerIcon(true);

            homeItems.add(settingsHomeItem);

            HomeItem logOutHomeItem = new HomeItem();
            logOutHomeItem.setTitle(LOGOUT); // Title
            logOutHomeItem.setSubType(HomeItem.LOGOUT_SUB_TYPE);
            logOutHomeItem.setNetCode(45);
            logOutHomeItem.setMyPlannerMenuItemIcon(context);
            logOutHomeItem.setIconLocation(null);
            logOutHomeItem.setPlannerIcon(true);

            homeItems.add(logOutHomeItem);


        }
        catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return homeItems;
    }



    /**
     * Two-step lookup: the custom_link1 value from the first row of the first query is passed into
     * the second query, and the user counts as booth staff only when that second query returns a
     * row. A null or empty first value skips the second query and gives false, and exceptions also
     * give false. Both cursors are closed in finally whether or not the second one was opened.
     */
    public boolean isBoothStaff()
    {
        boolean isBoothStaff = false;

        Cursor cursor1 = null;
        Cursor cursor2 = null;

        try {

            String query1 = QueryLibrary.UserDb.with(context).findPlannerLoginRelationToBoothStaffPart1();
            cursor1 = DatabaseHelper.getInstance(context).db.rawQuery(query1, null);

            String resultFromQuery1 = null;
            if (cursor1.getCount() > 0 && cursor1.moveToFirst())
            {
                resultFromQuery1 = cursor1.getString(cursor1.getColumnIndex("custom_link1"));
                Log.e("JORVEN", "First Query Result = " + resultFromQuery1);
            }

            // TextUtils.isEmpty treats both null and an empty string as no link, so the second
            // query runs only with a non-empty value.
            if (!TextUtils.isEmpty(resultFromQuery1))
            {
                String query2 = QueryLibrary.ShowDb.with(context).findPlannerLoginRelationToBoothStaffPart2(resultFromQuery1);
                cursor2 = DatabaseHelper.getInstance(context).db.rawQuery(query2, null);
                if (cursor2.getCount() > 0 && cursor2.moveToFirst())
                {
                    String keyId = cursor2.getString(cursor2.getColumnIndex("key_id"));
                    Log.e("JORVEN", "Second Query Result = " + keyId);
                    isBoothStaff = true;
                }
            }

            Log.e("JORVEN", "Second Query Result = " + isBoothStaff);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor1 != null)
            {
                cursor1.close();
            }
            if (cursor2 != null)
            {
                cursor2.close();
            }
        }


        return isBoothStaff;
    }




    /**
     * A user is a power user when at least one active master_detail row exists for the client key
     * and user key under the type and sub type filters. access_rights is selected but never read,
     * and any failure gives false.
     */
    public boolean isPowerUser()
    {
        boolean isPowerUser = false;
        Cursor cursor = null;
        try {
            String query = "Select access_rights from USER_DB.master_detail where master_detail.client_id = '" + keyKeeper.getClientKey() + "' and master_detail.parent_key = '" +
                    keyKeeper.getUserKey() + "' and master_detail.type = 134 and master_detail.sub_type = 1 and master_detail.active = 1";
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() > 0)
            {
                isPowerUser = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return isPowerUser;
    }


    /**
     * Passes the current user key to ImageWebservices and returns its URL unchanged.
     */
    public String getProfileImageUrl()
    {
        return ImageWebservices.getInstance(context).getCrmImage(keyKeeper.getUserKey());
    }

    /**
     * The opt-in options are shown only when that networking item is found in the database.
     */
    public boolean isDisplayOptInOptions()
    {
        boolean isDisplay = false;
        // net code 39: networking home item
        HomeItem networkingHomeItem = HomeItem.getHomeItemByNetCodeFromDb(activity, 39);

        if (networkingHomeItem != null)
        {
            isDisplay = true;
        }
        return isDisplay;
    }


    /**
     * Returns the flag_mobile value of the user's active con_parent row for this show, parsed as
     * an int. The result is 1 when there is no row, the value is null or parsing throws. For
     * example, a stored "0" returns 0, while a non-numeric value makes parseInt throw and leaves
     * the default of 1.
     */
    public int isUserOptInForProfilePublic()
    {

        String query = "SELECT con_parent.flag_mobile as status FROM SHOW_DB.con_parent WHERE con_parent.parent_key = '" + keyKeeper.getUserKey() + "'"
                + " AND con_parent.show_id = '" + keyKeeper.getShowKey() + "' AND con_parent.type = 605 AND con_parent.active = 1";
        int status = 1;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                String flgMobile = cursor.getString(cursor.getColumnIndex("status"));
                if (flgMobile != null)
                {
                    status = Integer.parseInt(flgMobile);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return status;
    }


    /**
     * Reads the user's first and last name from con_mast, joins them with a single space, and also
     * stores both parts in KeyKeeper as a side effect. Company name and title are selected but not
     * used. With no matching row, or on failure, the method returns an empty string and KeyKeeper
     * is left unchanged.
     */
    public String getFullNameFromDb()
    {
        String fullName = "";

        String query = "select first_name, last_name, company_name, title  from USER_DB.con_mast where con_mast.key_id = '" + keyKeeper.getUserKey() + "'";
        Cursor cursor = null;
        try {

            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                String lastName = cursor.getString(cursor.getColumnIndex("last_name"));

                fullName = firstName + " " + lastName;
                keyKeeper.setUserFirstName(firstName);
                keyKeeper.setUserLastName(lastName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return fullName;
    }


    /**
     * Delegates to ImageWebservices; unlike getProfileImageUrl, it passes no user key.
     */
    public String getPlannerUserExpressBarCodeImageUrl()
    {
        return ImageWebservices.getInstance(context).getPlannerBarcode();
    }


    /**
     * Display titles set on the items built in getMyPlannerHomeItemFromDb; MY_AGENDA and
     * MY_SESSIONS are both added by the single session-bookmark check.
     */
    public static final String MY_AGENDA = "My Agenda";
    public static final String MY_SESSIONS = "My Sessions";
    public static final String MY_SPEAKERS = "My Speakers";
    public static final String MY_EXHIBITORS = "My Exhibitors";
    public static final String MY_NOTES = "My Notes";
    public static final String MY_DOCUMENTS = "My Documents";
    public static final String MY_BARCODE = "My Barcode";
    public static final String MY_SETTINGS = "My Settings";
    public static final String LOGOUT = "Logout";
    public static final String MY_ATTENDEES = "My Attendees";
    public static final String MY_POSTER_SESSION = "My Poster Session";
    public static final String MY_APPOINTMENTS = "My Appointments";
    public static final String BOOTH_STAFF_APPOINTMENTS = "Booth Staff Appointments";
    public static final String MY_MEETINGS = "My Meetings";
    public static final String UPCOMING_EVENTS = "Upcoming events";
}
