package com.solroren.sw.supervisor.inventorization.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;

/**
 * Shown when an event with a warehouse inventory is finished while POS items still have no
 * inventory status: lists the POS categories with the count of such items. "Mark absent" gives
 * all of them the absent result and tells the activity through its callback view model, which
 * then goes on finishing; cancelling leaves the user on the inventory page.
 */
public class InventoryPosEquipmentStatusDialog extends DialogFragment {
    private static final String ARG_CATEGORIES = "InventoryPosEquipmentStatusDialog.ARG_CATEGORIES";
    private static final String ARG_WAREHOUSE_ID = "InventoryPosEquipmentStatusDialog.ARG_WAREHOUSE_ID";

    public static InventoryPosEquipmentStatusDialog getInstance(ArrayList<DbInventorization.PosCategoriesWithNoStatusModel> categories,
                                                                String warehouseId) {
        InventoryPosEquipmentStatusDialog dialog = new InventoryPosEquipmentStatusDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORIES, categories);
        args.putString(ARG_WAREHOUSE_ID, warehouseId);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<DbInventorization.PosCategoriesWithNoStatusModel> categories =
                (ArrayList<DbInventorization.PosCategoriesWithNoStatusModel>) getArguments().getSerializable(ARG_CATEGORIES);
        String warehouseId = getArguments().getString(ARG_WAREHOUSE_ID);
        StringBuilder message = new StringBuilder(getString(R.string.svm_inventory_no_status_message));
        if (categories != null) {
            for (DbInventorization.PosCategoriesWithNoStatusModel category : categories) {
                message.append('\n').append(getString(R.string.svm_inventory_no_status_category,
                        category.mCategoryName, category.mPosQuantity));
            }
        }
        InventoryStatusDialogCallBackViewModel callBack =
                ViewModelProviders.of(requireActivity()).get(InventoryStatusDialogCallBackViewModel.class);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.c_msg_attention)
                .setMessage(message.toString())
                .setPositiveButton(R.string.svm_inventory_no_status_set_absent, (dialog, which) -> {
                    DbInventorization.setAbsentAllPosWithNoStatus(warehouseId);
                    callBack.mOnDone.doAction(true);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    /**
     * Activity-scoped relay of the dialog's "done" to the event execution screen.
     */
    public static class InventoryStatusDialogCallBackViewModel extends ViewModel {
        private final ActionLiveData<Boolean> mOnDone = new ActionLiveData<>();

        public void onDoneAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnDone.observe(owner, observer);
        }
    }
}
