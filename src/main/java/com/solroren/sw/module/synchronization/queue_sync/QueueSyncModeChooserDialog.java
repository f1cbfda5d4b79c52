/*
 * Lets the user choose between importing available packages and synchronizing before importing,
 * using a three-button layout inside an AlertDialog. Each button posts true to its own channel of
 * the activity-scoped SyncModeDialogActionCallback, so the activity observes three separate events
 * rather than one result value.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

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

public class QueueSyncModeChooserDialog extends DialogFragment {

    public static final String TAG = "QueueSyncModeChooserDialog.tag";
    private SyncModeDialogActionCallback mActionCallBack;

    /**
     * Each channel only signals that its button was pressed; the shown code posts only true.
     */
    public static class SyncModeDialogActionCallback extends ViewModel {
        private ActionLiveData<Boolean> mOnImportClicked = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnSyncAndImportClicked = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnDismissDialog = new ActionLiveData<>();

        public void onImportAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnImportClicked.observe(owner, observer);
        }

        public void onSyncAndImportAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnSyncAndImportClicked.observe(owner, observer);
        }

        public void onDismissAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnDismissDialog.observe(owner, observer);
        }
    }

    public static QueueSyncModeChooserDialog getInstance(){
        return new QueueSyncModeChooserDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the AlertDialog becomes its container through
        // setView.
        View rootView = inflater.inflate(R.layout.frg_queue_available_import_packages, null);
        Button btnImport = rootView.findViewById(R.id.frg_queue_btn_import);
        Button btnSyncAndImport = rootView.findViewById(R.id.frg_queue_btn_sync_and_import);
        Button btnCancel = rootView.findViewById(R.id.frg_queue_btn_cancel);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_available_import_packages_dialog_)
                .setView(rootView);

        // Fetched with the default key for the class, so every instance in the same activity
        // shares one view model.
        mActionCallBack = ViewModelProviders.of(getActivity()).get(SyncModeDialogActionCallback.class);

        // Import and sync-and-import only post their event and do not dismiss the dialog here.
        btnImport.setOnClickListener(view -> {
            mActionCallBack.mOnImportClicked.doAction(true);
        });

        btnSyncAndImport.setOnClickListener(view -> {
            mActionCallBack.mOnSyncAndImportClicked.doAction(true);
        });

        // Cancel closes the dialog before posting the dismiss event.
        btnCancel.setOnClickListener(view -> {
            this.dismiss();
            mActionCallBack.mOnDismissDialog.doAction(true);
        });

        return dialogBuilder.create();
    }
}
