/*
 * Builds a show database and a user database from sections of `stubs/schema.sql` and
 * `stubs/seed.sql`, splitting each section into statements and running them. It then sets the
 * keys, the show folder and the current database paths, and attaches the databases through
 * `DatabaseHelper`. `showFile` builds a single show-schema file from statements the caller passes
 * in.
 */
package com.jalralor.showcase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a show and a user database file from stubs/schema.sql and stubs/seed.sql the way the
 * server stand-in does, and makes them the app's current, attached databases.
 */
public final class TestDatabases {

    /**
     * These keys are what `open` stores. Other tests reuse them, for instance for the leaderboard
     * call.
     */
    public static final String CLIENT = "YOUR_CLIENT_KEY";
    public static final String SHOW = "SHOW-EXPO";

    private TestDatabases() {
    }

    /** Opens the seeded show with the user database of the given user section ("USER-DEFAULT", "CRM-ANNA"). */
    public static void open(Context context, String user) throws Exception {
        // Clears five singletons, including `Theme`, which `StubServer` leaves alone. Later
        // `getInstance` calls therefore work with the context passed here.
        for (Class<?> type : new Class<?>[]{KeyKeeper.class, DatabaseHelper.class, Database.class, Folder.class, Theme.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Map<String, String> ddl = sections(read("stubs/schema.sql"));
        // Each `{SERVER}` placeholder in the seed is replaced before sectioning, so seeded URLs
        // point at 127.0.0.1.
        Map<String, String> seed = sections(read("stubs/seed.sql").replace("{SERVER}", "http://127.0.0.1"));
        // The keys and the current show folder are set first, because the show file's path at 172
        // is read from `Folder`.
        KeyKeeper.getInstance(context).setClientKey(CLIENT);
        KeyKeeper.getInstance(context).setShowKey(SHOW);
        Folder.getInstance(context).setCurrentShowFolder(SHOW);
        File show = new File(Folder.getInstance(context).getCurrentShowFolder(), "eshowMainDBiOS7.sqlite");
        build(show, ddl.get("common") + ddl.get("show"), seed.get("show"));
        File userDb = new File(Database.getInstance(context).getDefaultUserDatabase());
        // The user database is seeded with the shared `user *` section followed by the user's own
        // section. For "CRM-ANNA" that means `user *` and then `user CRM-ANNA`.
        build(userDb, ddl.get("common") + ddl.get("user"), seed.get("user *") + seed.get("user " + user));
        // The paths are stored before `attach()` is called.
        Database.getInstance(context).setCurrentShowDatabase(show.getPath());
        Database.getInstance(context).setCurrentUserDatabase(userDb.getPath());
        DatabaseHelper.getInstance(context).attach();
    }

    /** A database file made from the show schema, holding the given statements. */
    public static File showFile(File file, String statements) throws Exception {
        // Uses the same "common" then "show" DDL order as `open`, and runs the caller's statements
        // after it.
        build(file, sections(read("stubs/schema.sql")).get("common") + sections(read("stubs/schema.sql")).get("show"), statements);
        return file;
    }

    /**
     * The existing file is deleted first, so the database always starts empty. Scripts run in the
     * order given, and their statements run in order within each script.
     */
    private static void build(File file, String... scripts) {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String script : scripts) {
            for (String statement : statements(script)) db.execSQL(statement);
        }
        db.close();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * A trimmed line such as `-- [show]` opens a section named "show". Other `--` lines are
     * dropped, and so is any text before the first header. A header that repeats adds to the same
     * section, because `putIfAbsent` keeps the text already gathered.
     */
    private static Map<String, String> sections(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        String name = null;
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.matches("--\\s*\\[.+]")) {
                name = trimmed.substring(trimmed.indexOf('[') + 1, trimmed.length() - 1);
                out.putIfAbsent(name, "");
            } else if (name != null && !trimmed.startsWith("--")) {
                out.put(name, out.get(name) + line + "\n");
            }
        }
        return out;
    }

    /** Splits a script at the semicolons outside quoted text. */
    private static Iterable<String> statements(String script) {
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : script.toCharArray()) {
            // A doubled quote such as `O''Brien` toggles twice, so a semicolon after it is still
            // read as inside or outside the quoted text correctly.
            if (c == '\'') quoted = !quoted;
            if (c == ';' && !quoted) {
                if (current.toString().trim().length() > 0) out.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // A final statement with no semicolon is still returned. Blank pieces between semicolons
        // are dropped.
        if (current.toString().trim().length() > 0) out.add(current.toString());
        return out;
    }
}
