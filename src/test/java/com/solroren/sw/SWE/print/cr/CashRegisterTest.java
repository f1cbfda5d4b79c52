/*
 * Drives CashRegisterActivity's command list and checks each command's bytes as received by the
 * MiniFp54 register. Set-up pairs the register's connect method with a Bluetooth address and
 * stores the same address as the cash register, so the activity's socket reaches it. Each step
 * taps a list row, confirms the dialog, and runs the looper until the register's count for that
 * command code reaches a running total. Tear-down clears the paired devices and logs out.
 */
package com.solroren.sw.SWE.print.cr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.stubs.fiscalregister.MiniFp54;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.SerialDevices;
import com.solroren.sw.SWE.print.cr.activity.CashRegisterActivity;
import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cash register from its main board tile: an empty receipt, cash in and out, X and Z
 * reports, each sent over the app's own MINI-FP54 protocol to the register's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialDevices.ShadowSerialDevice.class)
public class CashRegisterTest {
    /**
     * Used both for pairing and in the print settings; the two must match or the activity's socket
     * gets no streams.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Positions in the activity's list, not protocol codes; run taps by position, so reordering
     * the list changes which command each name sends.
     */
    private static final int PRINT_ZERO = 0, CASH_ADD = 1, CASH_SUB = 2, X_REPORT = 6, Z_REPORT = 7;

    private final MiniFp54 mRegister = new MiniFp54();

    @Before
    public void setUp() {
        // the screens run in a logged-in process
        SweScreens.logIn();
        // Registers mRegister::connect for this address, so each RFCOMM socket the app opens to it
        // is wired to the register's streams.
        SerialDevices.pair("MINI-FP54", ADDRESS, mRegister::connect);
        SettingsDb.getPrint().setCashRegister(DeviceType.MINIFP54, ADDRESS);
    }

    @After
    public void tearDown() {
        SerialDevices.reset();
        SweScreens.logOut();
    }

    @Test
    public void commandsReachTheRegisterOverItsProtocol() throws Exception {
        CashRegisterActivity activity = Robolectric.buildActivity(CashRegisterActivity.class).setup().get();
        // The first ListView found depth-first under the content view is taken to be the command
        // list.
        ListView commands = findList(activity.findViewById(android.R.id.content));

        // An empty receipt is expected to end in one pay-receipt command; the open-receipt count
        // is checked later.
        run(commands, PRINT_ZERO, null, MiniFp54.CMD_PAY_RECEIPT, 1);
        run(commands, CASH_ADD, "150.50", MiniFp54.CMD_CASH_IN_OUT, 1);
        // The count is 2 because cash in and cash out share one command code and counts are totals
        // over the test.
        run(commands, CASH_SUB, "20.25", MiniFp54.CMD_CASH_IN_OUT, 2);
        run(commands, X_REPORT, null, MiniFp54.CMD_REPORT, 1);
        // X and Z reports also share a code, so the second report brings the count to 2.
        run(commands, Z_REPORT, null, MiniFp54.CMD_REPORT, 2);

        // Only the empty receipt opens a receipt; the cash and report commands must not.
        assertEquals(1, mRegister.getCommands(MiniFp54.CMD_OPEN_RECEIPT).size());
        // cash in 150.50 (flag 0), cash out 20.25 (flag 0x80), in hundredths over five bytes
        assertArrayEquals(new byte[]{0, 0xCA - 256, 0x3A, 0, 0, 0},
                mRegister.getCommands(MiniFp54.CMD_CASH_IN_OUT).get(0).data);
        assertEquals((byte) 0x80, mRegister.getCommands(MiniFp54.CMD_CASH_IN_OUT).get(1).data[0]);
        // The register's balance is in hundredths: 15050 in minus 2025 out gives 13025.
        assertEquals(13025, mRegister.getCash());
        // the report type byte: X, then Z
        assertEquals(0, mRegister.getCommands(MiniFp54.CMD_REPORT).get(0).data[0]);
        assertEquals(1, mRegister.getCommands(MiniFp54.CMD_REPORT).get(1).data[0]);
    }

    @Test
    public void cashInSendsTheAmountInWholeHundredths() throws Exception {
        CashRegisterActivity activity = Robolectric.buildActivity(CashRegisterActivity.class).setup().get();
        ListView commands = findList(activity.findViewById(android.R.id.content));

        // 0.29 × 100 in double arithmetic is 28.999999999999996, which truncation would turn into
        // 28; the expected byte is 29.
        run(commands, CASH_ADD, "0.29", MiniFp54.CMD_CASH_IN_OUT, 1);

        assertArrayEquals(new byte[]{0, 29, 0, 0, 0, 0}, mRegister.getCommands(MiniFp54.CMD_CASH_IN_OUT).get(0).data);
    }

    /** Taps the command, confirms it (with the amount, if any) and waits for the register. */
    private void run(ListView commands, int position, String amount, int code, int count) throws Exception {
        // The item id is given as the position, as the list passes ids to its click listener.
        commands.performItemClick(commands.getChildAt(position), position, position);
        // The latest dialog is the confirmation opened by the tap just made.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Commands with no amount leave the dialog's edit text untouched.
        if (amount != null)
            ((EditText) dialog.findViewById(R.id.dialog_cash_register_edit_text)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for an exact count, so a command sent twice overshoots and the wait times out
        // after ten seconds.
        SerialDevices.waitUntil(() -> mRegister.getCommands(code).size() == count);
    }

    private static ListView findList(View view) {
        // A depth-first search that returns the first ListView, or null when the tree has none.
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        }
        return null;
    }
}
