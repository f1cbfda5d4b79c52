/*
 * Shows an org-structure tree for one subject type and saves the selection when Done is tapped.
 * onCreate reads the type id and title from the hosting activity's intent and creates the adapter.
 * onCreateView puts a RecyclerView using that adapter into the root layout. The Done item passes
 * the selected ids to OLDataProxy.updateSubject, returns RESULT_OK with
 * EXTRA_KEY_SUBJECT_SET_CHANGED taken from the adapter, and finishes the activity.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.adapters.OLOrgStructureTreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OLOrgStructureFragment extends ToolbarFragment {

    private int mSubjectTypeId;
    private String mSubjectTypeName;
    private OLOrgStructureTreeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // The hosting intent must carry extras; getExtras() returns null without them and this
        // line throws.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = getActivity().getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");

        // Created here so onCreateView and the Done handler share the same instance.
        mAdapter = new OLOrgStructureTreeAdapter(getActivity());
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);

        RecyclerView rv = new RecyclerView(getActivity());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter);
        rootLayout.addView(rv);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The Done action is always shown in the toolbar instead of moving into an overflow menu.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.ol_limit_subject_types_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ol_limit_subject_types_action_bar_done) {
            // These ids replace the whole stored selection for this type, so an empty list clears
            // it.
            List<OLOrgStructureTreeAdapter.OrgStructureValueModel> values = mAdapter.getSelectedList();
            ArrayList<String> selectedIds = new ArrayList<>();
            for (OLOrgStructureTreeAdapter.OrgStructureValueModel vm : values)
                selectedIds.add(vm.getId());

            OLDataProxy.updateSubject(mSubjectTypeId, selectedIds);

            Activity a = getActivity();
            // The change flag is the adapter's own answer, not a comparison with the table.
            a.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", mAdapter.hasDataForUpdate())
            );
            a.finish();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }
}
