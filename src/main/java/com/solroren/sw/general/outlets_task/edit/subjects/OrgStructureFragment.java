/*
 * Shows a toolbar screen with a multilevel checklist of org structure entries and saves the
 * checked ids through DbSubjects when Done is pressed. onCreate loads the ids of automatically
 * added org structures and then builds an MLAdapter with this fragment as its MLDataProvider. The
 * fragment supplies rows for each level and the stored selection. isCheckEnabled locks the
 * automatically added rows. Done writes the adapter's checked ids under the org structure key and
 * finishes the activity, and creation, opening and saving are each logged.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.ArrayList;

public class OrgStructureFragment extends ToolbarFragment implements MLDataProvider {

    private MLAdapter mAdapter;
    /**
     * Ids from DbSubjects.getAutoOrgstructureSubject, loaded once in onCreate; isCheckEnabled
     * calls contains on this list, so it must be non-null before the adapter asks.
     */
    private ArrayList<String> mAutoAddedOrgstructures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // Loaded before the adapter is created, so the list is in place before any isCheckEnabled
        // call.
        mAutoAddedOrgstructures = DbSubjects.getAutoOrgstructureSubject();
        mAdapter = new MLAdapter(getActivity(), this);
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 17 is the org structure subject type
        mFragmentToolbar.setTitle(DbSubjects.getSubjectLabelId(DbSubjects.KEY_ORG_STRUCTURE));
        ListView mListView = new ListView(getActivity());
        // A view id lets Android save and restore the list's state, such as scroll position, when
        // the view is recreated.
        mListView.setId(R.id.list_view);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        container.addView(mListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu
                .add(Menu.NONE, R.id.outlet_task_subjects_menu_action_bar_done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        // Shown as an icon in the toolbar when there is room, otherwise moved to the overflow
        // menu.
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.outlet_task_subjects_menu_action_bar_done) {
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Save);
            // Passes the adapter's checked ids to DbSubjects under the org structure key, then
            // closes the host activity; other menu ids fall through to the base handler.
            DbSubjects.updateSubject(DbSubjects.KEY_ORG_STRUCTURE, mAdapter.getCheckedItemsIds());
            getActivity().finish();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        // Copied into a new ArrayList so the adapter holds its own list.
        return new ArrayList<>(DbSubjects.getSelectedOrgStructureIdsSQL());
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        return new ArrayList<>(DbSubjects.getOrgStructureByLevelSQL(level));
    }

    /**
     * No extra work on a toggle; the adapter keeps the checked state that Done reads.
     */
    @Override
    public void onCheckedChanged(String id, boolean checked) {
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // ArrayList.contains compares ids with equals. For example, if the automatic list holds
        // "7", the row "7" is locked while "8" can be toggled.
        return !mAutoAddedOrgstructures.contains(id);
    }

}
