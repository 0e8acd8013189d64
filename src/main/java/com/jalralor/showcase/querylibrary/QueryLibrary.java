/*
 * Builds SQL statement strings for tables prefixed SHOW_DB and USER_DB; nothing here runs a query,
 * and the text uses SQLite functions and collations such as ifNull and NOCASE. ShowDb and UserDb
 * are each made by with(context), which reads the client and show keys from KeyKeeper, plus the
 * application and user keys for UserDb. Each builder appends fixed type, sub_type and active
 * filters and those keys, written as quoted literals, into a StringBuilder and returns the text.
 * Most builders are SELECTs; updateAttendeeOptInStatus writes an UPDATE, and UserDb adds an
 * activity INSERT and a work queue whose rows go in through insertIntoWorkQueue, are read by
 * checkWorkQueue and leave through removeRecordInWorkQueue. Keys must be stored in KeyKeeper
 * before with is called, and a value holding a quote must be doubled first, as escapeQuotes does
 * for the attendee search terms.
 */
package com.jalralor.showcase.querylibrary;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.CloudUtilsHelper;
import com.jalralor.showcase.utils.StringUtilsKt;
import com.jalralor.showcase.utils.UniqueKeyGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state of its own; it groups the two nested static builders, so callers write
 * QueryLibrary.ShowDb.with(context) or QueryLibrary.UserDb.with(context) and then call one builder
 * method.
 */
public class QueryLibrary {

    /**
     * Each public method returns one SQL string scoped to the current show through showKey, and
     * most also require active = 1, so rows with any other active value never come back. An
     * instance keeps no results, so building a new one per use costs only the key reads.
     */
    public static class ShowDb {

        /**
         * Kept so some builders can read keys again at call time through getShowKey, getClientKey
         * or getUserKey; clientKey and showKey below are copies taken once in the constructor.
         */
        private KeyKeeper keyKeeper;
        private String clientKey;
        private String showKey;

        /**
         * Private so instances come only from with(). The keys are read here, so an instance
         * carries whatever KeyKeeper returned at that moment; call with again to pick up keys
         * stored later.
         */
        private ShowDb(Context context) {
            keyKeeper = KeyKeeper.getInstance(context);
            clientKey = keyKeeper.getClientKey();
            showKey  =  keyKeeper.getShowKey();
        }

        public static ShowDb with(Context context) {
            return new ShowDb(context);
        }

        /**
         * Doubles each single quote so the value stays inside the surrounding '...' literal:
         * O'Neil becomes O''Neil, which SQL reads back as O'Neil. Null passes through unchanged,
         * so callers still have to handle a null search term themselves.
         */
        private static String escapeQuotes(String value) {
            return value == null ? null : value.replace("'", "''");
        }


        /**
         * Reads the titles and update times of sup_mast entries with type 991, sub_type 6 and
         * status 3 for the current show, in display_order. The same type and status pair with
         * other sub_types is read by findDataForBanners and findSessionSponsors.
         */
        public String findSplashImagesDescription() {
            StringBuilder s = new StringBuilder ();
            s.append ("SELECT ");
            s.append ("sup_mast.title title,");
            s.append ("sup_mast.updated updated ");
            s.append ("from SHOW_DB.sup_mast ");
            // The show key is wrapped in quotes here; the numeric filters that follow are written
            // bare because they compare against number columns.
            s.append ("where sup_mast.show_id = '").append (showKey).append ("' ");
            s.append ("and sup_mast.type = 991 ");
            s.append ("and sup_mast.active = 1 ");
            s.append ("and sup_mast.sub_type = 6 ");
            s.append ("and sup_mast.status = 3 ");
            s.append ("order by sup_mast.display_order");
            return s.toString ();
        }

        /**
         * Looks up type 604 con_parent rows whose parent_key is the client key. There is no show
         * filter, so every matching row for the client comes back; getAssociationKeyQuery builds
         * the same text from a key passed in.
         */
        public String findAssociationKeyQuery() {
            StringBuilder s = new StringBuilder ();
            s.append ("SELECT con_parent.key_id FROM SHOW_DB.con_parent WHERE con_parent.parent_key = '").append (clientKey).append ("' and con_parent.type = 604");
            return s.toString ();
        }


        /**
         * Returns the key_id of each active type 870 form of the show whose form_type is 5 or 60,
         * oldest create_date first. getFormKeysQuery builds the same text for an explicit show
         * key, and findAttendeeQuestionsQuery matches frm_detail.parent_key against a key list
         * with the same 870 and 5/60 filters.
         */
        public String findAttendeesProfileFormSetup() {
            StringBuilder s = new StringBuilder ();
            s.append ("SELECT frm_mast.key_id ");
            s.append ("FROM SHOW_DB.frm_mast ");
            s.append ("WHERE frm_mast.show_id = '").append (showKey).append ("' ");
            s.append ("and frm_mast.active = 1 ");
            s.append ("and frm_mast.type = 870 ");
            s.append ("and frm_mast.form_type in( 5 , 60) ");
            s.append ("ORDER BY frm_mast.create_date");

            return s.toString ();
        }


        /**
         * Returns one row per question in inv_mast that is placed on any of the given forms
         * through frm_detail.link_key. A question may belong either to the show or to
         * clientGeneratedUrn, since inv_mast.show_id is tested against both values.
         */
        public String findAttendeeQuestionsQuery(List<String> keys, String clientGeneratedUrn) {

            // formKeys stays null for a null or empty list. StringBuilder.append then writes the
            // text null, so the clause becomes parent_key in (null), which in SQL matches no row,
            // and the query returns nothing.
            String formKeys = null;
            if (keys != null && keys.size () > 0) {
                formKeys = StringUtilsKt.StringListToCsv (keys, ",", true);
            }

            StringBuilder s = new StringBuilder ();
            s.append ("SELECT ");
            s.append ("inv_mast.key_id, ");
            s.append ("inv_mast.title, ");
            s.append ("inv_mast.question_type, ");
            // Grouping by question collapses a question placed on several forms into one row. MAX
            // picks the greatest custom title and display order among those placements: orders 3
            // and 7 give displayOrder 7, and the final ORDER BY sorts on that alias and then on
            // the question title.
            s.append ("MAX(frm_detail.title) as CustomTitle, ");
            s.append ("MAX(frm_detail.display_order) as displayOrder ");
            s.append ("FROM SHOW_DB.inv_mast ");
            s.append ("JOIN SHOW_DB.frm_detail on frm_detail.link_key = inv_mast.key_id ");
            s.append ("and frm_detail.show_id = '").append (showKey).append ("' ");
            // The list goes inside the ON clause, so it limits which placements join rather than
            // filtering after the join.
            s.append ("and frm_detail.parent_key in (").append (formKeys).append (") ");
            s.append ("and frm_detail.type = 870 ");
            s.append ("and frm_detail.sub_type in (5, 60) ");
            s.append ("and frm_detail.active = 1 ");
            // clientGeneratedUrn is quoted like the show key, so a null value becomes the literal
            // 'null' and only the show's own questions match.
            s.append ("WHERE inv_mast.show_id in('").append (showKey).append ("','").append (clientGeneratedUrn).append ("') ");
            s.append ("and inv_mast.active = 1 ");
            s.append ("Group by inv_mast.key_id, inv_mast.title, inv_mast.question_type ");
            s.append ("Order by displayOrder, inv_mast.title");


            return s.toString ();
        }

        /**
         * Lists the show's active type 996 menu entries with status 1, in display_order, leaving
         * out sub_types 60 through 66. net_code carries sub_type, the same column that
         * getHomeItemById and findCustomMenuUrl filter on.
         */
        public String findHomeItems() {
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("mobile_menu.title as title, ");
            s.append("mobile_menu.key_id as key_id, ");
            s.append("mobile_menu.updated as updated, ");
            s.append("mobile_menu.vstamp as vstamp, ");
            /* onsite_batch marks the bottom menu items. */
            s.append("mobile_menu.onsite_batch as isbottomnav, ");
            s.append("mobile_menu.sub_type as net_code ");

            s.append("from SHOW_DB.sup_mast as mobile_menu ");

            s.append("Where ");
            s.append(" mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active = 1 and ");
            s.append("mobile_menu.status = 1 and ");
            // The exclusion list is literal; adding or removing a sub_type here changes which
            // entries reach the home list without affecting any other builder.
            s.append("mobile_menu.sub_type not in (60,61,62,63,64,65,66) ");

            s.append("Order by mobile_menu.display_order");
            return s.toString();
        }

        /**
         * Maps subType to the sup_mast.sub_type written into the query: 36 gives 1, 53 gives 15,
         * and any other value keeps the initial 1. For example, findDataForBanners(53) filters on
         * sub_type = 15, while findDataForBanners(7) filters on sub_type = 1.
         */
        public String findDataForBanners(int subType) {
            String eshowId = "1";
            switch (subType){

                case 36:
                    eshowId = "1";
                    break;

                case 53:
                    eshowId = "15";
                    break;

            }
            StringBuilder s = new StringBuilder();
            s.append("SELECT ");
            s.append("sup_mast.vstamp, ");
            s.append("sup_mast.key_id, ");
            s.append("sup_mast.updated updated, ");
            // Several columns are renamed for the reader: custom_text4 becomes url_link,
            // custom_link1 becomes exhibitor_key, description becomes type_key_id and eshowid
            // becomes type. Code reading by name must use these aliases.
            s.append("sup_mast.custom_text4 url_link, ");
            s.append("sup_mast.custom_link1 exhibitor_key, ");
            s.append("sup_mast.title title, ");
            s.append("sup_mast.description as type_key_id, ");
            s.append("sup_mast.eshowid as type ");
            s.append("from SHOW_DB.sup_mast ");
            s.append("where sup_mast.show_id = '").append(showKey).append("' ");
            s.append("and sup_mast.type = 991 ");
            s.append("and sup_mast.active = 1 ");
            // eshowId is a String, so it is appended as digits with no quotes and compares as a
            // number.
            s.append("and sup_mast.sub_type = ").append(eshowId).append(" ");
            s.append("and sup_mast.status = 3 ");
            s.append("Order by sup_mast.display_order");;
            return s.toString();
        }


        /**
         * Reads two settings, archive as random_banner and control_number as time, from the menu
         * entries whose sub_type equals subType. Unlike findDataForBanners, subType is written as
         * given with no mapping, and several rows can match, ordered by display_order.
         */
        public String getBannerInfo(int subType){
            StringBuilder s = new StringBuilder();
            s.append("select mobile_menu.archive as random_banner, ");
            s.append("mobile_menu.control_number as time ");

            s.append("from SHOW_DB.sup_mast as mobile_menu ");

            s.append("where mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active = 1 and ");
            s.append("mobile_menu.status = 1 and ");
            s.append("mobile_menu.sub_type = ").append(subType).append(" ");

            s.append("order by mobile_menu.display_order");
            return s.toString();
        }

        /*Finding the highest vstamp*/
        public String findHomeItemHighestVstamp() {
            // Sorting by vstamp descending and keeping one row yields the largest vstamp among the
            // show's active status 1 menu entries; with no such entries the result has no rows.
            // The filters match findHomeItems without its sub_type exclusion, so an excluded entry
            // can still supply the highest vstamp.
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("mobile_menu.vstamp as vstamp ");
            s.append("from SHOW_DB.sup_mast as mobile_menu ");

            s.append("Where ");
            s.append(" mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active = 1 and ");
            s.append("mobile_menu.status = 1 ");

            s.append("Order by mobile_menu.vstamp desc limit 1");
            return s.toString();
        }

        /*Finding the menu item by its Id*/
        public String getHomeItemById(int id) {
            // Returns the menu entries whose sub_type equals id, with the columns of findHomeItems
            // and the same type, active and status filters. The comparison is on sub_type, not
            // key_id, so several entries can come back in display_order.
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("mobile_menu.title as title, ");
            s.append("mobile_menu.key_id as key_id, ");
            s.append("mobile_menu.updated as updated, ");
            s.append("mobile_menu.vstamp as vstamp, ");
            s.append("mobile_menu.sub_type as net_code, ");
            s.append("mobile_menu.onsite_batch as isbottomnav ");
            s.append("from SHOW_DB.sup_mast as mobile_menu ");

            s.append("Where ");
            s.append(" mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active = 1 and ");
            s.append("mobile_menu.status = 1 and ");
            s.append("mobile_menu.sub_type = ").append(id).append(" ");

            s.append("Order by mobile_menu.display_order");
            return s.toString();
        }

        /**
         * Reads custom_text2 of active menu entries with the given sub_type. There is no status
         * filter and no ORDER BY, so with several matches the row order is left to the database;
         * the unqualified columns resolve to sup_mast, the only table.
         */
        public String findCustomMenuUrl (int subtype){
            StringBuilder s = new StringBuilder();
            s.append("SELECT custom_text2 ");
            s.append("from SHOW_DB.sup_mast as mobile_menu ");
            s.append("Where mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active =1 and sub_type=").append(subtype);
            return s.toString();
        }



        /**
         * Selects menu entries that have any onsite_batch value, ordered by qty rather than
         * display_order. No status filter is applied, so entries whose status is not 1, which
         * findHomeItems leaves out, can appear here; custom_link1 and display_order also come
         * back.
         */
        public String findBottomMenu(){

            StringBuilder s = new StringBuilder();

            s.append("select ");
            s.append("mobile_menu.title, ");
            s.append("mobile_menu.key_id, ");
            s.append("mobile_menu.updated, ");
            s.append("mobile_menu.vstamp, ");
            s.append("mobile_menu.display_order, ");
            s.append("mobile_menu.sub_type as net_code, ");
            s.append("mobile_menu.custom_link1 ");

            s.append("from SHOW_DB.sup_mast as mobile_menu ");

            s.append("where ");
            s.append("mobile_menu.show_id = '").append(showKey).append("' and ");
            s.append("mobile_menu.type = 996 and ");
            s.append("mobile_menu.active = 1 and ");
            /* onsite_batch marks the bottom menu items. */
            s.append("mobile_menu.onsite_batch is not null ");
            s.append("order by mobile_menu.qty ");

            return s.toString();
        }



