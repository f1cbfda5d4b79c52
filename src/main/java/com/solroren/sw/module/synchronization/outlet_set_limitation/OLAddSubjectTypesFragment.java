/*
 * Screen for choosing subject types: it lists the types from OLDataProxy with checkboxes, starting
 * from checked ids taken from saved state or the caller's intent. Tapping a row flips that type's
 * flag in the adapter's id-to-flag map, and the clear button unchecks all of them. The Done menu
 * item returns the checked ids with RESULT_OK and closes the activity. Saved state keeps the
 * checked ids when the screen is recreated.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OLAddSubjectTypesFragment extends ToolbarFragment {

    /**
     * The adapter writes under this key on save, and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_CHECKED_ITEM_IDS = "BUNDLE_KEY_CHECKED_ITEM_IDS";

    private static final class Adapter extends EntityListAdapter<SubjectTypeModel> {
        /**
         * Keyed by subject type id, so items with the same id share one checked state.
         */
        private final HashMap<Integer, Boolean> mCheckedMap;

        Adapter(Context context, List<SubjectTypeModel> items, List<Integer> checkedItemIds) {
            super(context, items);
            // Every loaded item gets an entry here, which is why toggleCheck and bindView can
            // unbox map lookups for any shown item.
            int itemsCount = getCount();
            mCheckedMap = new HashMap<>(itemsCount);
            for (int i = 0; i < itemsCount; i++) {
                SubjectTypeModel item = getItem(i);
                mCheckedMap.put(item.mSubjectTypeId, checkedItemIds.contains(item.mSubjectTypeId));
            }
        }

        void clearAllChecks() {
            // Only values of keys that already exist change, which HashMap allows during iteration
            // without a ConcurrentModificationException.
            for (Map.Entry<Integer, Boolean> entry : mCheckedMap.entrySet()) {
                mCheckedMap.put(entry.getKey(), false);
            }
            notifyDataSetChanged();
        }

        void toggleCheck(int position) {
            SubjectTypeModel item = getItem(position);
            // The flag is looked up by the item's id, not its position, so the state follows the
            // item rather than the row.
            boolean isChecked = mCheckedMap.get(item.mSubjectTypeId);
            mCheckedMap.put(item.mSubjectTypeId, !isChecked);
            notifyDataSetChanged();
        }

        /**
         * The result follows HashMap iteration order, not list order; for example, checking ids 7
         * and then 2 may give [2, 7].
         */
        ArrayList<Integer> getCheckedItemIds() {
            ArrayList<Integer> result = new ArrayList<>();
            for (Integer id : mCheckedMap.keySet()) {
                if (mCheckedMap.get(id))
                    result.add(id);
            }
            return result;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.frg_ol_limit_add_subject_type_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectTypeModel item = getItem(position);

            ((TextView) view.findViewById(R.id.frg_ol_limit_add_subject_list_item_name))
                    .setText(item.mSubjectTypeName);
            CheckBox checkBox = view.findViewById(R.id.frg_ol_limit_add_subject_list_item_check);
            // The checkbox is set from the map on every bind, so the row always shows the map's
            // state rather than any earlier state of the view.
            checkBox.setChecked(mCheckedMap.get(item.mSubjectTypeId));
        }

        public void onSaveInstanceState(Bundle bundle) {
            bundle.putIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS, getCheckedItemIds());
        }

        /**
         * Returns the subject type id, which matches the keys of mCheckedMap.
         */
        @Override
        public long getItemId(int position) {
            SubjectTypeModel item = getItem(position);
            return item.mSubjectTypeId;
        }
    }

    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // After recreation the saved list takes precedence over the intent extra, so changes made
        // since the screen opened are kept.
        ArrayList<Integer> checkedItemIds = savedInstanceState != null
                ? savedInstanceState.getIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS)
                : getActivity().getIntent().getIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS");
        List<SubjectTypeModel> items = OLDataProxy.createSubjectsTypesList(false);
        mAdapter = new Adapter(activity, items, checkedItemIds);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_ol_limit_adding_subject_types;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_ol_limit_adding_subject_types);
        inflater.inflate(R.layout.frg_ol_limit_add_subject_types, parent, true);
        ListView list = parent.findViewById(R.id.frg_ol_limit_add_subject_types_list);
        // A tap flips that row's flag and redraws the list through notifyDataSetChanged.
        list.setOnItemClickListener((adapterView, view, i, l) -> mAdapter.toggleCheck(i));
        list.setAdapter(mAdapter);
        parent.findViewById(R.id.frg_ol_limit_add_subject_types_clear_fab)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.clearAllChecks();
                    }
                });
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, R.id.ol_limit_subjects_action_bar_done, Menu.NONE,  R.string.svm_done_label);
        item.setIcon(R.drawable._ic_ab_done);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter stores the checked ids before super saves the rest of the state.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The result carries the checked ids under the same extra key that onCreate reads when the
        // screen opens.
        if (item.getItemId() == R.id.ol_limit_subjects_action_bar_done) {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(
                    "EXTRA_KEY_CHECKED_ITEM_IDS", mAdapter.getCheckedItemIds()));
            activity.finish();
            return true;
        } else
            return super.onMenuItemClick(item);
    }
}
