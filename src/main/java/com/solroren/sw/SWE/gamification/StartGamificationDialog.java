/*
 * Asks the user whether to start the gamification module, with one checkbox for starting it
 * automatically, and passes the answer to a listener. Checkbox changes are collected in a list
 * local to onCreateDialog. The positive button reports whether item 0 was checked, and the
 * negative button cancels the dialog and reports that.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

public class StartGamificationDialog extends DialogFragment {

    /**
     * Kept only in this field; after the fragment is recreated it is null until set again, and the
     * buttons then only close the dialog.
     */
    private StartGamificationDialogListener mListener;

    public static StartGamificationDialog newInstance() {
        StartGamificationDialog gamificationDialog = new StartGamificationDialog();
        // Back presses and taps outside do not close the dialog, only its buttons.
        gamificationDialog.setCancelable(false);
        return gamificationDialog;
    }

    public void setListener(StartGamificationDialogListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indexes of checked items, captured by the lambdas below; a new, empty list is made each
        // time the dialog is built.
        final List<Integer> selectedItems = new ArrayList<>();
        CharSequence[] choiceItems = new CharSequence[1];
        choiceItems[0] = getActivity().getString(R.string.msg_gamification_module_start_automatically);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_start_gamification_module)
                .setMultiChoiceItems(choiceItems, null, (dialog, which, isChecked) -> {
                    if (isChecked) {
                        selectedItems.add(which);
                    } else if (selectedItems.contains(which)) {
                        // Boxing with Integer.valueOf selects remove(Object), which removes the
                        // value; the int overload would remove by position.
                        selectedItems.remove(Integer.valueOf(which));
                    }
                })
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    dialog.dismiss();
                    if (mListener != null) {
                        // Index 0 is the only item, the start-automatically box.
                        boolean startAutomatically = selectedItems.contains(0);
                        mListener.onStartDialogPositive(startAutomatically);
                    }
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    dialog.cancel();
                    if (mListener != null) {
                        mListener.onStartDialogNegative();
                    }
                })
                .create();
    }

    public interface StartGamificationDialogListener {
        void onStartDialogPositive(boolean startAutomatically);
        void onStartDialogNegative();
    }
}
