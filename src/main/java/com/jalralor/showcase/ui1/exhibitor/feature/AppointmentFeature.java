/*
 * Reads the user's appointments from the local database and pairs each one with the exhibitor or
 * attendee it involves. The constructor first resolves a registration key from the stored show and
 * user keys. It then uses that key to collect the link keys of qualifying planner rows. Both reads
 * happen once, so later calls reuse that key and set. getAllAppointmentBookingForThisUser returns
 * bookings keyed by appointee key. The public methods either filter those bookings by one
 * exhibitor or attendee, or join them with exhibitor and attendee lookups into MyAppointmentData,
 * setting type 1 for exhibitors and 2 for attendees. convertBoothStaffAppointmentToAppointment
 * builds the same wrappers from a server response, but resolves only attendees.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorListDataBroker;
import com.jalralor.showcase.ui1.exhibitor.renderengine.RenderEngineActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListDataBroker;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppointmentFeature {
    /**
     * Empty when no matching row exists or the lookup throws; every booking query binds it.
     */
    private String registrationKey;
    private Context applicationContext;
    private KeyKeeper keyKeeper;
    /**
     * Replaced in the constructor by the set read from the database.
     */
    private HashSet<String> appointmentExhibitorsHash = new HashSet<>();
    private Activity activity;


    public HashSet<String> getAppointmentExhibitorsHash() {
        return appointmentExhibitorsHash;
    }

    public AppointmentFeature(Activity activity){
        this.activity = activity;
        this.applicationContext = activity.getApplicationContext();
        keyKeeper = KeyKeeper.getInstance(applicationContext);
        // Order matters here. keyKeeper must be set before the registration key query, and the
        // registration key must be read before the exhibitor query, which binds it twice.
        registrationKey = getRegistrationKeyFromDb(applicationContext);

        appointmentExhibitorsHash = getAppointmentExhibitorsFromDb();
    }

    private String getRegistrationKeyFromDb(Context context){
        String registrationKey = "";

        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Rows are sorted by update time, newest first, and only the first row is read, so the
        // most recently updated match supplies the key.
        String registrationKeyQuery = "select con_parent.key_id " +
                " from USER_DB.con_parent " +
                " where con_parent.show_id = ? " +
                " and type in (605,657) " +
                " and sub_type in (3,5) " +
                " and parent_key = ? " +
                " order by updated desc ";

        Cursor registrationKeyCursor = null;
        try{
            registrationKeyCursor = db.getReadableDatabase().rawQuery(registrationKeyQuery,
                    new String[]{keyKeeper.getShowKey(), keyKeeper.getUserKey()});

            if(registrationKeyCursor.getCount()>0){
                if(registrationKeyCursor.moveToFirst()){
                    registrationKey = registrationKeyCursor.getString(registrationKeyCursor.getColumnIndex("key_id"));
                }
            }
        }catch (Exception e){
            // On any failure the key stays empty; the cursor is still closed in finally.
            e.printStackTrace();
        }finally {
            if (registrationKeyCursor != null) {
                registrationKeyCursor.close();
            }
        }
        return registrationKey;
    }

    private HashSet<String> getAppointmentExhibitorsFromDb(){
        HashSet<String> appointmentExhibitorsHash = new HashSet<>();

        DatabaseHelper db = DatabaseHelper.getInstance(applicationContext);

        // The registration key fills both of the last two placeholders, so rows match whether the
        // user is the link or the parent. The HashSet collapses duplicate link keys.
        String sql = "Select planner.link_key " +
                "from USER_DB.net_itinerary as planner " +
                "Where planner.show_id = ?" +
                " and planner.type = 656 " +
                "and planner.sub_type in (1,2,3,6) " +
                "and planner.active = 1 " +
                "and planner.start_date is not null " +
                "and planner.confirmed in (2,3) " +
                "and (planner.link_key = ? or planner.parent_key = ?) ";

        Cursor cursor = null;
        try{
            cursor = db.getReadableDatabase().rawQuery(sql,
                    new String[]{keyKeeper.getShowKey(), registrationKey, registrationKey});

            if(cursor.getCount()>0){
                if(cursor.moveToFirst()){
                    do{
                        // Rows are read until moveToNext fails; an exception part-way keeps the
                        // keys added so far.
                        appointmentExhibitorsHash.add(cursor.getString(cursor.getColumnIndex("link_key")));
                    }while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return appointmentExhibitorsHash;
    }

    /**
     * Because the map is keyed by appointee key, a later row for the same appointee overwrites an
     * earlier one. Two bookings with one counterpart therefore leave only the one read last.
     */
    private HashMap<String,AppointmentBooking> getAllAppointmentBookingForThisUser(){
        HashMap<String,AppointmentBooking> appointmentBookingHashMap = new HashMap<>();

        String sql = QueryLibrary.UserDb.with(applicationContext).findAppointments(registrationKey);


        DatabaseHelper db = DatabaseHelper.getInstance(applicationContext);
        // The SQL text comes from QueryLibrary with the registration key built in, so no bind
        // arguments are passed. The result must include appointee_key, start_date, end_date and
        // confirmed.
        Cursor appointmentOrAppointments = db.db.rawQuery(sql,null);

        try{
            if(appointmentOrAppointments.getCount()>0){
                if(appointmentOrAppointments.moveToFirst()){
                    do{
                        String appointeeKey = appointmentOrAppointments.getString(appointmentOrAppointments.getColumnIndex("appointee_key"));
                        String startDate = appointmentOrAppointments.getString(appointmentOrAppointments.getColumnIndex("start_date"));
                        String endDate = appointmentOrAppointments.getString(appointmentOrAppointments.getColumnIndex("end_date"));
                        int confirmed = appointmentOrAppointments.getInt(appointmentOrAppointments.getColumnIndex("confirmed"));

                        AppointmentBooking appointmentBooking = new AppointmentBooking();
                        appointmentBooking.setAppointeeKey(appointeeKey);
                        appointmentBooking.setStartDate(startDate);
                        appointmentBooking.setEndDate(endDate);
                        appointmentBooking.setConfirmation(confirmed);

                        appointmentBookingHashMap.put(appointeeKey,appointmentBooking);
                    }while (appointmentOrAppointments.moveToNext());
                }
            }
        }catch (Exception e){
            // A failure while reading keeps the bookings collected so far; the cursor is closed in
            // finally.
            e.printStackTrace();
        }finally {
            if(appointmentOrAppointments != null){
                appointmentOrAppointments.close();
            }
        }

        return appointmentBookingHashMap;
    }
    
    /**
     * A fresh map is read on each call, so setting type 1 never affects other results. Because the
     * map holds one booking per key, the list has at most one element.
     */
    public List<AppointmentBooking> getAppointmentBookingForThisExhibitor(Exhibitor exhibitor){
        List<AppointmentBooking> myAppointmentBookingList = new ArrayList<>();

        for(Map.Entry<String,AppointmentBooking> appointmentBookingEntry: getAllAppointmentBookingForThisUser().entrySet()){
            if(appointmentBookingEntry.getKey().equals(exhibitor.getKeyId())){
                AppointmentBooking appointmentBooking = appointmentBookingEntry.getValue();
                appointmentBooking.setType(1);
                myAppointmentBookingList.add(appointmentBooking);
            }
        }

        return myAppointmentBookingList;
    }

    /**
     * Same as the exhibitor version, but it matches the attendee's key and sets type 2.
     */
    public List<AppointmentBooking> getAppointmentBookingForThisAttendee(Attendee attendee){
        List<AppointmentBooking> myAppointmentBookingList = new ArrayList<>();

        for(Map.Entry<String,AppointmentBooking> appointmentBookingEntry: getAllAppointmentBookingForThisUser().entrySet()){
            if(appointmentBookingEntry.getKey().equals(attendee.getKeyId())){
                AppointmentBooking appointmentBooking = appointmentBookingEntry.getValue();
                appointmentBooking.setType(2);
                myAppointmentBookingList.add(appointmentBooking);
            }
        }

        return myAppointmentBookingList;
    }

    public List<MyAppointmentData> getMyAppointmentListData(){
        List<MyAppointmentData> myAppointmentDataList = new ArrayList<>();

        HashMap<String,AppointmentBooking> appointmentBookingHashMap = getAllAppointmentBookingForThisUser();
        // Both lookups receive the full key list. A booking whose key matches neither is left out
        // of the result. The output order follows HashMap iteration, not dates.
        HashMap<String, Exhibitor> exhibitorHashMap = new ExhibitorListDataBroker(activity,false).lookupExhibitorsFromDbByExhibitorKeys(keySetToArray(appointmentBookingHashMap));
        HashMap<String, Attendee> attendeeHashMap = new AttendeeListDataBroker(activity,false).lookupAttendeesFromDbByAttendeesKeys(keySetToArray(appointmentBookingHashMap));

        for(Map.Entry<String, AppointmentBooking> appointmentBookingHashEntry: appointmentBookingHashMap.entrySet()){
            Exhibitor exhibitor = null;
            Attendee attendee = null;
            // Scans for the exhibitor whose key equals this booking's appointee key and stops at
            // the first match.
            for(Map.Entry<String,Exhibitor> exhibitorHashEntry: exhibitorHashMap.entrySet()){
                if(exhibitorHashEntry.getKey().equals(appointmentBookingHashEntry.getKey())){
                    exhibitor = exhibitorHashEntry.getValue();
                    break;
                }
            }

            // exhibitors take precedence; attendees are only looked up when no exhibitor matches
            if(exhibitor != null){
                AppointmentBooking appointmentBooking = appointmentBookingHashEntry.getValue();
                appointmentBooking.setType(1);
                myAppointmentDataList.add(new MyAppointmentData(appointmentBooking,exhibitor));
            }else{

                // Reached only when no exhibitor matched; it searches the attendee lookup the same
                // way.
                for(Map.Entry<String,Attendee> attendeeHashEntry: attendeeHashMap.entrySet()){
                    if(attendeeHashEntry.getKey().equals(appointmentBookingHashEntry.getKey())){
                        attendee = attendeeHashEntry.getValue();
                        break;
                    }
                }

                if(attendee != null){
                    AppointmentBooking appointmentBooking = appointmentBookingHashEntry.getValue();
                    appointmentBooking.setType(2);
                    myAppointmentDataList.add(new MyAppointmentData(appointmentBooking,attendee));
                }

            }

        }

        return myAppointmentDataList;
    }

    /**
     * Returns an empty list for a null response, a null appointment list or an empty one. Each
     * booking built here also carries the planner key. Entries sharing an appointee key keep only
     * the last one.
     */
    public List<MyAppointmentData> convertBoothStaffAppointmentToAppointment(BoothStaffAppointmentFeature.ColdFusionResponse coldFusionResponse){
        List<MyAppointmentData> myAppointmentDataList = new ArrayList<>();
        if(coldFusionResponse == null || coldFusionResponse.getBoothStaffAppointments() == null || coldFusionResponse.getBoothStaffAppointments().size() == 0){
            return myAppointmentDataList;
        }

        HashMap<String,AppointmentBooking> appointmentBookingHashMap = new HashMap<>();

        for(BoothStaffAppointmentFeature.BoothStaffAppointment boothStaffAppointment: coldFusionResponse.getBoothStaffAppointments()){
            AppointmentBooking appointmentBooking = new AppointmentBooking();
            appointmentBooking.setAppointeeKey(boothStaffAppointment.getAppointeeKey());
            appointmentBooking.setStartDate(boothStaffAppointment.getStartDate());
            appointmentBooking.setEndDate(boothStaffAppointment.getEndDate());
            appointmentBooking.setConfirmation(boothStaffAppointment.getConfirmed());
            appointmentBooking.setPlannerKey(boothStaffAppointment.getPlannerKey());

            appointmentBookingHashMap.put(boothStaffAppointment.getAppointeeKey(),appointmentBooking);
        }


        // Only attendees are looked up, so every result is type 2. Appointments whose key has no
        // local attendee are dropped.
        HashMap<String, Attendee> attendeeHashMap = new AttendeeListDataBroker(activity,false).lookupAttendeesFromDbByAttendeesKeys(keySetToArray(appointmentBookingHashMap));
        for(Map.Entry<String, AppointmentBooking> appointmentBookingHashEntry: appointmentBookingHashMap.entrySet()) {
            Attendee attendee = null;
            for(Map.Entry<String,Attendee> attendeeHashEntry: attendeeHashMap.entrySet()){
                if(attendeeHashEntry.getKey().equals(appointmentBookingHashEntry.getKey())){
                    attendee = attendeeHashEntry.getValue();
                    break;
                }
            }
            if(attendee != null){
                AppointmentBooking appointmentBooking = appointmentBookingHashEntry.getValue();
                appointmentBooking.setType(2);
                myAppointmentDataList.add(new MyAppointmentData(appointmentBooking,attendee));
            }
        }

        return myAppointmentDataList;
    }

    /**
     * Copies the map's keys into a list for the lookup calls; the order follows HashMap iteration.
     */
    private List<String> keySetToArray(HashMap<String,AppointmentBooking> keySetHashMap){

        return new ArrayList<>(keySetHashMap.keySet());

    }

    /**
     * Starts RenderEngineActivity with the three keys as extras named master_key, planner_key and
     * appoint_key; the receiving side must read those same names.
     */
    public static void openRenderEngineActivity(Activity activity, String masterKey, String plannerKey, String appointKey) {
        Intent intent = new Intent(activity, RenderEngineActivity.class);
        intent.putExtra("master_key", masterKey);
        intent.putExtra("planner_key", plannerKey);
        intent.putExtra("appoint_key", appointKey);
        activity.startActivity(intent);
    }

    /**
     * Pairs a booking with its counterpart. Header rows built by the adapter use a null
     * counterpart, so both isExhibitor and isAttendee return false for them.
     */
    public static class MyAppointmentData{
        private AppointmentBooking appointmentBooking;
        /**
         * Typed as Object, and the getAppointmentInfoAs methods cast it without checking. Call
         * them only after the matching isExhibitor or isAttendee check.
         */
        private Object object;
        /**
         * Defaults to false; only the adapter's updateDataMap changes it, and that method rewrites
         * it for every row it builds.
         */
        private boolean isLast = false;

        public MyAppointmentData(AppointmentBooking appointmentBooking, Object object){
            this.appointmentBooking = appointmentBooking;
            this.object = object;
        }

        public AppointmentBooking getAppointmentBooking(){
            return appointmentBooking;
        }

        public boolean isExhibitor(){
            return object instanceof Exhibitor;
        }

        public boolean isAttendee(){
            return object instanceof Attendee;
        }

        public Attendee getAppointmentInfoAsAttendee(){
            return (Attendee) object;
        }

        public Exhibitor getAppointmentInfoAsExhibitor(){
            return (Exhibitor) object;
        }

        public void setIsLast(boolean isLast){
            this.isLast = isLast;
        }

        public boolean isLastItem(){
            return isLast;
        }
    }

}
