/*
 * Shows a titled alert dialog holding a three-state checkbox, and converts between its states and
 * the strings "", "1" and "0". show inflates the layout, sets the checkbox from the current value
 * and builds the dialog with the accept listener set before it. getValue reads the state back as a
 * string.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;

public class EUDialogCheckBox {
    private Context mContext;
    private AlertDialog mDialog;
    private ThreeStateCheckBox mCheckbox;
    private DialogInterface.OnClickListener mOnAcceptListener;

    public EUDialogCheckBox(Context context) {
        mContext = context;
    }

    /**
     * Requires an earlier show, because mDialog is only assigned there.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * If the dialog exists and is still showing, it is shown again unchanged, so the new text and
     * value are ignored. The accept listener is captured while building, so setOnAcceptListener
     * must be called first.
     */
    public AlertDialog show(String text, String currentValue, DialogInterface.OnDismissListener listener) {
        if (mDialog == null || !mDialog.isShowing()) {
            final View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_checkbox_new, null);
            initCheckBox(layout, text, currentValue);
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, mOnAcceptListener)
                    .create();
            mDialog.setOnDismissListener(listener);
        }
        mDialog.show();

        return mDialog;
    }

    // Checkbox states: 0 - undefined (""), 1 - checked ("1"), 2 - unchecked ("0")
    private void initCheckBox(final View v, final String text, final String currentValue) {
        mCheckbox = v.findViewById(R.id.id_dialog_checkbox_value);
        mCheckbox.setText(text);
        // Any other non-empty value, such as "2", matches neither branch and leaves the widget's
        // initial state.
        if (currentValue != null && !currentValue.equalsIgnoreCase("")) {
            if (currentValue.equalsIgnoreCase("0")) {
                mCheckbox.setState(2);
            } else if (currentValue.equalsIgnoreCase("1")) {
                mCheckbox.setState(1);
            }
        } else {
            mCheckbox.setState(0);
        }
        // After every state change the state is mapped back to its string. Only state 0 maps to
        // empty, so a change to undefined is turned straight into checked.
        mCheckbox.setOnStateChangedListener(requester -> {
            boolean isCheckBox = TextUtils.isEmpty(mCheckbox.getState() == 0
                    ? "" : (mCheckbox.getState() == 2 ? "0" : "1"));
            if (isCheckBox) {
                mCheckbox.setState(1);
            }

        });
    }

    public String getValue() {
        return mCheckbox.getState() == 1 ? "1" : (mCheckbox.getState() == 2 ? "0" : "");
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        mOnAcceptListener = listener;
    }

}
