/*
 * Lists every user type with two check boxes, for execution and confirmation rights on the task
 * template being edited. The template id comes from the activity's intent and is kept in the saved
 * state. The list is loaded once through DbOutletTaskUserTypes.getUserTypes and held in the
 * adapter. Each tick updates that row's model and at once writes the user type's two rights to the
 * edit copy through setUserType. Page views are logged on creation, each time the page is reported
 * visible, and on every tick.
 */
package com.solroren.sw.general.outlets_task.edit.user_types;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the task wizard: the user types that may execute and confirm the task. Each tick is
 * written to the edit copy at once; OutletTaskFragment saves or cancels it with the task.
 */
public class UserTypesFragment extends SWFragment {

    private static final String BUNDLE_KEY_TASK_ID = "UserTypesFragment.BUNDLE_KEY_TASK_ID";

    private String mOutletTaskTemplateId;
    private UserTypesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the id from the intent; later creations read it from the saved
        // state, where onSaveInstanceState puts it.
        mOutletTaskTemplateId = savedInstanceState == null
                ? getActivity().getIntent().getStringExtra("TAG_OUTLET_TASK_TEMPLATE_ID")
                : savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
        Logger.log(Event.TaskCreateEditViewPageUserTypes, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // The adapter outlives the view. When the page's view is rebuilt, the same models with the
        // ticks made so far are shown again instead of reloading the stored rights.
        if (mAdapter == null)
            mAdapter = new UserTypesAdapter(getActivity(), new ArrayList<>(DbOutletTaskUserTypes.getUserTypes(mOutletTaskTemplateId)));
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Create is logged only once, in onCreate; Open is logged every time this page is reported
        // visible.
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageUserTypes, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_ID, mOutletTaskTemplateId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_users;
    }

    /**
     * Both flags are sent, not just the changed one. In DbOutletTaskUserTypes.setUserType,
     * execution false with confirmation false deletes the user type's row, so unticking the last
     * box removes it from the template.
     */
    private void onRightsChanged(UserTypesModel item) {
        Logger.log(Event.TaskCreateEditViewPageUserTypes, Activity.Click);
        DbOutletTaskUserTypes.setUserType(mOutletTaskTemplateId, item.mUserTypeId, item.mIsExecution, item.mIsConfirmation);
    }

    private final class UserTypesAdapter extends EntityListAdapter<UserTypesModel> {

        UserTypesAdapter(Context context, List<UserTypesModel> collection) {
            super(context, collection);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are user type ids.
            return getItem(position).mUserTypeId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_task_user_type, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            final UserTypesModel item = getItem(position);
            ((TextView) view.findViewById(R.id.item_task_user_type_name)).setText(item.mName);

            CheckBox execution = view.findViewById(R.id.item_task_user_type_execution);
            // Rows are reused, so the old listener is removed before setChecked. Otherwise setting
            // this item's state would change the previous item's model and write that item's
            // rights.
            execution.setOnCheckedChangeListener(null);
            execution.setChecked(item.mIsExecution);
            // The model is changed before the write so that onRightsChanged reads both current
            // flags, and a later bind of this row shows the new tick.
            execution.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.mIsExecution = isChecked;
                onRightsChanged(item);
            });

            CheckBox confirmation = view.findViewById(R.id.item_task_user_type_confirmation);
            confirmation.setOnCheckedChangeListener(null);
            confirmation.setChecked(item.mIsConfirmation);
            confirmation.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.mIsConfirmation = isChecked;
                onRightsChanged(item);
            });
        }
    }
}
