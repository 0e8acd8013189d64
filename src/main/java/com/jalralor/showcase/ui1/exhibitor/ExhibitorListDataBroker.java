/*
 * Loads exhibitors for the current show from the local database and gives a list screen
 * header-grouped lists sorted by company name or by booth number. It keeps three source lists: the
 * full list, a pre-filtered list and a user-filtered list. currentDisplayType picks which of them
 * the two public sort getters read. Filtered lists come from a filter-key query through
 * setPreFilter or setUserFilter, and every load applies bookmark-only mode and the exclude-TBD
 * display setting. Sorted copies of the full and pre-filtered lists are cached until their source
 * is replaced, while the user-filtered list is re-sorted in place on each request. Callers run
 * init() before reading, and call a filter setter before switching the display type to that
 * filtered list.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.CompareHelper;
import com.jalralor.showcase.utils.StringUtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
public class ExhibitorListDataBroker {
    /**
     * These are the values for currentDisplayType, and each selects the source list that
     * getSortExhibitorsByCompanyNames and getSortExhibitorsByBoothNumber read from.
     */
    public static final int DEFAULT_RAW_EXHIBITOR_LIST = 0;
    public static final int PRE_FILTERED_EXHIBITOR_LIST = 1;
    public static final int USER_FILTERED_EXHIBITOR_LIST = 2;

    /**
     * Used for application-context database access, bookmark reads and the filtering-options
     * check.
     */
    private Activity activity;
    /**
     * Fixed at construction; when true, every load keeps only exhibitors whose key_id is in the
     * exhibitor bookmark set read from the database at load time.
     */
    private boolean bookmarkItemOnly;
    private int currentDisplayType = DEFAULT_RAW_EXHIBITOR_LIST;
    private KeyKeeper keyKeeper;
    /**
     * Supplies isExcludeTBD, which makes each load drop exhibitors whose booth string is empty.
     */
    private ExhibitorDisplaySetup exhibitorDisplaySetup;
    /**
     * Replaced as a whole by initializedRawExhibitorData rather than cleared; it starts empty, so
     * sort getters called before init() return empty lists.
     */
    private List<Exhibitor> rawExhibitorList = new ArrayList<>();
    /**
     * Sorted copies are built lazily on first request, and null means not built yet. Reloading or
     * replacing the source list resets them.
     */
    private List<Exhibitor> rawExhibitorListWithCompanySort = null;
    private List<Exhibitor> rawExhibitorListWithBoothSort = null;
    /**
     * Set only by setPreFilter, so it is empty, and the pre-filtered display shows nothing, until
     * that has been called.
     */
    private List<Exhibitor> preFilteredExhibitorList = new ArrayList<>();
    /**
     * Holds the cached sorted copies of preFilteredExhibitorList, built on first request and reset
     * to null by setPreFilter.
     */
    private List<Exhibitor> preFilteredExhibitorListWithCompanySort = null;
    private List<Exhibitor> preFilteredExhibitorListWithBoothSort = null;
    /**
     * Set by setUserFilter and has no sorted cache, because its two getters sort this list itself
     * in place on each call.
     */
    private List<Exhibitor> userFilteredExhibitorList = new ArrayList<>();

    /**
     * Holds the keys from the most recent setPreFilter or setUserFilter call;
     * setDisplayDefaultNoFilter empties it.
     */
    private ArrayList<String> filterKeys = new ArrayList<>();

    /**
     * One comparator of each kind is shared by every sort in this class.
     */
    private CompareHelper.CompanyNameCompare companyNameCompare = new CompareHelper.CompanyNameCompare();
    private CompareHelper.BoothNumberCompare boothNumberCompare = new CompareHelper.BoothNumberCompare();
    /**
     * Read once in init(); isDisplayFilteringOptions also hides the options while the pre-filtered
     * view is active.
     */
    private boolean displayFilteringOptions;

    //////////////////////////////////////////////////////////////////////////////////////////
    //  constructor
    ////////////////////////////////////////////////////////////////////////////////////////////
    public ExhibitorListDataBroker(Activity activity, boolean bookmarkItemOnly) {
        // Only stores state here; no database work happens until init() runs.
        this.activity = activity;
        keyKeeper = KeyKeeper.getInstance(activity);
        exhibitorDisplaySetup = new ExhibitorDisplaySetup(activity);
        this.bookmarkItemOnly = bookmarkItemOnly;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // method
    ////////////////////////////////////////////////////////////////////////////////////////////

    public static int getFilteredExhibitorCount(Activity activity, ArrayList<String> filterKeys,
                                                boolean countOnlyKeyIds, ArrayList<String> exhibitorsAndOrRelay) {
        // Static, so it works without a broker. With countOnlyKeyIds, only rows whose key_id is in
        // exhibitorsAndOrRelay are counted: rows with keys a, b and c against a list holding b and
        // d give 1. Otherwise the cursor's row count is returned, with no bookmark or booth
        // checks.
        int count = 0;

        String SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitorsByFilterKeys(filterKeys);

        Cursor c = null;
        try {

            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if( countOnlyKeyIds) {

                if( c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        do {
                            String exhibitorKey = c.getString(c.getColumnIndex("key_id"));
                            if (exhibitorsAndOrRelay.contains(exhibitorKey)) {
                                count++;
                            }
                        } while (c.moveToNext());
                    }
                }
            } else
                count = c.getCount();

        } finally {
            // Closing in finally releases the cursor even when the query or a column read throws;
            // unlike the loaders below, exceptions here are not caught and reach the caller.
            if( c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Loads the full list first, then reads the filtering-options flag, and returns this so
     * construction and loading can be chained.
     */
    public ExhibitorListDataBroker init() {
        initializedRawExhibitorData();
        checkDisplayFilterOptions();
        return this;
    }

    public boolean isDisplayFilteringOptions() {
        // filtering options are never shown while the pre-filtered list is displayed
        return (displayFilteringOptions && currentDisplayType != PRE_FILTERED_EXHIBITOR_LIST);
    }

    private void checkDisplayFilterOptions() {
        // Evaluated only here, so a later change in filter data is seen only after another init().
        displayFilteringOptions = FilteringDataBroker.displayExhibitorFilteringOptions(activity);
    }


    public List<Exhibitor> getRawExhibitorList() {
        // Returns the stored list itself, not a copy; a reload replaces the field, so a reference
        // held from before keeps the old rows.
        return rawExhibitorList;
    }


    private List<Exhibitor> getUserFilteredExhibitorListWithCompanySort() {
        // No copy is made. The stored user-filtered list itself is reordered and stays in
        // company-name order until another sort runs.
        List<Exhibitor> companySortExhibitorList = userFilteredExhibitorList;
        Collections.sort(companySortExhibitorList, companyNameCompare);
        return companySortExhibitorList;
    }

    private List<Exhibitor> getUserFilteredExhibitorListWithBoothSort() {
        // Uses the same in-place sort as the company variant, so after calling both the stored
        // list is in the order of whichever ran last.
        List<Exhibitor> boothSortExhibitorList = userFilteredExhibitorList;
        Collections.sort(boothSortExhibitorList, boothNumberCompare);
        return boothSortExhibitorList;
    }

    private List<Exhibitor> getPreFilteredExhibitorListWithCompanySort() {
        // Copying before sorting leaves preFilteredExhibitorList in query order and keeps the two
        // sorted caches independent of each other.
        if (preFilteredExhibitorListWithCompanySort == null) {
            preFilteredExhibitorListWithCompanySort = new ArrayList<>();
            preFilteredExhibitorListWithCompanySort.addAll( preFilteredExhibitorList);
            Collections.sort(preFilteredExhibitorListWithCompanySort, companyNameCompare);
        }
        return preFilteredExhibitorListWithCompanySort;
    }

    private List<Exhibitor> getPreFilteredExhibitorListWithBoothSort() {
        if( preFilteredExhibitorListWithBoothSort == null) {
            preFilteredExhibitorListWithBoothSort = new ArrayList<>();
            preFilteredExhibitorListWithBoothSort.addAll( preFilteredExhibitorList);
            Collections.sort( preFilteredExhibitorListWithBoothSort, boothNumberCompare);
        }
        return preFilteredExhibitorListWithBoothSort;
    }

    private List<Exhibitor> getRawExhibitorListWithCompanySort() {
        // Copying leaves rawExhibitorList in query order, which is the order getRawExhibitorList
        // still returns.
        if( rawExhibitorListWithCompanySort == null) {
            rawExhibitorListWithCompanySort = new ArrayList<>();
            rawExhibitorListWithCompanySort.addAll( rawExhibitorList);
            Collections.sort( rawExhibitorListWithCompanySort, companyNameCompare);
        }
        return rawExhibitorListWithCompanySort;
    }

    private List<Exhibitor> getRawExhibitorListWithBoothSort() {

        // Uses the same lazy copy-and-sort as the company cache, with the booth comparator.
        if( rawExhibitorListWithBoothSort == null) {
            rawExhibitorListWithBoothSort = new ArrayList<>();
            rawExhibitorListWithBoothSort.addAll( rawExhibitorList);
            Collections.sort( rawExhibitorListWithBoothSort, boothNumberCompare);
        }
        return rawExhibitorListWithBoothSort;
    }

    public List<Exhibitor> sortExhibitorsByBoothNumber(List<Exhibitor> exhibitors) {
        // Expects input already in booth order. A header row is inserted only when the range
        // differs from the previous item's range, so unsorted input can repeat a header. Returns a
        // new list, but headerText is set on the passed-in exhibitors themselves.
        List<Exhibitor> exhibitorsSorted = new ArrayList<>();
        // Starts as a value that no computed range equals, so the first exhibitor always gets a
        // header.
        String currentRange = " ";
        String range = "0";
        for (Exhibitor exhibitor : exhibitors) {

            if (!exhibitor.getBooth().isEmpty()) {
                // Booths that don't start with a digit, e.g. "A", "AB." or "A12".
                boolean hasLetters = !Character.isDigit(exhibitor.getBooth().charAt(0));
                if (!hasLetters) {
                    int currentValue = 0;
                    // Only leading digits are read, so "12B" gives 12.
                    String number = "";
                    for (int i = 0; i < exhibitor.getBooth().length(); i++) {
                        Character c = exhibitor.getBooth().charAt(i);
                        if (Character.isDigit(c)) {
                            number += c;
                        } else {
                            break;
                        }
                    }
                    // number is never empty here, because the first character was already checked
                    // to be a digit.
                    currentValue = Integer.parseInt(number);


                    // Buckets by magnitude: 7 gives "0", 47 gives 4 + "0" = "40", 305 gives 3 +
                    // "00" = "300", and 1234 gives 12 + "00" = "1200".
                    if (currentValue < 10) {
                        range = "0";
                    } else if (currentValue >= 10 && currentValue < 100) {
                        range = currentValue / 10 + "0";
                    } else {
                        range = currentValue / 100 + "00";
                    }

                } else {
                    // booths not starting with a digit are grouped by their first character
                    range = exhibitor.getBooth().substring(0, 1);
                }
            } else {
                // All exhibitors with an empty booth share one "Other" group.
                range = "Other";
            }
            // Each exhibitor carries its group label as well, not only the header row.
            exhibitor.setHeaderText(range);
            if (!range.equals(currentRange)) {
                // Header rows are new Exhibitor objects with only the header flag and the label
                // set.
                Exhibitor header = new Exhibitor();
                header.setHeader(true);
                header.setHeaderText(range);
                exhibitorsSorted.add(header);
                currentRange = range;
            }

            exhibitorsSorted.add(exhibitor);

        }
        return exhibitorsSorted;
    }

    public List<Exhibitor> sortExhibitorsByCompanyName(List<Exhibitor> exhibitors) {
        // Expects input already in company-name order. A header row is added whenever the
        // upper-cased first letter differs from the previous one, so "apple" and "Acme" share the
        // header "A".
        List<Exhibitor> exhibitorsSorted = new ArrayList<>();
        // Starting with a space makes the first exhibitor open a header for any name that does not
        // begin with a space.
        char letter = ' ';
        for (Exhibitor exhibitor : exhibitors) {
            char currentLetter = exhibitor.getName().charAt(0);
            currentLetter = Character.toUpperCase(currentLetter);
            String c = String.valueOf(currentLetter);
            exhibitor.setHeaderText(c);
            if (currentLetter != Character.toUpperCase(letter)) {
                Exhibitor header = new Exhibitor();
                header.setHeader(true);
                header.setHeaderText(c);
                exhibitorsSorted.add(header);
                letter = currentLetter;
            }

            exhibitorsSorted.add(exhibitor);
        }
        return exhibitorsSorted;
    }

    public HashMap<String, Exhibitor> lookupExhibitorsFromDbByExhibitorKeys(List<String> exhibitorKeys) {
        // Fetches the given exhibitor keys for the current show and returns them keyed by key_id;
        // keys that match no row are simply absent from the map.
        HashMap<String, Exhibitor> exhibitors = new HashMap<>();
        // Joins the keys with commas for the in (...) clause below.
        String keys = StringUtilsKt.StringListToCsv(exhibitorKeys, ",", true);
        // Takes con_parent rows of type 623 with status 3 that are active in the current show. It
        // uses the company name of an active type-635 child row when one exists, and otherwise the
        // row's own name. The group key comes from inv_mast, matched by booth number. The HashMap
        // does not keep the query's name order.
        String SQL = "select con_parent.key_id, coalesce(exhibitor.company_name,con_parent.company_name) company_name, inv_mast.group_key, " +
                "con_parent.status, con_parent.booth_no, con_parent.alert_listed " +
                "from SHOW_DB.con_parent " +
                "left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id " +
                "and exhibitor.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and exhibitor.active = 1 " +
                "and exhibitor.type = 635 " +
                "left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no " +
                "and con_parent.type = 623) " +
                "where SHOW_DB.con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and con_parent.active = 1 " +
                "and con_parent.type = 623 " +
                "and con_parent.status = 3 " +
                "and con_parent.key_id in (" + keys + ") " +
                "Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, " +
                "con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed " +
                "order by company_name COLLATE NOCASE";

        Cursor c = null;
        try {

            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if (c != null) {
                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            String exhibitorId = c.getString(c.getColumnIndex("key_id"));
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String booth = c.getString(c.getColumnIndex("booth_no"));
                            String groupKey = c.getString(c.getColumnIndex("group_key"));

                            Exhibitor exhibitor = new Exhibitor();
                            exhibitor.setKeyId(exhibitorId);
                            exhibitor.setName(companyName);
                            exhibitor.setBooth(booth);
                            exhibitor.setGroupKey(groupKey);

                            // A repeated key_id would overwrite the earlier entry, so the last row
                            // for a key wins.
                            exhibitors.put(exhibitorId, exhibitor);

                        } while (c.moveToNext());

                    }
                }

                c.close();
            }

        } catch (Exception e) {
            // Errors are only logged, and the map holds whatever rows were read before the
            // failure.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exhibitors;
    }


    /**
     * Reloads the full list. In bookmark-only mode only bookmarked exhibitors are kept.
     */
    public void initializedRawExhibitorData() {

        // The bookmark set is read once per reload and only in bookmark-only mode; otherwise it
        // stays empty and is never consulted.
        HashSet<String> bookmarkedHash = new HashSet<>();
        if (bookmarkItemOnly) {
            bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(activity);
        }
        List<Exhibitor> exhibitorList = new ArrayList<>();
        String SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitors(null);

        Cursor c = null;
        try {

            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if (c != null) {
                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            String exhibitorId = c.getString(c.getColumnIndex("key_id"));
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String booth = c.getString(c.getColumnIndex("booth_no"));
                            String groupKey = c.getString(c.getColumnIndex("group_key"));
                            // Because of short-circuiting, the bookmark set is checked only in
                            // bookmark-only mode.
                            if (!bookmarkItemOnly || bookmarkedHash.contains(exhibitorId)) {

                                Exhibitor exhibitor = new Exhibitor();
                                exhibitor.setKeyId(exhibitorId);
                                exhibitor.setName(companyName);
                                exhibitor.setBooth(booth);
                                exhibitor.setGroupKey(groupKey);
                                // With exclude-TBD set, exhibitors with an empty booth string are
                                // dropped; otherwise every row that passed the bookmark check is
                                // kept.
                                if (exhibitorDisplaySetup.isExcludeTBD()) {
                                    if( exhibitor.getBooth().length() != 0) {
                                        exhibitorList.add(exhibitor);
                                    }
                                }else {
                                    exhibitorList.add(exhibitor);
                                }

                            }

                        } while (c.moveToNext());

                    }
                }

                c.close();
            }

        }  catch (Exception e) {
            // On failure, the rows gathered so far still become the new full list below.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Clearing the caches makes the next sort getter rebuild them from the new list.
        rawExhibitorList = exhibitorList;
        rawExhibitorListWithCompanySort = null;
        rawExhibitorListWithBoothSort = null;

    }

    public void setUserFilter(ArrayList<String> filterKeys) {
        // No cache reset is needed, because the user-filtered getters sort this list afresh on
        // each call.
        userFilteredExhibitorList = getFilteredExhibitorList( filterKeys);
    }

    public void setPreFilter(ArrayList<String> filterKeys) {
        // Dropping the cached sorted copies makes them rebuild from the new pre-filtered rows.
        preFilteredExhibitorList = getFilteredExhibitorList( filterKeys);;
        preFilteredExhibitorListWithCompanySort = null;
        preFilteredExhibitorListWithBoothSort = null;
    }

    private List<Exhibitor> getFilteredExhibitorList(ArrayList<String> filterKeys) {

         HashSet<String> bookmarkedHash = new HashSet<>();
        if (bookmarkItemOnly) {
            bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(activity);
        }

        // This is a side effect: it records the keys so getFilterKeys reports the last filter
        // applied, whichever setter called this method.
        this.filterKeys = filterKeys;
        List<Exhibitor> filteredExhibitorList = new ArrayList<>();


        // Runs the same filter-key query as getFilteredExhibitorCount, then applies the bookmark
        // and exclude-TBD rules that the count does not apply.
        String SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitorsByFilterKeys(filterKeys);
        Cursor c = null;
        try {

            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if (c != null) {
                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            String exhibitorId = c.getString(c.getColumnIndex("key_id"));
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String booth = c.getString(c.getColumnIndex("booth_no"));
                            String groupKey = c.getString(c.getColumnIndex("group_key"));

                            Exhibitor exhibitor = new Exhibitor();
                            exhibitor.setKeyId(exhibitorId);
                            exhibitor.setName(companyName);
                            exhibitor.setBooth(booth);
                            exhibitor.setGroupKey(groupKey);
                            if (!bookmarkItemOnly || bookmarkedHash.contains(exhibitorId)) {
                                if (exhibitorDisplaySetup.isExcludeTBD()) {
                                    if( exhibitor.getBooth().length() != 0) {
                                        filteredExhibitorList.add(exhibitor);
                                    }
                                }else {
                                    filteredExhibitorList.add(exhibitor);
                                }
                            }


                        } while (c.moveToNext());

                    }
                }

                c.close();
            }

        } catch (Exception e) {
            // Errors are logged, and the rows read so far are returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return filteredExhibitorList;
    }

    public List<Exhibitor> getSortExhibitorsByCompanyNames() {
        // Returns a new list with header rows, built from the source list that currentDisplayType
        // selects; for the user-filtered type this also reorders the stored list.
        List<Exhibitor> exhibitorList = null;
        switch( currentDisplayType) {
            case DEFAULT_RAW_EXHIBITOR_LIST:
                exhibitorList = getRawExhibitorListWithCompanySort();
                break;
            case PRE_FILTERED_EXHIBITOR_LIST:
                exhibitorList = getPreFilteredExhibitorListWithCompanySort();
                break;
            case USER_FILTERED_EXHIBITOR_LIST:
                exhibitorList = getUserFilteredExhibitorListWithCompanySort();
                break;
        }
        if (exhibitorList != null) {
            return sortExhibitorsByCompanyName(exhibitorList);
        } else {
            return new ArrayList<Exhibitor>();
        }
    }

    public List<Exhibitor> getSortExhibitorsByBoothNumber() {
        // Selects the source list the same way as the company-name getter. Both getters set
        // headerText on the same Exhibitor objects, so the labels reflect whichever sort ran last.
        List<Exhibitor> exhibitorList = null;
        switch( currentDisplayType) {
            case DEFAULT_RAW_EXHIBITOR_LIST:
                exhibitorList = getRawExhibitorListWithBoothSort();
                break;
            case PRE_FILTERED_EXHIBITOR_LIST:
                exhibitorList = getPreFilteredExhibitorListWithBoothSort();
                break;
            case USER_FILTERED_EXHIBITOR_LIST:
                exhibitorList = getUserFilteredExhibitorListWithBoothSort();
                break;
        }
        if (exhibitorList != null) {
            return sortExhibitorsByBoothNumber(exhibitorList);
        } else {
            return new ArrayList<Exhibitor>();
        }
    }



    public int getCurrentDisplayType() {
            return currentDisplayType;
    }

    public void setDisplayPreFilterFirst() {
        // Only switches the source; the list shown is whatever setPreFilter last stored, or an
        // empty list if it was never called.
        currentDisplayType = PRE_FILTERED_EXHIBITOR_LIST;
    }

    public void setDisplayUserInputFilter() {
        // Only switches the source; the list shown is whatever setUserFilter last stored, or an
        // empty list if it was never called.
        currentDisplayType = USER_FILTERED_EXHIBITOR_LIST;
    }

    public void setDisplayDefaultNoFilter() {
        currentDisplayType = DEFAULT_RAW_EXHIBITOR_LIST;
        // Clears the stored keys but keeps both filtered lists, so switching back to a filtered
        // type shows the earlier rows.
        filterKeys = new ArrayList<String>();
    }


    public ArrayList<String> getFilterKeys() {
        // Returns the stored list itself, not a copy.
        return filterKeys;
    }

    public static Exhibitor findExhibitorFromDbById(Context applicationContext, String searchKeyId) {
        // Static lookup by key, with no bookmark or booth checks. If the query yields several rows
        // the last one wins, and null is returned when there are no rows or the query fails.
        Exhibitor exhibitor = null;
        String SQL = QueryLibrary.ShowDb.with(applicationContext).findExhibitors(searchKeyId);
        Cursor c = null;
        try {

            c = DatabaseHelper.getInstance(applicationContext).db.rawQuery(SQL, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            String exhibitorId = c.getString(c.getColumnIndex("key_id"));
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String booth = c.getString(c.getColumnIndex("booth_no"));
                            String groupKey = c.getString(c.getColumnIndex("group_key"));

                            exhibitor = new Exhibitor();
                            exhibitor.setKeyId(exhibitorId);
                            exhibitor.setName(companyName);
                            exhibitor.setBooth(booth);
                            exhibitor.setGroupKey(groupKey);
                        } while (c.moveToNext());
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exhibitor;
    }

}
