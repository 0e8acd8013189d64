/*
 * Tests that KeyKeeper stores its keys outside the singleton object, so a new instance reads back
 * what an old one wrote. They also test the login rule: logged in only when the user key differs
 * from the default key. The badge ID and master key come from the fixture databases opened in
 * `setUp`, and an unknown user gets the badge "0".
 */
package com.jalralor.showcase.persistent;

import android.content.Context;

import com.jalralor.showcase.TestDatabases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyKeeperTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
    }

    @Test
    public void keysAreKeptAcrossInstances() throws Exception {
        KeyKeeper keeper = KeyKeeper.getInstance(context);
        keeper.setDefaultUserKey("USER-DEFAULT");
        keeper.setUserKey("USER-DEFAULT");
        // The user key equals the default key, which counts as not logged in.
        assertFalse(keeper.isUserLoggedIn());

        keeper.setUserKey("CRM-ANNA");
        keeper.setApplicationKey("APP-ANNA");
        keeper.setUserEmail("anna@example.org");
        keeper.setUserPassword("Existed");

        // Clearing the private static `instance` makes `getInstance` build a new object, so every
        // value checked after this must come from storage, not from fields of the old object.
        Field instance = KeyKeeper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        KeyKeeper reread = KeyKeeper.getInstance(context);
        // The show key is never set in this test; its value comes from the stored data.
        assertEquals("SHOW-EXPO", reread.getShowKey());
        assertEquals("APP-ANNA", reread.getApplicationKey());
        // Now logged in because the user key, CRM-ANNA, differs from the default.
        assertTrue(reread.isUserLoggedIn());
    }

    @Test
    public void noOneIsLoggedInBeforeTheDefaultUserIsStored() {
        assertFalse(KeyKeeper.getInstance(context).isUserLoggedIn());
    }

    @Test
    public void badgeAndMasterKeyComeFromTheDatabases() {
        KeyKeeper keeper = KeyKeeper.getInstance(context);
        keeper.setUserKey("CRM-ANNA");
        assertEquals("1001", keeper.getUserBadgeID());
        assertEquals("ATT-ANNA", keeper.getMasterKeyFromDb());

        keeper.setUserKey("CRM-NOBODY");
        // An unknown user key yields "0", not null and not an exception.
        assertEquals("0", keeper.getUserBadgeID());
    }
}
