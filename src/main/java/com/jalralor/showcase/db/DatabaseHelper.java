package com.jalralor.showcase.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One connection for the whole app. The main database is in memory; the current show database is
 * attached as SHOW_DB and the current user database as USER_DB, so every query names its schema.
 * db, getReadableDatabase() and getWritableDatabase() are the same object, so an attach made
 * through one is seen by the others.
 */
public class DatabaseHelper {

    public static final String SHOW_DB = "SHOW_DB";
    public static final String USER_DB = "USER_DB";

    private static DatabaseHelper instance;

    public SQLiteDatabase db;
    private Context context;

    private DatabaseHelper(Context context) {
        this.context = context.getApplicationContext();
        db = SQLiteDatabase.create(null);
        attach();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return db;
    }

    public SQLiteDatabase getWritableDatabase() {
        return db;
    }

    /**
     * Attaches the current show and user databases under the names not attached yet.
     */
    public synchronized void attach() {
        Database database = Database.getInstance(context);
        if (!isAttached(SHOW_DB)) attachFile(database.getCurrentShowDatabase(), SHOW_DB);
        if (!isAttached(USER_DB)) attachFile(database.getCurrentUserDatabase(), USER_DB);
    }

    public synchronized void reAttachShowDB() {
        reAttachThisShowDB(Database.getInstance(context).getCurrentShowDatabase());
    }

    public synchronized void reAttachUserDB() {
        detach(USER_DB);
        attachFile(Database.getInstance(context).getCurrentUserDatabase(), USER_DB);
    }

    /**
     * A null path only detaches the show database.
     */
    public synchronized void reAttachThisShowDB(String path) {
        detach(SHOW_DB);
        attachFile(path, SHOW_DB);
    }

    /**
     * Attaches a freshly downloaded show file as SHOW_DB without making it the current one.
     */
    public synchronized void temporaryAttachThisShowDB(String path) {
        reAttachThisShowDB(path);
    }

    public synchronized void detachCurrentUserDataBase() {
        detach(USER_DB);
    }

    /**
     * Runs one statement. With throwOnError a failure goes to the caller, otherwise it is logged.
     */
    public void dbaExecutor(String sql, boolean throwOnError) {
        dbaExecutorWithoutCloud(sql, throwOnError);
    }

    public void dbaExecutorWithoutCloud(String sql, boolean throwOnError) {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            if (throwOnError) throw e;
            e.printStackTrace();
        }
    }

    /**
     * Posts every pending USER_DB.work_queue row again (URL in title, body in description) and
     * deletes the rows the server accepted. Rows that fail stay queued for the next sync.
     */
    public void checkWorkQueueAnalytics() {
        List<String[]> queued = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QueryLibrary.UserDb.with(context).checkWorkQueue(), null);
            while (cursor.moveToNext()) {
                queued.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        if (queued.isEmpty()) return;

        String bearerToken;
        try {
            bearerToken = new SecurityTokenRoutine(context).findToken();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            bearerToken = null;
        }

        OkHttpClient client = new OkHttpClient();
        for (String[] row : queued) {
            Request request = new Request.Builder()
                    .url(row[1])
                    .method("POST", RequestBody.create(MediaType.parse("text"), row[2] == null ? "" : row[2]))
                    .addHeader("Authorization", "Bearer " + bearerToken)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) continue;
                JSONObject result = new JSONObject(response.body().string());
                if (result.optBoolean("SUCCESS") || "Duplicate Key".equals(result.optString("MESSAGE"))) {
                    db.execSQL(QueryLibrary.UserDb.with(context).removeRecordInWorkQueue(row[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isAttached(String name) {
        try (Cursor cursor = db.rawQuery("PRAGMA database_list", null)) {
            while (cursor.moveToNext()) {
                if (name.equalsIgnoreCase(cursor.getString(1))) return true;
            }
        }
        return false;
    }

    /**
     * Only an existing file is attached, since ATTACH would create an empty database in its place.
     */
    private void attachFile(String path, String name) {
        if (path == null || !new File(path).exists()) return;
        try {
            db.execSQL("ATTACH DATABASE ? AS " + name, new Object[]{path});
        } catch (Exception e) {
            Log.e("DatabaseHelper", "attach " + name + " failed", e);
        }
    }

    private void detach(String name) {
        if (!isAttached(name)) return;
        try {
            db.execSQL("DETACH DATABASE " + name);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "detach " + name + " failed", e);
        }
    }
}
