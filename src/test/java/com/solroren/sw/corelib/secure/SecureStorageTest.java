/*
 * Exercises SecureStorage against a SecureStorageProvider that Robolectric sets up under a fixed
 * authority; each call to restartProcess creates a fresh provider instance, standing in for a new
 * process. The first test stores a database key and a user SID under one password, then checks
 * across restarts that a wrong password neither opens nor erases them and that only the newest
 * password opens them after a change. The second test checks that clearing one database's data or
 * key leaves the other secrets in place.
 */
package com.solroren.sw.corelib.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The secure storage keeps the database keys and sync identities under the application password:
 * they must survive a restart and a password change, and a wrong password must neither open nor
 * wipe them.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    /**
     * The authority the provider is registered under on every restart.
     */
    private static final String AUTHORITY = "com.solroren.sw.SWE.securestorage";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** A new provider instance stands for the next start of the process. */
    private void restartProcess() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, AUTHORITY);
    }

    @Test
    public void secretsSurviveRestartAndPasswordChange() {
        restartProcess();
        // On fresh storage, a load without a password fails and no key can be read.
        assertFalse(SecureStorage.load(mContext));
        assertNull(SecureStorage.getDbPassword("shop"));

        assertTrue(SecureStorage.load(mContext, "first-password"));
        assertTrue(SecureStorage.putDbPassword("shop", "db-key"));
        assertTrue(SecureStorage.putUserSID("shop", new byte[]{1, 2, 3}));

        restartProcess();
        // The wrong password returns false and leaves nothing readable. The load with the first
        // password that follows proves the stored key was kept.
        assertFalse(SecureStorage.load(mContext, "wrong-password"));
        assertNull(SecureStorage.getDbPassword("shop"));
        assertTrue(SecureStorage.load(mContext, "first-password"));
        assertEquals("db-key", SecureStorage.getDbPassword("shop"));
        // changePassword needs the current password: a wrong old one is refused and the right one
        // is accepted.
        assertFalse(SecureStorage.changePassword("wrong-password", "second-password"));
        assertTrue(SecureStorage.changePassword("first-password", "second-password"));

        restartProcess();
        // After the change and a restart, only the second password opens the storage, and both the
        // key and the SID survived.
        assertFalse(SecureStorage.load(mContext, "first-password"));
        assertTrue(SecureStorage.load(mContext, "second-password"));
        assertEquals("db-key", SecureStorage.getDbPassword("shop"));
        assertArrayEquals(new byte[]{1, 2, 3}, SecureStorage.getUserSID("shop"));
    }

    @Test
    public void deletingADatabaseDropsItsSecretsOnly() {
        restartProcess();
        SecureStorage.load(mContext, "password");
        SecureStorage.putDbPassword("shop", "key-1");
        SecureStorage.putDbPassword("stock", "key-2");
        SecureStorage.putUserSID("shop", new byte[]{7});

        // clearDbData removes the SID but keeps the database key, while clearDbPassword removes
        // only that database's key and leaves the other database's key in place.
        SecureStorage.clearDbData("shop");
        assertNull(SecureStorage.getUserSID("shop"));
        assertEquals("key-1", SecureStorage.getDbPassword("shop"));

        SecureStorage.clearDbPassword("shop");
        assertNull(SecureStorage.getDbPassword("shop"));
        assertEquals("key-2", SecureStorage.getDbPassword("stock"));
        // getSHA256 is compared with a fixed lower-case hex digest of 64 characters.
        assertEquals("5e884898da28047151d0e56f8dc6292773603d0d6aabbdd62a11ef721d1542d8",
                SecureStorage.getSHA256("password"));
    }
}
