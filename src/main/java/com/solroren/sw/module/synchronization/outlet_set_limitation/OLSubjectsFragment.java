/*
 * Shows the subjects of one type as a checkable, searchable list and writes the choice back.
 * onCreate reads the type id and name from the host activity's intent, loads the items through
 * OLDataProxy and builds the adapter. The adapter holds each row's check state in a map keyed by
 * subject id. Row taps and the select-all action change that map, then updateMenuItem refreshes
 * the select-all title and icon. Done passes the checked ids to OLDataProxy.updateSubject and
 * finishes with RESULT_OK plus a flag saying whether anything needs updating.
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

import com.solroren.dbProviders.mainDb.synchronization.SubjectModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OLSubjectsFragment extends ToolbarFragment {

    private OLDataProxy.DbSubjectsListCmd dbSubjectsListCmd;
    private Adapter mAdapter;
    private int mSubjectTypeId;
    private String mSubjectTypeName;

    private static final String BUNDLE_KEY_CHECKED_ITEMS_ID = "BUNDLE_KEY_CHECKED_ITEMS_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();
        mShowNavigationBack = true;
        mSubjectTypeId = activity.getIntent().getExtras().getInt(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE);
        mSubjectTypeName = activity.getIntent().getExtras().getString(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE_NAME);

        dbSubjectsListCmd = OLDataProxy.createSubjectsList(mSubjectTypeId);
        // The adapter must exist before onCreateView and onCreateToolbarMenu run, since both read
        // it.
        mAdapter = new Adapter(activity, dbSubjectsListCmd.getItems(), savedInstanceState);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout viewGroup, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        final ListView listView = new ListView(getActivity());
        // The click uses position, not id, because the adapter reports -1 as every row's id. The
        // menu is refreshed after each tap because the select-all label depends on every visible
        // row.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.toggleCheck(position);
            updateMenuItem();
        });
        listView.setAdapter(mAdapter);
        viewGroup.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The title and icon show "unselect all" only when every shown row is checked;
        // updateMenuItem repeats this test. An empty list counts as all checked.
        MenuItem itemDone = menu.add(0, R.id.ol_limit_subjects_action_select_all, 0, mAdapter.allVisibleChecked() ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        itemDone.setIcon(mAdapter.allVisibleChecked() ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(itemDone, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemDone = menu.add(0, R.id.ol_limit_subjects_action_bar_done, 0, R.string.svm_done_label);
        itemDone.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(itemDone, MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the checked ids are saved. On recreation the adapter constructor marks a row
        // checked exactly when its id is in this list.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String query) {
        // The command re-queries with the search text. The check states live in the adapter's own
        // map rather than on the items, so the new, filtered list keeps the choices made before
        // the search.
        dbSubjectsListCmd.update(query);
        mAdapter.setItems(dbSubjectsListCmd.getItems());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ol_limit_subjects_action_bar_done) {
            // All checked ids are sent, including those hidden by the current search, because
            // getCheckedItemIds walks the whole map rather than the visible rows.
            OLDataProxy.updateSubject(mSubjectTypeId, mAdapter.getCheckedItemIds());
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", mAdapter.hasDataForUpdate()));
            activity.finish();
            return true;
        }
        else if (item.getItemId() == R.id.ol_limit_subjects_action_select_all) {
            mAdapter.toggleCheckAll();
            updateMenuItem();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Adapter that owns the check state. The map is filled once, in the constructor, from the
     * items present at that time.
     */
    private static final class Adapter extends EntityListAdapter<SubjectModel> {
        /**
         * True when nothing was checked once the map was first filled. After recreation this
         * reflects the restored state, not the database flags.
         */
        private final boolean mNothingCheckedOnStart;

        Adapter(Context context, List<SubjectModel> items, Bundle savedInstanceState) {
            super(context, items);

            int count = getCount();
            mCheckedMap = new HashMap<>(count);

            // Saved ids override the items' own flags. For example, an item whose mIsChecked is
            // true but whose id is absent from the saved list starts unchecked.
            ArrayList<String> checkedItemIds = savedInstanceState != null
                    ? savedInstanceState.getStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID)
                    : null;
            for (int i = 0; i < count; i++) {
                SubjectModel item = getItem(i);
                mCheckedMap.put(item.mId,
                        checkedItemIds == null
                                ? item.mIsChecked
                                : checkedItemIds.contains(item.mId));
            }

            // Computed only after the loop, so it sees the restored or flagged state for every
            // row.
            mNothingCheckedOnStart = getCheckedItemIds().isEmpty();
        }

        void toggleCheck(int position) {
            SubjectModel item = getItem(position);
            // Flips the stored state for this row's id. The id must already be in the map, because
            // the value is unboxed.
            mCheckedMap.put(item.mId, !mCheckedMap.get(item.mId));
            notifyDataSetChanged();
        }

        /**
         * The ids come out in HashMap order, so the caller gets no particular order.
         */
        ArrayList<String> getCheckedItemIds() {
            ArrayList<String> ids = new ArrayList<>();
            Iterator<String> iterator = mCheckedMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (mCheckedMap.get(key)) {
                    ids.add(key);
                }
            }
            return ids;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1 as its id, so callers must identify rows by position.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_ol_limit_subject_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectModel item = getItem(position);
            ((TextView)view.findViewById(R.id.frg_ol_limit_subject_list_item_name)).setText(item.mName);
            ((CheckBox)view.findViewById(R.id.frg_ol_limit_subject_list_item_check)).setChecked(mCheckedMap.get(item.mId));
        }

        private final HashMap<String, Boolean> mCheckedMap;

        public void onSaveInstanceState(Bundle outState) {
            outState.putStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID, getCheckedItemIds());
        }

        public void toggleCheckAll() {
            // For example, with 3 visible rows and 2 of them checked, not all are checked, so all
            // 3 become checked. With all 3 checked, all 3 become unchecked. Rows hidden by a
            // search keep their state.
            boolean checked = !allVisibleChecked();
            for (int i = 0, count = getCount(); i < count; i++) {
                SubjectModel item = getItem(i);
                mCheckedMap.put(item.mId, checked);
            }
            notifyDataSetChanged();
        }

        private boolean allVisibleChecked() {
            for (int i = 0, count = getCount(); i < count; i++) {
                // A missing map entry counts as unchecked.
                if (!Boolean.TRUE.equals(mCheckedMap.get(getItem(i).mId))) {
                    return false;
                }
            }
            return true;
        }

        public boolean hasDataForUpdate() {
            // Returns false only when nothing was checked at the start and nothing is checked now.
            // For example, if 2 rows were checked at the start and the user clears both, it still
            // returns true, so the clearing is reported.
            return !mNothingCheckedOnStart || !getCheckedItemIds().isEmpty();
        }
    }

    /**
     * Requires the toolbar menu to exist already, since findItem is used without a null check.
     */
    void updateMenuItem() {
        MenuItem item = mFragmentToolbar.getMenu().findItem(R.id.ol_limit_subjects_action_select_all);
        boolean check = mAdapter.allVisibleChecked();
        item.setTitle(check ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        item.setIcon(check ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
    }

}
