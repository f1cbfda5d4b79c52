/*
 * Builds a NumPad inside a LinearLayout root and drives it by clicking its buttons, found by their
 * visible labels. Both showPad and the second test set the starting value, the Done listener that
 * stores the result in mDone, and the input filters before showInParent. press asserts that each
 * key exists and is enabled before clicking it. The tests check what the filters let into the
 * input, what Done reports, and that the pad leaves the root when it closes.
 */
package com.solroren.sw.core.numpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The numeric keypad as the list screens use it (e.g. the daily plan volume): built with the
 * Builder, given the row's value, a filter limiting the number and a Done listener, and shown at
 * the bottom of the screen's layout; the user types on its keys.
 */
@RunWith(RobolectricTestRunner.class)
public class NumPadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final LinearLayout mRoot = new LinearLayout(mContext);
    private String mDone;

    /**
     * The Done listener writes to mDone, which stays null until a value is accepted.
     */
    private NumPad showPad(String value, InputFilter filter) {
        NumPad pad = new NumPad.Builder()
                .context(mContext)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .title("Plan")
                .build();
        pad.setInput(value);
        pad.setOnDoneListener(input -> mDone = input);
        pad.setFilters(new InputFilter[]{filter});
        pad.showInParent(mRoot);
        return pad;
    }

    private void press(String... keys) {
        for (String key : keys) {
            Button button = findKey(mRoot, key);
            assertTrue("key " + key, button != null && button.isEnabled());
            button.performClick();
        }
    }

    /**
     * Searches depth first for a visible Button whose text equals the label; hidden buttons are
     * skipped even when their label matches.
     */
    private static Button findKey(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findKey(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editsQuantityWithinItsLimits() {
        NumPad pad = showPad("12.5", new InputFilter.Regx10dot2Filter());
        assertTrue(pad.isShowing());

        // The first key replaces the shown value; a third decimal and a second point are refused.
        press("7", ".", "2", "5", "9", ".");
        assertEquals("7.25", pad.getInput());
        // Three Del presses remove 5, 2 and the point, leaving 7; of the eleven zeros, only nine
        // are taken, so the 10dot2 filter stops the integer part at ten digits.
        press("Del", "Del", "Del", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
        assertEquals("7000000000", pad.getInput());

        press("OK");
        assertEquals("7000000000", mDone);
        assertFalse(pad.isShowing());
        // Closing the pad removes its view from the root.
        assertEquals(0, mRoot.getChildCount());
    }

    @Test
    public void doneRefusesValueOutsideResultBound() {
        // The raw inputType 2 equals InputType.TYPE_CLASS_NUMBER, and setCanBeNegative is what
        // lets the ± key be enabled for press.
        NumPad pad = new NumPad.Builder().context(mContext).inputType(2).setCanBeNegative(true).title("Discount").build();
        pad.setInput("5");
        pad.setOnDoneListener(input -> mDone = input);
        pad.setFilters(new InputFilter[]{new InputFilter.Regx4dot2NegFilter()});
        pad.setResultFilters(new InputFilter.ResultFilter[]{new InputFilter.Regx2dot2PosOr2dot2NegFilter("99.99")});
        pad.showInParent(mRoot);

        // The first key replaces the 5, and ± then turns 120 into -120.
        press("1", "2", "0", "\u00b1");
        assertEquals("-120", pad.getInput());
        // -120 is outside the 99.99 bound of the result filter, so Done is not called and the pad
        // stays open.
        press("OK");
        assertNull(mDone);
        assertTrue(pad.isShowing());

        // Deleting the last digit gives -12, which is within the bound, so OK now reports it.
        press("Del", "OK");
        assertEquals("-12", mDone);
    }
}
