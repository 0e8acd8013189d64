/*
 * Loads session-like rows from the database and groups them into ordered maps from a tab label to
 * a flat list of header and session rows, the shape SessionAdapter.updateData takes.
 * initializedData runs the query chosen by netCode into the default map, and also fills the
 * bookmark, demo and search lists. setUserFilter and setPreFilter rebuild a separate filtered map
 * from filter keys. currentDisplayType decides which map getCurrentSessionDaySpilt returns, and
 * setDisplayUserInputFilter and setDisplayDefaultNoFilter switch it. With bookmarkItemOnly set, a
 * row is kept only if its key is in the bookmark set that initializedData loads, so before that
 * call every row is dropped.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class SessionListDataBroker {


    /**
     * Package-visible so other classes in this package can compare it with getCurrentDisplayType.
     */
    static final int DEFAULT_RAW_SESSION_LIST = 0;
    private static final int USER_FILTERED_SESSION_LIST = 1;
    private int currentDisplayType = DEFAULT_RAW_SESSION_LIST;

    /**
     * The time label of the last header added to any day list. It is shared by all day keys and
     * survives from one load to the next.
     */
    private String tmpPreviousMapHeader = "";
    /**
     * The day label of the last header added to the "Display All" list. Like the field above, it
     * carries over between loads.
     */
    private String tmpPreviousDisplayAllHeader = "";
    private Activity activity;
    private int netCode;
    private boolean bookmarkItemOnly;

    private HashSet<String> bookmarkedHash = new HashSet<>();
    /**
     * Rebuilt as a new map on each filter call. It has the same key layout as the default map.
     */
    private LinkedHashMap<String, List<SessionObject>> filteredSessionDaySpilt = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps insertion order. The first top-level row adds "Display All" before its
     * own day key, so "Display All" is the first tab and the days follow in the order of the query
     * rows.
     */
    private LinkedHashMap<String, List<SessionObject>> defaultSessionDaySpilt = new LinkedHashMap<>();
    /**
     * Each session kept by the default load, child sessions included; poster rows are added on
     * every load.
     */
    private List<SessionObject> allBookMarkSession = new ArrayList<>();
    private List<SessionObject> allSearchableSessions = new ArrayList<>();
    private List<SessionObject> demoSessions = new ArrayList<>();

    /**
     * The number of sessions copied into demoSessions so far; it stops at 30.
     */
    private int count = 0;
    private ArrayList<String> filterKeys = new ArrayList<>();
    /**
     * Set only for netCode 11, from FilteringDataBroker.
     */
    private boolean displaySessionsFilteringOptions = false;



    public SessionListDataBroker(Activity activity, int netCode, boolean bookmarkItemOnly){
        this.activity = activity;
        this.netCode = netCode;
        this.bookmarkItemOnly = bookmarkItemOnly;
    }


    private LinkedHashMap<String, List<SessionObject>> getDefaultSessionDaySpilt() {
        return defaultSessionDaySpilt;
    }

    private LinkedHashMap<String, List<SessionObject>> getFilteredSessionDaySpilt() {
        return filteredSessionDaySpilt;
    }


    public List<SessionObject> getAllSearchableSessions() {
        return allSearchableSessions;
    }

    public List<SessionObject> getDemoSessions() {
        return demoSessions;
    }


    LinkedHashMap<String, List<SessionObject>> getCurrentSessionDaySpilt() {
        // Any value other than the two display types gives an empty map, not null.
        switch (currentDisplayType) {
            case DEFAULT_RAW_SESSION_LIST:
                return getDefaultSessionDaySpilt();
            case USER_FILTERED_SESSION_LIST:
                return getFilteredSessionDaySpilt();
            default:
                return new LinkedHashMap<>();
        }
    }

    public List<SessionObject> getAllBookMarkSession() {
        return allBookMarkSession;
    }


    int getCurrentDisplayType() {
        return currentDisplayType;
    }



    boolean isDisplaySessionsFilteringOptions() {
        return displaySessionsFilteringOptions;
    }


    /**
     * netCode chooses both the query and the bookmark table. 10 loads the schedule at a glance, 11
     * loads all sessions with their child sessions and also reads the filtering-options flag, 46
     * loads meetings and 47 loads poster sessions. The rows go into defaultSessionDaySpilt. Any
     * exception is printed and swallowed, which leaves the maps as far as they were filled.
     */
    public void initializedData(){
        String query = null;
        Cursor cur = null;
        switch (netCode) {
            case 10:
                query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findScheduleAtAGlance();
                // This replaces the field set and does not merge into it.
                // queryResultToHasMapRoutine reads it when bookmarkItemOnly is set.
                bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
                break;

            case 11:
                displaySessionsFilteringOptions = FilteringDataBroker.displaySessionFilteringOptions(activity);
                query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionsIncludeChildSessions(null);
                bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
                break;

            case 46:
                query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findMeetings(null);
                bookmarkedHash = Bookmark.Meeting.getAllFromDb(activity);
                break;

            case 47:
                query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllPosterSessions(null);
                bookmarkedHash = Bookmark.PosterSession.getAllFromDb(activity);
                break;
        }

        try {
            cur = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            queryResultToHasMapRoutine(cur, defaultSessionDaySpilt);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cur != null) cur.close();
        }
    }


    private HashSet<String> getBookmarkHash(){
        return bookmarkedHash;
    }




    /**
     * Walks the cursor and turns each kept row into a SessionObject, then files it into the given
     * map and, on the default load, into the side lists. The local set shadows the field: it stays
     * empty unless bookmarkItemOnly is set, and then it becomes the field's set. The check below
     * reads it only in that mode.
     */
    private void queryResultToHasMapRoutine(Cursor cur, LinkedHashMap<String, List<SessionObject>> linkedHashMap) {

        HashSet<String> bookmarkedHash = new HashSet<>();

        if (bookmarkItemOnly) {
            bookmarkedHash = getBookmarkHash();
        }

        // An empty cursor skips the loop. moveToFirst must succeed before the first getString.
        if (cur.getCount() != 0 && cur.moveToFirst()) {
            do {
                String sessionKeyId = cur.getString(cur.getColumnIndex("key"));
                String parentKey = cur.getString(cur.getColumnIndex("parent_key"));
                String title = cur.getString(cur.getColumnIndex("title"));
                String f_cancelled = cur.getString(cur.getColumnIndex("flag_cancelled"));
                String classStart = cur.getString(cur.getColumnIndex("class_start"));
                String classEnd = cur.getString(cur.getColumnIndex("class_end"));
                String room = cur.getString(cur.getColumnIndex("room"));
                String venue = cur.getString(cur.getColumnIndex("venue"));
                String roomLevel = cur.getString(cur.getColumnIndex("room_level"));
                String sessionCode = cur.getString(cur.getColumnIndex("session_code"));
                String sessionCode2 = cur.getString(cur.getColumnIndex("session_code2"));
                String sessionCredits = cur.getString(cur.getColumnIndex("session_credits"));
                String keyWords = cur.getString(cur.getColumnIndex("keywords"));

                // skip sessions, meetings and schedule entries that have neither a start nor an end time
                if ((netCode == 10 || netCode == 11 || netCode == 46) && (TextUtils.isEmpty(classStart) && TextUtils.isEmpty(classEnd))) {
                    // Inside a do-while, continue jumps to the moveToNext condition, so a skipped
                    // row still moves the cursor on. For netCode 47 a row with no times is kept.
                    continue;
                }

                if (!bookmarkItemOnly || bookmarkedHash.contains(sessionKeyId)) {
                    // Any non-empty flag_cancelled value, whatever its content, marks the row
                    // canceled.
                    boolean isCanceled = !TextUtils.isEmpty(f_cancelled);
                    SessionObject sessionObject = new SessionObject(sessionKeyId);
                    sessionObject.setSessionParentKey(parentKey);
                    sessionObject.setSessionTitle(title);
                    sessionObject.setSessionStartTime(classStart);
                    sessionObject.setSessionEndTime(classEnd);
                    sessionObject.setSessionVenue(venue);
                    sessionObject.setSessionRoom(room);
                    sessionObject.setSessionLevel(roomLevel);
                    sessionObject.setCanceled(isCanceled);
                    sessionObject.setSessionCode(sessionCode);
                    sessionObject.setSessionCode2(sessionCode2);
                    sessionObject.setSessionCredit(sessionCredits);

                    if (netCode != 47) {
                        // Both labels come from classStart. The day label becomes the map key, and
                        // the time label becomes the header text inside that day.
                        String sessionLabel = Formatter.formatDateTime(classStart, 14);
                        String timeLabel = Formatter.formatDateTime(classStart, 0);
                        sessionObject.setSessionDayLabel(sessionLabel);
                        sessionObject.setTimeLabel(timeLabel);

                        if (keyWords != null) {
                            // add key words to the session object so can do user search with keywords
                            List<String> items = new ArrayList<>();
                            // The regex splits on a comma or on a run of whitespace separately, so
                            // "ai, ml" yields "ai", "" and "ml".
                            for (String str : keyWords.split(",|\\s+")) {
                                items.add(str.trim());
                            }
                            sessionObject.setKeywordList(items);
                        }

                        // only top-level sessions go into the day maps
                        if (TextUtils.isEmpty(sessionObject.getSessionParentKey())) {
                            // Display All goes first, so on an empty map the "Display All" key is
                            // inserted before the day key.
                            addToDisplayAllTabSubRoutine(linkedHashMap, sessionObject);
                            addToMapSubRoutine(linkedHashMap, sessionObject);
                        }

                        // only the full load fills the bookmark, demo and search lists, so a
                        // filter query does not append its rows to those already loaded
                        if (linkedHashMap == defaultSessionDaySpilt) {
                            allBookMarkSession.add(sessionObject);

                            // keep the first 30 sessions as a demo list
                            if (count < 30) {
                                count++;
                                demoSessions.add(sessionObject);
                            }

                            allSearchableSessions.add(sessionObject);
                        }

                    } else {
                        // this else block is for poster session
                        sessionObject.setSessionDayLabel("");
                        // Every poster row has an empty day label, so "Display All" holds just one
                        // header, created with the first row. Later rows match the previous label
                        // "" and add none.
                        sessionObject.setTimeLabel("");
                        addToDisplayAllTabSubRoutine(linkedHashMap, sessionObject);
                        allBookMarkSession.add(sessionObject);
                    }
                }

            } while (cur.moveToNext());
        }
        cur.close();
    }



    /**
     * Appends the session to the "Display All" list and inserts a header row whenever its day
     * differs from the last day added. Rows labelled Mon, Mon, Tue give [header Mon, s1, s2,
     * header Tue, s3]. This yields one header per day only when the rows come grouped by day.
     */
    private void addToDisplayAllTabSubRoutine(LinkedHashMap<String, List<SessionObject>> map, SessionObject sessionObject){
        String sessionLabel = sessionObject.getSessionDayLabel();
        // The session keeps its day text too, because SessionObject.getHeaderText may read it from
        // session rows as well as header rows.
        sessionObject.setHeaderTextDay(sessionLabel);

        if (!map.containsKey("Display All")) {
            List<SessionObject> sessionObjectList = new ArrayList<>();
            SessionObject dayHeader = new SessionObject();
            dayHeader.setHeaderTextDay(sessionLabel);
            dayHeader.setHeader(true);
            sessionObjectList.add(dayHeader);
            tmpPreviousDisplayAllHeader = sessionLabel;
            sessionObjectList.add(sessionObject);
            map.put("Display All", sessionObjectList);

        } else {
            if (!sessionLabel.equals(tmpPreviousDisplayAllHeader)) {
                SessionObject dayHeader = new SessionObject();
                dayHeader.setHeaderTextDay(sessionLabel);
                dayHeader.setHeader(true);
                Objects.requireNonNull(map.get("Display All")).add(dayHeader);
                tmpPreviousDisplayAllHeader = sessionLabel;
            }
            Objects.requireNonNull(map.get("Display All")).add(sessionObject);
        }
    }




    /**
     * Appends the session to its day's list, under time headers. A new day key always starts with
     * a header. Within a day that already exists, a header is added when the time differs from the
     * previous row's time, even if that row was filed under another day. Times 9:00, 9:00, 10:00
     * on one day give [header 9:00, a, b, header 10:00, c].
     */
    private void addToMapSubRoutine(LinkedHashMap<String, List<SessionObject>> map, SessionObject sessionObject){
        String sessionLabel = sessionObject.getSessionDayLabel();
        String timeLabel = sessionObject.getTimeLabel();
        sessionObject.setHeaderTextTime(timeLabel);

        if (!map.containsKey(sessionLabel)) {
            List<SessionObject> sessionObjectList = new ArrayList<>();
            SessionObject dayHeader = new SessionObject();
            dayHeader.setHeaderTextTime(timeLabel);
            dayHeader.setHeader(true);
            sessionObjectList.add(dayHeader);
            tmpPreviousMapHeader = timeLabel;
            sessionObjectList.add(sessionObject);
            map.put(sessionLabel, sessionObjectList);

        } else {
            if (!timeLabel.equals(tmpPreviousMapHeader)) {
                SessionObject dayHeader = new SessionObject();
                dayHeader.setHeaderTextTime(timeLabel);
                dayHeader.setHeader(true);
                Objects.requireNonNull(map.get(sessionLabel)).add(dayHeader);
                tmpPreviousMapHeader = timeLabel;
            }
            Objects.requireNonNull(map.get(sessionLabel)).add(sessionObject);
        }
    }




    /**
     * This stores the keys and rebuilds the filtered map, but it does not change
     * currentDisplayType. setDisplayUserInputFilter must be called for the filtered map to be
     * returned.
     */
    void setUserFilter(ArrayList<String> filterKeys) {
        this.filterKeys = filterKeys;
        getFilteredSessionsDaySpilt(filterKeys);
    }


    /**
     * Same steps as setUserFilter.
     */
    void setPreFilter(ArrayList<String> filterKeys) {
        this.filterKeys = filterKeys;
        getFilteredSessionsDaySpilt(filterKeys);
    }


    private void getFilteredSessionsDaySpilt(ArrayList<String> filterKeys) {
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionWithTheseFilters(filterKeys);
        Cursor cur = null;
        try{
            cur = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            // A fresh map stops earlier filter results from mixing in. If rawQuery throws first,
            // the previous filtered map is kept.
            filteredSessionDaySpilt = new LinkedHashMap<>();
            queryResultToHasMapRoutine(cur, filteredSessionDaySpilt);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cur != null) cur.close();
        }
    }


    // counts the sessions matching the filter keys; with isTextSearch only those whose key is in sessionKeyList are counted
    public static int getFilteredSessionCount(Activity activity, ArrayList<String> filterKeys, boolean isTextSearch, ArrayList<String> sessionKeyList){
        // There is no catch here, so query errors reach the caller. The finally block still closes
        // the cursor.
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionWithTheseFilters(filterKeys);
        Cursor cur = null;
        int counter = 0;

        try{
            cur = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);

            if(isTextSearch){
                if(cur.getCount() != 0 && cur.moveToFirst()){
                    do{
                        String sessionKey = cur.getString(cur.getColumnIndex("key"));
                        // List.contains scans sessionKeyList once for each cursor row.
                        if(sessionKeyList.contains(sessionKey)){
                            counter++;
                        }
                    }while (cur.moveToNext());
                }
            }else{
                // Without text search the count is the raw row count, and sessionKeyList is not
                // read.
                counter = cur.getCount();
            }

        }finally {
            if(cur != null) cur.close();
        }

        return counter;
    }




    ArrayList<String> getFilterKeys() {
        return filterKeys;
    }

    /**
     * Only switches the type. The filtered map shows whatever the last filter call built, or stays
     * empty if none ran.
     */
    void setDisplayUserInputFilter() {
        this.currentDisplayType = USER_FILTERED_SESSION_LIST;
    }

    void setDisplayDefaultNoFilter() {
        this.currentDisplayType = DEFAULT_RAW_SESSION_LIST;
        // Clears the keys but keeps the filtered map. A later setDisplayUserInputFilter would show
        // the old filtered results.
        this.filterKeys = new ArrayList<>();
    }


}
