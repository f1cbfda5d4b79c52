/*
 * Shows the object groups as a full-screen list and, on a tap, opens ObjectsSelectionFragment for
 * that group over android.R.id.content. It hides itself and pushes a back-stack entry, so Back
 * reverses the hide and returns to the list. One selection fragment is kept under its tag: it is
 * created on the first tap and re-initialised and shown again on later taps. Create, open and
 * click events are logged.
 */
package com.solroren.sw.general.outlets_task.edit.objects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.objects.adapters.ObjectGroupsAdapter;
import com.solroren.sw.general.outlets_task.edit.objects.db.DbObject;

public class ObjectsGroupsFragment extends SWFragment implements AdapterView.OnItemClickListener {
    public static final String FRG_SYNC_TAG = "ObjectsGroupsFragment.FRG_SYNC_TAG";
    private ObjectGroupsAdapter mAdapter;
    private FragmentManager mFragmentManager;

    public static ObjectsGroupsFragment getInstance() {
        return new ObjectsGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code and fills its parent, so no layout file is involved.
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mAdapter = new ObjectGroupsAdapter(getActivity(), DbObject.createObjectGroupList());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The manager is cached here and used by onItemClick, which can only fire after this view
        // exists.
        mFragmentManager = getFragmentManager();

        return listView;
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Open);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Click);
        ObjectsGroupModel group = mAdapter.getItem(position);

        // Looking up by tag lets taps on different groups reuse one selection fragment instead of
        // stacking new ones.
        ObjectsSelectionFragment objectSelectionFragment = (ObjectsSelectionFragment) mFragmentManager.findFragmentByTag(ObjectsSelectionFragment.FRG_SYNC_TAG);
        if (objectSelectionFragment == null) {
            // First tap: the fragment is built with the tapped group's id, name and parent flag,
            // then added full screen while this list is hidden.
            objectSelectionFragment = ObjectsSelectionFragment.getInstance(group.mGroupId, group.mGroupName, group.mHasParent);

            mFragmentManager.beginTransaction().hide(this).
                    add(android.R.id.content, objectSelectionFragment, ObjectsSelectionFragment.FRG_SYNC_TAG).
                    addToBackStack(null).
                    commit();
        } else {
            // Later taps hand the existing instance the tapped group's fields and show it again;
            // the back-stack entry undoes both the hide and the show.
            objectSelectionFragment.init(group.mGroupId, group.mGroupName, group.mHasParent);
            mFragmentManager.beginTransaction().hide(this).show(objectSelectionFragment).addToBackStack(null).commit();
        }
    }
}
