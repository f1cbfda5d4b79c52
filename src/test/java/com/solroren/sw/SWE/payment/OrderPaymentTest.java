/*
 * Drives PaymentActivity with its order, debt and single-payment fragments against a seeded
 * database. setUp runs anOrder, which logs in and inserts a currency, a cash pay form, one product
 * with 20% VAT and an order of 10 units. It also enables the cash-register option, resets the
 * cached preferences and pairs a register stub. Each test builds the activity from an intent of
 * PaymentFragment extras, types an amount into frg_payment_amount, presses pay, confirms the
 * dialogs, then checks tblPayments and its linked tables. anOrder, open, pay and confirm are not
 * private, so other tests in the package can call them. tearDown clears the paired devices before
 * it logs out.
 */
package com.solroren.sw.SWE.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.stubs.fiscalregister.MiniFp54;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.SerialDevices;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.SWE.utils.SweScreens;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Payment from the document journal: an order of 10 units at 12.00 (10.00 and 20% VAT)
 * is paid in full, in part (the units the amount covers), or refused above what is due; a debt's
 * payment is shared over the invoices chosen; a saved payment is viewed, or its sum edited up to
 * what is due. Pay and print: PayAndPrintTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialDevices.ShadowSerialDevice.class)
public class OrderPaymentTest {
    /**
     * The order number and outlet id are shared by the seed rows, the intents and the SQL checks
     * that find a payment again.
     */
    private static final long ORDER_NO = 2001;
    private static final long OUTLET_ID = 10;
    private static final String REGISTER = "00:11:22:33:44:66";

    /**
     * A new register stub for each test instance; its connect method is handed to the pairing in
     * anOrder.
     */
    private final MiniFp54 mRegister = new MiniFp54();

    @Before
    public void setUp() {
        anOrder(mRegister);
    }

