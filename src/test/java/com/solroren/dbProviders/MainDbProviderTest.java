/*
 * Runs MainDbProvider against a real main.db file. Setup counts the connect and disconnect
 * notifications, activates the file and seeds two outlets that share Cust_Id 3. One test reads
 * rows through the DAOs, closes the database, checks that queries then fail and reopens it. The
 * other checks that a failure inside nested transactions undoes every change. The filter query
 * sorts with COLLATE LOCALIZED, and the test expects "alpha" before "Zeta", the reverse of a plain
 * binary order.
 */
package com.solroren.dbProviders;

import static com.solroren.testing.MainDbFixture.FACTORY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.requests.OutletModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletModelDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainDbProviderTest {

    /**
     * JUnit builds a new instance for each test, so both counters start at zero every time.
     */
    private final AtomicInteger connected = new AtomicInteger();
    private final AtomicInteger disconnecting = new AtomicInteger();
    /**
     * The same Runnable objects are kept in fields so that unobserve in disconnect removes exactly
     * what connect registered.
     */
    private final Runnable onConnected = connected::incrementAndGet;
    private final Runnable onDisconnecting = disconnecting::incrementAndGet;
    private File file;

    @Before
    public void connect() {
        Notifier.mainDbConnected.observe(onConnected);
        Notifier.mainDbDisconnecting.observe(onDisconnecting);
        file = RuntimeEnvironment.getApplication().getDatabasePath("main.db");
        // The databases directory may not exist yet under Robolectric, and opening the file needs
        // it.
        file.getParentFile().mkdirs();
        MainDbProvider.init(FACTORY);
        // The first test expects this activation to raise mainDbConnected exactly once.
        MainDbProvider.setActive(file, FACTORY);
        MainDbProvider.execBlock(
                "CREATE TABLE tblOutlets(OL_Id bigint PRIMARY KEY, Cust_Id int, OLName nvarchar(255))",
                "INSERT INTO tblOutlets VALUES(7, 3, 'Zeta')");
        // The values are bound as arguments; both rows have Cust_Id 3, which the count after
        // reopening relies on.
        MainDbProvider.execSQL("INSERT INTO tblOutlets VALUES(?, ?, ?)", 8L, 3, "alpha");
    }

    @After
    public void disconnect() {
        MainDbProvider.closeActiveDb();
        Notifier.mainDbConnected.unobserve(onConnected);
        Notifier.mainDbDisconnecting.unobserve(onDisconnecting);
    }

    @Test
    public void answersThroughDaosAndReconnects() {
        assertEquals(1, connected.get());
        OutletModel outlet = OutletModelDao.get().getOutletModel(7);
        assertEquals(7, outlet.olId);
        assertEquals(3, outlet.custId);
        assertEquals("Zeta", outlet.oLName);
        // An id with no row gives null rather than an exception.
        assertNull(OutletModelDao.get().getOutletModel(9));
        // The aliases differ in case from the names the DAO looks up.
        assertEquals(Arrays.asList("alpha", "Zeta"), FiltersDao.get().getListItemValueModels(
                "SELECT OL_Id filterintid, Cust_Id FILTERSTRINGID, OLName filtervalue FROM tblOutlets"
                        + " ORDER BY OLName COLLATE LOCALIZED").asList(item -> item.filterValue));

        // Closing raises mainDbDisconnecting once and leaves the provider unopened.
        MainDbProvider.closeActiveDb();
        assertEquals(1, disconnecting.get());
        assertFalse(MainDbProvider.isOpened());
        try {
            // A closed provider throws DatabaseClosedException instead of reopening on its own.
            MainDbProvider.queryForLong("SELECT count(*) FROM tblOutlets");
            fail();
        } catch (DatabaseClosedException expected) {
        }

        // Reopening raises mainDbConnected a second time, and both seeded rows (ids 7 and 8) are
        // still there.
        MainDbProvider.openActiveDb();
        assertEquals(2, connected.get());
        assertEquals(2, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutlets WHERE Cust_Id=?", 3));
    }

    @Test
    public void transactionRollsBackOnFailure() {
        try {
            // The inner block's exception passes up through both runInTransaction calls to the
            // catch below.
            MainDbProvider.runInTransaction(() -> {
                MainDbProvider.execSQL("UPDATE tblOutlets SET OLName='changed'");
                MainDbProvider.runInTransaction(() -> {
                    MainDbProvider.execSQL("DELETE FROM tblOutlets WHERE OL_Id=8");
                    throw new IllegalStateException("failed");
                });
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        // No transaction is left open, and both the outer UPDATE and the inner DELETE are undone:
        // row 7 keeps "Zeta" and row 8 still exists.
        assertFalse(MainDbProvider.inTransaction());
        assertEquals("Zeta", MainDbProvider.queryForString("SELECT OLName FROM tblOutlets WHERE OL_Id=7"));
        assertTrue(MainDbProvider.hasRows("SELECT 1 FROM tblOutlets WHERE OL_Id=8"));
    }
}