        /**
         * Builds the session list: each inv_mast session joined to its agenda detail row (type
         * 671, sub_type 1) for start, end, room and venue. A null or empty keys list leaves keyCsv
         * null, which skips the key_id filter below and returns every qualifying session.
         */
        public String findAllSessionsIncludeChildSessions(List<String> keys) {
            String keyCsv =null;
            if (keys != null && keys.size () > 0) {
                keyCsv = StringUtilsKt.StringListToCsv(keys, ",", true);
            }

            StringBuilder s = new StringBuilder();
            s.append("select mast.title, ");
            s.append("mast.session_code, ");

            s.append("cast(mast.custom_text2 as char(25)) as session_code2, ");
            s.append("mast.ce_credits session_credits, ");

            s.append(" mast.parent_key, ");
            s.append("mast.flag_cancelled, ");

            s.append("detail.custom_date1 class_start, ");
            s.append("mast.key_id as key, ");
            s.append("detail.custom_date2 class_end, ");
            s.append("mast.custom_text7 as keywords, ");

            // Venue and room come from correlated subqueries on inv_detail keyed by the agenda
            // row's custom_link2 and custom_link1. A missing link gives null instead of dropping
            // the session, which an inner join would do.
            s.append("(select venue_table.title from SHOW_DB.inv_detail  as venue_table where venue_table.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' and venue_table.key_id = detail.custom_link2) venue, ");

            // For type 673 rows the booth number stands in for both room and room_level; every
            // other type looks the room up. The same CASE pattern recurs in the other session
            // builders.
            s.append("case when mast.type = 673 then mast.booth_no ");
            s.append("else ");
            s.append("(select room_table.title from SHOW_DB.inv_detail  as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' and ");
            s.append("room_table.key_id = detail.custom_link1) ");
            s.append("end as room, ");


            s.append("case when mast.type = 673 then mast.booth_no ");
            s.append("else ");
            s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' and room_table.key_id = detail.custom_link1) ");
            s.append("end as room_level ");

            s.append("from SHOW_DB.inv_mast as mast ");

            s.append("join SHOW_DB.inv_detail as detail on mast.key_id = detail.parent_key ");
            s.append("and detail.show_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and detail.active = 1 ");
            s.append("and detail.type = 671 "); /*  session agenda section */
            s.append("and detail.sub_type = 1 ");

            s.append("where mast.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' " );
            s.append("and mast.active = 1 ");
            // class_start and class_end are aliases from the select list; SQLite resolves them in
            // WHERE, so these lines test detail.custom_date1 and detail.custom_date2.
            s.append("and class_start is not null ");
            s.append("and class_end is not null ");

            s.append("and mast.title is not null ");

            // The parentheses group two alternatives: a type 671 session whose custom_text4 does
            // not contain 9 or is null, or a type 122 session whose custom_text4 contains 37.
            // '%%9%%' behaves like '%9%', since two wildcards match what one does. For example,
            // custom_text4 '19' drops a 671 session, and '37' admits a 122 session.
            s.append("and (mast.type = 671 ");/*  Regular session */
            //Session Flag
            s.append("and (mast.custom_text4 not like '%%9%%' or mast.custom_text4 is null) ");

            s.append("or (mast.type = 122 ");/*  poster session */
            s.append("and cast(mast.custom_text4 as char(50)) like '%%37%%'))  ");/*  Poster session */

            // Applied after the grouped type test, so the key list narrows both regular and type
            // 122 sessions.
            if (keyCsv != null) {
                s.append("and mast.key_id in (").append(keyCsv).append(") ");
            }

            // Sessions sort by start, then end, then display_order, then title, so sessions
            // sharing a time slot appear in their configured order.
            s.append("Order by detail.custom_date1, detail.custom_date2, mast.display_order, mast.title");
            return s.toString();
        }

        /**
         * Returns top-level regular sessions (type 671, parent_key null) of the show that are
         * linked to any of the given filter keys. Unlike findAllSessionsIncludeChildSessions, type
         * 122 rows and child sessions are left out, and there is no path that skips the filter.
         */
        public String findAllSessionWithTheseFilters( ArrayList<String> _uncheckedFilter){
            String uncheckedFilter = StringUtilsKt.StringListToCsv(_uncheckedFilter, ",", true);/* split with comma, add quote */
            StringBuilder query2 = new StringBuilder();

            query2.append("select distinct inv_mast.title as title, ");
            query2.append("inv_mast.session_code as session_code, ");
            query2.append("inv_mast.type, ");
            query2.append("inv_mast.custom_text2 session_code2, ");
            query2.append("inv_detail.custom_date1 class_start, ");
            query2.append("inv_mast.key_id as key, ");
            query2.append("inv_mast.parent_key, ");
            query2.append("inv_mast.ce_credits session_credits,  ");
            query2.append("inv_detail.custom_date2 class_end, ");
            query2.append("inv_mast.custom_text7 as keywords, ");

            query2.append("case when inv_mast.type = 673 then inv_mast.booth_no ");
            query2.append("else ");
            query2.append("(select room_table.title from SHOW_DB.inv_detail as room_table ");
            query2.append("where room_table.show_id = ");
            query2.append("'").append(showKey).append("' and ");
            query2.append("room_table.key_id = inv_detail.custom_link1) ");
            query2.append("end as room, ");

            query2.append("(select venue_table.title ");
            query2.append("from SHOW_DB.inv_detail as venue_table ");
            query2.append("where venue_table.show_id = ");
            query2.append("'").append(showKey).append("' and ");
            query2.append("venue_table.key_id = inv_detail.custom_link2) as venue, ");

            query2.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            query2.append("where room_table.show_id = ");
            query2.append("'").append(showKey).append("' and ");
            query2.append("room_table.key_id = inv_detail.custom_link1) as room_level, ");

            query2.append("inv_mast.flag_cancelled ");

            query2.append("from SHOW_DB.inv_mast ");

            query2.append("join SHOW_DB.inv_detail on inv_mast.key_id = inv_detail.parent_key ");
            query2.append("and inv_detail.show_id = ");
            query2.append("'").append(showKey).append("' ");
            query2.append("and inv_detail.active = 1 ");
            query2.append("and inv_detail.type = 671 ");/*  session agenda */
            query2.append("and inv_detail.sub_type = 1 ");

            // Joining track with link_key in the list is what applies the filter. A session linked
            // to two listed keys produces two joined rows, and select distinct folds them back
            // into one.
            query2.append("join SHOW_DB.inv_detail as track on track.parent_key = inv_mast.key_id ");
            query2.append("and track.show_id = ");
            query2.append("'").append(showKey).append("' ");
            query2.append("and track.active = 1 ");
            query2.append("and track.link_key in (");
            query2.append(uncheckedFilter).append(") ");// filter keys

            query2.append("where inv_mast.show_id = ");
            query2.append("'").append(showKey).append("' ");
            query2.append("and inv_mast.type = 671 ");/*  regular session */
            query2.append("and inv_mast.active = 1 ");
            // Only sessions without a parent pass, so child sessions never appear in a filtered
            // list.
            query2.append ("and inv_mast.parent_key is null ");

            //Session Flag
            query2.append("and (inv_mast.custom_text4 not like '%9%' or inv_mast.custom_text4 is null) ");

            // session_code here is the select alias of inv_mast.session_code, so sessions that
            // start and end together are ordered by their code.
            query2.append("Order by inv_detail.custom_date1,inv_detail.custom_date2,session_code");

            return query2.toString();
        }


        /**
         * Fetches one session by key, with the columns and joins of
         * findAllSessionsIncludeChildSessions minus keywords, the type tests and the ORDER BY. The
         * agenda join is inner, so a session with no agenda detail returns nothing, and one with
         * several agenda rows returns several rows.
         */
        public String findAllSessionsById(
                String parentKey) {

                StringBuilder s = new StringBuilder();
                s.append("select mast.title, ");
                s.append("mast.session_code, ");

                s.append("cast(mast.custom_text2 as char(25)) as session_code2, ");
                s.append("mast.ce_credits session_credits, ");

                s.append(" mast.parent_key, ");
                s.append("mast.flag_cancelled, ");

                s.append("detail.custom_date1 class_start, ");
                s.append("mast.key_id as key, ");
                s.append("detail.custom_date2 class_end, ");

                s.append("(select venue_table.title from SHOW_DB.inv_detail  as venue_table where venue_table.show_id = ");
                s.append("'").append(keyKeeper.getShowKey()).append("' and venue_table.key_id = detail.custom_link2) venue, ");

                s.append("case when mast.type = 673 then mast.booth_no ");
                s.append("else ");
                s.append("(select room_table.title from SHOW_DB.inv_detail  as room_table ");
                s.append("where room_table.show_id = ");
                s.append("'").append(keyKeeper.getShowKey()).append("' and ");
                s.append("room_table.key_id = detail.custom_link1) ");
                s.append("end as room, ");


                s.append("case when mast.type = 673 then mast.booth_no ");
                s.append("else ");
                s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
                s.append("where room_table.show_id = ");
                s.append("'").append(keyKeeper.getShowKey()).append("' and room_table.key_id = detail.custom_link1) ");
                s.append("end as room_level ");

                s.append("from SHOW_DB.inv_mast as mast ");

                s.append("join SHOW_DB.inv_detail as detail on mast.key_id = detail.parent_key ");
                s.append("and detail.show_id = '").append(keyKeeper.getShowKey()).append("' ");
                s.append("and detail.active = 1 ");
                s.append("and detail.type = 671 "); /*  session agenda section */
                s.append("and detail.sub_type = 1 ");

                s.append("where mast.show_id = ");
                s.append("'").append(keyKeeper.getShowKey()).append("' " );
                s.append("and mast.active = 1 ");
                s.append("and class_start is not null ");
                s.append("and class_end is not null ");

                s.append("and mast.title is not null ");

                s.append("and mast.key_id = " );
                s.append("'").append(parentKey).append("' ");

                return s.toString();
        }

        /**
         * Lists type 122 sessions whose custom_text4 contains 39, each joined to its agenda row; a
         * null or empty keys list adds no key filter and returns them all. The room comes from
         * inv_detail, but the venue is looked up in inv_mast.
         */
        public String findMeetings(
                List<String> keys
        ) {

            String keyCsv = null;
            if (keys != null && keys.size () > 0) {
                keyCsv = StringUtilsKt.StringListToCsv(keys, ",", true);
            }

            StringBuilder s = new StringBuilder();

            s.append("select ");
            s.append("inv_mast.key_id as key, ");
            s.append("inv_mast.title, ");
            s.append("inv_mast.flag_cancelled, ");
            s.append("inv_mast.type, ");
            s.append("inv_mast.parent_key, ");
            s.append("inv_mast.ce_credits session_credits,  ");
            s.append("inv_mast.custom_text7 as keywords, ");

            s.append("cast(inv_mast.session_code as char(25)) as session_code, ");
            s.append("cast(inv_mast.custom_text2 as char(25)) as session_code2, ");

            s.append("class.custom_date1 as class_start, ");
            s.append("class.custom_date2 as class_end, ");

            // This subquery has no table alias, so the unqualified key_id and show_id belong to
            // the inner inv_detail, while class.custom_link1 refers to the outer agenda row.
            s.append("(select title from SHOW_DB.inv_detail where key_id = class.custom_link1 " );
            s.append("and show_id = '").append(showKey).append("') ");
            s.append("as room, ");

            s.append("case when inv_mast.type = 673 then inv_mast.booth_no ");
            s.append("else ");
            s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(showKey).append("' and room_table.key_id = class.custom_link1) ");
            s.append("end as room_level, ");

            // Same unaliased form, so key_id and show_id here are those of the inner inv_mast.
            s.append("(select title From SHOW_DB.inv_mast where key_id = class.custom_link2 ");

            s.append("and show_id = '").append(showKey).append("') ");
            s.append("as venue ");

            s.append("from SHOW_DB.inv_mast ");

            s.append("join SHOW_DB.inv_detail as class on class.parent_key = inv_mast.key_id ");

            s.append("and class.show_id = '").append(showKey).append("' ");
            s.append("and class.active = 1 ");
            s.append("and class.type = 671 "); /*  session agenda section */
            s.append("and class.sub_type = 1 ");

            s.append("where inv_mast.show_id = '").append(showKey).append("' and inv_mast.active=1 ");
            s.append("and inv_mast.type = 122 "); /*  meeting sessions */
            s.append("and inv_mast.custom_text4 like '%39%' "); /* meeting flag */

            if (keyCsv != null) {
                s.append("and inv_mast.key_id in (").append(keyCsv).append(") ");
            }

            // Orders by the select aliases; sessions sharing both times keep no defined order.
            s.append("Order by class_start,class_end");

            return s.toString();
        }


