/*
 * Lists the objects of one group with multiple choice and, when the Done action is pressed,
 * returns the names of the checked objects to the host activity as a string list extra with
 * RESULT_OK, then finishes that activity. The group key, name and parent flag are set through init
 * before the view is built; the name becomes the action-bar title and the key selects the rows.
 * These fields and the checked positions are written in onSaveInstanceState and read back in
 * onCreate and onCreateView after recreation. Create, open and save events are logged.
 */
package com.solroren.sw.general.outlets_task.edit.objects;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.objects.adapters.ObjectListAdapter;
import com.solroren.sw.general.outlets_task.edit.objects.db.DbObject;

import java.util.ArrayList;
import java.util.List;

public class ObjectsSelectionFragment extends SWFragment {
    public static final String FRG_SYNC_TAG = "ObjectSelectionFragment.FRG_SYNC_TAG";
    public static final String BUNDLE_GROUP_NAME = "ObjectSelectionFragment.BUNDLE_GROUP_NAME";
    public static final String BUNDLE_GROUP_KEY = "ObjectSelectionFragment.BUNDLE_GROUP_KEY";
    public static final String BUNDLE_SELECTED_POSITION = "ObjectSelectionFragment.BUNDLE_SELECTED_POSITION";
    public static final String BUNDLE_HAS_PARENT = "ObjectSelectionFragment.BUNDLE_HAS_PARENT";
    /**
     * Result extra key whose value is an ArrayList of the selected object names.
     */
    public static final String EXTRAS_SELECTED_OBJECT = "EXTRAS_SELECTED_OBJECT";

    /**
     * Menu item id given to the Done action and matched in onOptionsItemSelected.
     */
    private static final int AB_DONE_KEY = 0;

    private ListView mListView;
    private String mGroupNameId;
    private int mGroupKey;
    private boolean mHasParent;

    /**
     * The factory stores the values in fields rather than in fragment arguments, so after
     * recreation they come back only through onSaveInstanceState.
     */
    public static ObjectsSelectionFragment getInstance(int groupKey, String fromGroup, boolean hasParent) {
        ObjectsSelectionFragment fragment = new ObjectsSelectionFragment();
        fragment.init(groupKey, fromGroup, hasParent);
        return fragment;
    }

    /**
     * Must run before onCreateView, which reads these fields for the title, the row query and the
     * adapter.
     */
    public void init(int groupKey, String fromGroup, boolean hasParent)
    {
        mGroupKey = groupKey;
        mGroupNameId = fromGroup;
        mHasParent = hasParent;
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the new instance's fields are still at their defaults, so the saved values
        // replace them here.
        if (savedInstanceState != null) {
            mGroupKey = savedInstanceState.getInt(BUNDLE_GROUP_KEY);
            mGroupNameId = savedInstanceState.getString(BUNDLE_GROUP_NAME);
            mHasParent = savedInstanceState.getBoolean(BUNDLE_HAS_PARENT);
        }
        // Without this, onCreateOptionsMenu is not called and the Done action never appears.
        setHasOptionsMenu(true);
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Open);
    }

    /**
     * Sets the action-bar title to the group name, which needs an AppCompatActivity host with a
     * support action bar, then builds a multiple-choice list of the group's objects.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mGroupNameId);
        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mListView.setAdapter(new ObjectListAdapter(getActivity(), DbObject.getObjectList(mGroupKey), mHasParent));
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Checks are restored by position, so they land on the same objects only if the list comes
        // back in the same order.
        if (savedInstanceState != null) {
            List<Integer> arrayPositions = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_POSITION);
            for (int position : arrayPositions) {
                mListView.setItemChecked(position, true);
            }
        }
        return mListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Done is added with id AB_DONE_KEY and always shown as an action-bar icon.
        MenuItemCompat.setShowAsAction(menu.add(0, AB_DONE_KEY, 0, R.string.svm_done_label).
                        setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case AB_DONE_KEY:
                Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Save);
                // The sparse array can keep entries with value false for rows that were checked
                // and then unchecked, hence the get test.
                SparseBooleanArray items = mListView.getCheckedItemPositions();
                ArrayList<String> listPositionSelected = new ArrayList<>();
                // For entries {0: true, 2: false, 5: true}, only the names of rows 0 and 5 are
                // collected.
                for (int i = 0, size = items.size(); i < size; i++) {
                    int key = items.keyAt(i);
                    if (items.get(key)) {
                        listPositionSelected.add(((ObjectListAdapter) mListView.getAdapter()).getItem(key).mName);
                    }
                }
                Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra(EXTRAS_SELECTED_OBJECT, listPositionSelected);
                // The result goes on the host activity, which is then finished, not just this
                // fragment.
                getActivity().setResult(android.app.Activity.RESULT_OK,returnIntent);
                getActivity().finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The same false-entry filtering applies here, and positions rather than names are saved,
        // matching how onCreateView restores them.
        SparseBooleanArray checkedPosition = mListView.getCheckedItemPositions();
        ArrayList<Integer> arrayPositionSelected = new ArrayList<>();
        for (int i = 0, size = checkedPosition.size(); i < size; i++) {
            int key = checkedPosition.keyAt(i);
            if (checkedPosition.get(key)) {
                arrayPositionSelected.add(key);
            }
        }
        savedInstanceState.putIntegerArrayList(BUNDLE_SELECTED_POSITION, arrayPositionSelected);
        savedInstanceState.putInt(BUNDLE_GROUP_KEY, mGroupKey);
        savedInstanceState.putString(BUNDLE_GROUP_NAME, mGroupNameId);
        savedInstanceState.putBoolean(BUNDLE_HAS_PARENT, mHasParent);
        super.onSaveInstanceState(savedInstanceState);
    }
}
