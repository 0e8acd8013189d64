/*
 * Fetches a zip over HTTP with one shared client, saves it in a folder and unpacks its first entry
 * under a chosen file name. The address overload checks the status and hands the response to the
 * stream overload, which writes the zip, unpacks it, deletes it and returns the unpacked file's
 * path. Null means the zip was empty or, in the address overload, the request or unpacking failed.
 */
package com.jalralor.showcase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a zipped database in a folder and unpacks it under the given file name.
 */
public class Download {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the path of the unpacked file, or null when the zip holds nothing.
     */
    public static String downloadFile(Response response, File folder, String zipName, String fileName) throws IOException {
        // The exists test comes first because mkdirs also returns false for a folder that is
        // already there.
        if (!folder.exists() && !folder.mkdirs())
            throw new IOException("Cannot create " + folder);
        File zip = new File(folder, zipName);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(zip)) {
            copy(in, out);
        }
        File file = new File(folder, fileName);
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zip))) {
            // Only the first entry is read, because ZipInputStream reads stop at the end of the
            // current entry, so later entries are never unpacked.
            ZipEntry entry = zipIn.getNextEntry();
            if (entry == null)
                return null;
            try (OutputStream out = new FileOutputStream(file)) {
                copy(zipIn, out);
            }
        } finally {
            // Runs whether unpacking succeeded, returned null or threw, so the zip does not stay
            // behind.
            zip.delete();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null when the request or the unpacking fails.
     */
    public static String downloadFile(String url, File folder, String zipName, String fileName) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful())
                return null;
            return downloadFile(response, folder, zipName, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