        /**
         * Builds the schedule at a glance from three groups: type 671 sessions whose custom_text4
         * contains 6, type 122 sessions whose custom_text4 contains 06, and every type 673 row
         * regardless of flags. For example, custom_text4 '16' qualifies a 671 session but not a
         * 122 one, while '106' qualifies both.
         */
        public String findScheduleAtAGlance() {
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("inv_mast.key_id as key, ");
            s.append("cast(inv_mast.session_code as char(25)) session_code, ");
            s.append("cast(inv_mast.custom_text2 as char(25)) as session_code2, ");
            s.append("inv_mast.ce_credits session_credits,  ");

            s.append("inv_mast.title, ");
            s.append("inv_mast.parent_key, ");
            s.append("inv_mast.flag_cancelled, ");
            s.append("inv_detail.custom_date1 as class_start, ");
            s.append("inv_detail.custom_date2 as class_end, ");
            s.append("inv_mast.display_order as display_order, ");
            s.append("inv_mast.custom_text7 as keywords, ");
            s.append("cast(inv_mast.custom_text4 as char(50)) at_a_glance, ");
            s.append("inv_mast.type, ");

            s.append("(select room_table.title from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(showKey).append("' and room_table.key_id = inv_detail.custom_link1) ");
            s.append("as room, ");

            // The venue source depends on type: type 122 rows look the title up in inv_mast, as
            // findMeetings does, and all other types look it up in inv_detail.
            s.append("case when inv_mast.type = 122 then ");
            s.append("(select venue_table.title from SHOW_DB.inv_mast as venue_table ");
            s.append("where venue_table.show_id = ");
            s.append("'").append(showKey).append("' and ");
            s.append("venue_table.key_id = inv_detail.custom_link2) ");
            s.append("else ");
            s.append("(select venue_table.title from SHOW_DB.inv_detail as venue_table ");
            s.append("where venue_table.show_id = ");
            s.append("'").append(showKey).append("' and ");
            s.append("venue_table.key_id = inv_detail.custom_link2) ");
            s.append("end venue ,");

            s.append("case when inv_mast.type = 673 then inv_mast.booth_no ");
            s.append("else ");
            s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(showKey).append("' and room_table.key_id = inv_detail.custom_link1) ");
            s.append("end as room_level ");

            s.append("from SHOW_DB.inv_mast ");

            // The left join keeps rows with no agenda detail; their class_start and class_end are
            // null, and SQLite sorts nulls first in ascending order, so those rows lead the list.
            s.append("left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id ");
            s.append("and inv_detail.active = 1 ");
            s.append("and inv_detail.type = 671 ");/*  session agenda section */
            s.append("and inv_detail.sub_type = 1 ");

            s.append("where inv_mast.show_id = ");
            s.append("'").append(showKey).append("' ");
            s.append("and inv_mast.active = 1 ");
            // The outer parenthesis holds all three type alternatives, so active and show_id apply
            // to each of them.
            s.append("and (");
            s.append("(inv_mast.type = 671 ");/*  regular session */

            /* at a glance flag */
            s.append("and cast(inv_mast.custom_text4 as char(50)) like '%6%') ");

            s.append("or inv_mast.type = 673 ");/*  exhibit hall */

            s.append("or (inv_mast.type = 122 ");/*  meeting session */

            /* at a glance flag */
            s.append("and cast(inv_mast.custom_text4 as char(50)) like '%06%')) ");

            // Ties on start time fall to display_order before end time, whereas
            // findAllSessionsIncludeChildSessions orders by end time first.
            s.append("Order by class_start, display_order, class_end");

            return s.toString();
        }


        /**
         * Returns regular sessions (type 671) whose custom_text4 contains the poster session flag
         * text, optionally limited to the given keys; a null or empty list means no key filter.
         * The agenda join is a left join, so sessions without an agenda row still appear with null
         * times.
         */
        public String findAllPosterSessions(List<String> list) {
            String keyCsv = null;
            if (list != null && list.size () > 0) {
                keyCsv = StringUtilsKt.StringListToCsv(list, ",", true);
            }

            StringBuilder s = new StringBuilder();
            s.append("select ");

            s.append("cast(inv_mast.session_code as char(25)) session_code, ");
            s.append("cast(inv_mast.custom_text2 as char(25)) as session_code2, ");
            s.append("inv_mast.ce_credits session_credits,  ");

            s.append("inv_mast.key_id as key, ");
            s.append("inv_mast.title as title, ");
            s.append("inv_mast.flag_cancelled, ");
            s.append("inv_mast.parent_key, ");
            s.append("inv_mast.custom_text7 as keywords, ");
            s.append("inv_detail.custom_date1 as class_start, ");
            s.append("inv_detail.custom_date2 as class_end,  ");

            s.append("inv_mast.display_order as display_order, ");
            s.append("cast(inv_mast.custom_text4 as char(50)) at_a_glance, ");
            s.append("inv_mast.type, ");

            s.append("(select room_table.title from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and room_table.key_id = inv_detail.custom_link1) ");
            s.append("as room, ");

            s.append("case when inv_mast.type = 673 then inv_mast.booth_no ");
            s.append("else ");
            s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = ");
            s.append("'").append(showKey).append("' ");
            s.append("and room_table.key_id = inv_detail.custom_link1) ");
            s.append("end as room_level, ");

            s.append("(select venue_table.title from SHOW_DB.inv_detail as venue_table ");
            s.append("where venue_table.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and venue_table.key_id = inv_detail.custom_link2) ");
            s.append("as venue ");
            s.append("from SHOW_DB.inv_mast ");

            s.append("left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id ");

            s.append("and inv_detail.active = 1 ");
            s.append("and inv_detail.type = 671 ");/*  session agenda section */
            s.append("and inv_detail.sub_type = 1 ");

            s.append("where inv_mast.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and inv_mast.active = 1 ");

            // An empty title has length 0 and a null title has length null, so both fail this test
            // and only sessions with a non-empty title remain.
            s.append("and length(inv_mast.title) != 0  ");

            // In the LIKE pattern that follows, the underscore matches any single character, so
            // text such as 'poster session' or 'poster-session' also qualifies.
            s.append("and (inv_mast.type = 671 ");
            /*  regular session */
            s.append("and cast(inv_mast.custom_text4 as char(50)) like '%poster_session%') ");
            /*Poster session  flag*/

            if (keyCsv != null) {
                s.append("and inv_mast.key_id in (").append(keyCsv).append(") ");
            }

            s.append("Order by class_start, class_end, display_order");

            return s.toString();
        }




        /**
         * Reads the type of one inv_mast row by key. There is no show filter, so the key alone
         * selects the row; the value is the kind the session builders test, such as 671, 122 or
         * 673.
         */
        public String findSessionTypeByKeyId(String sessionKeyId) {
            StringBuilder s = new StringBuilder();
            s.append("Select inv_mast.type from ");
            s.append(" SHOW_DB.inv_mast where inv_mast.key_id = ");
            s.append("'").append(sessionKeyId).append("'");

            return s.toString();
        }


        /**
         * Reads setup_info from the sub_type 16 frm_detail under the show's active type 991 form.
         * findSessionRatingPrefixUrl uses the same join but filters on sub_type 15 and reads
         * section_text6 instead.
         */
        public String findSessionRatingSetupInfo() {
            StringBuilder s = new StringBuilder();
            s.append("select frm_detail.setup_info as setupInfo ");
            s.append("from SHOW_DB.frm_detail ");
            s.append("join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key ");
            s.append("and frm_mast.show_id = '").append(showKey).append("' ");
            s.append("and frm_mast.type = 991 ");//this indicates an eshow form
            s.append("and frm_mast.active = 1 ");
            s.append("where frm_detail.show_id = '").append(showKey).append("' ");
            s.append("and frm_detail.active = 1 ");
            s.append("and frm_detail.type = 641 ");
            s.append("and frm_detail.sub_type = 16"); //this indicates eshow show options

            return s.toString();
        }

        /**
         * Reads custom_text4 of the show's active type 978 form and also requires the client key.
         * findSessionCreditLabel and getSessionHangoutSettingQuery read custom_text3 and
         * custom_text1 of the same form without the client filter.
         */
        public String findSessionSetup() {
            StringBuilder s = new StringBuilder();
            s.append("select custom_text4 as session_display_setup");
            s.append(" from SHOW_DB.frm_mast");
            s.append(" Where client_id = " );
            s.append("'").append(clientKey).append("' ");
            s.append("and ");
            s.append(" show_id=");
            s.append("'").append(showKey).append("' ");
            s.append("and");
            s.append(" active = 1");
            s.append(" and");
            s.append(" type = 978");/* show banner*/
            return s.toString();
        }

        public String findSessionCreditLabel() {
            StringBuilder s = new StringBuilder();
            s.append(" select frm_mast.custom_text3 From SHOW_DB.frm_mast");
            s.append(" Where frm_mast.show_id = ");
            s.append("'").append(showKey).append("' ");
            s.append("and");
            s.append(" frm_mast.active = 1");
            s.append(" and");
            s.append(" frm_mast.type = 978 ");/* show banner*/
            return s.toString();
        }

        /**
         * Lists the sponsors linked to one session: inv_detail rows of sub_type 9 under the
         * session point through link_key to active sup_mast entries of type 991, sub_type 2 in the
         * same show.
         */
        public String findSessionSponsors(String sessionKeyId) {
            StringBuilder s = new StringBuilder();

            s.append("select sup_mast.title, ");
            s.append("sup_mast.key_id, ");
            s.append("sup_mast.updated, ");
            // ifNull puts sponsors without a display order last: orders 2, null and 1 become 2,
            // 9999 and 1, which sort as 1, 2 and then the unordered one, with title breaking ties.
            s.append("ifNull(inv_detail.display_order, 9999) as adj_display_order, ");
            s.append("inv_detail.parent_key, ");
            s.append("sup_mast.description, ");
            s.append("sup_mast.custom_text2 ");
            s.append("from SHOW_DB.inv_detail ");
            s.append("join SHOW_DB.sup_mast on sup_mast.key_id = inv_detail.link_key ");
            s.append("and sup_mast.show_id = '").append(showKey).append("' ");
            s.append("and sup_mast.type = 991 ");
            s.append("and sup_mast.active = 1 ");
            s.append("and sup_mast.sub_type = 2 ");
            s.append("where inv_detail.show_id = '").append(showKey).append("' ");
            s.append("and inv_detail.active = 1 ");
            s.append("and inv_detail.type = 671 ");
            s.append("and inv_detail.sub_type = 9 ");
            // Only the given session's links pass; a key with no links returns no rows.
            s.append("and inv_detail.parent_key = '").append(sessionKeyId).append("' ");
            s.append("order by adj_display_order, sup_mast.title");

            return s.toString();
        }

        /**
         * Mirrors findSessionRatingSetupInfo with sub_type 15, returning section_text6 as
         * survey_url.
         */
        public String findSessionRatingPrefixUrl() {
            StringBuilder s = new StringBuilder();
            s.append("select frm_detail.section_text6 as survey_url ");
            s.append("from SHOW_DB.frm_detail ");
            s.append("join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key ");
            s.append("and frm_mast.show_id = '").append(showKey).append("' ");
            s.append("and frm_mast.type = 991 ");//this indicates an eshow form
            s.append("and frm_mast.active = 1 ");
            s.append("where frm_detail.show_id = '").append(showKey).append("' " );
            s.append("and frm_detail.active = 1 ");
            s.append("and frm_detail.type = 641 ");
            s.append("and frm_detail.sub_type = 15"); //this indicates session rating

            return s.toString();
        }

        /**
         * Returns setup_info of every active type 991 form of the show; getSetupInfoQuery builds
         * the identical string.
         */
        public String findSetupInfo() {

            StringBuilder s = new StringBuilder ();
            s.append ("SELECT frm_mast.setup_info ");
            s.append ("FROM SHOW_DB.frm_mast ");
            s.append ("WHERE frm_mast.show_id = '").append (showKey).append ("' ");
            s.append ("and frm_mast.active = 1 ");
            s.append ("and frm_mast.type = 991");

            return s.toString ();
        }


        /**
         * Reads the session label from frm_mast.custom_text4 and the sub-session label from
         * frm_detail.text5. Although written as a left join, the WHERE tests on frm_detail columns
         * drop masters with no matching detail, so only forms with an active type 562, sub_type 1
         * detail return.
         */
        public String findSessionAndSubSessionLabel(){
            StringBuilder query = new StringBuilder();

            query.append("select ");

            query.append("frm_mast.custom_text4 as session_label ,");
            query.append("frm_detail.text5 as sub_session_label ");
            query.append("from SHOW_DB.frm_mast left join SHOW_DB.frm_detail ");
            query.append("on (frm_mast.key_id = frm_detail.parent_key) ");
            query.append("Where frm_mast.show_id = '").append(showKey).append("' and ");
            query.append("frm_mast.active = 1 and ");
            query.append("frm_detail.active = 1 and ");
            query.append("frm_detail.type = 562 ");
            query.append("and frm_detail.sub_type = 1 ");
            query.append("and frm_mast.sub_type = 1");

            return query.toString();
        }

        /**
         * Returns the title of active alt_address rows of type 896, sub_type 1 attached to the
         * given key for this client and show. The unqualified type, sub_type, client_id and
         * show_id belong to alt_address, the only table.
         */
        public String findTwitterAccountInfoBySpeakerKeyId(String keyId){
            StringBuilder s = new StringBuilder();
            s.append("select alt_address.title FROM SHOW_DB.alt_address WHERE alt_address.parent_key");
            s.append(" = ");
            s.append("'").append(keyId).append("' and ");
            s.append("alt_address.active = 1 and type = 896 and sub_type = 1 and ");
            s.append("client_id ");
            s.append("= ");
            s.append("'").append(clientKey).append("' and ");
            s.append("show_id = ");
            s.append("'").append(showKey).append("' ");
            return s.toString();
        }



        /**
         * Lists attendees (type 605) who hold at least one speaker role in con_detail: type 634,
         * sub_type 30 to 32, 34 or 35, with a linked inv_dtl_key. A null or empty notAllowedToDoc
         * adds no role filter; otherwise roles whose con_detail.title is in the list are left out.
         */
        public String getAllSpeakersQuery(List<String> notAllowedToDoc) {
            String roles =null;
            if (notAllowedToDoc != null && notAllowedToDoc.size () > 0) {
                roles = StringUtilsKt.StringListToCsv(notAllowedToDoc, ",", true);
            }

            StringBuilder query = new StringBuilder ();
            // distinct collapses a speaker holding several roles into one row, since the join
            // yields one row per role.
            query.append ("select distinct con_parent.key_id as _id, con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.suffix, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.title, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.custom_text1 ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail  ");
            query.append ("on con_parent.key_id = con_detail.parent_key ");
            query.append ("and con_detail.active= 1 ");
            // This builder reads the keys from keyKeeper at call time instead of using the fields.
            query.append ("and con_detail.show_id= ").append ("'").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_detail.type=634 ");//speaker section
            query.append ("and con_detail.sub_type  in (30,31,32,34,35) ");//speaker types
            query.append ("and con_detail.inv_dtl_key is not null ");
            query.append ("where con_parent.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_parent.client_id = '").append (keyKeeper.getClientKey ()).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type = 605 ");/*  attendee type */
            // A person is still listed if any one role row survives; only the rows with excluded
            // titles drop out. A role row whose title is null fails the not in test in SQL, so
            // when a list is given such rows are removed as well.
            if (roles != null) {
                query.append ("and con_detail.title not in ( ").append (roles).append (" ) ");
            }
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            // LOCALIZED is the Android SQLite collation that follows the device locale, here
            // applied to the lower-cased last name; first_name then breaks ties under the default
            // collation.
            query.append ("order by lower(con_parent.last_name) COLLATE LOCALIZED , ");
            query.append ("con_parent.first_name ");

            return  query.toString ();
        }

        /**
         * Returns section_text1 of the active type 996, sub_type 39 frm_detail rows under
         * parentKey. getAttendeeListPermissionQuery reads the same rows with more columns and
         * orders them newest first.
         */
        public String findFilterKeysForAttendeeList(String parentKey) {
            StringBuilder query = new StringBuilder ();
            query.append ("select frm_detail.section_text1 ");
            query.append ("From SHOW_DB.frm_detail ");
            query.append ("Where frm_detail.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and frm_detail.active = 1 ");
            query.append ("and frm_detail.type = 996 ");/*  menu owl creates */
            query.append ("and frm_detail.sub_type = '39' ");/*  attendee permission section */
            query.append ("and frm_detail.parent_key = '").append (parentKey).append ("'");

            return query.toString ();
        }

        /**
         * Builds one page of the attendee list. Precondition: sortOption must be non-null, because
         * a Java switch on a null String throws NullPointerException. A value other than the three
         * cases adds neither a search filter nor an ORDER BY.
         */
        public String findAttendeeList(List<String> filterKeys, int offset, final String sortOption, String searchKey) {
            // Escaping happens first, so every LIKE below sees doubled quotes.
            searchKey = escapeQuotes(searchKey);

            String formKeys = null;
            if (filterKeys != null && filterKeys.size () > 0) {
                formKeys = StringUtilsKt.StringListToCsv(filterKeys, ",", true);
            }

            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as _id, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail ");
            query.append ("on con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_detail.active=1 ");

            // With filter keys, an attendee needs a type 407 detail whose inv_dtl_key is in the
            // list; without them, a type 634 detail with sub_type 3, 5, 7, 36 or 37 qualifies. The
            // join can yield several rows per person, which select distinct folds.
            if (formKeys != null) {
                query.append ("and con_detail.type = 407 ");
                query.append ("and con_detail.inv_dtl_key in ( ").append (formKeys).append (" ) ");
            } else {
                query.append ("and con_detail.type = 634 ");
                query.append ("and con_detail.sub_type in (3,5,7,36,37) ");
            }
            query.append ("where con_parent.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_parent.client_id = '").append (keyKeeper.getClientKey ()).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission*/
            // Rows with flag_mobile null or 1 pass. updateAttendeeOptInStatus writes this flag, so
            // setting any other value removes the attendee from this list.
            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            // Each case adds a prefix match on the sorted column when a search term is present,
            // then sorts case-insensitively by that column and the other two. For example,
            // "Company" with searchKey "Ac" gives company_name LIKE 'Ac%', ordered by company,
            // last name and first name.
            switch (sortOption) {
                case "First Name":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and first_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.first_name), ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.company_name) ");
                    break;

                case "Last Name":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and last_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.first_name), ");
                    query.append ("lower(con_parent.company_name) ");
                    break;

