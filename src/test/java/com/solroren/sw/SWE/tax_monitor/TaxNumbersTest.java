/*
 * Starts TaxNumbersNotificationActivity the way the numbers' notification would, and checks its
 * list against tblOutletOrderTAXNumber rows tied to orders on one visit card of one outlet. The
 * first test taps a number in Status 3 and confirms its deletion in an AlertDialog. The second
 * taps a Status 2 number on an order whose pay form has PrintOrder 0, and expects a message
 * instead of a started screen.
 */
package com.solroren.sw.SWE.tax_monitor;

import static com.solroren.sw.SWE.utils.SweScreens.idle;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.nextStarted;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tax invoice numbers the server gave the orders, listed by the screen the numbers'
 * notification opens (newest number per order); a refused number is deleted after confirmation
 * and leaves the list, a ready one is taken for printing.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxNumbersTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void numbersAreListedAndARefusedOneIsDeleted() {
        // Order 900 has one number and order 901 has two, rowid 2 and 3; the list shows one number
        // per order, so three numbers give 2 rows.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, SyncStatus) VALUES (50, 0, 100, julianday('now'), 0)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, OLOrderDate) VALUES (900, 0, 50, julianday('now')), (901, 0, 50, julianday('now'))",
                "INSERT INTO tblOutletOrderTAXNumber (rowid, OrderNo, TAXNumber, Status, SyncStatus) VALUES "
                        + "(1, 900, 'T-1', 2, 0), (2, 901, 'T-2', 3, 0), (3, 901, 'T-3', 3, 0)");

        // The new-task and clear-task flags reproduce how a notification starts the screen.
        Intent fromNotification = new Intent(LoginFixture.app(), TaxNumbersNotificationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaxNumbersNotificationActivity numbers = start(TaxNumbersNotificationActivity.class, fromNotification);
        ListView list = numbers.findViewById(R.id.id_list_values);
        assertEquals(2, list.getAdapter().getCount());

        // The first row is order 901's rowid 3, the number whose status the check below expects to
        // change.
        tapRow(list, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The deletion happens only through the positive button.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the list reload before its rows are counted.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // The row stays in the table: bit 16 is added to its Status, so 3 becomes 19.
        assertEquals(3 | 16, MainDbProvider.queryForInt("SELECT Status FROM tblOutletOrderTAXNumber WHERE rowid = 3"));
        // The older number of the same order, rowid 2, keeps Status 3.
        assertEquals(3, MainDbProvider.queryForInt("SELECT Status FROM tblOutletOrderTAXNumber WHERE rowid = 2"));
    }

    @Test
    public void aReadyNumberOfAnOrderWhosePayFormForbidsPrintingIsNotPrinted() {
        // The currency, country, order type and pay form rows give order 900 the pay form Cash,
        // which has PrintOrder 0.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, SyncStatus) VALUES (50, 0, 100, julianday('now'), 0)",
                "INSERT INTO tblCurrencies (CurrencyID, CurrencyShortName) VALUES (1, 'UAH')",
                "INSERT INTO tblCountry (CurrencyID) VALUES (1)",
                "INSERT INTO tblOrderTypes (OrderType, OrderTypeName) VALUES (1, 'Sale')",
                "INSERT INTO tblPayForms (PayForm_Id, PayFormName, OrderType, PricePrecision, PrintOrder) VALUES (1, 'Cash', 1, 2, 0)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, OLOrderDate, PayForm_Id) VALUES (900, 0, 50, julianday('now'), 1)",
                "INSERT INTO tblOutletOrderTAXNumber (rowid, OrderNo, TAXNumber, Status, SyncStatus) VALUES (1, 900, 'T-1', 2, 0)");

        TaxNumbersNotificationActivity numbers = start(TaxNumbersNotificationActivity.class,
                new Intent(LoginFixture.app(), TaxNumbersNotificationActivity.class));
        tapRow(numbers.findViewById(R.id.id_list_values), 0);
        // Null means the tap started no screen for printing.
        assertNull(nextStarted());
        AlertDialog disabled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(LoginFixture.app().getString(R.string.msg_tax_numbers_printing_disabled),
                ((TextView) disabled.findViewById(android.R.id.message)).getText().toString());
    }
}
