/*
 * Runs `stubs/server.py` as a child process in a fresh temp work directory and takes its base URL
 * from the first line the process prints. It publishes that URL through
 * `WebServices.SERVER_PROPERTY` and clears the app's singleton instances. `post` and `get` call
 * the server over HTTP, and `stop` ends the process.
 */
package com.jalralor.showcase;

import com.jalralor.showcase.webservices.WebServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts stubs/server.py on a free port of 127.0.0.1 (or on a given one, to restart it) and points
 * WebServices.getServer() at it. Also clears the app's singletons, which would keep the context
 * of an earlier test.
 */
public class StubServer {

    /**
     * Class names are relative to `com.jalralor.showcase`. Each class must declare a static field
     * named `instance`, or the constructor fails with `IllegalStateException`.
     */
    private static final String[] SINGLETONS = {"persistent.KeyKeeper", "db.DatabaseHelper", "persistent.Database",
            "persistent.Folder", "webservices.type.ImageWebservices", "webservices.type.TextWebservices",
            "webservices.type.JsonFormattedWebservices", "webservices.type.DownloadableWebservices",
            "webservices.type.DocumentWebservices"};

    private final Process process;
    public final int port;
    public final String base;

    public StubServer(int port) throws IOException {
        File work = Files.createTempDirectory("stub").toFile();
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), work.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("http://127.0.0.1:"))
            throw new IOException("stub server did not start: " + line);
        base = line.substring(line.indexOf("http://"), line.indexOf(" (work"));
        this.port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        // The property is set before the singletons are cleared, so the app reaches this server's
        // base from then on.
        System.setProperty(WebServices.SERVER_PROPERTY, base);
        clearSingletons();
    }

    /**
     * Waiting for the process to end lets a new `StubServer` be started on the same port right
     * after.
     */
    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /**
     * Returns the response body whatever the HTTP status is. Each call builds a new OkHttp client.
     */
    public String post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(base + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    public String get(String path) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(base + path).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Sets each listed class's static `instance` field to null through reflection.
     */
    private static void clearSingletons() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName("com.jalralor.showcase." + name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
