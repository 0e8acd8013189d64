/*
 * Loads filter categories and their selectable items for the exhibitor and session lists from the
 * local show database, tracks which items are ticked, and saves those ticks per list type in
 * shared preferences. Configurator.get is the entry point: it can read the cached selection, then
 * has Exhibitor or Session query the option rows, fill each option's items, and re-tick cached
 * items by matching option code and item key. Callers then read the ticked keys from the
 * Configurator and pass them to getItemCountByFilterKeys for a result count. Helper.save writes
 * the ticks back under the same menu type that get reads (2000 for exhibitors, 1000 for sessions).
 * Every query is scoped by the show key from KeyKeeper, and the exhibitor item query also by the
 * client key.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorListDataBroker;
import com.jalralor.showcase.ui1.session.SessionListDataBroker;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilteringDataBroker {

    /**
     * True when at least one exhibitor filter category row exists; the database query runs again
     * on every call, and a failed query yields an empty list and so false.
     */
    public static boolean displayExhibitorFilteringOptions(Activity activity) {
        return getExhibitorFilterOptions(activity).size() > 0;
    }

    /**
     * Same check for sessions, using the three session sub-types; categories with an empty title
     * are dropped before counting.
     */
    public static boolean displaySessionFilteringOptions(Activity activity) {
        return getSessionFilterOptions(activity).size() > 0;
    }

    private static List<Configurator.FilterOptions> getExhibitorFilterOptions(Activity activity) {
        // Selects the enabled, active category rows of type 996 whose sub_type is 66, in display
        // order, with the show key spliced in as a quoted literal.
        String query =
                "select " +
                        "mobile_menu.title as title, " +
                        "mobile_menu.key_id as key_id, " +
                        "mobile_menu.updated as updated, " +
                        "mobile_menu.vstamp as vstamp, " +
                        "mobile_menu.sub_type as net_code " +
                        "from " +
                        "SHOW_DB" + ".sup_mast as mobile_menu " +
                        "Where  " +
                        "mobile_menu.show_id = " + "'" +  KeyKeeper.getInstance(activity).getShowKey() +"' and " +
                        "mobile_menu.type = 996 and " +
                        "mobile_menu.active = 1 and " +
                        "mobile_menu.status = 1 and " +
                        "mobile_menu.sub_type = " + Configurator.FilterOptions.EXHIBITOR_PRODUCT_SUB_TYPE + " " +
                        "Order by " +
                        "mobile_menu.display_order";

        Cursor c = null;
        List<Configurator.FilterOptions> list = new ArrayList<>();


        try {
            c = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    String title = c.getString(c.getColumnIndex("title"));
                    // The net_code column is sub_type under an alias, so each option's netCode
                    // holds the sub-type (66 here), not an inventory net code;
                    // getExhibitorFilterItems maps it back.
                    int net_code = c.getInt(c.getColumnIndex("net_code"));
                    list.add(new Configurator.FilterOptions(net_code, title));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets whatever rows were read
            // before it, possibly none.
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return list;
    }


    /**
     * Returns the product items that at least one active exhibitor entry links to, one Item per
     * distinct key and title, sorted by title, with no colour value.
     */
    private static List<Configurator.FilterOptions.Item> getExhibitorFilterItems(Activity activity, int net_code) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        List<Configurator.FilterOptions.Item> items = new ArrayList<>();
        int inv_net_code = 0;
        // Maps the option's sub-type to the inventory net code the items live under: 66 becomes
        // 1003. Any other value leaves 0, so the query still runs, filtering on net_code 0.
        switch (net_code) {
            case Configurator.FilterOptions.EXHIBITOR_PRODUCT_SUB_TYPE:
                inv_net_code = Configurator.FilterOptions.EXHIBITOR_PRODUCT_NET_CODE;
                break;
        }

        Cursor cursor = null;
        try {
            // Chain of joins: con_parent rows of type 635 in this show, their sur_detail links to
            // inv_detail items of this client, and each con_parent's parent checked as an active
            // exhibitor of type 623 with status 3; inv_mast restricts the items to the mapped net
            // code.
            String query =
                    "select " +
                            "inv_detail.key_id, " +
                            "inv_detail.title " +
                            "from " +
                            "SHOW_DB" + ".con_parent, " +
                            "SHOW_DB" + ".sur_detail, " +
                            "SHOW_DB" + ".inv_detail, " +
                            "SHOW_DB" + ".con_parent as exhibitor, " +
                            "SHOW_DB" + ".inv_mast " +
                            "Where " +
                            "con_parent.show_id = " + "'" + keyKeeper.getShowKey() + "' " +
                            "and con_parent.type = 635 " +
                            "and con_parent.active = 1 " +
                            "and con_parent.key_id = sur_detail.parent_key " +
                            "and sur_detail.show_id = " + "'" + keyKeeper.getShowKey() + "' " +
                            "and sur_detail.active = 1 " +
                            "and sur_detail.inv_dtl_key = inv_detail.key_id " +
                            "and inv_detail.client_id = '" + keyKeeper.getClientKey() + "' " +
                            "and inv_detail.active = 1 " +
                            "and con_parent.parent_key = exhibitor.key_id " +
                            "and exhibitor.show_id = '" + keyKeeper.getShowKey() + "' " +
                            "and exhibitor.active = 1 " +
                            "and exhibitor.type = 623 " +
                            "and exhibitor.status = 3 " +

                            "and inv_detail.parent_key= inv_mast.key_id " +
                            "and inv_mast.net_code = " + inv_net_code + " " +
                            "Group by inv_detail.title, inv_detail.key_id " +
                            "Order by inv_detail.title";

            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String key_id = cursor.getString(cursor.getColumnIndex("key_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    items.add(new Configurator.FilterOptions.Item(key_id, title, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return items;
    }

    /**
     * Reads the session filter categories, whose sub_type is one of 61, 62 or 63, ordered by
     * display_order; as with exhibitors the sub-type is returned under the net_code alias.
     */
    private static List<Configurator.FilterOptions> getSessionFilterOptions(Activity activity) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        String query =
                "select " +
                        "mobile_menu.title as title, " +
                        "mobile_menu.sub_type as net_code, " +
                        "mobile_menu.key_id as key_id " +
                        "from " +
                        "SHOW_DB" + ".sup_mast as mobile_menu " +
                        "Where " +
                        "mobile_menu.show_id = " + "'" + keyKeeper.getShowKey() + "' " +
                        "and mobile_menu.type = 996 " +
                        "and mobile_menu.active = 1 " +
                        "and mobile_menu.status = 1 " +
                        "and mobile_menu.sub_type in (" + Configurator.FilterOptions.SESSION_TRACKS_SUB_TYPE + ", " + Configurator.FilterOptions.SESSION_TOPICS_SUB_TYPE + ", " + Configurator.FilterOptions.SESSION_TYPES_SUB_TYPE + ") " +
                        "Order by " +
                        "mobile_menu.display_order asc";

        Cursor cursor = null;
        List<Configurator.FilterOptions> list = new ArrayList<>();
        try {
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(query, null);
            // No null check on the cursor here; an exception from a null cursor falls into the
            // catch below, which leaves the list empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    int net_code = cursor.getInt(cursor.getColumnIndex("net_code"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // Rows with a null or empty title are skipped, so they never become categories
                    // and never count toward displaySessionFilteringOptions.
                    if (!TextUtils.isEmpty(title)) list.add(new Configurator.FilterOptions(net_code, title));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Returns the selectable items for one session category, identified by its sub-type as stored
     * in FilterOptions.netCode, each with the promotion_code column as its colour value.
     */
    static List<Configurator.FilterOptions.Item> getSessionFilterItems(Activity activity, int subType) {
        boolean hasMatched = false;
        List<Configurator.FilterOptions.Item> list = new ArrayList<>();
        int net_code1 = 0, net_code2 = 0;
        // Each session sub-type maps to two inventory net codes, and the query takes items under
        // either. For example 62 becomes 1017 and 1031. An unknown sub-type leaves hasMatched
        // false.
        switch (subType) {
            case Configurator.FilterOptions.SESSION_TRACKS_SUB_TYPE:
                net_code1 = Configurator.FilterOptions.SESSION_TRACKS_CATEGORY_NET_CODE1;
                net_code2 = Configurator.FilterOptions.SESSION_TRACKS_CATEGORY_NET_CODE2;
                hasMatched = true;
                break;
            case Configurator.FilterOptions.SESSION_TOPICS_SUB_TYPE:
                net_code1 = Configurator.FilterOptions.SESSION_TOPICS_CATEGORY_NET_CODE1;
                net_code2 = Configurator.FilterOptions.SESSION_TOPICS_CATEGORY_NET_CODE2;
                hasMatched = true;
                break;
            case Configurator.FilterOptions.SESSION_TYPES_SUB_TYPE:
                net_code1 = Configurator.FilterOptions.SESSION_TYPES_CATEGORY_NET_CODE1;
                net_code2 = Configurator.FilterOptions.SESSION_TYPES_CATEGORY_NET_CODE2;
                hasMatched = true;
                break;
        }
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

        // Keeps only items that some track row links to via link_key, where that track's parent is
        // an active session of this show. Sessions count when they are type 673, or type 671
        // unless the item's custom_text4 contains 9, or type 122 when custom_text4 contains 37.
        // Items with empty titles are dropped and results are ordered by display_order, then
        // title.
        String query =
                "Select inv_detail.key_id, inv_detail.title as title, inv_detail.promotion_code as rgb_value from " + "SHOW_DB" + ".inv_mast " +
                        "join " + "SHOW_DB" + ".inv_detail on inv_detail.parent_key = inv_mast.key_id and inv_detail.show_id =  '" + keyKeeper.getShowKey() + "' and inv_detail.active = 1 " +
                        "join " + "SHOW_DB" + ".inv_detail track on track.link_key = inv_detail.key_id and track.show_id = '" + keyKeeper.getShowKey() + "' and track.active = 1 " +
                        "join " + "SHOW_DB" + ".inv_mast session on session.key_id = track.parent_key and session.show_id = '" + keyKeeper.getShowKey() + "' and session.active = 1 " +
                        "and (" +
                        "(session.type=671 and (inv_mast.custom_text4 not like '%9%' or inv_mast.custom_text4 is null))" +
                        " or (session.type =673) or (session.type = 122 and cast (inv_mast.custom_text4 as char(50)) like '%37%')) " +
                        "Where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                        "and inv_mast.net_code in(" + net_code1 + "," + net_code2 + ") " +
                        "and inv_mast.active = 1 and length(inv_detail.title) != 0 Group by inv_detail.title, inv_detail.key_id " +
                        "Order by inv_detail.display_order, inv_detail.title";

        // With no matching sub-type the built query is never run, and the empty list is returned.
        if (hasMatched) {
            // rawQuery and getCount sit outside the try block, so exceptions from them reach the
            // caller instead of being printed.
            Cursor cursor = DatabaseHelper.getInstance(activity).getReadableDatabase().rawQuery(query, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    do {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                        String rgb_value = cursor.getString(cursor.getColumnIndex("rgb_value"));
                        // Rows lacking a key or a title are skipped; the colour value may be null.
                        if (!TextUtils.isEmpty(keyId) && !TextUtils.isEmpty(title))
                            list.add(new Configurator.FilterOptions.Item(keyId, title, rgb_value));
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Routes the count to the list broker for the given menu type, 2000 for exhibitors or 1000 for
     * sessions, passing the search terms, A–Z flag and ticked keys through unchanged; any other
     * type returns -1.
     */
    static int getItemCountByFilterKeys(Activity activity, ArrayList<String> searchItems, int filterType, boolean isAZSearch, ArrayList<String> filterItemKey) {
        switch (filterType) {
            case 2000:
                return ExhibitorListDataBroker.getFilteredExhibitorCount(activity, searchItems, isAZSearch, filterItemKey);
            case 1000:
                return SessionListDataBroker.getFilteredSessionCount(activity, searchItems, isAZSearch, filterItemKey);
        }
        return -1;
    }

    /**
     * Holds the category list for one screen along with each item's ticked state; the methods
     * below assume every option's item list has been filled, as Exhibitor.get and Session.get do.
     */
    public static class Configurator {
        private List<FilterOptions> filterOptions;

        /**
         * When retrieveFromLocalStorage is true, the cached selection is loaded first.
         * Helper.retrieve gives null when nothing was saved, which the builders treat like an
         * empty cache. Unknown menu types return null.
         */
        public static Configurator get(Activity activity, int mobileMenuType, boolean retrieveFromLocalStorage) {
            List<FilterOptions> retrievedFilters = new ArrayList<>();
            if (retrieveFromLocalStorage) {
                retrievedFilters = FilteringDataBroker.Configurator.Helper.retrieve(activity, mobileMenuType);
            }
            switch (mobileMenuType) {
                case 2000:
                    return Exhibitor.get(activity, retrievedFilters);
                case 1000:
                    return Session.get(activity, retrievedFilters);
            }
            return null;
        }

        Configurator() {
        }

        List<FilterOptions> getFilterOptions() {
            return filterOptions;
        }

        void setFilterOptions(List<FilterOptions> filterOptions) {
            this.filterOptions = filterOptions;
        }

        /**
         * Stops at the first ticked item in category order; false also covers having no categories
         * or no items.
         */
        boolean hasCheckedItems() {
            for (FilterOptions option : filterOptions) {
                for (FilterOptions.Item item : option.getFilterItemList()) {
                    if (item.isSelected) return true;
                }
            }
            return false;
        }

        /**
         * Collects ticked keys in category order, then item order within each category. A key that
         * appears under two categories is added twice.
         */
        List<String> getCheckedItemIDs() {
            List<String> checkedItemsIDs = new ArrayList<>();
            for (FilterOptions option : filterOptions) {
                for (FilterOptions.Item item : option.getFilterItemList()) {
                    if (item.isSelected) checkedItemsIDs.add(item.keyId);
                }
            }
            return checkedItemsIDs;
        }

        /**
         * Clears the ticked flag on every item in memory; the saved selection is untouched until
         * Helper.save runs again.
         */
        void unSelectAllItems() {
            for (FilterOptions item : filterOptions) {
                for (FilterOptions.Item selectedItem : item.getFilterItemList()) {
                    selectedItem.setSelected(false);
                }
            }
        }

        public static class Exhibitor {
            /**
             * Rebuilds the categories and items from the database on every call, then re-applies
             * any cached ticks. Cached items whose key no longer exists are ignored.
             */
            public static Configurator get(Activity activity, List<FilterOptions> retrievedFilters) {
                Configurator configurator = new Configurator();
                List<FilterOptions> filterOptions = getExhibitorFilterOptions(activity);
                configurator.setFilterOptions(filterOptions);
                // Each option's netCode is the sub-type 66, which getExhibitorFilterItems needs in
                // order to pick the inventory net code.
                for (FilterOptions option : configurator.getFilterOptions()) {
                    option.setFilterItemList(getExhibitorFilterItems(activity, option.getNetCode()));
                }
                if (retrievedFilters != null && retrievedFilters.size() > 0) {
                    for (FilterOptions fromCache : configurator.getFilterOptions()) {
                        for (FilterOptions fromDb : retrievedFilters) {
                            // In this loop fromCache holds the freshly queried category and fromDb
                            // the cached one; ticks carry over only where their sub-types match.
                            if (fromCache.getNetCode() == fromDb.getNetCode()) {
                                fromCache.setSelectedItem(fromDb.getFilterItemList());
                            }
                        }
                    }
                }
                return configurator;
            }
        }

        public static class Session {
            /**
             * Same flow as the exhibitor builder, but with the three session sub-types and
             * getSessionFilterItems, so items also carry a colour value.
             */
            public static Configurator get(Activity activity, List<FilterOptions> retrievedFilters) {
                Configurator configurator = new Configurator();
                List<FilterOptions> filterOptions = getSessionFilterOptions(activity);
                configurator.setFilterOptions(filterOptions);
                for (FilterOptions option : configurator.getFilterOptions()) {
                    option.setFilterItemList(getSessionFilterItems(activity, option.getNetCode()));
                }
                if (retrievedFilters != null && retrievedFilters.size() > 0) {
                    for (FilterOptions fromCache : configurator.getFilterOptions()) {
                        for (FilterOptions fromDb : retrievedFilters) {
                            if (fromCache.getNetCode() == fromDb.getNetCode()) {
                                fromCache.setSelectedItem(fromDb.getFilterItemList());
                            }
                        }
                    }
                }
                return configurator;
            }
        }

        /**
         * One filter category, such as a product list or session tracks, with its items. The
         * constants pair each category sub-type with the inventory net codes its items are stored
         * under.
         */
        public static class FilterOptions {
            static final int EXHIBITOR_PRODUCT_NET_CODE = 1003;
            static final int EXHIBITOR_PRODUCT_SUB_TYPE = 66;
            static final int SESSION_TRACKS_SUB_TYPE = 61;
            static final int SESSION_TRACKS_CATEGORY_NET_CODE1 = 1023;
            static final int SESSION_TRACKS_CATEGORY_NET_CODE2 = 1033;
            static final int SESSION_TOPICS_SUB_TYPE = 62;
            static final int SESSION_TOPICS_CATEGORY_NET_CODE1 = 1017;
            static final int SESSION_TOPICS_CATEGORY_NET_CODE2 = 1031;
            static final int SESSION_TYPES_SUB_TYPE = 63;
            static final int SESSION_TYPES_CATEGORY_NET_CODE1 = 1021;
            static final int SESSION_TYPES_CATEGORY_NET_CODE2 = 1034;

            /**
             * Holds the category's sub-type as read from the database, which is the value the
             * net-code mapping switches on and the key used to match cached selections.
             */
            private int netCode;
            private String label;
            private List<Item> filterItemList;

            FilterOptions(int netCode, String label) {
                this.label = label;
                this.netCode = netCode;
            }

            public List<Item> getFilterItemList() {
                return filterItemList;
            }

            public int getNetCode() {
                return netCode;
            }

            public String getLabel() {
                return label;
            }

            void setFilterItemList(List<Item> filterItemList) {
                this.filterItemList = filterItemList;
            }

            /**
             * Only ever sets items to ticked, never clears them, so call it on a freshly loaded
             * item list. Every item whose key equals a cached key is ticked, duplicates included;
             * when either list is null or empty nothing changes.
             */
            void setSelectedItem(List<Item> selectedItemList) {

                if (this.filterItemList != null && this.filterItemList.size() > 0 && selectedItemList != null && selectedItemList.size() > 0) {
                    for (final Item selectedItem : selectedItemList) {
                        for (final Item item : this.filterItemList) {
                            if (item.getKeyId().equals(selectedItem.getKeyId())) {
                                item.setSelected(true);
                            }
                        }
                    }
                }
            }

            /**
             * A selectable filter value: its database key, display title, optional colour string
             * and whether the user ticked it. Gson writes and reads these fields by name.
             */
            public static class Item {
                private String keyId;
                private String title;
                private boolean isSelected;
                private String RgbValue;

                Item(String keyId, String title, String rgb_value) {
                    this.keyId = keyId;
                    this.title = title;
                    this.RgbValue = rgb_value;
                }

                public String getRgbValue() {
                    return RgbValue;
                }

                public String getKeyId() {
                    return keyId;
                }

                public String getTitle() {
                    return title;
                }

                public boolean isSelected() {
                    return isSelected;
                }

                public void setSelected(boolean selected) {
                    isSelected = selected;
                }
            }
        }

        /**
         * Persists the ticked selection in a private preferences file, one JSON string per menu
         * type. For example, sessions use the key FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_1000.
         */
        public static class Helper {
            private static final String FILER_CACHE = "FILER_CACHE";
            private static final String FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_ = "FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_";

            private static SharedPreferences getSharePreference(Activity activity) {
                return activity.getSharedPreferences(FILER_CACHE, Activity.MODE_PRIVATE);
            }

            private static void saveToSharePreferences(Activity activity, int mobileMenuType, String body) {
                // apply writes the value in the background, so a retrieve straight after save on
                // the same preferences object already sees the new value in memory.
                getSharePreference(activity).edit().putString(FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_ + mobileMenuType, body).apply();
            }

            private static String getFromSharePreferences(Activity activity, int mobileMenuType) {
                return getSharePreference(activity).getString(FILER_SEARCH_FILTER_OPTION_SELECTED_CACHE_ + mobileMenuType, null);
            }


            /**
             * Returns the categories saved by save, each holding only its ticked items, or null
             * when nothing has been stored for this menu type.
             */
            public static List<FilterOptions> retrieve(Activity activity, int mobileMenuType) {
                String cachedData = getFromSharePreferences(activity, mobileMenuType);
                if (cachedData == null) return null;
                // The TypeToken subclass captures the generic list type, so Gson builds
                // FilterOptions and Item objects instead of plain maps.
                Type listType = new TypeToken<List<FilterOptions>>() {
                }.getType();
                Log.d("checking", cachedData);
                return new Gson().fromJson(cachedData, listType);

            }


            /**
             * Saves only the categories that have at least one ticked item, each cut down to its
             * ticked items. For example, a category with A ticked, B unticked and C ticked is
             * stored as [A, C], and a category with nothing ticked is left out. With no ticks,
             * "[]" is stored, which get then treats as no cached selection.
             */
            public static void save(Activity activity, int mobileMenuType, Configurator configurator) {
                List<FilterOptions> configuratorFilterOptions = new ArrayList<>();
                for (FilterOptions option : configurator.getFilterOptions()) {
                    boolean shouldBeCached = false;
                    List<FilterOptions.Item> selectedItems = new ArrayList<>();
                    for (FilterOptions.Item item : option.getFilterItemList()) {
                        if (item.isSelected()) {
                            shouldBeCached = true;
                            selectedItems.add(item);
                        }
                    }
                    if (shouldBeCached) {
                        // This replaces the live item list inside the configurator, so after save
                        // it holds only the ticked items; rebuild it with get if the full list is
                        // needed again.
                        option.setFilterItemList(selectedItems);
                        configuratorFilterOptions.add(option);
                    }
                }
                // Overwrites the previous selection for this menu type.
                saveToSharePreferences(activity, mobileMenuType, new Gson().toJson(configuratorFilterOptions));
            }

        }
    }
}
