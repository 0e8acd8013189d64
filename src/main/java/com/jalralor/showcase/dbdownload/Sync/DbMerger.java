package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updating showMobileDb with showMobileDb Sync file. Duplicates tables will be overwritten with
 * sync table if that matches ID
 */
public class DbMerger {

    /**
     * errorMessage counts as an error only when it holds text; null and empty both mean no error.
     */
    private Context context;
    private String errorMessage = null;
    private String fileName;
    private String localDb; // showMobileDb

    public DbMerger(Context context, String fileName, String syncDb, String localDb) {
        this.context = context;
        this.fileName = fileName;
        this.syncDb = syncDb;
        this.localDb = localDb;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(errorMessage);
    }

    private String getColumnMetaDataQuery(String database, String table) {
        return "SELECT " +
                "  m.name AS table_name, " +
                "  p.name AS col_name, " +
                "  p.type AS col_type " +
                "FROM " +
                " " + database + ".sqlite_master m LEFT OUTER JOIN pragma_table_info((m.name)) p " +
                "  ON m.name <> p.name " +
                "WHERE m.type = 'table' " +
                "AND m.name = ' "+ database + "." + table +
                "' ORDER BY table_name, col_name";
    }


    /**
     * Lists every table in the local schema. A failing query is only logged, the tables read
     * before it are still returned, and an empty list means nothing is merged.
     */
    private List<String> getAllTableNamesFromLocalDb() {
        List<String> tables = new ArrayList<>();
        String query = "SELECT name, type FROM " + localDb + ".sqlite_master WHERE type = 'table' ";
        Cursor cursor = null;
        try {
             cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    tables.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor is closed outside the try, so it is released whether or not reading failed.
        if(cursor != null)
            cursor.close();

        return tables;
    }

    private String syncDb;
    
    // attach new sync db to current showMobileDb
    // loop through all table and check if two table
    // have same number of columns
    // if not run ALTER TABLE DATABASE.TABLE_NAME ADD COLUMN COLUMN_NAME AND TYPE
    // Finally insert into showMobileDb.table SELECT * from syncdb.table;
    public void startJob() {

        try {
            // A file that is no database fails here, on a connection of its own: on the app's
            // connection that failure would close it and delete the databases attached to it.
            try (SQLiteDatabase syncFile = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY, dbObj -> { })) {
                syncFile.getVersion();
            }
            // This must run before any syncDb-qualified query below, because the alias given here
            // is the schema name those queries use. A failed attach is an error and ends the job.
            DatabaseHelper.getInstance(context).db.execSQL("ATTACH '" + fileName + "' AS " + syncDb);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.toString();
            return;
        }

        List<String> tables = getAllTableNamesFromLocalDb();

        for (String tableName : tables) {

            // if table not exist don't do anything
            // skip iteration
            if (!tableExistInSyncDb(tableName))
                continue;

            List<String> localDbColumnName = getAllColumnsNameFrom(localDb, tableName);
            List<String> syncDbColumn = getAllColumnsNameFrom(syncDb, tableName);

            // Columns are reconciled only when the counts differ; equal counts go straight to the
            // copy.
            if (localDbColumnName.size() != syncDbColumn.size()) {

                Map<String, String> localDbColumnMap = getColumnsMap(localDbColumnName);
                Map<String, String> syncDbColumnMap = getColumnsMap(syncDbColumn);

                // generate array with missing column name, column type
                Map<String, String> missingColumn = new HashMap<>();
                // which database is missing column
                String whichDb = null;

                // The counts differ here, so the else branch is reached only when the local table
                // is wider. Its extra columns are then added to the sync copy instead.
                if (syncDbColumnMap.size() > localDbColumnMap.size()) {
                    //need to add into showMobileDb
                    whichDb = localDb;
                    missingColumn = findMissingColumnNameType(syncDbColumnMap, localDbColumnMap);
                }
                else { // found missing column in sync database.
                    whichDb = syncDb;
                    missingColumn = findMissingColumnNameType(localDbColumnMap, syncDbColumnMap);
                }

                // insert missing columns into the database that lacks them
                if (whichDb != null && missingColumn.size() > 0) {
                    // ADD COLUMN appends at the end of the table, so the SELECT * below lines up
                    // by position only when the shared columns already sit in the same order.
                    addMissingColumns(missingColumn, whichDb, tableName);
                }
            }

            // INSERT OR REPLACE drops a local row that clashes on a primary key or unique
            // constraint and writes the sync row in its place. Columns are matched by position,
            // not by name, and a failure only skips this table.
            try {
                // update showDb with sync file
                DatabaseHelper.getInstance(context).db.execSQL("INSERT OR REPLACE INTO " +
                        localDb + "." + tableName +  " SELECT * FROM " + syncDb +
                        "." + tableName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Detached only after every table is copied, so the alias is still valid inside the
            // loop.
            DatabaseHelper.getInstance(context).db.execSQL("DETACH " + syncDb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private List<String> getAllColumnsNameFrom(String db, String tableName) {
        // The unfiltered query is used only for its cursor's column names; no rows are read.
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query(db + "." + tableName, null, null, null, null, null, null);
        String[] tableColumns = cursor.getColumnNames();
        return Arrays.asList(tableColumns);
    }

    /**
     * Each column gets its own ALTER statement, so one failed add still lets the rest run.
     */
    private void addMissingColumns(Map<String, String> nameType, String whichDb, String tableName) {
        for (Map.Entry<String, String> entry : nameType.entrySet()) {
            try {
                String query = "ALTER TABLE " + whichDb + "." + quoteIdentifier(tableName) + " ADD COLUMN " + quoteIdentifier(entry.getKey()) + " " + entry.getValue();
                DatabaseHelper.getInstance(context).db.execSQL(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the name in double quotes and doubles any inside, e.g. a"b becomes "a""b".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The cursor gives names only, so every column maps to TEXT, and any column added from this
     * map gets that type.
     */
    private Map<String, String> getColumnsMap(List<String> columnsName) {
        Map<String, String> map = new HashMap<>();
        for (String columnName : columnsName) {
            map.put(columnName, " TEXT ");
        }
        return map;
    }

    /**
     * Returns the source entries whose name target lacks, keeping the source type. The result is
     * empty when target covers every source name.
     */
    private Map<String, String> findMissingColumnNameType(Map<String, String> source, Map<String, String> target) {

        Map<String, String> missed = new HashMap<>();
        for (Map.Entry<String, String> sourceEntry : source.entrySet()) {
            if (target.containsKey(sourceEntry.getKey())) {
                    continue;
            }
            missed.put(sourceEntry.getKey(), sourceEntry.getValue());
        }
            return missed;
    }

    private boolean tableExistInSyncDb(String tableName) {
        // tbl_name also matches indexes and triggers of the table, hence DISTINCT. Any match
        // counts as the table being present.
        String query = "SELECT DISTINCT tbl_name FROM " + syncDb + ".sqlite_master WHERE tbl_name = ?";
        Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{tableName});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
