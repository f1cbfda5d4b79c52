/*
 * Shows a non-cancelable warning alert with the given message. Pressing OK sends the stored tag
 * through an ActionCallback ViewModel taken from the parent fragment, and that parent receives it
 * by calling observe. The tag and message are kept in the arguments and saved state, so they
 * survive recreation.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;

public class WarningDialog extends DialogFragment {
    public static final String TAG = "WarningDialog";
    private static final String ARG_MSG = "ARG_MSG";
    private static final String ARG_TAG = "ARG_TAG";

    private String mMsg;
    private String mTag;

    /**
     * The tag is the value handed to the observer when OK is pressed, which lets one parent tell
     * apart several warnings.
     */
    public static WarningDialog getInstance(String tag, String msg) {
        WarningDialog fragment = new WarningDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putString(ARG_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mMsg = args.getString(ARG_MSG);
            mTag = args.getString(ARG_TAG);
        } else {
            mMsg = savedInstanceState.getString(ARG_MSG);
            mTag = savedInstanceState.getString(ARG_TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The ViewModel comes from the parent fragment, so this dialog must be shown through a
        // fragment's child fragment manager, and that fragment must observe the same
        // ActionCallback.
        ActionCallback actionCallback = ViewModelProviders.of(getParentFragment()).get(ActionCallback.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.label_sync_service_warning);
        builder.setMessage(mMsg);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> actionCallback.mCallBack.doAction(mTag));
        // Both the builder and the DialogFragment are made non-cancelable, so back and outside
        // touches do nothing and OK is the only way to close it.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARG_TAG, mTag);
        outState.putString(ARG_MSG, mMsg);
        super.onSaveInstanceState(outState);
    }

    public static class ActionCallback extends ViewModel {
        /**
         * It is private yet written by the enclosing dialog, which Java allows for nested classes;
         * outside code can only subscribe through observe.
         */
        private ActionLiveData<String> mCallBack = new ActionLiveData<>();

        public void observe(LifecycleOwner owner, Observer<String> observer) {
            mCallBack.observe(owner, observer);
        }
    }
}
