/*
 * Resolves the session from the intent, either from a JSON copy or by looking up its key, then
 * reads everything the detail screen needs from the show database in onCreate. Only after that
 * does it add v6SessionDetailFragment, and only on first creation. loadFromDb fills the fields one
 * query at a time through query, which runs a SQL statement and hands each row to a RowReader
 * lambda. All of this runs synchronously in onCreate. A failing query only logs, and leaves its
 * list holding whatever rows were read before the failure.
 */
package com.jalralor.showcase.ui1.session;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;


import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.session.detail.v6SessionDetailFragment;
import com.jalralor.showcase.ui1.sponsor.NewSponsorDataBroker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts v6SessionDetailFragment and reads the session's detail from the show database: its
 * schedule, description, documents, speakers, sub-sessions and sponsors.
 */
public class v6SessionDetailActivity extends DetailActivity {
    /**
     * loadFromDb writes the description and the sponsor flag into this object.
     */
    private SessionObject selectedSession;
    private SessionDisplayConfig sessionDisplayConfig;
    /**
     * This list and the four below are final and filled once in onCreate; the getters return these
     * same lists, not copies.
     */
    private final List<Schedule> scheduleList = new ArrayList<>();
    private final List<Doc> docList = new ArrayList<>();
    private final List<Speaker> speakerList = new ArrayList<>();
    private final List<SessionObject> subSessionList = new ArrayList<>();
    private final List<NewSponsorDataBroker.SponsorGroup> sponsorGroups = new ArrayList<>();
    /**
     * Keeps the default label "Sub Sessions" unless the label query returns a row.
     */
    private final SessionLabelDisplaySetup sessionLabelDisplaySetup = new SessionLabelDisplaySetup();
    /**
     * Holds "type:custom_text4" of the session's inv_mast row, for example "122:39"; it stays null
     * when that row is missing.
     */
    private String sessionType;
    private String showKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is always read, because every query in loadFromDb binds it, even when the
        // session itself comes from SESSION_JSON.
        String sessionKey = getIntent().getStringExtra("SESSION_KEY_ID");
        String sessionJson = getIntent().getStringExtra("SESSION_JSON");
        showKey = KeyKeeper.getInstance(this).getShowKey();
        selectedSession = TextUtils.isEmpty(sessionJson) ? SessionObject.findSessionObjectByKeyId(this, sessionKey)
                : new Gson().fromJson(sessionJson, SessionObject.class);
        sessionDisplayConfig = new SessionDisplayConfig(this);
        // Reads the display setup from the database before the fragment is created.
        sessionDisplayConfig.initialize();
        loadFromDb(sessionKey);
        // After recreation the FragmentManager restores the earlier fragment; adding another one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new v6SessionDetailFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // super still runs after the back press, and its result is what gets returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFromDb(String sessionKey) {
        // Each matching row overwrites the description, so with several rows the last one read
        // wins. With no row, the session keeps the description it came with.
        query("select description from SHOW_DB.sur_detail where show_id = ? and parent_key = ? and net_code = 1002 and active = 1",
                new String[]{showKey, sessionKey}, c -> selectedSession.setSessionDescription(c.getString(0)));
        // One Schedule per active slot, in start-time order. Room, room level and venue come from
        // the inv_detail rows that the slot links to, and are null when a link matches nothing.
        query("select custom_date1, custom_date2, (select title from SHOW_DB.inv_detail where key_id = d.custom_link1) room,"
                        + " (select custom_text6 from SHOW_DB.inv_detail where key_id = d.custom_link1) room_level,"
                        + " (select title from SHOW_DB.inv_detail where key_id = d.custom_link2) venue"
                        + " from SHOW_DB.inv_detail d where d.show_id = ? and d.parent_key = ? and d.type = 671 and d.sub_type = 1 and d.active = 1"
                        + " order by d.custom_date1", new String[]{showKey, sessionKey}, c -> {
                    Schedule schedule = new Schedule();
                    schedule.setSessionStartTime(c.getString(0));
                    schedule.setSessionEndTime(c.getString(1));
                    schedule.setSessionRoom(c.getString(2));
                    schedule.setSessionLevel(c.getString(3));
                    schedule.setSessionVenue(c.getString(4));
                    scheduleList.add(schedule);
                });
        // Rows with custom_flag3 = 1, or with a status other than null or 3, are skipped. The
        // third Doc argument is the joined sup_mast title, falling back to the row's own title
        // when the join finds nothing.
        query("select d.key_id, d.title, d.description, doc.title from SHOW_DB.inv_detail d left join SHOW_DB.sup_mast doc on doc.key_id = d.description"
                        + " where d.show_id = ? and d.parent_key = ? and d.type = 671 and d.sub_type = 5 and d.active = 1"
                        + " and (d.custom_flag3 is null or d.custom_flag3 != 1) and (d.status is null or d.status = 3) order by d.display_order",
                new String[]{showKey, sessionKey}, c -> docList.add(new Doc(c.getString(2), c.getString(1), c.getString(3) != null ? c.getString(3) : c.getString(1))));
        // Role rows of sub types 30 to 35 are joined to active con_parent people. One Speaker is
        // made per matching role row, sorted by last name and then first name.
        query("select p.key_id, p.parent_key, p.first_name, p.middle_name, p.last_name, p.credentials, p.title, p.company_name"
                        + " from SHOW_DB.con_detail role join SHOW_DB.con_parent p on p.key_id = role.parent_key and p.active = 1"
                        + " where role.show_id = ? and role.inv_dtl_key = ? and role.type = 634 and role.sub_type in (30,31,32,33,34,35) and role.active = 1"
                        + " order by p.last_name, p.first_name", new String[]{showKey, sessionKey}, c -> {
                    Speaker speaker = new Speaker();
                    speaker.setKeyId(c.getString(0));
                    speaker.setParentKey(c.getString(1));
                    speaker.setFirstName(c.getString(2));
                    speaker.setMiddleName(c.getString(3));
                    speaker.setLastName(c.getString(4));
                    speaker.setCredentials(c.getString(5));
                    speaker.setJobTitle(c.getString(6));
                    speaker.setCompanyName(c.getString(7));
                    speakerList.add(speaker);
                });
        // Keys are collected first, and the sub-sessions are looked up one by one after this
        // query's cursor has closed.
        List<String> subSessionKeys = new ArrayList<>();
        query("select key_id from SHOW_DB.inv_mast where show_id = ? and parent_key = ? and active = 1 order by display_order",
                new String[]{showKey, sessionKey}, c -> subSessionKeys.add(c.getString(0)));
        for (String key : subSessionKeys) {
            SessionObject subSession = SessionObject.findSessionObjectByKeyId(this, key);
            // A key whose session lookup returns null is skipped.
            if (subSession != null) {
                subSession.setSubSession(true);
                subSessionList.add(subSession);
            }
        }
        // All sponsors go into one group with an empty name. The group is kept, and the session
        // flagged, only when at least one sponsor row was read.
        NewSponsorDataBroker.SponsorGroup sponsors = new NewSponsorDataBroker.SponsorGroup("");
        query(QueryLibrary.ShowDb.with(this).findSessionSponsors(sessionKey), null,
                c -> sponsors.getSponsors().add(new NewSponsorDataBroker.Sponsor(c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("custom_text2")))));
        if (sponsors.getSponsors().size() > 0) {
            sponsorGroups.add(sponsors);
            selectedSession.setHasSponsorsTrue();
        }
        // Each row overwrites the label; with no row the default stays.
        query(QueryLibrary.ShowDb.with(this).findSessionAndSubSessionLabel(), null,
                c -> sessionLabelDisplaySetup.subSessionsLabel = c.getString(c.getColumnIndex("sub_session_label")));
        // Example: type 122 and custom_text4 "39" give "122:39". A null column becomes the text
        // "null" through string concatenation.
        query("select type, custom_text4 from SHOW_DB.inv_mast where key_id = ?", new String[]{sessionKey},
                c -> sessionType = c.getString(0) + ":" + c.getString(1));
    }

    private interface RowReader {
        void read(Cursor cursor);
    }

    /**
     * Hands rows to the reader in cursor order. Any exception from rawQuery or the reader is
     * logged, and the rows already handled stay applied. The cursor is closed in every case.
     */
    private void query(String sql, String[] args, RowReader reader) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(this).db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                reader.read(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public SessionObject getSelectedSession() {
        return selectedSession;
    }

    public SessionDisplayConfig getSessionDisplayConfig() {
        return sessionDisplayConfig;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    /**
     * Sessions carry no survey answers; the card shows their pills.
     */
    public List<Survey> getSurveyList() {
        return new ArrayList<>();
    }

    public List<Doc> getDocList() {
        return docList;
    }

    public List<Speaker> getSpeakerList() {
        return speakerList;
    }

    public SessionLabelDisplaySetup getSessionLabelDisplaySetup() {
        return sessionLabelDisplaySetup;
    }

    public List<SessionObject> getSubSessionList() {
        return subSessionList;
    }

    /**
     * Meetings are type 122 flagged 39 (as in findMeetings), posters flagged poster_session (as in
     * findAllPosterSessions).
     */
    public boolean isMeetingSession() {
        // Traced: "122:39" is true, "121:39" is false, and "122:null" is false.
        return sessionType != null && sessionType.startsWith("122:") && sessionType.contains("39");
    }

    public boolean isPosterSession() {
        // Tests the whole "type:custom_text4" string, so for example "5:poster_session" is true.
        return sessionType != null && sessionType.contains("poster_session");
    }

    public List<NewSponsorDataBroker.SponsorGroup> getSponsorGroups() {
        return sponsorGroups;
    }

    public static class SessionLabelDisplaySetup {
        /**
         * Private, yet the outer class's lambda in loadFromDb writes it; Java permits this between
         * nested and outer classes.
         */
        private String subSessionsLabel = "Sub Sessions";

        public String getSubSessionsLabel() {
            return subSessionsLabel;
        }
    }
}
