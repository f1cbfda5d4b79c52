/*
 * Shows a dialog with the dialog_update_db layout while a DbUpdater view model owned by this
 * fragment does its work. When that model reports completion, the dialog dismisses itself and
 * passes true through the ActionCallback held by the host activity, which the activity observes to
 * learn that the dialog has finished.
 */
package com.solroren.sw.module.login.check_update_db;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.login.R;

public class UpdateDbFragment extends DialogFragment
{
    public static final String TAG = "UpdateDbFragment";

    public static UpdateDbFragment getInstance()
    {
        return new UpdateDbFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //noinspection ConstantConditions
        DbUpdater viewModel = ViewModelProviders.of(this).get(DbUpdater.class);
        // Taken from the activity's ViewModel store rather than this fragment's, so it is the same
        // instance the host activity reaches through observe().
        ActionCallback callback = ViewModelProviders.of(getActivity()).get(ActionCallback.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(R.layout.dialog_update_db);
        // The reported value is ignored: the lambda always forwards true, and the observer is
        // bound to this fragment's lifecycle.
        viewModel.observOnCheckUpdateComple(this, aBoolean -> {
            dismiss();
            callback.mCallBack.doAction(true);
        });
        return builder.create();
    }

    public static class ActionCallback extends ViewModel
    {
        /**
         * Private, yet the outer fragment can call doAction on it directly because ActionCallback
         * is a nested class.
         */
        private ActionLiveData<Boolean> mCallBack = new ActionLiveData<>();

        public void observe(LifecycleOwner lifecycleOwner, Observer<Boolean> observer)
        {
            mCallBack.observe(lifecycleOwner, observer);
        }
    }
}
