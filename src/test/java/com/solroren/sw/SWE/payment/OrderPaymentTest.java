package com.solroren.sw.SWE.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.stubs.fiscalregister.MiniFp54;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.SerialDevices;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The payment job from the document journal: an order of 10 units at 12.00 (10.00 and 20% VAT)
 * is paid in full, in part (the units the amount covers), refused above what is due, or paid and
 * printed as a fiscal receipt on the register's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialDevices.ShadowSerialDevice.class)
public class OrderPaymentTest {
    private static final long ORDER_NO = 2001;
    private static final long OUTLET_ID = 10;
    private static final String REGISTER = "00:11:22:33:44:66";

    private final MiniFp54 mRegister = new MiniFp54();

    @Before
    public void setUp() {
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblCurrencies(CurrencyID, CurrencyShortName) VALUES (1, 'UAH')");
        MainDbProvider.execSQL("INSERT INTO tblCountry(CurrencyID) VALUES (1)");
        MainDbProvider.execSQL("INSERT INTO tblPayForms(PayForm_Id, PayFormName, PricePrecision, IsAllowedToTakePayment, PrintCheck, PrintCheckOnly)"
                + " VALUES (1, 'Cash', 2, 1, 1, 0)");
        MainDbProvider.execSQL("INSERT INTO tblProducts(Product_Id, ProductName, ProductShortName, VAT, SortOrder) VALUES (1, 'Milk 1l', 'Milk', 20, 1)");
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id) VALUES (300, 0, ?, 1)", OUTLET_ID);
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderH(OrderNo, Edit, OLCard_Id, PayForm_Id, Discount) VALUES (?, 0, 300, 1, 0)", ORDER_NO);
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderD(OrderNo, Product_Id, Edit, BasePrice, Price, Discount, Product_qty, VAT, IsReturnable)"
                + " VALUES (?, 1, 0, 10, 10, 0, 10, 20, 0)", ORDER_NO);
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions(Code, Value) VALUES ('AllowCRegister', '1')");
        Preferences.resetFull();
        UserPrefs.reset();
        SerialDevices.pair("MINI-FP54", REGISTER, mRegister::connect);
        SettingsDb.getPrint().setCashRegister(DeviceType.MINIFP54, REGISTER);
    }

    @After
    public void tearDown() {
        SerialDevices.reset();
        MainDbFixture.close();
    }

    @Test
    public void theWholeAmountPaysTheOrderInFull() {
        Activity payment = open(120.0);
        pay(payment, "120.00", R.id.act_payment_button_pay);
        confirm();

        assertTrue(payment.isFinishing());
        assertEquals(120.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
        assertEquals(10.0, MainDbProvider.queryForDouble("SELECT d.Product_qty FROM tblOrderPayments p, tblOrderPaymentsDetails d"
                + " WHERE p.OrderNo = ? AND d.PaymentID = p.PaymentID", ORDER_NO), 1e-9);
    }

    @Test
    public void anAmountAboveWhatIsDueIsRefused() {
        Activity payment = open(120.0);
        pay(payment, "150.00", R.id.act_payment_button_pay);

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(payment.isFinishing());
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblPayments"));
    }

    @Test
    public void aPartOfTheAmountPaysTheUnitsItCovers() {
        Activity payment = open(120.0);
        pay(payment, "60.00", R.id.act_payment_button_pay);

        // the choice of the units opens; it proposes the 5 units that 60.00 pays
        Intent partial = shadowOf(payment).getNextStartedActivityForResult().intent;
        assertEquals(PartialPaymentActivity.class.getName(), partial.getComponent().getClassName());
        assertEquals(5, MainDbProvider.queryForInt("SELECT Product_qty FROM tmpPartialPaymentDetails WHERE Product_Id = 1"));
        shadowOf(payment).receiveResult(partial, Activity.RESULT_OK, null);
        confirm();

        assertEquals(60.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
        assertEquals(5.0, MainDbProvider.queryForDouble("SELECT d.Product_qty FROM tblOrderPayments p, tblOrderPaymentsDetails d"
                + " WHERE p.OrderNo = ? AND d.PaymentID = p.PaymentID", ORDER_NO), 1e-9);
    }

    @Test
    public void payAndPrintSendsTheReceiptToTheRegister() throws Exception {
        Activity payment = open(120.0);
        pay(payment, "120.00", R.id.act_payment_button_pay_and_print);
        confirm();

        SerialDevices.waitUntil(() -> !mRegister.getCommands(MiniFp54.CMD_SALE).isEmpty()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the sale: 10.000 units (in thousandths) at 12.00 (in hundredths)
        ByteBuffer sale = ByteBuffer.wrap(mRegister.getCommands(MiniFp54.CMD_SALE).get(0).data).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(4, sale.get());
        assertEquals(10000, sale.getInt());
        sale.getInt();
        assertEquals(1200, sale.getInt());
        assertEquals(1, mRegister.getCommands(MiniFp54.CMD_OPEN_RECEIPT).size());

        // the receipt came out right: it is closed and the payment kept
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(1, mRegister.getCommands(MiniFp54.CMD_PAY_RECEIPT).size());
        assertEquals(120.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
    }

    /** The journal's call for the order's payment. */
    private static Activity open(double amountToPay) {
        Intent intent = PaymentActivity.createIntent(RuntimeEnvironment.getApplication(), OrderPaymentFragment.class);
        intent.putExtra("PaymentFragment.OUTLET_ID", OUTLET_ID);
        intent.putExtra("PaymentFragment.ORDER_NO", ORDER_NO);
        intent.putExtra("PaymentFragment.PRICE_PRECISION", 2);
        intent.putExtra("PaymentFragment.AMOUNT_TO_PAY", amountToPay);
        intent.putExtra("PaymentFragment.VAT_CALC_MODE", 0);
        intent.putExtra("PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT", true);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        return controller.get();
    }

    private static void pay(Activity payment, String amount, int button) {
        ((EditText) payment.findViewById(R.id.frg_payment_amount)).setText(amount);
        payment.findViewById(button).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
