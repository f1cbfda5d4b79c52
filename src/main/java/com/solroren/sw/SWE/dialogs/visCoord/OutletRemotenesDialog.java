/*
 * Shows the distances from DataProxy as a single-choice list, preselects the outlet's current
 * precision, and on OK writes the chosen distance as the outlet's maximum inaccuracy. The
 * arguments carry the outlet id, the precision and the editing flag. The chosen index lives in
 * mSelected and survives recreation through the saved state. The dialog can't be cancelled, so it
 * closes only through OK, and each dismissal is passed on to the listener the caller set.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;

import java.util.List;

/**
 * Asks how far from its coordinates a visit of the outlet may start (the outlet's maximum
 * inaccuracy), choosing from the distances of the lookup; 0 stands for an indoor market.
 * Without editing rights the choice is only shown.
 */
public class OutletRemotenesDialog extends DialogFragment {

    private static final String ARG_OUTLET_ID = "OutletRemotenesDialog.ARG_OUTLET_ID";
    private static final String ARG_PRECISION = "OutletRemotenesDialog.ARG_PRECISION";
    private static final String ARG_IS_EDITING = "OutletRemotenesDialog.ARG_IS_EDITING";
    private static final String STATE_SELECTED = "OutletRemotenesDialog.STATE_SELECTED";

    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Index into the distance list; -1 means nothing is chosen, and then OK writes nothing.
     */
    private int mSelected = -1;

    public static OutletRemotenesDialog newInstance(long outletId, int precision, boolean isEditing) {
        OutletRemotenesDialog dialog = new OutletRemotenesDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_OUTLET_ID, outletId);
        args.putInt(ARG_PRECISION, precision);
        args.putBoolean(ARG_IS_EDITING, isEditing);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long outletId = requireArguments().getLong(ARG_OUTLET_ID);
        final int precision = requireArguments().getInt(ARG_PRECISION);
        final boolean isEditing = requireArguments().getBoolean(ARG_IS_EDITING);

        final List<String> values = DataProxy.getCommonDistanceValues();
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            String value = values.get(i);
            // The indoor-market constant is compared as text with each value and gets its own
            // label; every other value is shown as a distance in meters.
            labels[i] = String.valueOf(DataProxy.INDOOR_MARKET_CONST).equals(value)
                    ? getString(R.string.label_outlet_remoteness_indoor_market)
                    : getString(R.string.label_outlet_remoteness_meters, value);
            // The precision sets only the first selection: once this instance has an index, that
            // index is kept. A precision that matches no value leaves no item checked.
            if (mSelected < 0 && value.equals(String.valueOf(precision)))
                mSelected = i;
        }
        // After recreation the saved index wins over the one found from the precision.
        if (savedInstanceState != null)
            mSelected = savedInstanceState.getInt(STATE_SELECTED, mSelected);

        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.label_outlet_remoteness)
                .setSingleChoiceItems(labels, mSelected, isEditing ? (dialog, which) -> mSelected = which : null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The chosen value is parsed as an integer, so the lookup must hold numeric
                    // strings. Without editing rights no click listener is set, so mSelected never
                    // changes and nothing is written.
                    if (isEditing && mSelected >= 0)
                        DataProxy.setOutletMaxInaccuracy(Integer.parseInt(values.get(mSelected)), outletId);
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED, mSelected);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }
}