                case "Company":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and company_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.company_name), ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.first_name) ");
                    break;
            }
            // Paging applies only without a search term: offset 0 returns rows 1 to 250, and
            // offset 250 returns rows 251 to 500. With a search term every match returns in one
            // result.
            if (searchKey == null || searchKey.equals ("")){
                query.append ("limit 250 OFFSET ").append (offset);
            }
            return query.toString ();
        }
        /**
         * Returns every attendee whose first name, last name, company or title contains searchKey
         * anywhere, sorted by last name, with no paging; the detail join follows the filterKeys
         * rule of findAttendeeList. An empty searchKey gives '%%', which matches any non-null
         * value. A null one is written as the text null, so the pattern becomes %null%.
         */
        public String searchAttendees(List<String> filterKeys, String searchKey) {
            searchKey = escapeQuotes(searchKey);

            String formKeys = null;
            if (filterKeys != null && filterKeys.size () > 0) {
                formKeys = StringUtilsKt.StringListToCsv(filterKeys, ",", true);
            }

            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as _id, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail ");
            query.append ("on con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_detail.active=1 ");

            if (formKeys != null) {
                query.append ("and con_detail.type = 407 ");
                query.append ("and con_detail.inv_dtl_key in ( ").append (formKeys).append (" ) ");
            } else {
                query.append ("and con_detail.type = 634 ");
                query.append ("and con_detail.sub_type in (3,5,7,36,37) ");
            }
            query.append ("where con_parent.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_parent.client_id = '").append (keyKeeper.getClientKey ()).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission*/
            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            /* the search terms are grouped so the filters above apply to every match */
            query.append ("and (con_parent.first_name LIKE '%").append (searchKey).append ("%' or ");
            query.append ("con_parent.last_name LIKE '%").append (searchKey).append ("%' or ");
            query.append ("con_parent.company_name LIKE '%").append (searchKey).append ("%' or ");
            query.append ("con_parent.title LIKE '%").append (searchKey).append ("%') ");
            query.append ("ORDER BY ");
            query.append ("lower(con_parent.last_name), ");
            query.append ("lower(con_parent.first_name), ");
            query.append ("lower(con_parent.company_name) ");

            return query.toString ();
        }

        /**
         * Limits the attendee list to the given key_ids. The keys {a, b} become (con_parent.key_id
         * = 'a' or con_parent.key_id = 'b' ). An empty set appends and 0 instead, which is false,
         * so no rows return. A null set throws NullPointerException in the loop.
         */
        public String findAttendeesByKeyIds(HashSet<String> keys, String sortOption, String searchKey) {
            searchKey = escapeQuotes(searchKey);

            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as _id, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail ");
            query.append ("on con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_detail.active=1 ");

            query.append ("where con_parent.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_parent.client_id = '").append (keyKeeper.getClientKey ()).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) "); /*657 = br leader sub type 5, 3=general admission*/

            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            // isNew stays true until the first key opens the parenthesis, so after the loop it
            // tells whether a group was opened and needs closing.
            boolean isNew = true;
            for (String key : keys) {
                if (isNew){
                    query.append ("and (con_parent.key_id = '").append (key).append ("' ");
                    isNew = false;
                }else {
                    query.append ("or con_parent.key_id = '").append (key).append ("' ");
                }
            }
            // HashSet order is unspecified, but it doesn't matter here because the keys are joined
            // with or.
            query.append (isNew ? "and 0 " : " )");
            // The same three cases as findAttendeeList, with the same non-null rule for
            // sortOption. No LIMIT is appended, so every listed key that passes the filters comes
            // back.
            switch (sortOption) {
                case "First Name":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and first_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.first_name), ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.company_name) ");
                    break;

                case "Last Name":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and last_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.first_name), ");
                    query.append ("lower(con_parent.company_name) ");
                    break;

                case "Company":
                    if (searchKey != null && !searchKey.equals ("")){
                        query.append ("and company_name LIKE '").append (searchKey).append ("%' ");
                    }
                    query.append ("ORDER BY ");
                    query.append ("lower(con_parent.company_name), ");
                    query.append ("lower(con_parent.last_name), ");
                    query.append ("lower(con_parent.first_name) ");
                    break;
            }

            return query.toString ();
        }

        /**
         * Finds attendees whose order_number equals badgeId, compared as a quoted string. The
         * visibility filters match findAttendeeList, but there is no con_detail join.
         */
        public String findAttendeeByBadgeId(String badgeId) {

            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as _id, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("where con_parent.show_id = '").append (keyKeeper.getShowKey ()).append ("' ");
            query.append ("and con_parent.client_id = '").append (keyKeeper.getClientKey ()).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.order_number = '").append (badgeId).append ("' ");
            query.append ("and con_parent.type in (605,657) ");//605 = attendee
            query.append ("and con_parent.sub_type in (3,5,7) ");//657 = br leader sub type 5, 3=general admission
            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            query.append ("ORDER by lower(con_parent.first_name), ");
            query.append ("lower(con_parent.last_name)");

            return query.toString ();
        }


        /**
         * Lists the show's active sup_mast sponsor entries (type 991, sub_type 2). The left join
         * looks for an active type 681 inv_detail whose title equals custom_text1 to supply
         * sponsor_order; entries without one keep a null order.
         */
        public String findAllSponsors() {
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("sup_mast.key_id, ");
            s.append("sup_mast.sub_type, ");
            s.append("sup_mast.create_date, ");

            s.append(" sup_mast.status, ");
            s.append("sup_mast.title, ");
            s.append("sup_mast.custom_text1, ");
            s.append("sup_mast.custom_text2, ");
            s.append("sup_mast.custom_text4, ");
            s.append("inv_detail.display_order as sponsor_order, ");


            s.append("sup_mast.user_editable as row_x, ");
            s.append("sup_mast.display_order as column_Y ");
            s.append("from SHOW_DB.sup_mast ");
            // The join matches on title text, so renaming either side breaks the link and the
            // sponsor falls back to a null sponsor_order.
            s.append("left join SHOW_DB.inv_detail on inv_detail.title = ");
            s.append("sup_mast.custom_text1 ");
            s.append("and inv_detail.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and inv_detail.type = 681 ");
            s.append("and inv_detail.sub_type is null ");
            s.append("and inv_detail.active = 1 ");
            s.append("where sup_mast.show_id = ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and sup_mast.type = 991 ");/*  broadcaster eShow form */
            s.append("and sup_mast.sub_type in (2) ");
            s.append("and sup_mast.active = 1 ");
            // Rows sort by that inv_detail order, then by user_editable, then by display_order,
            // the last two also returned as row_x and column_Y; entries with a null sponsor_order
            // sort first in SQLite.
            s.append("Order by inv_detail.display_order ASC, sup_mast.user_editable ASC, sup_mast.display_order ASC");

            return s.toString();
        }



        /**
         * Collects the pill rows for sessions: each inv_detail with a link_key points to a
         * session_details row holding the text and colour, whose parent inv_mast supplies the
         * header and the sort order. An empty or null sessionKeyId, as TextUtils.isEmpty decides,
         * returns pills for every session of the show.
         */
        public String findPills( String sessionKeyId) {
            StringBuilder s = new StringBuilder();
            s.append("select ");
            s.append("inv_detail.parent_key as hash_key_sessions_key, ");
            s.append("session_details.key_id as pill_key, ");
            s.append("session_details.title as pill_text, ");
            s.append("inv_mast.custom_text4 as pill_header, ");
            s.append("session_details.promotion_code as pill_color, ");
            s.append("inv_mast.display_order ");


            s.append("from SHOW_DB.inv_detail ");
            s.append("inner join SHOW_DB.inv_detail session_details ");
            s.append("on session_details.key_id = inv_detail.link_key ");
            s.append("and session_details.active = 1 ");
            // A pill row must be active, not archived, of a type other than 845 or 210, and have a
            // non-empty title; a colour in promotion_code is required below.
            s.append("and session_details.archive is null ");

            //SESSIONS HOT BUTTON TYPE value
            s.append("and session_details.type != 845 ");
            //SESSIONS HOT BUTTON TYPE value
            s.append("and session_details.type != 210 ");

            s.append("and session_details.title != '' ");
            s.append("inner join SHOW_DB.inv_mast on "); //grabbing the 'type's header
            s.append("inv_mast.key_id = session_details.parent_key ");
            s.append("and inv_mast.active = 1 ");
            s.append("where inv_detail.show_id =  ");
            s.append("'").append(keyKeeper.getShowKey()).append("' ");
            s.append("and inv_detail.active = 1 ");

            s.append("and session_details.promotion_code is not null ");
            s.append("and inv_detail.link_key is not null ");

            if(!TextUtils.isEmpty (sessionKeyId)) {
                s.append("and inv_detail.parent_key = " );
                s.append("'").append(sessionKeyId).append("' ") ;
            }
            s.append("order by inv_mast.display_order");
            return s.toString ();
        }

        /**
         * Returns one exhibitor (type 623, status 3) by key, with its booth number and group_key.
         * The company name prefers a linked type 635 child's company_name, through coalesce, over
         * the exhibitor row's own.
         */
        public String findPlannerLoginRelationToBoothStaffPart2(String conKey) {
            StringBuilder s = new StringBuilder();
            s.append("select con_parent.key_id, ");
            s.append("inv_mast.group_key as group_key, ");
            s.append("coalesce(exhibitor.company_name,con_parent.company_name) company_name, ");
            s.append("con_parent.booth_no ");
            s.append("from SHOW_DB.con_parent ");
            s.append("LEFT JOIN SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id ");
            s.append("and exhibitor.show_id = '").append(showKey).append("' ");
            s.append("and exhibitor.active = 1 ");
            s.append("and exhibitor.type = 635 ");
            s.append("LEFT JOIN ");
            // Booths are matched on booth_no text; the type 623 test inside the ON clause keeps
            // other types from picking up a group_key.
            s.append(" SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");
            s.append("WHERE con_parent.show_id = '").append(showKey).append("' ");
            s.append("and con_parent.key_id = " );
            s.append("'").append(conKey).append("' ");
            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.type = 623 ");
            s.append("and con_parent.status = 3 ");

            // Grouping on the exhibitor's columns folds the duplicates the joins create. Sorting
            // removes 'The ' before lower-casing, so 'The Acme Co' sorts as 'acme co'; replace
            // removes the text wherever it occurs and is case-sensitive.
            s.append("Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed order by lower (replace(con_parent.company_name,'The ',''))");
            return s.toString();

        }


        /**
         * Lists exhibitors whose type 635 child has an active sur_detail answer with inv_dtl_key
         * in the given filter keys. That join is inner, so an exhibitor without such a child or
         * answer drops out even though the child join itself is a left join. No ORDER BY is
         * appended.
         */
        public String findExhibitorsByFilterKeys(ArrayList<String> filterKeys) {
            StringBuilder s = new StringBuilder();
            String csv = StringUtilsKt.StringListToCsv(filterKeys, ",", true);
            s.append("select con_parent.key_id, ");
            s.append("coalesce(exhibitor.company_name,con_parent.company_name) company_name, ");
            s.append("inv_mast.group_key, ");
            s.append("con_parent.status, ");
            s.append("con_parent.booth_no, ");
            s.append("con_parent.alert_listed ");
            s.append("from SHOW_DB.con_parent ");
            s.append("left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id ");
            s.append("and exhibitor.show_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and exhibitor.active = 1 ");
            s.append("and exhibitor.type = 635 ");
            s.append("left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");
            // sur_detail hangs off exhibitor.key_id, the child row, not off con_parent.
            s.append("join SHOW_DB.sur_detail on sur_detail.parent_key = exhibitor.key_id ");
            s.append("and sur_detail.show_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and sur_detail.active = 1 ");
            s.append("and sur_detail.inv_dtl_key in (");
            s.append(csv);
            s.append(") ");
            s.append("where SHOW_DB.con_parent.show_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.type = 623 ");
            s.append("and con_parent.status = 3 ");
            s.append("Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed ");
            return s.toString();
        }

        /**
         * A null or empty exhibitorKey returns every active status 3 exhibitor of the show;
         * otherwise only that key passes. Results sort by the coalesced company name under NOCASE,
         * SQLite's ASCII case-insensitive collation.
         */
        public String findExhibitors(String exhibitorKey) {
            StringBuilder s = new StringBuilder();
            s.append("select con_parent.key_id, ");
            s.append("coalesce(exhibitor.company_name,con_parent.company_name) company_name, ");
            s.append("inv_mast.group_key, ");
            s.append("con_parent.status, ");
            s.append("con_parent.booth_no, ");
            s.append("con_parent.alert_listed ");
            s.append("from SHOW_DB.con_parent ");
            s.append("left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id ");
            s.append("and exhibitor.show_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and exhibitor.active = 1 ");
            s.append("and exhibitor.type = 635 ");
            s.append("left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");
            s.append("where SHOW_DB.con_parent.show_id = '").append(keyKeeper.getShowKey()).append("' ");

            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.type = 623 ");
            s.append("and con_parent.status = 3 ");

            if(!TextUtils.isEmpty (exhibitorKey)) {
                s.append("and con_parent.key_id = ");
                s.append("'").append(exhibitorKey).append("' ");
            }
            s.append("Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed order by company_name COLLATE NOCASE");
            return s.toString();
        }


        /**
         * Gives the same rows as findExhibitors with no key, using the showKey field, and leaves
         * out the status and alert_listed columns.
         */
        public String findAllExhibitorsQuery() {
            StringBuilder s = new StringBuilder ();
            s.append ("select con_parent.key_id, ");
            s.append ("coalesce(exhibitor.company_name,con_parent.company_name) company_name, ");
            s.append ("inv_mast.group_key, ");
            s.append ("con_parent.booth_no ");
            s.append ("from SHOW_DB.con_parent ");
            s.append ("left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id ");
            s.append ("and exhibitor.show_id = '").append (showKey).append ("' ");
            s.append ("and exhibitor.active = 1 ");
            s.append ("and exhibitor.type = 635 ");
            s.append ("left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");
            s.append ("where SHOW_DB.con_parent.show_id = '").append (showKey).append ("' ");
            s.append ("and con_parent.active = 1 ");
            s.append ("and con_parent.type = 623 ");/* broadcaster exhibitor type*/
            s.append ("and con_parent.status = 3 ");
            s.append ("Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed order by company_name COLLATE NOCASE");

            return s.toString ();
        }



        /* Searches the database for a particular group of exhibitors.*/
        public String findSubExhibitorsQuery(String groupParentKey) {

            // Narrows the exhibitor list to those sharing group_key groupParentKey whose
            // display_order is above 1. Results sort by the exhibitor's own company_name, not the
            // coalesced one, and without NOCASE.
            StringBuilder s = new StringBuilder ();

            s.append ("select con_parent.key_id, ");
            s.append ("coalesce(exhibitor.company_name,con_parent.company_name) company_name, ");
            s.append ("inv_mast.group_key, ");
            s.append ("con_parent.booth_no ");
            s.append ("from SHOW_DB.con_parent ");
            s.append ("left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id ");
            s.append ("and exhibitor.show_id = '").append (showKey).append ("' ");
            s.append ("and exhibitor.active = 1 ");
            s.append ("and exhibitor.type = 635 ");//attendee exhibitor type

            /* brings in the booth label*/
            s.append ("left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");//only exhibitors have booth numbers

            s.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            s.append ("and con_parent.group_key = '").append (groupParentKey).append ("' ");//sub exhibitor search
            s.append ("and con_parent.active = 1 ");
            s.append ("and con_parent.type = 623 ");//broadcaster exhibitor type

            s.append ("and con_parent.status = 3 ");//broadcaster exhibitor status
            s.append ("and con_parent.display_order > 1 ");//db value

            s.append ("Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed order by con_parent.company_name");

            return s.toString ();
        }



        /**
         * Lists the show's active type 904 sup_mast entries with key, title and order, in
         * display_order.
         */
        public String findExhibitorsCustomBoothLabel() {
            StringBuilder s = new StringBuilder ();
            s.append ("select sup_mast.key_id, sup_mast.title, sup_mast.display_order ");
            s.append ("from SHOW_DB.sup_mast ");
            s.append ("where sup_mast.show_id = '").append (showKey).append ("' ");
            s.append ("and sup_mast.type = 904 ");
            s.append ("and sup_mast.active = 1 ");
            s.append ("order by sup_mast.display_order");

            return s.toString ();
        }

        /**
         * Finds at most one exhibitor for a booth: a type 407 con_detail with that booth_no
         * identifies the owner, and its child con_parent2 supplies the company name and link_key.
         * The owner may be type 623, or type 653 with status 2, and must have status 2, 3 or 4;
         * LIMIT 1 keeps the lowest display_order.
         */
        public String findExhibitorsByBoothNumberQuery(String boothNumber) {
            StringBuilder s = new StringBuilder ();

            s.append ("Select con_parent2.company_name, ");
            s.append ("inv_mast.group_key, ");
            s.append ("con_parent.key_id, ");
            s.append ("con_detail.booth_no, ");
            s.append ("con_parent2.key_id link_key, ");/*customize the label for this column*/
            s.append ("con_parent.type, ");
            s.append ("con_parent.status, ");
            s.append ("con_detail.status as colorStatus ");


            s.append ("from SHOW_DB.con_parent ");

            /* exhibitor or sub exhibitor parent key*/
            s.append ("join SHOW_DB.con_parent con_parent2 on con_parent.key_id = con_parent2.parent_key ");
            /* brings in the booth label*/

            s.append ("left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) ");

            // This join is inner, so an owner without an active type 407 detail for the booth
            // never matches.
            s.append ("join SHOW_DB.con_detail on con_detail.parent_key = con_parent.key_id ");
            s.append ("and con_detail.active = 1 ");
            s.append ("and con_detail.type = 407 "); //section searched
            s.append ("and con_detail.booth_no = ");
            s.append ("'").append (boothNumber).append ("'");

            s.append ("Where con_parent.show_id = " );
            s.append ("'").append (showKey).append ("' ");
            s.append ("and con_parent.active = 1 ");
            s.append ("and (con_parent.type = 623 ");// this is the main exhibitor type
            s.append ("or (con_parent.type = 653 and con_parent.status = 2)) ");//type section and status
            s.append ("and con_parent2.active = 1 ");

            s.append ("and con_parent2.show_id = " );
            s.append ("'").append (showKey).append ("' ");
            s.append ("and con_parent.status in (2,3,4) ");
            s.append ("order by con_parent.display_order asc LIMIT 1");

            return s.toString ();
        }


        /**
         * Produces the same speaker list as getAllSpeakersQuery(List) with no role exclusion,
         * built from the cached showKey and clientKey fields; first_name comes before middle_name
         * in the column order.
         */
        public String getAllSpeakersQuery(Context context) {
            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.key_id as _id, con_parent.last_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.suffix, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.title, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.custom_text1 ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail  ");
            query.append ("on con_parent.key_id = con_detail.parent_key ");
            query.append ("and con_detail.active= 1 ");
            query.append ("and con_detail.show_id= ").append ("'").append (showKey).append ("' ");
            query.append ("and con_detail.type=634 ");//speaker section
            query.append ("and con_detail.sub_type  in (30,31,32,34,35) ");//speakers affilation types
            query.append ("and con_detail.inv_dtl_key is not null ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.client_id = '").append (clientKey).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type = 605 ");/*  attendee type */
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("order by lower(con_parent.last_name) COLLATE LOCALIZED , ");
            query.append ("con_parent.first_name ");

            return  query.toString ();
        }

        /**
         * Lists the sessions in which one speaker holds a faculty role: con_detail rows of type
         * 634, sub_type 30 to 35 under the speaker's key point through inv_dtl_key to type 671
         * sessions. This includes sub_type 33, which the speaker list builders leave out. The
         * agenda and room joins are left joins, so missing rows give null times or room name.
         */
        public String getSpeakerSessionQuery(Speaker speaker, Context applicationContext) {

            StringBuilder s = new StringBuilder();
            s.append("select role.inv_dtl_key as key_id, ");

            s.append("inv_mast.title, ");
            s.append("inv_mast.parent_key, ");
            s.append("inv_detail.custom_date1 as class_start, ");
            s.append("inv_detail.custom_date2 as class_end, ");

            s.append("cast(inv_mast.session_code as char(25)) session_code, ");
            s.append("inv_mast.ce_credits session_credits, ");

            s.append(" (select venue_table.title from SHOW_DB.inv_detail as venue_table ");
            s.append("where venue_table.show_id = '").append(showKey).append("' ");
            s.append("and venue_table.key_id = inv_detail.custom_link2) venue_name, ");

            s.append("rooms.title as room_name, ");

            s.append("(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table ");
            s.append("where room_table.show_id = '").append(showKey).append("' ");
            s.append("and room_table.key_id = inv_detail.custom_link1) as room_level, ");

            s.append("inv_mast.flag_cancelled ");

            s.append("from SHOW_DB.con_detail as role ");

            s.append("join SHOW_DB.inv_mast on inv_mast.key_id = role.inv_dtl_key ");
            s.append("and inv_mast.show_id = '").append(showKey).append("' ");
            s.append("and inv_mast.active = 1 ");
            s.append("and inv_mast.type = 671 "); /* Session Agenda */

            s.append("left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id ");
            s.append("and inv_detail.show_id = '").append(showKey).append("' ");
            s.append("and inv_detail.active = 1 ");
            s.append("and inv_detail.type = 671 ");
            s.append("and inv_detail.sub_type = 1 ");

            s.append("left join SHOW_DB.inv_detail as rooms ");
            s.append("on rooms.key_id = inv_detail.custom_link1 ");
            s.append("and rooms.show_id = '").append(showKey).append("' ");
            s.append("and rooms.active = 1 ");
            s.append("and rooms.type = 681 ");

            s.append("Where role.show_id = '").append(showKey).append("' ");
            s.append("and role.active = 1 ");
            s.append("and role.type = 634 ");/*  attendee faculty role type*/
            // A session reached through two roles joins twice; there is no distinct here, so it
            // appears twice.
            s.append("and role.sub_type in (30,31,32,33,34,35) ");/*  faculty role*/

            s.append("and (inv_mast.custom_text4 not like '%9%' ");/*  don't grab facilitated sessions*/
            s.append("or inv_mast.custom_text4 is null) ");/*  possibly null*/

            s.append("and role.parent_key = ");/*  Attendee*/
            s.append("'").append(speaker.getKeyId()).append("' ");

            s.append("order by inv_detail.custom_date1, inv_mast.title");

            return s.toString();
        }


        /**
         * Fetches the newest active sur_detail answer for the client attached to either the
         * individual's key or its parent key. The subquery restricts answers to details of
         * inv_mast records with net_code 1018, and LIMIT 1 with updated descending keeps only the
         * latest.
         */
        public String getCrmDetail(IndividualObject individual) {
            StringBuilder query = new StringBuilder ();
            query.append ("select sur_detail.description, sur_detail.updated ");
            query.append ("from SHOW_DB.sur_detail ");
            query.append ("where sur_detail.client_id = '").append (clientKey).append ("' ");
            query.append ("and sur_detail.parent_key in ('").append (individual.getKeyId ()).append ("','").append (individual.getParentKey ()).append ("') ");
            query.append ("and sur_detail.active = 1 ");
            // The subquery is filtered by client, not by show, so answers from any of the client's
            // shows qualify.
            query.append ("and sur_detail.inv_dtl_key in (select inv_detail.key_id ");
            query.append ("from SHOW_DB.inv_mast ");
            query.append ("join SHOW_DB.inv_detail on SHOW_DB.inv_detail.parent_key = inv_mast.key_id ");
            query.append ("and inv_detail.client_id = '").append (clientKey).append ("' ");
            query.append ("and inv_detail.active = 1 ");
            query.append ("Where inv_mast.client_id = '").append (clientKey).append ("' ");
            query.append ("and inv_mast.active = 1 ");
            query.append ("and inv_mast.net_code = 1018) ");
            query.append ("Order by sur_detail.updated DESC ");
            query.append (" Limit 1 ");

            return query.toString ();
        }


        /**
         * Reads the descriptions of active net_code 1018 sur_detail rows for keyId whose show_id
         * is the key of a type 604 con_parent under the client. Because WHERE tests con_parent
         * columns, only rows with a matching con_parent come back despite the left join.
         */
        public String getCrmDetail2(String keyId) {
            StringBuilder query = new StringBuilder ();
            query.append("SELECT ");
            query.append("sur_detail.description ");
            query.append("FROM SHOW_DB.sur_detail ");
            query.append("LEFT JOIN SHOW_DB.con_parent ON SHOW_DB.con_parent.key_id = sur_detail.show_id ");
            query.append("WHERE con_parent.parent_key = '").append(clientKey).append("' ");
            query.append("and con_parent.type = 604 ");
            query.append("and sur_detail.active = 1 ");
            query.append("and sur_detail.net_code = 1018 ");
            query.append("and sur_detail.parent_key = '").append(keyId).append("'");
            return query.toString();
        }



        /**
         * Same as getCrmDetail(IndividualObject), but matches myUrn instead of the parent key and
         * returns every match newest first, with no LIMIT.
         */
        public String getCrmDetail(IndividualObject individual, String myUrn) {
            StringBuilder query = new StringBuilder ();
            query.append ("select sur_detail.description, sur_detail.updated ");
            query.append ("from SHOW_DB.sur_detail ");
            query.append ("where sur_detail.client_id = '").append (clientKey).append ("' ");
            query.append ("and sur_detail.parent_key in ('").append (individual.getKeyId ()).append ("','").append (myUrn).append ("') ");
            query.append ("and sur_detail.active = 1 ");
            query.append ("and sur_detail.inv_dtl_key in (select inv_detail.key_id ");
            query.append ("from SHOW_DB.inv_mast ");
            query.append ("join SHOW_DB.inv_detail on SHOW_DB.inv_detail.parent_key = inv_mast.key_id ");
            query.append ("and inv_detail.client_id = '").append (clientKey).append ("' ");
            query.append ("and inv_detail.active = 1 ");
            query.append ("Where inv_mast.client_id = '").append (clientKey).append ("' ");
            query.append ("and inv_mast.active = 1 ");
            query.append ("and inv_mast.net_code = 1018) ");
            query.append ("Order by sur_detail.updated DESC ");

            return query.toString ();
        }



        /**
         * Lists the questions on type 670 forms with sub_type 18 whose inv_mast has no net_code,
         * in form display order. The question title comes back as question_title and the form's
         * own title as title.
         */
        public String getSpeakerQuestion(Context applicationContext) {
            StringBuilder query = new StringBuilder ();
            query.append ("select inv_mast.title as question_title, ");
            query.append ("inv_mast.question_type as QUESTION_TYPE, inv_mast.net_code, ");
            query.append ("frm_detail.title, ");
            query.append ("frm_detail.sub_type, ");
            query.append ("frm_detail.link_key as key_id ");
            query.append ("FROM SHOW_DB.frm_detail ");
            query.append ("JOIN SHOW_DB.inv_mast on inv_mast.key_id = frm_detail.link_key ");
            query.append ("and inv_mast.show_id = '").append (showKey).append ("' ");
            query.append ("and inv_mast.active = 1 ");
            query.append ("WHERE frm_detail.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_detail.type = 670 ");
            query.append ("and frm_detail.sub_type in (18) ");
            query.append ("and frm_detail.active = 1  ");
            query.append ("and inv_mast.net_code is null ");
            query.append ("Order by frm_detail.display_order");

            return query.toString ();
        }

        /**
         * Lists the items under the speaker's key: active type 671, sub_type 5 inv_detail rows
         * with custom_flag1 set, custom_flag3 not 1 and status null or 3. The description column
         * falls back to inv_detail.description when title is null.
         */
        public String getSpeakerDocumentQuery(Speaker speaker, Context applicationContext) {
            StringBuilder query = new StringBuilder ();
            query.append ("select inv_detail.status, ");
            query.append ("inv_detail.custom_flag3, ");
            query.append ("IfNull(inv_detail.title,inv_detail.description) description, ");

            // Casting to char(36) returns the keys as text whatever their stored type.
            query.append ("cast(inv_detail.key_id as char(36)) as _id, ");
            query.append ("cast(inv_detail.parent_key as char(36)) parent_key, ");
            query.append ("inv_detail.custom_flag1 ");
            query.append ("FROM SHOW_DB.inv_detail ");
            query.append ("where show_id = '").append (showKey).append ("' ");
            query.append ("and inv_detail.type = 671 ");/*  session agenda */
            query.append ("and inv_detail.active = 1 ");
            query.append ("and inv_detail.sub_type = 5 ");/*  presentation(download files) section */
            // not null is SQLite's postfix form of is not null.
            query.append ("and inv_detail.custom_flag1 not null ");/*  open for sale flag */
            query.append ("and inv_detail.parent_key = '").append (speaker.getKeyId ()).append ("' ");

            query.append ("and (inv_detail.custom_flag3 is null or inv_detail.custom_flag3 !=1) ");/*print flag*/

            query.append ("and (inv_detail.status is null or inv_detail.status = 3)");/*add item status*/

            return query.toString ();
        }


        /**
         * Pairs each of the speaker's active answers in sur_detail with its label in inv_detail
         * under labelParentKey, both within the show. The result has two columns named parent_key,
         * the answer's and the label's, so read them by position.
         */
        public String getSpeakerAnswerQuery(String labelParentKey, Speaker speaker, Context context) {
            StringBuilder query = new StringBuilder ();
            query.append ("SELECT answer_label.key_id, ");
            query.append ("answers.key_id as handoutKey,");

            query.append("answer_label.title, ");
            query.append ("answers.description, ");
            query.append ("answers.parent_key, ");
            query.append ("answer_label.parent_key, ");
            query.append ("answer_label.display_order ");
            query.append ("FROM SHOW_DB.sur_detail as answers ");

            query.append ("join SHOW_DB.inv_detail as answer_label on answer_label.key_id = answers.inv_dtl_key ");
            query.append ("and answer_label.show_id = '").append (showKey).append ("' ");

            query.append ("and answer_label.active = 1 ");
            query.append ("and answer_label.parent_key = '").append (labelParentKey).append ("'");

            query.append ("WHERE answers.show_id = '").append (showKey).append ("' ");
            query.append ("and answers.active = 1 ");
            query.append ("and answers.parent_key = '").append (speaker.getKeyId ()).append ("' ");

            return query.toString ();
        }


        /**
         * Lists visible attendees that have a type 634 detail with sub_type 3, 5, 7, 36 or 37 and
         * an assign_type of null or 3, ordered by first name and then last name, with no paging.
         */
        public String getAllAttendeesQuery(Context applicationContext) {
            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.middle_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id, ");
            query.append ("con_parent.parent_key,");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail on ");
            query.append ("con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (showKey).append ("' ");
            query.append ("and con_detail.active=1 ");
            query.append ("and con_detail.type=634 ");/*  session section */
            query.append ("and con_detail.sub_type in (3,5,7,36,37) ");
            // A detail with any other assign_type doesn't count, so a person drops out unless
            // another of their details qualifies.
            query.append ("and (con_detail.assign_type is null or con_detail.assign_type=3) ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.client_id = '").append (clientKey).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission */
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            query.append ("ORDER by lower(con_parent.first_name), lower(con_parent.last_name)");

            return query.toString ();
        }


        /**
         * orderNo is written without quotes, so it must be numeric text: 1042 gives order_number =
         * 1042. findAttendeeByBadgeId compares the same column against a quoted value.
         * includePrivate set to true drops the flag_mobile visibility test.
         */
        public String getAttendeeQuery(String orderNo, boolean includePrivate) {

            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.last_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as key_id, ");
            query.append ("con_parent.parent_key, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.client_id = '").append (clientKey).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission */
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and con_parent.order_number = ").append (orderNo).append (" ");
            if (!includePrivate) {
                query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            }
            query.append ("ORDER by lower(con_parent.first_name), ");
            query.append ("lower(con_parent.last_name)");

            return query.toString ();
        }

        /**
         * Finds the attendee records whose parent_key is userKey. includeNonMobile set to true
         * skips the flag_mobile test; unlike getAttendeeQuery, there is no client or name check.
         */
        public String getAttendeeByUserKey(String userKey, boolean includeNonMobile) {

            StringBuilder query = new StringBuilder ();
            query.append ("SELECT con_parent.last_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as key_id, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.type in (605,657) ");
            query.append ("and con_parent.sub_type in (3,5,7) ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and con_parent.parent_key = '").append (userKey).append ("'");
            if (!includeNonMobile) {
                query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");
            }
            query.append ("ORDER by lower(con_parent.first_name), ");
            query.append ("lower(con_parent.last_name)");

            return query.toString ();
        }


        /**
         * Returns the key_ids of attendee records for attUserKey that are visible in the lists
         * (flag_mobile null or 1) and have a qualifying type 634 detail. An empty result means the
         * attendee is hidden or has no such record.
         */
        public String getAttendeeUnlessPrivate(String attUserKey) {
            StringBuilder query = new StringBuilder ();
            query.append ("select con_parent.key_id ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail on ");
            query.append ("con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (showKey).append ("'");
            query.append ("and con_detail.active=1 ");
            query.append ("and con_detail.type=634 ");/*  session section */
            query.append ("and con_detail.sub_type in (3,5,7,36,37) ");
            query.append ("and (con_detail.assign_type is null or con_detail.assign_type=3) ");
            query.append ("where con_parent.show_id =");
            query.append ("'").append (showKey).append ("'");
            query.append ("and con_parent.parent_key = '").append (attUserKey).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");
            query.append ("and con_parent.sub_type in (3,5,7) ");
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and (con_parent.flag_mobile is null or con_parent.flag_mobile = 1) ");

            query.append ("and con_parent.status = 3");

            return query.toString ();
        }

        /**
         * badges is written inside in ( ) as given, so the caller supplies the list text, such as
         * 101,102 or '101','102'. Each matched badge comes back with its parent_key as keyId.
         */
        public String getKeyIdByBadgeQuery(String badges) {
            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.parent_key as keyId, ");
            query.append (" con_parent.order_number as badge ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.client_id = '").append (clientKey).append ("' ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission */
            query.append ("and con_parent.last_name is not null ");
            query.append ("and con_parent.first_name is not null ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and con_parent.order_number in ( ").append (badges).append (" )");

            return query.toString ();
        }


        /**
         * Builds the same query as getAttendeeByUserKey with includeNonMobile true; the
         * flag_mobile test is never added.
         */
        public String getUserBadgeId(String userKey){
            StringBuilder query = new StringBuilder ();
            query.append ("SELECT con_parent.last_name, ");
            query.append ("con_parent.first_name, ");
            query.append ("con_parent.key_id as key_id, ");
            query.append ("con_parent.company_name, ");
            query.append ("con_parent.credentials, ");
            query.append ("con_parent.order_number, ");
            query.append ("con_parent.title ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.type in (605,657) ");
            query.append ("and con_parent.sub_type in (3,5,7) ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and con_parent.parent_key = '").append (userKey).append ("' ");
            query.append ("ORDER by lower(con_parent.first_name), ");
            query.append ("lower(con_parent.last_name)");

            return query.toString ();
        }



        /**
         * Like getAttendeeUnlessPrivate, but adds a client check and leaves out the name and
         * flag_mobile tests, so it also finds attendees hidden from the lists.
         */
        public String findUserFromAttendeeList(String userKey) {
            StringBuilder query = new StringBuilder ();
            query.append ("select distinct con_parent.key_id ");
            query.append ("from SHOW_DB.con_parent ");
            query.append ("join SHOW_DB.con_detail on ");
            query.append ("con_detail.parent_key=con_parent.key_id ");
            query.append ("and con_detail.show_id= ").append ("'").append (showKey).append ("' ");
            query.append ("and con_detail.active=1 ");
            query.append ("and con_detail.type=634 ");/*  session section */
            query.append ("and con_detail.sub_type in (3,5,7,36,37) ");
            query.append ("and (con_detail.assign_type is null or con_detail.assign_type=3) ");
            query.append ("where con_parent.show_id = '").append (showKey).append ("' ");
            query.append ("and con_parent.client_id = '").append (clientKey).append ("' ");
            query.append ("and con_parent.type in (605,657) ");/*605 = attendee*/
            query.append ("and con_parent.sub_type in (3,5,7) ");/*657 = br leader sub type 5, 3=general admission (sometimes can be the same person)*/
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.status = 3 ");
            query.append ("and con_parent.parent_key = '").append (userKey).append ("'");

            return query.toString ();
        }


        /**
         * Reads each permission row's key with its section_text1, section_text2 and section_flag1,
         * newest first, so the first row holds the latest settings.
         */
        public String getAttendeeListPermissionQuery(String parentKey) {
            StringBuilder query = new StringBuilder ();
            query.append ("select frm_detail.key_id, ");
            query.append ("frm_detail.section_text1, ");/* attendee Last Name field*/
            query.append ("frm_detail.section_text2, ");/* attendee Company field*/
            query.append ("section_flag1 ");/* Badge field */

            query.append ("from SHOW_DB.frm_detail ");
            query.append ("Where frm_detail.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_detail.active = 1 ");
            query.append ("and frm_detail.type = 996 ");/*  menu owl creates */
            query.append ("and frm_detail.sub_type='39' ");/*  attendee permission section */
            query.append ("and frm_detail.parent_key ='").append (parentKey).append ("' ");

            query.append ("Order by updated desc");

            return query.toString ();
        }

        /**
         * Reads custom_text1 of the show's active type 978 form; findSessionSetup reads
         * custom_text4 of the same form.
         */
        public String getSessionHangoutSettingQuery() {
            StringBuilder query = new StringBuilder ();
            query.append ("select frm_mast.custom_text1 ");
            query.append ("from SHOW_DB.frm_mast ");
            query.append ("Where frm_mast.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_mast.active = 1 ");
            query.append ("and frm_mast.type = 978"); /*show banner*/

            return query.toString ();
        }



        public String getSetupInfoQuery() {
            StringBuilder query = new StringBuilder ();
            query.append ("SELECT frm_mast.setup_info ");
            query.append ("FROM SHOW_DB.frm_mast ");
            query.append ("WHERE frm_mast.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_mast.active = 1 ");
            query.append ("and frm_mast.type = 991");

            return query.toString ();
        }


        /**
         * Reads the theme colours from the type 641, sub_type 3 detail of the show's active type
         * 991 form. The join to frm_mast drops details whose form is inactive or belongs to
         * another show.
         */
        public String themeColor(){
            StringBuilder query = new StringBuilder ();
            query.append ("SELECT frm_detail.section_text1, ");
            query.append ("frm_detail.section_text2, ");
            query.append ("frm_detail.section_text3, ");/*  splash background Color*/
            query.append ("frm_detail.section_text7, ");/*  menu background color*/
            query.append ("frm_detail.section_text8 ");
            query.append ("from SHOW_DB.frm_detail ");
            query.append ("join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key ");
            query.append ("and frm_mast.show_id = ").append ("'").append (showKey).append ("' ");
            query.append ("and frm_mast.type = 991 ");/*  should only appear once per show*/
            query.append ("and frm_mast.active = 1 ");
            query.append ("Where frm_detail.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_detail.active = 1 ");
            query.append ("and frm_detail.type = 641 ");/*  setup*/
            query.append ("and frm_detail.sub_type = 3");/*  theme*/

            return query.toString ();
        }

        /**
         * Reads the user's name, company and title from USER_DB.con_mast. The user key comes from
         * the KeyKeeper obtained from the applicationContext argument, not from this instance's
         * keyKeeper.
         */
        public String getUserInfo(Context applicationContext) {
            StringBuilder query = new StringBuilder ();
            query.append ("select first_name, last_name, company_name, title " );
            query.append (" from USER_DB.con_mast where con_mast.key_id = ");
            query.append ("'").append(KeyKeeper.getInstance(applicationContext).getUserKey()).append("'");

            return query.toString ();
        }
        /**
         * Builds the same SQL as findAttendeeQuestionsQuery, but formKeys is written as given, so
         * the caller must pass ready list text such as 'k1','k2'.
         */
        public String getAttendeeQuestionsQuery(String formKeys, String myShowUrn) {
            StringBuilder query = new StringBuilder ();


            query.append ("SELECT ");
            query.append ("inv_mast.key_id, ");
            query.append ("inv_mast.title, ");
            query.append ("inv_mast.question_type, ");

            query.append ("MAX(frm_detail.title) as CustomTitle, ");
            query.append ("MAX(frm_detail.display_order) as displayOrder ");

            query.append ("FROM SHOW_DB.inv_mast ");
            query.append ("JOIN SHOW_DB.frm_detail ");
            query.append ("on frm_detail.link_key = inv_mast.key_id ");


            query.append ("and frm_detail.show_id = '").append (showKey).append ("' ");
            // A null formKeys is written as null, which makes the in test match nothing.
            query.append ("and frm_detail.parent_key in (").append (formKeys).append (") ");

            query.append ("and frm_detail.type = 870 "); //question type form
            query.append ("and frm_detail.sub_type in (5, 60) ");
            query.append ("and frm_detail.active = 1 ");

            query.append ("WHERE inv_mast.show_id in('").append (showKey).append ("','").append (myShowUrn).append ("') ");
            query.append ("and inv_mast.active = 1 ");

            query.append ("Group by inv_mast.key_id, inv_mast.title, inv_mast.question_type ");

            query.append ("Order by displayOrder, inv_mast.title");

            return query.toString ();
        }




         /**
          * Like getSpeakerAnswerQuery, but takes the answer owner as parentKey and accepts labels
          * from either showKey or myShowUrn, while the answers themselves must belong to showKey.
          * The label title and the answer text come back as answer_title and answer_description.
          */
         public String getAttendeeAnswerQuery(
                String myShowUrn,
                String labelParentKey,
                String parentKey
        ) {

            StringBuilder query = new StringBuilder ();
            query.append ("select answer_label.key_id, ");/*the label question*/
            query.append ("answers.key_id as handoutKey, ");/* this is the handouts key, asset key for file*/

            query.append ("answer_label.title as answer_title, ");
            query.append ("answers.description as answer_description, ");
            query.append ("answers.parent_key, ");
            query.append ("answer_label.parent_key, ");
            query.append ("answer_label.display_order ");


            query.append ("from SHOW_DB.sur_detail as answers ");
            query.append ("join SHOW_DB.inv_detail as answer_label on answer_label.key_id = answers.inv_dtl_key ");
            query.append ("and answer_label.show_id in ('").append (showKey).append ("', '").append (myShowUrn).append ("') ");
            query.append ("and answer_label.active = 1 ");
            query.append ("and answer_label.parent_key = '").append (labelParentKey).append ("' ");

            query.append ("Where answers.show_id = '").append (showKey).append ("' ");
            query.append ("and answers.active = 1 ");
            query.append ("and answers.parent_key = '").append (parentKey).append ("'");

            return query.toString ();
        }

        /**
         * Static and package-private with the client key passed in, so code in the package can
         * build it without a ShowDb; the text matches findAssociationKeyQuery.
         */
        static String getAssociationKeyQuery(String clientKey) {
            StringBuilder s = new StringBuilder();
            s.append("SELECT con_parent.key_id FROM SHOW_DB.con_parent");
            s.append(" WHERE con_parent.parent_key = '" + clientKey + "'");
            s.append(" and con_parent.type = 604");
            return s.toString();
        }

        /**
         * Static counterpart of findAttendeesProfileFormSetup for an explicit show key.
         */
        static String getFormKeysQuery(String showKey) {
            StringBuilder s = new StringBuilder ();
            s.append ("SELECT frm_mast.key_id ");
            s.append ("FROM SHOW_DB.frm_mast ");
            s.append ("WHERE frm_mast.show_id = ").append ("'" + showKey + "' ");
            s.append ("and frm_mast.active = 1 ");
            s.append ("and frm_mast.type = 870 ");
            s.append ("and frm_mast.form_type in( 5 , 60) ");
            s.append ("ORDER BY frm_mast.create_date");
            return s.toString ();
        }


        /**
         * Lists the active consent rows (type 156) of the current user in this show, reached
         * through any con_parent whose parent_key is the user key. That key is read from KeyKeeper
         * when the method runs.
         */
        public String getAttendeeOptInStatusQuery(){
            StringBuilder s = new StringBuilder ();
            s.append("SELECT con_detail.key_id, con_detail.status ");
            s.append("FROM SHOW_DB.con_detail ");
            s.append("JOIN SHOW_DB.con_parent on con_parent.key_id = con_detail.parent_key ");
            s.append("AND con_parent.parent_key = '").append (keyKeeper.getUserKey()).append ("' ");
            s.append("WHERE con_detail.show_id = '").append (showKey).append("' ");
            s.append("AND con_detail.type = 156 ");/*consent section*/
            s.append ("AND con_detail.active = 1");
            return s.toString();
        }

        /**
         * Reads flag_mobile as status from the current user's active type 605 record in the show;
         * this is the flag that updateAttendeeOptInStatus writes and the attendee lists test.
         */
        public String getAttendeeOptInStatusQuery2(){
            StringBuilder s = new StringBuilder ();

            s.append ("SELECT con_parent.flag_mobile as status ");
            s.append ("FROM SHOW_DB.con_parent ");
            s.append ("WHERE con_parent.parent_key = '").append (keyKeeper.getUserKey()).append ("' ");
            s.append ("AND con_parent.show_id = '").append (showKey).append ("' ");
            s.append ("AND con_parent.type = 605 ");
            s.append ("AND con_parent.active = 1");
            return s.toString ();
        }

        /**
         * Sets flag_mobile and stamps updated with the current time on every active type 605
         * record of the current user in the show. Timestamp.toString writes the time as yyyy-mm-dd
         * hh:mm:ss.fffffffff in the default time zone. A flag of 1 keeps the attendee in the
         * lists, and any other non-null value hides them.
         */
        public String updateAttendeeOptInStatus(int flag_mobile, String objectKey) {
            StringBuilder s = new StringBuilder ();
            s.append ("UPDATE SHOW_DB.con_parent SET ");
            s.append ("flag_mobile = ").append (flag_mobile).append (", ");
            s.append ("updated = '").append (new Timestamp(  new Date ().getTime ())).append ("' ");
            s.append ("WHERE con_parent.parent_key = '").append (keyKeeper.getUserKey()).append ("' ");
            s.append ("AND con_parent.show_id = '").append (showKey).append ("' ");
            s.append ("AND con_parent.type = 605 "); /*attendee*/
            s.append ("AND con_parent.active = 1");
            return s.toString ();
        }

        /**
         * Existence check: LIMIT 1 returns at most one key_id of a type 669 con_parent under
         * parentKey, in any show. Zero rows means no such record exists.
         */
        public String attendeeHasMobileAppQuery(String parentKey){
            StringBuilder s = new StringBuilder ();
            s.append("select key_id from SHOW_DB.con_parent ");
            s.append("where parent_key = '").append(parentKey).append("' ");
            s.append("and type = 669 ");//this is a section in attendee tab thats hidden
            s.append ("LIMIT 1");
            return s.toString ();
        }


       /**
        * Static, so it needs only the show key. Reads text3 as exclude_roles from the active type
        * 562, sub_type 1 detail of the show's active type 562 form.
        */
       public static String sessionSpeakerRoleFilter(String showKey){
            StringBuilder query = new StringBuilder ();
            query.append ("select frm_detail.text3 as exclude_roles ");
            query.append ("From SHOW_DB.frm_detail ");
            query.append ("join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key ");
            query.append ("and frm_mast.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_mast.type = 562 ");/* Session  and speaker*/
            query.append ("and frm_mast.active = 1 ");
            query.append ("Where frm_detail.show_id = '").append (showKey).append ("' ");
            query.append ("and frm_detail.active = 1 ");
            query.append ("and frm_detail.type = 562 ");/* session  and speaker*/
            query.append ("and frm_detail.sub_type = 1");/* Display/Exclude section*/

            return query.toString ();
        }


       /**
        * Returns the current user's active status 3 records of type 605, 657 or 669 with contact
        * fields. The first column joins the first name, a space and the last name. The result has
        * two columns named country: the stored code, and after it a title looked up in sup_pick.
        */
       public String checkBoothStaffMember() {
            StringBuilder s = new StringBuilder ();
            s.append("select con_parent.first_name || ' ' || substr(''||con_parent.last_name,  0), ");

            s.append("con_parent.key_id, con_parent.order_number, con_parent.parent_key, con_parent.suffix, ");
            s.append("con_parent.company_name, con_parent.address1, con_parent.address2, con_parent.city, ");

            s.append("con_parent.state, con_parent.zip_code, con_parent.country, con_parent.type, ");
            // The lookup takes sup_pick rows with an empty client_id whose value equals the
            // right-trimmed code, and limit 1 keeps one title when several match.
            s.append("(select title from sup_pick where length(client_id) = 0 and value = rtrim(con_parent.country) limit 1) country, ");

            s.append("con_parent.first_name, con_parent.last_name, con_parent.title, ");
            // A null work_phone has a null length, so the CASE goes to else and phone comes back
            // null; only an empty work_phone falls back to phone.
            s.append("con_parent.credentials, con_parent.email, case when length(con_parent.work_phone) = 0 then con_parent.phone ");
            s.append("else con_parent.work_phone end as phone ");/* use the phone when the work phone is empty, otherwise use work */
            s.append("from SHOW_DB.con_parent ");

            s.append("where con_parent.show_id = ").append("'").append(showKey).append("'" );


           s.append(" and con_parent.active=1");
           s.append(" and con_parent.type in (605, 657, 669)");

           s.append(" and con_parent.sub_type in (3,5,7, 14)");
           s.append(" and con_parent.status = 3");

           s.append(" and con_parent.parent_key = ");
           s.append(   "'").append(keyKeeper.getUserKey()).append("'" );

           return s.toString ();
        }

        /**
         * Returns all columns of the show's active type 283, sub_type 2 sup_mast rows.
         */
        public String getGamingTimeQuery(){
            StringBuilder s = new StringBuilder ();
            s.append("select * " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.type = 283 " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.sub_type = 2 " +
                    "and sup_mast.show_id = '").append(keyKeeper.getShowKey ()).append("'");

            return s.toString();
        }

    }


    /**
     * Builds queries against USER_DB for the signed-in user: bookmarks and notes in net_itinerary,
     * registration and scan checks, appointments, event lists, an analytics INSERT and a small
     * work queue. Like ShowDb, it only builds text.
     */
    public static class UserDb {
        private KeyKeeper keyKeeper;
        private String clientKey;
        private String showKey;
        /**
         * applicationKey is the parent_key of the user's bookmark and note rows in net_itinerary;
         * userKey is matched against con_parent.parent_key and against appointment parties.
         */
        private String applicationKey;
        private String userKey;

        /**
         * Takes all four keys at construction, so call with again after any of them changes in
         * KeyKeeper.
         */
        private UserDb(Context context) {
            keyKeeper = KeyKeeper.getInstance(context);
            clientKey = keyKeeper.getClientKey();
            showKey  =  keyKeeper.getShowKey();
            applicationKey = keyKeeper.getApplicationKey ();
            userKey = keyKeeper.getUserKey();
        }

        public static UserDb with(Context context) {
            return new UserDb(context);
        }

        /**
         * Lists the client's active type 601 shows joined to the event-detail con_detail (type
         * 991, sub_type 12), newest start date first. The left-joined subquery adds venue, city,
         * state, country, a custom date and a description from each show's setup detail; shows
         * without one keep nulls.
         */
        public String findEventsSelection(){
            StringBuilder s = new StringBuilder();
            s.append("Select con_detail.status, ");
            s.append("con_parent.key_id as show_key, ");
            s.append("con_parent.client_id as client_key, ");
            s.append("con_parent.company_name as show_name, ");
            s.append("con_parent.custom_date1, ");//show start date
            s.append("con_parent.custom_date2, ");//show end date
            s.append("shows.custom_date, ");
            s.append("shows.venue, ");
            s.append("shows.city, ");//location
            s.append("shows.state, ");//location
            s.append("shows.country, ");//location
            s.append("shows.description, ");
            s.append("con_parent.updated ");
            s.append("from USER_DB.con_parent ");
            s.append("join USER_DB.con_detail on con_detail.inv_dtl_key = con_parent.key_id ");
            s.append("and con_detail.active = 1 ");
            s.append("and con_detail.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and con_detail.type = 991 ");//event details
            s.append("and con_detail.sub_type = 12 ");//affilated user
            // The subquery pairs each setup detail with its form through the WHERE join on
            // frm_mast.key_id; a show with several such details yields several rows.
            s.append("left join (select frm_mast.show_id, frm_detail.section_text1 as venue, frm_detail.section_text2 as city, ");
            s.append("frm_detail.section_text3 as state, frm_detail.section_text4 as country, ");
            s.append("frm_detail.section_text8 as custom_date, frm_detail.description ");

            s.append("from USER_DB.frm_detail, USER_DB.frm_mast ");

            s.append("where frm_detail.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and frm_detail.active = 1 ");
            s.append("and frm_detail.type = 641 ");
            s.append("and frm_detail.sub_type = 15 ");
            s.append("and frm_mast.key_id = frm_detail.parent_key ");
            s.append("and frm_mast.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and frm_mast.active = 1 ");
            s.append("and frm_mast.type = 991) as shows on shows.show_id = con_parent.key_id ");
            s.append("Where con_parent.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.type = 601 ");//id associated to user registered into an event, show


            s.append("Order by con_parent.custom_date1 desc");
            return s.toString ();
        }

        /**
         * Same as findEventsSelection, except that con_parent.key_id must equal the current show
         * key, so only the current event's rows return.
         */
        public String findCurrentEventInfo(){
            StringBuilder s = new StringBuilder();
            s.append("Select con_detail.status, ");
            s.append("con_parent.key_id as show_key, ");
            s.append("con_parent.client_id as client_key, ");
            s.append("con_parent.company_name as show_name, ");
            s.append("con_parent.custom_date1, ");//show start date
            s.append("con_parent.custom_date2, ");//show end date
            s.append("shows.custom_date, ");
            s.append("shows.venue, ");
            s.append("shows.city, ");//location
            s.append("shows.state, ");//location
            s.append("shows.country, ");//location
            s.append("shows.description, ");
            s.append("con_parent.updated ");

            s.append("from USER_DB.con_parent ");

            s.append("join USER_DB.con_detail on con_detail.inv_dtl_key = con_parent.key_id ");
            s.append("and con_detail.active = 1 ");
            s.append("and con_detail.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and con_detail.type = 991 ");//event details
            s.append("and con_detail.sub_type = 12 ");//affilated user

            s.append("left join (select frm_mast.show_id, frm_detail.section_text1 as venue, frm_detail.section_text2 as city, ");
            s.append("frm_detail.section_text3 as state, frm_detail.section_text4 as country, ");
            s.append("frm_detail.section_text8 as custom_date, frm_detail.description ");

            s.append("from USER_DB.frm_detail, USER_DB.frm_mast ");

            s.append("where frm_detail.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and frm_detail.active = 1 ");
            s.append("and frm_detail.type = 641 ");
            s.append("and frm_detail.sub_type = 15 ");
            s.append("and frm_mast.key_id = frm_detail.parent_key ");
            s.append("and frm_mast.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and frm_mast.active = 1 ");
            s.append("and frm_mast.type = 991) as shows on shows.show_id = con_parent.key_id ");

            s.append("Where con_parent.client_id = '").append(keyKeeper.getClientKey()).append("' ");
            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.key_id = '").append(keyKeeper.getShowKey()).append("' ");
            s.append("and con_parent.type = 601 ");//id associated to user registered into an event, show
            s.append("Order by con_parent.custom_date1 desc");
            return s.toString ();

        }



        /**
         * Lists the user's active bookmark rows (type 656) of one sub_type in this show, returning
         * the bookmarked object's key as link_key.
         */
        public String findBookmarkRecordsByType(int subType){
            StringBuilder s = new StringBuilder();
            s.append ("select planner.link_key, planner.key_id, planner.sub_type  ");
            s.append ("from USER_DB.net_itinerary as planner ");
            s.append ("Where planner.show_id = '").append (showKey).append ("' ");
            s.append ("and planner.parent_key = '").append (applicationKey).append ("' ");

            s.append ("and planner.type = 656 ");
            s.append ("and planner.sub_type = ").append (subType).append (" ");
            s.append ("and planner.active = 1 ");

            return s.toString ();
        }

        /**
         * Finds the user's bookmark for one object: a non-empty result means the object is
         * bookmarked, and key_id is the row's own key, the value findNoteRecordByDataBaseKeyId
         * takes.
         */
        public String findBookmarkRecordByObjectKeyId(String objectKeyId){
            StringBuilder s = new StringBuilder();
            s.append ("select planner.link_key, planner.key_id, planner.sub_type  ");
            s.append ("from USER_DB.net_itinerary as planner ");
            s.append ("Where planner.show_id = '").append (showKey).append ("' ");
            s.append ("and planner.parent_key = '").append (applicationKey).append ("' ");

            s.append ("and planner.type = 656 ");
            s.append ("and planner.link_key = ");
            s.append ("'").append (objectKeyId).append ("'");
            s.append ("and planner.active = 1 ");

            return s.toString ();
        }

        /**
         * Looks up one itinerary row by its own key_id and returns its note text in description.
         * Matching uses key_id and show alone, with no parent_key test.
         */
        public String findNoteRecordByDataBaseKeyId(String bookmarkKeyId){
            StringBuilder s = new StringBuilder();
            s.append ("select planner.description, planner.link_key, planner.key_id, planner.sub_type  ");
            s.append ("from USER_DB.net_itinerary as planner ");
            s.append ("Where planner.show_id = '").append (showKey).append ("' ");

            s.append ("and planner.type = 656 ");
            s.append ("and planner.key_id = ");
            s.append ("'").append (bookmarkKeyId).append ("'");
            s.append ("and planner.active = 1 ");

            return s.toString ();
        }




        /**
         * Returns the con_detail rows of this show whose product_key equals the session's and
         * whose parent is one of the user's active attendee records; any row means the user is
         * registered.
         */
        public String findIfUserRegisteredForThisSession(String sessionProductKey){

            StringBuilder query = new StringBuilder ();
            query.append ("SELECT con_detail.key_id ");
            query.append ("from USER_DB.con_detail ");
            query.append ("JOIN USER_DB.con_parent on con_parent.key_id = con_detail.parent_key ");
            query.append ("and con_parent.active = 1 ");
            query.append ("and con_parent.type = 605 ");/*605 = attendee*/
            query.append ("and con_parent.parent_key = ");
            query.append ("'").append (userKey).append ("' ");
            query.append ("WHERE con_detail.show_id = '").append (showKey).append ("' ");
            query.append ("and con_detail.active=1 ");
            query.append ("and con_detail.product_key= ");
            query.append ("'").append (sessionProductKey).append ("' ");

            return query.toString ();
        }



        /**
         * The same check against scn_detail.session_id; any row means a scan was recorded for the
         * user.
         */
        public String findIfUserHasBeenScannedForThisSession(String sessionProductKey){
            StringBuilder s = new StringBuilder();
            s.append("SELECT scn_detail.key_id ");
            s.append("from USER_DB.scn_detail ");

            s.append("JOIN USER_DB.con_parent on con_parent.key_id = scn_detail.parent_key ");
            s.append("and con_parent.active = 1 ");
            s.append("and con_parent.type = 605 ");

            s.append("and con_parent.parent_key = ");
            s.append("'").append (userKey).append ("' ");

            s.append("WHERE scn_detail.show_id = '").append (showKey).append ("' ");
            s.append("and scn_detail.active= 1 ");
            s.append("and scn_detail.session_id= ");
            s.append("'").append (sessionProductKey).append ("' ");


            return s.toString ();
        }

        /**
         * Returns the user's con_parent keys in this show of type 605 or 657 with sub_type 3 or 5,
         * most recently updated first, so the first row is the latest. No active filter is
         * applied.
         */
        public String findMasterKeyQuery() {
            StringBuilder s = new StringBuilder();
            s.append("select con_parent.key_id as master_key" );
            s.append(" from USER_DB.con_parent where con_parent.show_id = ");
            s.append("'").append(showKey).append("' ");
            s.append("and type in (605,657) ");
            // Only sub_type 3 or 5 here, while the ShowDb attendee builders also accept 7.
            s.append("and sub_type in (3,5) ");
            s.append("and parent_key = ");
            s.append("'").append (keyKeeper.getUserKey()).append ("' ");
            s.append("order by updated desc");
            return s.toString();
        }

        /**
         * Lists requested or approved appointments with a start date in which userKey is either
         * party, ordered by start. userKey comes from the argument, which shadows the field.
         */
        public String findAppointments(String userKey){
            StringBuilder s = new StringBuilder();
            s.append("select planner.start_date, ");

            s.append("planner.end_date, ");
            s.append("planner.confirmed, ");
            // The CASE returns the other party: for user U, a row with parent U and link V gives
            // V, and a row with parent V and link U also gives V.
            s.append("case when planner.parent_key = ");
            s.append("'").append(userKey).append("'"); //user key fill
            s.append(" then planner.link_key ");
            s.append("else planner.parent_key end as appointee_key ");

            s.append("from USER_DB.net_itinerary as planner ");
            s.append("Where planner.show_id = '").append(keyKeeper.getShowKey()).append("' ");

            s.append("and planner.type = 656 ");

            s.append("and planner.sub_type in (1,2,3,6) "); //meeting and one on one meeting
            s.append("and planner.active = 1 ");
            s.append("and planner.start_date is not null ");
            s.append("and planner.confirmed in (2,3) ");//requested or approve

            s.append("and (planner.link_key = ");
            s.append("'").append(userKey).append("' "); //user key fill
            s.append("or planner.parent_key = ");
            s.append("'").append(userKey).append("' ");
            s.append(")");
            s.append("order by start_date");
            return s.toString();
        }

        /**
         * Lists all the user's active itinerary rows that carry a note, by sub_type ascending and
         * then newest first within each sub_type.
         */
        public String findAllActiveNotesRecords(){
            StringBuilder s = new StringBuilder ();
            s.append ("select planner.link_key, planner.key_id, planner.description, planner.sub_type  ");
            s.append ("from USER_DB.net_itinerary as planner ");
            s.append ("Where planner.show_id = '").append (showKey).append ("' ");
            s.append ("and planner.parent_key = '").append (applicationKey).append ("' ");

            s.append ("and planner.type = 656 ");//bookmark
            s.append ("and planner.description is not null ");//note
            s.append ("and planner.active = 1 ");
            s.append ("order by sub_type asc, updated desc");


            return s.toString ();
        }

        /**
         * Reads custom_link1 from the user's most recently updated type 657 record in the show;
         * LIMIT 1 keeps only that record, and no active filter is applied.
         */
        public String findPlannerLoginRelationToBoothStaffPart1(){
            StringBuilder s = new StringBuilder();
            s.append("select con_parent.custom_link1 from USER_DB.con_parent ");
            s.append("where con_parent.show_id =  " );
            s.append("'").append(showKey).append("'");
            s.append(" and type in (657)");
            s.append(" and parent_key = " );
            s.append("'").append(userKey).append("' ");
            s.append("order by con_parent.updated desc limit 1");

            return s.toString();
        }


        /**
         * Builds an INSERT of one activity row: a random UUID key, active 1, client, show, the
         * user as parent_key, the current time, type 103, sub_type from _type, and link_key. Each
         * call makes a new key, so repeating a call adds a second row; the table name has no
         * database prefix.
         */
        public String buildAnalyticQueryWith(String link_key, int _type){
            StringBuilder s = new StringBuilder ();
            s.append("INSERT into activity (key_id, active, client_id, show_id, parent_key, create_date, type, sub_type, link_key"); s.append(" ) values ");
            s.append("('" ).append(UUID.randomUUID ().toString());/* a universally unique identifier (UUID) */
            s.append("', ").append(1).append(", ");/* active*/
            s.append("'" ).append(clientKey).append("', " );
            s.append("'" ).append(showKey).append("', ");
            s.append("'" ).append(userKey).append("', ");
            s.append("'" ).append( new Timestamp(  new Date ().getTime ())).append("', ");
            s.append(103).append(", " );/* login analytical type */
            s.append(_type).append(", ");/*sub type*/
            s.append("'" ).append(link_key).append("')");

            return s.toString();
        }

        /**
         * Adds a pending job to USER_DB.work_queue, with the url in title and the request
         * parameter in description, plus type 164, status 2, active 1 and the current time.
         * checkWorkQueue reads pending rows back and removeRecordInWorkQueue deletes one by
         * key_id, so a job stays queued until it is removed.
         */
        public String insertIntoWorkQueue(String url, String requestParameter){

            StringBuilder s = new StringBuilder ();
            // One timestamp per call, in Timestamp.toString form. Its zero-padded date and time
            // lead the text, so checkWorkQueue's ORDER BY create_date returns jobs oldest first.
            Timestamp ts = new Timestamp(  new Date ().getTime ());

            s.append("insert into USER_DB.work_queue ");
            s.append("(key_id, client_id, show_id, title, description, type, status, active, create_date) ");
            s.append("values(");
            s.append("'").append(UniqueKeyGenerator.getUniqueKey()).append("', " );/*keyid */
            s.append("'").append(clientKey).append("', ");/* client_id */
            s.append("'").append(showKey).append("', ");/* show_id*/
            s.append("'").append(url).append("', ");

            s.append("'").append(CloudUtilsHelper.replaceStokeWithSingleQuote(requestParameter)).append("', ");

            s.append(164).append(", ");/* type*/
            s.append(2).append(", ");/* status, pending */
            s.append(1).append(", ");/* active*/
            s.append("'").append(ts).append("')");
            return s.toString();
        }
        /**
         * Deletes a work queue row by key_id whatever its status; a key with no row deletes
         * nothing.
         */
        public String removeRecordInWorkQueue(String keyId){
            StringBuilder s = new StringBuilder ();
            s.append("DELETE from USER_DB.work_queue ");
            s.append("where key_id = " );
            s.append("'").append(keyId).append("'");
            return s.toString();
        }


        /**
         * Returns every pending job across clients and shows, oldest first, with the url in title
         * and the request parameter in description, as insertIntoWorkQueue stored them.
         */
        public String checkWorkQueue(){
            StringBuilder s = new StringBuilder ();
            s.append("select key_id, title, description from USER_DB.work_queue ");
            s.append("where status = 2 ");/* pending*/
            s.append("order by create_date");
            return s.toString();
        }


    }
}
