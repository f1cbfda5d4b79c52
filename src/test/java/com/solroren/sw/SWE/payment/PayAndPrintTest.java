/*
 * Pays an order with the pay-and-print button and checks what reaches the MiniFp54 register and
 * the database. The order comes from the set-up shared with OrderPaymentTest, which is handed this
 * test's register. The register records every command it gets over the paired serial link, and
 * each wait runs the main looper until the expected commands appear. The payment row is checked
 * only after the receipt dialog's neutral button sends the closing command.
 */
package com.solroren.sw.SWE.payment;

import static com.solroren.sw.SWE.payment.OrderPaymentTest.confirm;
import static com.solroren.sw.SWE.payment.OrderPaymentTest.open;
import static com.solroren.sw.SWE.payment.OrderPaymentTest.pay;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.stubs.fiscalregister.MiniFp54;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.SerialDevices;
import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The order's payment paid and printed: the receipt goes to the fiscal register's stand-in over the
 * app's own protocol, and the payment is kept once the receipt is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialDevices.ShadowSerialDevice.class)
public class PayAndPrintTest {
    /**
     * Outlet whose row in tblPayments holds the paid sum; the assertion looks it up by this id.
     */
    private static final long OUTLET_ID = 10;

    /**
     * A new register per test, since JUnit builds a fresh instance for each test method.
     */
    private final MiniFp54 mRegister = new MiniFp54();

    @Before
    public void setUp() {
        // Shares the order set-up with OrderPaymentTest and passes it this register, so the
        // receipt commands land here.
        OrderPaymentTest.anOrder(mRegister);
    }

    @After
    public void tearDown() {
        // Clears the static device map and bonded set so a later test never reaches this test's
        // register.
        SerialDevices.reset();
        SweScreens.logOut();
    }

    @Test
    public void payAndPrintSendsTheReceiptToTheRegister() throws Exception {
        Activity payment = open(120.0);
        pay(payment, "120.00", R.id.act_payment_button_pay_and_print);
        confirm();

        // Waits for both the sale command and the showing AlertDialog; checking the sale alone
        // could pass before the dialog the next step clicks exists.
        SerialDevices.waitUntil(() -> !mRegister.getCommands(MiniFp54.CMD_SALE).isEmpty()
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // the sale: 10.000 units (in thousandths) at 12.00 (in hundredths)
        ByteBuffer sale = ByteBuffer.wrap(mRegister.getCommands(MiniFp54.CMD_SALE).get(0).data).order(ByteOrder.LITTLE_ENDIAN);
        // The buffer is read in little-endian order, so the fields after the leading byte come out
        // as plain ints.
        assertEquals(4, sale.get());
        assertEquals(10000, sale.getInt());
        // The int between quantity and price is read past unchecked, only to reach the price.
        sale.getInt();
        // 10000 thousandths is 10 units and 1200 hundredths is 12.00, so 10 × 12.00 = 120.00, the
        // sum paid.
        assertEquals(1200, sale.getInt());
        assertEquals(1, mRegister.getCommands(MiniFp54.CMD_OPEN_RECEIPT).size());

        // the receipt came out right: it is closed and the payment kept
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Waits for exactly one pay-receipt command, the one sent after the dialog is answered.
        SerialDevices.waitUntil(() -> mRegister.getCommands(MiniFp54.CMD_PAY_RECEIPT).size() == 1);
        // The stored sum must equal the 120.00 paid; the 1e-9 tolerance absorbs double rounding.
        assertEquals(120.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
    }
}
