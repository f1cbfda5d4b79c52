/*
 * Shows every activity type as a multiple-choice list, ticked from each model's mIsChecked. A tap
 * lets the ListView toggle the item first; the listener then reads the new state and adds or
 * removes that type's link through DbOutletTaskActivityTypes.setActivityType. Page creation, each
 * tap and the page becoming visible are logged.
 */
package com.solroren.sw.general.outlets_task.activity_types;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.activity_types.db.DbOutletTaskActivityTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the task wizard: the activity types the task applies to, ticked in a list. Each tick is
 * written to the edit copy at once.
 */
public class ActivityTypesFragment extends SWFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.TaskCreateEditViewPageActivityTypes, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Names are built in the same order as types, so list position i always refers to
        // types.get(i).
        final List<ActivityTypesModel> types = DbOutletTaskActivityTypes.getActivityTypes();
        List<String> names = new ArrayList<>(types.size());
        for (ActivityTypesModel type : types) {
            names.add(type.mActivityTypeName);
        }

        final ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // In multiple-choice mode the ListView toggles an item's checked state itself, before the
        // item click listener runs.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // The initial ticks come from the models; after that, the ListView's checked state is the
        // one that counts.
        for (int i = 0; i < types.size(); i++) {
            listView.setItemChecked(i, types.get(i).mIsChecked);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.log(Event.TaskCreateEditViewPageActivityTypes, Activity.Click);
            // A checked item adds the link with REPLACE and an unchecked one deletes it. The
            // model's mIsChecked is not updated.
            DbOutletTaskActivityTypes.setActivityType(types.get(position).mActivityTypeId,
                    listView.isItemChecked(position));
        });
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs Open only when the page is actually shown to the user.
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageActivityTypes, Activity.Open);
        }
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_activity_types;
    }
}
