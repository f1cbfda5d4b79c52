/*
 * Shows an alert dialog with a tree of event categories and their types, and reports the chosen
 * pair to a registered listener when Save is pressed. The tree is loaded by DbEventCategoryType
 * for a mode passed in the arguments. The selected ids live in fields set by newInstance, and
 * onSaveInstanceState keeps them across recreation together with which groups were expanded.
 * onPause takes a snapshot of the expansion state so that the save step writes current values. The
 * adapter's check callback updates the ids and enables Save once both are set, while the show
 * listener disables Save when the dialog opens without both chosen.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeViewAdapter;

public class EventCategoryAndTypeDialogFragment extends DialogFragment{

    private static final String BUNDLE_EVENT_CATEGORY_ID = "BUNDLE_EVENT_CATEGORY_ID";
    private static final String BUNDLE_EVENT_TYPE_ID = "BUNDLE_EVENT_TYPE_ID";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String BUNDLE_EXPANDED_GROUPS = "EventCategoryAndTypeDilalogFragment.ExpandedGroup";


    private TreeView mTreeView;
    private TreeViewAdapter mAdapter;

    private OnCategoryAndTypeChangeListener mOnCategoryAndTypeChangeListener;
    /**
     * One flag per adapter group, true when that group was expanded; onPause fills it and
     * onCreateDialog replays it.
     */
    private boolean[] mExpandedGroup;

    private String mEventCategoryId;
    private String mEventTypeId;

    //region Public API

    /**
     * Use this factory method to create a new instance of this fragment with the given arguments.
     *
     * @param categoryId the initially selected event category id
     * @param typeId the initially selected event type id
     * @param mode the mode used to build the categories list
     * @return A new instance of fragment EventCategoryAndTypeDialogFragment.
     */
    public static EventCategoryAndTypeDialogFragment newInstance(String categoryId, String typeId, int mode) {
        // Only mode goes into the arguments. The two ids are plain fields, so after the system
        // recreates the fragment they come back only from the saved bundle read in onCreateDialog.
        EventCategoryAndTypeDialogFragment fragment = new EventCategoryAndTypeDialogFragment();
        fragment.mEventCategoryId = categoryId;
        fragment.mEventTypeId = typeId;
        Bundle arg = new Bundle();
        arg.putInt(KEY_MODE, mode);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Receives the adapter's group and child objects for the selected positions, not the ids.
     */
    public interface OnCategoryAndTypeChangeListener {
        void onCategoryAndTypeChange(EventCategory category, EventType type);
    }

    //endregion

    public EventCategoryAndTypeDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int mode = getArguments().getInt(KEY_MODE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.widget_tree_view, null);
        mTreeView = ((TreeView) view.findViewById(R.id.tree_view)).disableExpandibility();
        // A saved bundle wins over the fields, which are null on a fragment the system has
        // recreated.
        mEventCategoryId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_CATEGORY_ID) : mEventCategoryId;
        mEventTypeId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_TYPE_ID) : mEventTypeId;

        // The adapter is built before the expansion array is read, because a new array is sized
        // from the adapter's group count.
        mAdapter = getAdapter(mTreeView, mode, mEventCategoryId);
        mExpandedGroup = savedInstanceState != null
                    ? savedInstanceState.getBooleanArray(BUNDLE_EXPANDED_GROUPS)
                    : new boolean[mAdapter.getGroupCount()];
        if (mExpandedGroup != null && mExpandedGroup.length < mAdapter.getGroupCount()) {
            mExpandedGroup = Arrays.copyOf(mExpandedGroup, mAdapter.getGroupCount());
        }
        mAdapter.setSelectedCategoryId(mEventCategoryId);
        mAdapter.setSelectedTypeId(mEventTypeId);

        mTreeView.setAdapter(mAdapter);

        // Example: with three groups and a saved array {false, true, false}, only group 1 is
        // expanded again. A null array, from a saved bundle without that key, skips the loop.
        if (mExpandedGroup != null && mExpandedGroup.length > 0){
            boolean expand;
            for (int group = 0; group < mAdapter.getGroupCount(); group++){
                expand = mExpandedGroup[group];
                if (expand){
                    mTreeView.expandGroup(group);
                }
            }
        }

        int dialogName = Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1
                ? R.string.svm_visit_category_and_type_of_route
                : R.string.svm_event_category_and_type_title;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogName)
                .setView(view)
                .setPositiveButton(R.string.label_save, (DialogInterface dialogInterface, int which) -> {
                    // With no listener or an empty tree, Save only closes the dialog. Otherwise
                    // the stored ids are turned back into positions so the real category and type
                    // objects can be passed.
                    if (mOnCategoryAndTypeChangeListener != null) {
                        if (mAdapter.getGroupCount() > 0){
                            int selectedGroup = mAdapter.getSelectedCategoryPosition(mEventCategoryId);
                            int selectedType = mAdapter.getSelectedTypePosition(mEventCategoryId, mEventTypeId);

                            mOnCategoryAndTypeChangeListener.onCategoryAndTypeChange(
                                    mAdapter.getGroup(selectedGroup),
                                    mAdapter.getChild(selectedGroup, selectedType));
                        }
                    }
                })
                .setNegativeButton(R.string.label_cancel, (DialogInterface dialogInterface, int which) -> dialogInterface.dismiss())
                .create();

        // AlertDialog buttons exist only once the dialog is shown, so the initial disabling has to
        // happen in the show listener and not right after create().
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = ((AlertDialog) dialogInterface).getButton(Dialog.BUTTON_POSITIVE);
            if (TextUtils.isEmpty(mEventCategoryId) || TextUtils.isEmpty(mEventTypeId)) {
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color._color_black_250));
                positiveButton.setEnabled(false);
            }
        });

        // Each check stores both ids and pushes them to the adapter. Save is enabled once both ids
        // are non-empty, and this callback never disables it again when either one is empty.
        mAdapter.setItemCheckChange((eventCategoryId, eventTypeId) -> {
            mEventCategoryId = eventCategoryId;
            mEventTypeId = eventTypeId;
            mAdapter.setSelectedCategoryId(eventCategoryId);
            mAdapter.setSelectedTypeId(mEventTypeId);

            final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            int grey = dialog.getButton(Dialog.BUTTON_NEGATIVE).getCurrentTextColor();
            if (!TextUtils.isEmpty(mEventCategoryId) && !TextUtils.isEmpty(mEventTypeId)) {
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color._color_dialog_active));
                positiveButton.setEnabled(true);
            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs before the state is saved, so onSaveInstanceState writes the expansion shown on
        // screen rather than the initial array.
        for (int i = 0; i < mAdapter.getGroupCount(); i++){
            mExpandedGroup[i] = mTreeView.isGroupExpanded(i);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_EVENT_CATEGORY_ID, mEventCategoryId);
        outState.putString(BUNDLE_EVENT_TYPE_ID, mEventTypeId);
        outState.putBooleanArray(BUNDLE_EXPANDED_GROUPS, mExpandedGroup);
    }

    /**
     * The listener is not saved; after recreation it stays null until set again, and Save then
     * reports nothing.
     */
    public void setOnCategoryAndTypeChangeListener(OnCategoryAndTypeChangeListener listener) {
        this.mOnCategoryAndTypeChangeListener = listener;
    }

    /**
     * The category list depends on the mode and the preselected category id. The expandability
     * flag is read from the tree view after onCreateDialog has already called disableExpandibility
     * on it.
     */
    private TreeViewAdapter getAdapter(TreeView view, int mode, String categoryId) {
        return new TreeViewAdapter(getContext(), view,
                DbEventCategoryType.createCategoriesList(mode, categoryId),
                view.canExpandable());
    }
}