    /** A logged-in rep's order of 10 units at 12.00 and a paired MINI-FP54. */
    static void anOrder(MiniFp54 register) {
        // the screens run in a logged-in process
        SweScreens.logIn();
        MainDbProvider.execSQL("INSERT INTO tblCurrencies(CurrencyID, CurrencyShortName) VALUES (1, 'UAH')");
        MainDbProvider.execSQL("INSERT INTO tblCountry(CurrencyID) VALUES (1)");
        // Pay form 1 allows taking payment and has price precision 2, matching the precision that
        // open passes in the intent.
        MainDbProvider.execSQL("INSERT INTO tblPayForms(PayForm_Id, PayFormName, PricePrecision, IsAllowedToTakePayment, PrintCheck, PrintCheckOnly)"
                + " VALUES (1, 'Cash', 2, 1, 1, 0)");
        MainDbProvider.execSQL("INSERT INTO tblProducts(Product_Id, ProductName, ProductShortName, VAT, SortOrder) VALUES (1, 'Milk 1l', 'Milk', 20, 1)");
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id) VALUES (300, 0, ?, 1)", OUTLET_ID);
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderH(OrderNo, Edit, OLCard_Id, PayForm_Id, Discount) VALUES (?, 0, 300, 1, 0)", ORDER_NO);
        // Price 10 times quantity 10 gives 100 net, and 20% VAT on it gives the 120 due that every
        // order test passes to open.
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderD(OrderNo, Product_Id, Edit, BasePrice, Price, Discount, Product_qty, VAT, IsReturnable)"
                + " VALUES (?, 1, 0, 10, 10, 0, 10, 20, 0)", ORDER_NO);
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions(Code, Value) VALUES ('AllowCRegister', '1')");
        // The resets follow the option insert, so any cached preference values are read again from
        // the seeded rows.
        Preferences.resetFull();
        UserPrefs.reset();
        // The stub is paired under REGISTER and then chosen as the cash register in the print
        // settings.
        SerialDevices.pair("MINI-FP54", REGISTER, register::connect);
        SettingsDb.getPrint().setCashRegister(DeviceType.MINIFP54, REGISTER);
    }

    @After
    public void tearDown() {
        // The paired devices are cleared before logOut, so the next test pairs its own stub.
        SerialDevices.reset();
        SweScreens.logOut();
    }

    @Test
    public void theWholeAmountPaysTheOrderInFull() {
        Activity payment = open(120.0);
        pay(payment, "120.00", R.id.act_payment_button_pay);
        // Confirms the dialog that pay opened; confirm also idles the main looper, so the save has
        // run before the asserts.
        confirm();

        assertTrue(payment.isFinishing());
        // 120.00 covers all 120 due, so all 10 units go into the payment's detail row.
        assertEquals(120.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
        assertEquals(10.0, MainDbProvider.queryForDouble("SELECT d.Product_qty FROM tblOrderPayments p, tblOrderPaymentsDetails d"
                + " WHERE p.OrderNo = ? AND d.PaymentID = p.PaymentID", ORDER_NO), 1e-9);
    }

    @Test
    public void anAmountAboveWhatIsDueIsRefused() {
        Activity payment = open(120.0);
        pay(payment, "150.00", R.id.act_payment_button_pay);

        // 150.00 is more than the 120 due, so a warning shows, the screen stays open and no
        // tblPayments row is written.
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
        // Returning RESULT_OK as the chooser would sends control back to the payment screen, which
        // then asks for confirmation.
        shadowOf(payment).receiveResult(partial, Activity.RESULT_OK, null);
        confirm();

        assertEquals(60.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE Ol_Id = ?", OUTLET_ID), 1e-9);
        // 5 units at 12.00 with VAT come to 60.00, so the payment sum and the unit count agree.
        assertEquals(5.0, MainDbProvider.queryForDouble("SELECT d.Product_qty FROM tblOrderPayments p, tblOrderPaymentsDetails d"
                + " WHERE p.OrderNo = ? AND d.PaymentID = p.PaymentID", ORDER_NO), 1e-9);
    }

    @Test
    public void aDebtPaymentIsSharedOverTheChosenInvoices() {
        // the debts list's call for the two invoices chosen, 100.00 and 80.00 owed
        Intent intent = PaymentActivity.createIntent(RuntimeEnvironment.getApplication(), DebtPaymentFragment.class);
        // Invoice 1 owes 100 and invoice 2 owes 80. Paying 150 fills invoice 1 first with 100 and
        // gives the remaining 50 to invoice 2, leaving 30 of it owed.
        intent.putExtra("PaymentFragment.OUTLET_ID", OUTLET_ID);
        intent.putParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS", new ArrayList<>(List.of(invoice("1"), invoice("2"))));
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        pay(payment, "150.00", R.id.act_payment_button_pay);
        confirm();

        assertTrue(payment.isFinishing());
        // queryForList maps each row through the lambda; ORDER BY 1 sorts by invoice id, so the
        // expected list has a fixed order.
        assertEquals(List.of("{INV1}=100.0", "{INV2}=50.0"), MainDbProvider.queryForList(c -> c.getString(0) + "=" + c.getDouble(1),
                "SELECT i.Invoice_Id, p.TotalSum FROM tblPayments p, tblInvoicePayments i WHERE i.PaymentID = p.PaymentID ORDER BY 1"));
    }

    @Test
    public void aSavedPaymentIsViewedOrItsSumEditedUpToWhatIsDue() {
        // 60.00 of the order's 120.00 paid already
        MainDbProvider.execSQL("UPDATE tblOutletOrderH SET OLOrderAmount = 100, VAT_Sum = 20");
        MainDbProvider.execSQL("INSERT INTO tblPayments(PaymentID, Ol_Id, TotalSum, Reason, PaymentDate) VALUES ('{P1}', ?, 60, 'Cash',"
                + " julianday('now', 'localtime'))", OUTLET_ID);
        MainDbProvider.execSQL("INSERT INTO tblOrderPayments(PaymentID, OrderNo) VALUES ('{P1}', ?)", ORDER_NO);

        // READ_ONLY true leaves the amount field disabled, so the viewed payment cannot be
        // changed.
        assertFalse(payments(true).findViewById(R.id.frg_payment_amount).isEnabled());
        Activity edit = payments(false);
        // 150.00 is above what is due and is refused, leaving the screen open; 120.00, the order's
        // whole amount, is then accepted.
        pay(edit, "150.00", R.id.act_payment_button_pay);
        assertFalse(edit.isFinishing());
        pay(edit, "120.00", R.id.act_payment_button_pay);
        confirm();
        // the list gives no price precision: the question on an unsafe precision follows
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second confirm answers the precision question; only then does the screen finish, with
        // the payment's sum raised to 120.
        confirm();
        assertTrue(edit.isFinishing());
        assertEquals(120.0, MainDbProvider.queryForDouble("SELECT TotalSum FROM tblPayments WHERE PaymentID = '{P1}'"), 1e-9);
    }

    /** The payments list's call: the payment viewed, or its sum edited. */
    private static Activity payments(boolean view) {
        // READ_ONLY and SUMM_EDIT are always set opposite to each other, so one flag picks either
        // the view screen or the edit screen for {P1}.
        Intent intent = PaymentActivity.createIntent(RuntimeEnvironment.getApplication(), SinglePaymentFragment.class);
        intent.putExtra("PaymentFragment.PAYMENT_ID", "{P1}");
        intent.putExtra("PaymentFragment.READ_ONLY", view);
        intent.putExtra("PaymentFragment.SUMM_EDIT", !view);
        intent.putExtra("PaymentFragment.OUTLET_ID", OUTLET_ID);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private static DebtMLItemModel invoice(String no) {
        // Invoice 1 owes 100 and any other number owes 80; the invoice sum equals the debt, and
        // nothing has been paid today.
        DebtMLItemModel invoice = new DebtMLItemModel();
        invoice.mInvoiceNo = "N-" + no;
        invoice.mInvoiceId = "{INV" + no + "}";
        invoice.mDebt = invoice.mInvoiceSum = no.equals("1") ? "100" : "80";
        invoice.mTodayPaymentSum = 0d;
        return invoice;
    }

    /** The journal's call for the order's payment. */
    static Activity open(double amountToPay) {
        // The due amount, precision 2 and VAT mode 0 go in as extras. setup() takes the activity
        // through its start, so the fragment's views exist when pay looks them up.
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

    static void pay(Activity payment, String amount, int button) {
        ((EditText) payment.findViewById(R.id.frg_payment_amount)).setText(amount);
        // The amount text is set first and the button clicked directly; any dialog that the click
        // opens is left for confirm.
        payment.findViewById(button).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
