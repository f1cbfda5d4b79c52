/*
 * Shows a dialog that asks the user to lift background restrictions, with a red custom title, a
 * message and a "don't show this again" checkbox. Each button stores the checkbox state through
 * SharedPrefsHlpr under SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG and then
 * dismisses the dialog. The positive button first opens the system application settings screen.
 * The fragment itself never reads the stored flag back.
 */
package com.solroren.sw.corelib.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

public class BackgroundRestrictionsFragment extends DialogFragment {

    /**
     * Tag string for this fragment; nothing in this class uses it.
     */
    public static final String TAG_FRAGMENT = "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT";
    /**
     * Preference key that both buttons write; true means the checkbox was ticked when a button was
     * pressed.
     */
    public static final String SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG = "DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG";

    public static BackgroundRestrictionsFragment getInstance() {
        return new BackgroundRestrictionsFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is built in code so that its colour and padding can be set. The left/right
        // dimension pads the horizontal sides and the top/bottom dimension pads the vertical
        // sides.
        TextView titleTextView = new TextView(getActivity());
        titleTextView.setTextAppearance(getActivity(), R.style._TextAppearance_Title);
        titleTextView.setTextColor(Color.RED);
        titleTextView.setPadding(
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        titleTextView.setText(R.string.label_background_restrictions_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The checkbox is the dialog's only custom view. Its state is read only when a button is
        // pressed, not when it is toggled.
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.msg_dont_show_this_dialog_again);

        return builder
                .setCustomTitle(titleTextView)
                .setMessage(R.string.label_background_restrictions_message)
                .setView(checkBox)
                .setNegativeButton(R.string.label_power_saving_skip, (dialog, which) -> {
                    // Skipping without ticking the box writes false, which replaces any earlier
                    // true.
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG, checkBox.isChecked());
                    dialog.dismiss();
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The launch goes through the activity, so the result for request code 21044
                    // reaches the activity's onActivityResult, not this fragment.
                    getActivity().startActivityForResult(
                            new Intent(Settings.ACTION_APPLICATION_SETTINGS),
                            21044);

                    // The flag is saved after the settings screen is launched, and it is saved
                    // whether or not the user changes anything there.
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG, checkBox.isChecked());
                    dialog.dismiss();
                })
                .create();
    }

}
