package com.solroren.sw.corelib.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.ActionLiveData;

/**
 * Dialog that offers to exclude the app from battery optimization, so that syncs and services
 * keep running in the background. Both buttons save the "don't show again" checkbox state under
 * SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG and report through the activity's
 * {@link ActionCallback} that the dialog was answered (true when the settings were opened).
 */
public class PowerSavingConfigurationFragment extends DialogFragment {

    public static final String TAG_FRAGMENT = "com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT";
    public static final String SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG = "DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG";

    /** What the dialog's host listens to; scoped to the activity. */
    public static class ActionCallback extends ViewModel {
        private final ActionLiveData<Boolean> mOnOk = new ActionLiveData<>();
        private final ActionLiveData<Boolean> mOnSync = new ActionLiveData<>();

        /**
         * The owner's latest callback replaces its earlier one: the login screen registers it in
         * onCreate and again on each resume, and must check the quiet sync once.
         */
        public void onOkCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnOk.removeObservers(owner);
            mOnOk.observe(owner, observer);
        }

        public void onSyncCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnSync.observe(owner, observer);
        }

        void answered(boolean settingsOpened) {
            mOnOk.doAction(settingsOpened);
            mOnSync.doAction(settingsOpened);
        }
    }

    public static PowerSavingConfigurationFragment getInstance() {
        return new PowerSavingConfigurationFragment();
    }

    @SuppressLint("BatteryLife")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.msg_dont_show_this_dialog_again);
        ActionCallback callback = new ViewModelProvider(requireActivity()).get(ActionCallback.class);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_power_saving_title)
                .setMessage(R.string.label_power_saving_message)
                .setView(checkBox)
                .setNegativeButton(R.string.label_power_saving_skip, (dialog, which) -> {
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, checkBox.isChecked());
                    dialog.dismiss();
                    callback.answered(false);
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, checkBox.isChecked());
                    startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    dialog.dismiss();
                    callback.answered(true);
                })
                .create();
    }
}
