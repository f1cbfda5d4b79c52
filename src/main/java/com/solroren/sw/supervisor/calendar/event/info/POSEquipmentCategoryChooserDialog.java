/*
 * Builds a list dialog from the categories serialized into its arguments, showing only those
 * marked available. The chosen category id goes through a ViewModel scoped to the parent fragment.
 * The parent receives it by calling onChosenAction with its lifecycle owner. The value is cleared
 * on delivery so one choice is handled once.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the POS equipment category of a warehouse session. Only available
 * categories can be chosen; the choice is handed to the parent fragment through
 * {@link POSEquipmentCategoryDialogCallBackViewModel}.
 */
public class POSEquipmentCategoryChooserDialog extends DialogFragment {

    private static final String ARG_CATEGORIES = "POSEquipmentCategoryChooserDialog.ARG_CATEGORIES";

    public static POSEquipmentCategoryChooserDialog getInstance(List<DbEventInfoItems.EquipmentCategories> categories) {
        POSEquipmentCategoryChooserDialog dialog = new POSEquipmentCategoryChooserDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle needs a Serializable and the given List type
        // need not be one.
        args.putSerializable(ARG_CATEGORIES, new ArrayList<>(categories));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Serializable serializable = requireArguments().getSerializable(ARG_CATEGORIES);
        // A missing argument gives an empty list, so the dialog shows no rows, only Cancel.
        List<DbEventInfoItems.EquipmentCategories> all = serializable == null
                ? new ArrayList<>() : (List<DbEventInfoItems.EquipmentCategories>) serializable;
        List<DbEventInfoItems.EquipmentCategories> available = new ArrayList<>();
        for (DbEventInfoItems.EquipmentCategories category : all) {
            if (category.mIsAvailable)
                available.add(category);
        }
        // names keeps the order of available, and the click lambda relies on that to map which
        // back to a category. For example, from [A unavailable, B, C] the names are [B, C], and
        // which = 1 chooses C's id.
        String[] names = new String[available.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = available.get(i).mCategoryName;

        // Scoping to the parent fragment makes the dialog and its parent get the same ViewModel
        // instance. requireParentFragment throws when the dialog was not shown from a fragment's
        // child manager.
        POSEquipmentCategoryDialogCallBackViewModel callBack = new ViewModelProvider(requireParentFragment())
                .get(POSEquipmentCategoryDialogCallBackViewModel.class);
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> callBack.choose(available.get(which).mCategoryId))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface OnCategoryChosenListener {
        void onChosen(int equipmentCategory);
    }

    /** Carries the chosen category from the dialog to its parent fragment. */
    public static class POSEquipmentCategoryDialogCallBackViewModel extends ViewModel {
        private final MutableLiveData<Integer> mChosen = new MutableLiveData<>();

        void choose(int category) {
            mChosen.setValue(category);
        }

        public void onChosenAction(LifecycleOwner owner, OnCategoryChosenListener listener) {
            // Dropping this owner's earlier observers keeps repeated calls from stacking listeners
            // that would each fire for one choice.
            mChosen.removeObservers(owner);
            mChosen.observe(owner, category -> {
                if (category != null) {
                    // Resetting to null before calling the listener means a later observe on the
                    // same LiveData finds null and skips it, instead of delivering the last choice
                    // again.
                    mChosen.setValue(null);
                    listener.onChosen(category);
                }
            });
        }
    }
}
