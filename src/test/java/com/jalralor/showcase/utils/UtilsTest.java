/*
 * Robolectric tests for Kotlin top-level helpers: the installed version stored through an
 * activity, which decides first install and update from a retired version, joining strings for
 * queries, and writing and reading files by name.
 */
package com.jalralor.showcase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void installedVersionDecidesFirstInstallAndRetiredVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no version stored yet, the app counts as a first install and not as an update from
        // a retired version.
        assertTrue(VersionUtilsKt.isFirstTimeInstall(activity));
        assertFalse(VersionUtilsKt.isUpdatedFromRetiredVersion(activity));

        VersionUtilsKt.setInstalledVersion(activity, 5999);
        assertFalse(VersionUtilsKt.isFirstTimeInstall(activity));
        // A stored 5999 counts as retired and 6140 below does not.
        assertTrue(VersionUtilsKt.isUpdatedFromRetiredVersion(activity));

        VersionUtilsKt.setInstalledVersion(activity, 6140);
        assertFalse(VersionUtilsKt.isUpdatedFromRetiredVersion(activity));
    }

    @Test
    public void csvForQueriesQuotesEachItemAndDoublesQuotes() {
        // In quoted mode each item is wrapped in single quotes and an inner quote is doubled: b'c
        // becomes 'b''c'.
        assertEquals("'a','b''c'", StringUtilsKt.StringListToCsv(Arrays.asList("a", "b'c"), ",", true));
        assertEquals("a|b", StringUtilsKt.StringListToCsv(Arrays.asList("a", "b"), "|", false));
        // An empty list gives an empty string, not a pair of quotes.
        assertEquals("", StringUtilsKt.StringListToCsv(Collections.emptyList(), ",", true));
    }

    @Test
    public void searchableFilesReadBackWhatWasWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiskStorageUtilsKt.writeToFile("SEARCHABLE_SESSION_FILE.txt", "[1]\n[2]", activity);
        // Reading back gives a leading newline before the written lines, and a missing file reads
        // as an empty string.
        assertEquals("\n[1]\n[2]", DiskStorageUtilsKt.readFromFile("SEARCHABLE_SESSION_FILE.txt", activity));
        assertEquals("", DiskStorageUtilsKt.readFromFile("missing.txt", activity));
    }
}
