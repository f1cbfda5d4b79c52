/*
 * Shows a non-cancelable multi-choice list of breakage items and passes the edited list to the
 * target fragment when OK is pressed. onCreateView copies the items from the arguments into new
 * models, keeping only the checked ones in read-only mode. findViews wires both buttons, and
 * createList binds the adapter and restores each row's checked state. isListCorrect writes the
 * ListView's checked positions back into the copied models and enables OK only when at least one
 * row is checked. It runs on every row click and on resume.
 */
package com.solroren.sw.general.pos.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.general.pos.requests.adapters.BreakageListAdapter;

import java.util.ArrayList;

public class PosBreakagesDialogFragment extends DialogFragment
        implements View.OnClickListener {

    /**
     * Callback the target fragment must implement, because onCreateView casts getTargetFragment()
     * to this type.
     */
    public interface IOnApplyNewBreakages {
        void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakages);
    }

    private static final String BUNDLE_BREAKAGES = "breakages";
    private static final String BUNDLE_READ_ONLY = "read_only";

    private IOnApplyNewBreakages mBreakagesListener;
    private ListView mListView;
    private BreakageListAdapter mAdapter;
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private Button mOkButton;
    private boolean mReadOnly;

    /**
     * The dialog must be created through this factory, because onCreateView reads both argument
     * keys without a null check on getArguments().
     */
    public static PosBreakagesDialogFragment newInstance(ArrayList<CheckBoxListValueModel> breakages, boolean readOnly) {
        PosBreakagesDialogFragment f = new PosBreakagesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_BREAKAGES, breakages);
        args.putBoolean(BUNDLE_READ_ONLY, readOnly);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pos_breakage, container);
        mBreakagesList = new ArrayList<>();
        mReadOnly = getArguments().getBoolean(BUNDLE_READ_ONLY);
        for (CheckBoxListValueModel breakage : getArguments().<CheckBoxListValueModel>getParcelableArrayList(BUNDLE_BREAKAGES)) {
            // Builds a fresh model, so checking rows changes only the dialog's copy until OK hands
            // it to the listener.
            CheckBoxListValueModel checkBoxListValueModel = new CheckBoxListValueModel(breakage.filterIntId, breakage.filterValue, breakage.mChecked);
            // Editable mode shows every item. Read-only mode shows only the checked ones: for
            // three items with two checked, two rows appear, both checked.
            if(!mReadOnly){
                mBreakagesList.add(checkBoxListValueModel);
            }else {
                if (breakage.mChecked) {
                    mBreakagesList.add(checkBoxListValueModel);
                }
            }
        }

        // The target is whatever fragment the caller registered with setTargetFragment.
        mBreakagesListener = (IOnApplyNewBreakages) getTargetFragment();
        // Back and outside touches don't close the dialog, so it ends only through the OK or
        // Cancel button.
        setCancelable(false);
        findViews(view);
        createList(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Theme id 0 selects the default dialog theme. The title bar is removed here, before the
        // content view from onCreateView is attached.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void findViews(View view) {
        mOkButton = view.findViewById(R.id.dialog_pos_breakage_button_ok);
        mOkButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_pos_breakage_button_cancel).setOnClickListener(this);
    }

    private void createList(View view) {
        mAdapter = new BreakageListAdapter(getActivity(), mBreakagesList, mReadOnly);
        mListView = view.findViewById(R.id.dialog_pos_breakage_list);
        // Every row click re-runs validation, which syncs the models and toggles the OK button.
        mListView.setOnItemClickListener((parent, view1, position, id) -> updateAddButtonEnable());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        // Runs after setAdapter so that list positions match mBreakagesList indices when the saved
        // checked flags are restored.
        for (int i = 0; i < mBreakagesList.size(); i++) {
            mListView.setItemChecked(i, mBreakagesList.get(i).mChecked);
        }
        // In read-only mode the disabled list ignores clicks, so the shown checked state can't
        // change.
        mListView.setEnabled(!mReadOnly);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_pos_breakage_button_ok:
                // Read-only mode never calls the listener, so OK just closes the dialog.
                if(mReadOnly){
                    dismiss();
                } else {
                    // isListCorrect also copies the checked state into mBreakagesList, so the
                    // listener receives the updated models. With nothing checked, OK does nothing.
                    if (isListCorrect()) {
                        mBreakagesListener.onApplyNewBreakages(mBreakagesList);
                        dismiss();
                    }
                }
                break;
            case R.id.dialog_pos_breakage_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the initial OK state once the restored checks are in place.
        updateAddButtonEnable();
    }

    /**
     * Walks every adapter position, setting each model's mChecked from the ListView, and returns
     * true if any position is checked. Example: with rows 0 and 2 of 3 checked, the models become
     * true, false, true and the result is true.
     */
    private boolean isListCorrect() {
        boolean isCorrect = false;
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        int count = mListView.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            mAdapter.getItem(i).mChecked = checked.get(i);
            if (checked.get(i)){
                isCorrect = true;
            }
        }
        return isCorrect;
    }

    private void updateAddButtonEnable() {
        mOkButton.setEnabled(isListCorrect());
        // Redraws the rows after their model flags have changed.
        mAdapter.notifyDataSetChanged();
    }
}
