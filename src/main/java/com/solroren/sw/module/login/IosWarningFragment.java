/*
 * Shows a single warning dialog with a red custom title and one button that dismisses it. The
 * static show method first looks for the fragment by its tag, so repeated calls while the dialog
 * is up do not stack copies of it.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class IosWarningFragment extends DialogFragment {

    public static final String TAG_FRAGMENT = "com.solroren.sw.module.login.IosWarningFragment.TAG_FRAGMENT";

    public static void show(FragmentActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();

        // Looking the fragment up by tag keeps at most one copy; a copy restored after a
        // configuration change is found here as well.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            fragment = new IosWarningFragment();
            // showNow commits the transaction at once, so a second call made immediately
            // afterwards already finds the fragment by its tag.
            fragment.showNow(fm, TAG_FRAGMENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is built in code so its colour can be forced to red while keeping the title
        // text style and the base padding.
        TextView customTitle = new TextView(getActivity());
        customTitle.setTextAppearance(getActivity(), R.style._TextAppearance_Title);
        customTitle.setTextColor(Color.RED);
        customTitle.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb), getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        customTitle.setText(R.string.c_msg_attention);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(customTitle)
                .setMessage(R.string.label_warning_ios_user)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
