/*
 * Shows UPLs as an expandable list and opens a detail screen when a child row is tapped.
 * onCreateView builds the adapter and decides once whether to show the list or an empty-state
 * layout. Child clicks go through an action wrapped in SpamProtectedAction. That action calls
 * doOnChildClick, which hands the chosen UplModel to UplListActivity under the
 * UplListFragment.ITEM extra.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

public class UplFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener {

    private UplAdapter mAdapter;
    /**
     * Built once in the constructor from a SpamProtectedAction around doOnChildClick; onChildClick
     * runs this action rather than calling doOnChildClick directly.
     */
    private final Action2<Integer, Integer> mOnChildClickAction;

    public UplFragment() {
        super();
        mOnChildClickAction = new SpamProtectedAction<Action2<Integer, Integer>>((groupPosition, childPosition) ->
                doOnChildClick(groupPosition, childPosition)).getAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.Upl, Activity.Create);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Upl, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_upl_title,
                getContext(), FieldsNameMapping.getResourceIdsMap()));

        // The list is created in code, with its default group indicator removed and set to fill
        // the container.
        ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setGroupIndicator(null);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnChildClickListener(this);
        mAdapter = new UplAdapter(getActivity());
        listView.setAdapter(mAdapter);
        // The choice rests on the group count at this moment: with no groups, the empty layout is
        // added and the list view is never attached, and nothing here swaps it in later.
        View view = mAdapter.getGroupCount() == 0 ?
                inflater.inflate(R.layout.frg_daily_plans_empty_view, null) : listView;
        container.addView(view);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Returning true marks the click as consumed for the ExpandableListView.
        mOnChildClickAction.run(groupPosition, childPosition);
        return true;
    }

    private void doOnChildClick(int groupPosition, int childPosition) {
        // The cast assumes every child the adapter returns is a UplModel; it travels as an extra
        // that UplListFragment reads back in its onCreate with getSerializableExtra.
        UplModel model = (UplModel) mAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(requireActivity(), UplListActivity.class);
        intent.putExtra(UplListFragment.ITEM, model);
        requireActivity().startActivity(intent);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_upl_title;
    }
}
