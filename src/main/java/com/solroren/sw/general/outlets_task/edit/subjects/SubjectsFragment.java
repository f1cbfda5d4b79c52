/*
 * Shows the subjects of one subject type, taken from the hosting activity's intent, as a checkable
 * list, and saves the checked ids when the toolbar's done item is tapped. DbSubjects supplies a
 * list command whose items feed the inner adapter, and each search change re-runs that command and
 * swaps the adapter's items. Checked state lives only in the adapter's map keyed by subject id.
 * That map is seeded from each model's flag, carried across recreation in the saved bundle, and
 * read back on done just before the activity is finished.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SubjectsFragment extends ToolbarFragment implements IOutletListHelper {

    private static final String KEY_SELECTED_OUTLETS = "KEY_SELECTED_OUTLETS";
    private static final String KEY_CHECKED_MAP = "KEY_CHECKED_MAP";
    private Adapter mAdapter;
    /**
     * Only ever filled from a saved bundle; it drives the count suffix in the title and is what
     * getSelectedItems hands out.
     */
    private HashMap<Long, String> mSelectedOutlets = null;
    private String mSearchQuery;
    private int mSubjectTypeId;
    private DbSubjects.DbSubjectsListCmd mSubjectsListCmd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // Same extra key that SubjectsTypesFragment puts on the intent when a type row is tapped,
        // so the hosting activity is expected to carry it.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        // Created once per fragment instance; onCreateView and refreshList both take their items
        // from this command.
        mSubjectsListCmd = DbSubjects.createSubjectsList(mSubjectTypeId);
        if (savedInstanceState != null) {
            mSelectedOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(KEY_SELECTED_OUTLETS);
        }

        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Title is the type's label plus the selected count when there is any, e.g. a label
        // "Shops" with three selected outlets gives "Shops (3)", and an empty or null selection
        // gives just "Shops".
        String title = String.format(Locale.getDefault(), "%s%s",
                getString(DbSubjects.getSubjectLabelId(mSubjectTypeId).intValue()),
                mSelectedOutlets != null && mSelectedOutlets.size() > 0 ?
                        " (" + String.valueOf(mSelectedOutlets.size()) + ")" : "");
        mFragmentToolbar.setTitle(title);
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        // A tap anywhere on a row flips its check, and the row's CheckBox then shows whatever
        // bindView reads from the map.
        listView.setOnItemClickListener((parent, itemView, position, id) -> mAdapter.toggleCheck(position));
        mAdapter = new Adapter(getActivity(), mSubjectsListCmd.getItems());
        // Saved entries are laid over the values the constructor seeded from the models, so
        // toggles made before recreation win, while ids not in the bundle keep their stored flag.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_CHECKED_MAP) != null) {
            mAdapter.mCheckedMap.putAll((HashMap<String, Boolean>) savedInstanceState.getSerializable(KEY_CHECKED_MAP));
        }
        listView.setAdapter(mAdapter);
        container.addView(listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_SELECTED_OUTLETS, mSelectedOutlets);
        // The adapter exists only after onCreateView, so a save that happens before the view was
        // built stores no checked map.
        if (mAdapter != null) {
            outState.putSerializable(KEY_CHECKED_MAP, mAdapter.mCheckedMap);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Sort and filter from the common toolbar menu are dropped, and a done action that always
        // shows in the bar is added.
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);

        menu.add(0,
                R.id.outlet_task_subjects_menu_action_bar_done,
                0,
                R.string.svm_done_label).setIcon(R.drawable._ic_ab_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outlet_task_subjects_menu_action_bar_done:
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Save);
                // The map keeps every id seen since the adapter was built, so items hidden by the
                // current search still count if checked; their order follows HashMap iteration and
                // is unspecified.
                ArrayList<String> checkedItemsIds = mAdapter.getCheckedItemsIds();
                DbSubjects.updateSubject(mSubjectTypeId, checkedItemsIds);
                getActivity().finish();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public HashMap<Long, String> getSelectedItems() {
        return mSelectedOutlets;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean isAllowedMultiSelect() {
        return true;
    }

    @Override
    public ArrayList<String> getHighlightedItems() {
        return null;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent() {
        return new HashMap<>();
    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void clearSelectedItems() {
        mSelectedOutlets.clear();
    }

    @Override
    public void onSearchChanged(String search) {
        super.onSearchChanged(search);
        mSearchQuery = search;
        // Each search change re-queries with the full text and replaces the adapter's items; the
        // checked map is left untouched.
        refreshList();
    }

    private void refreshList() {
        mSubjectsListCmd.update(mSearchQuery);
        mAdapter.setItems(mSubjectsListCmd.getItems());
    }

    private static final class Adapter extends EntityListAdapter<SubjectsModel> {
        /**
         * Keyed by subject id; the value is the on-screen check state and does not change when the
         * item list is replaced.
         */
        private HashMap<String, Boolean> mCheckedMap = new HashMap<>();

        Adapter(Context context, List<SubjectsModel> collection) {
            super(context, collection);

            int count = collection.size();
            for (int i = 0; i < count; i++) {
                final SubjectsModel subjectsModel = getItem(i);
                // Every initial item gets an entry, which toggleCheck and bindView rely on because
                // they unbox the map's value directly.
                mCheckedMap.put(subjectsModel.mId, subjectsModel.mIsChecked);
            }
        }

        void toggleCheck(int position) {
            String key = getItem(position).mId;
            // Flips the stored flag, e.g. false to true, then notifyDataSetChanged rebinds the
            // rows so the CheckBox shows the new value.
            mCheckedMap.put(key, !mCheckedMap.get(key));
            notifyDataSetChanged();
        }

        ArrayList<String> getCheckedItemsIds() {
            ArrayList<String> checkedIds = new ArrayList<>();

            for (String id : mCheckedMap.keySet()) {
                if (mCheckedMap.get(id)) {
                    checkedIds.add(id);
                }
            }

            return checkedIds;
        }

        @Override
        public long getItemId(int position) {
            // Every row returns the same constant, so rows are told apart by position, as
            // toggleCheck does.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectsModel item = getItem(position);

            TextView tvName = view.findViewById(R.id.frg_task_subjects_list_item_name);
            tvName.setText(item.mName);

            CheckBox checkBox = view.findViewById(R.id.frg_task_subjects_list_item_check);
            checkBox.setChecked(mCheckedMap.get(item.mId));
        }
    }
}
