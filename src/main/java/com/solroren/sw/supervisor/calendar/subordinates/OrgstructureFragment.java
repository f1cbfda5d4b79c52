/*
 * Shows the organisation structure as a single-choice tree and returns the chosen unit to the
 * calling activity. It is its own data provider: the adapter, created in onCreate, immediately
 * asks it for the structure and for the preselected ids. Those ids come from a map in the
 * launching intent. A radio change replaces that map with the one new id, and the Done action puts
 * the id and name into the result intent and finishes the activity.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.ModelItemML;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgstructureFragment
        extends Fragment
        implements MLRadioDataProvider {
    /**
     * Extras key for selected items
     */
    public static final String EXTRAS_SELECTED_ITEMS = "EXTRAS_SELECTED_ITEMS";
    public static final String EXTRAS_SELECTED_ITEM_NAME = "EXTRAS_SELECTED_ITEM_NAME";

    /**
     * Saved state for current items
     */
    public static final int STATE_VIEW = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_DELETE = 2;

    private HashMap<String, Integer> mItems;
    private MLRadioAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so mItems and the adapter with its expand state
        // survive rotation.
        setRetainInstance(true);
        Bundle extras = getActivity().getIntent().getExtras();
        // The extra is read as a HashMap of id to state; with no extras at all the selection
        // starts empty.
        if(extras != null)
            mItems = (HashMap<String, Integer>)getActivity().getIntent().
                    getExtras().getSerializable(EXTRAS_SELECTED_ITEMS);
        else mItems = new HashMap<>();
        // Created after mItems is set, because the controller calls getCheckedItemsIds and
        // getItemsListByLevel while it is being constructed.
        mAdapter = new MLRadioAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Zero divider height because each row draws its own bottom divider view.
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter);
        // With an id the framework can save and restore the list's view state.
        listView.setId(R.id.listview_edit_org_str);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        menu.add(0, R.id.outlet_task_subjects_menu_action_bar_done,
                0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu,inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.outlet_task_subjects_menu_action_bar_done:
                Intent intent = new Intent();
                // With no selection the result is still RESULT_OK, just without extras. On return
                // the id key carries a String, while on entry the same key held a map.
                if (getCheckedItemsIds() != null && getCheckedItemsIds().size() > 0) {
                    // After any user choice the map has one entry, so the first id is that choice;
                    // otherwise HashMap key order is not defined.
                    String strId = getCheckedItemsIds().get(0);
                    intent.putExtra(EXTRAS_SELECTED_ITEMS, strId);
                    // The name comes from the controller's last updateCheck, so it is null if the
                    // user kept the preselected item.
                    intent.putExtra(EXTRAS_SELECTED_ITEM_NAME, mAdapter.getNameByOrgstructureId(strId));
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(String id, boolean checked) {
        // Clearing first keeps exactly one selected id. The checked flag is not used, since any
        // call here means a new choice.
        mItems.clear();
        mItems.put(id, STATE_ADD);
        // Rebinding makes every row read its checked state again, so the previously chosen radio
        // turns off.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> coll = new ArrayList<>();
        // Ids marked STATE_DELETE are left out; a new list is built on each call.
        for (String id : mItems.keySet()) {
            int state = mItems.get(id);
            if (state != STATE_DELETE) {
                coll.add(id);
            }
        }
        return coll;
    }

    @Override
    public List<ModelItemML> getItemsListByLevel(int l) {
        // The level argument is not used: every call returns the whole structure.
        List<ModelItemML> organizationStructure = EventDao.get().getOrganizationStructure();
        if (organizationStructure.isEmpty()) {
            return organizationStructure;
        }
        // Levels are rebased on the first row so that its level becomes 1; with a first level of
        // 3, levels 3 and 4 become 1 and 2. The rows are changed in place.
        int minLevel = organizationStructure.get(0).mLevel;

        for (ModelItemML item : organizationStructure) {
            item.mLevel = (item.mLevel - minLevel + 1);
        }
        return organizationStructure;
    }
}
