/*
 * Shows a toolbar screen with a multilevel checklist of geography entries and saves the checked
 * ids through DbSubjects when Done is pressed. onCreate builds an MLAdapter and passes this
 * fragment as its MLDataProvider. The fragment supplies rows for each level and the stored
 * selection from DbSubjects. The Done handler then hands the adapter's checked ids back to
 * DbSubjects under the geography key and finishes the activity. Creation, opening and saving are
 * each logged under the same event.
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

public class GeographyFragment extends ToolbarFragment implements MLDataProvider {

    /**
     * Created once in onCreate and shared by the list view and the Done handler, so the ids saved
     * are the ones toggled in this list.
     */
    private MLAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags inherited from ToolbarFragment: the shared toolbar menu is hidden and a back arrow
        // is shown.
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // Built here because the fragment is already attached to its activity in onCreate, so
        // getActivity gives the context the adapter needs.
        mAdapter = new MLAdapter(getActivity(), this);
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Create);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // 15 is the geography subject type
        mFragmentToolbar.setTitle(DbSubjects.getSubjectLabelId(DbSubjects.KEY_GEOGRAPHY));
        // The list is created in code rather than inflated, has no divider lines and fills the
        // container that ToolbarFragment supplies.
        ListView mListView = new ListView(getActivity());
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        container.addView(mListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The base menu's filter action is removed, so this screen offers Done but not filtering.
        menu.removeItem(R.id.menu_filter);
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
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Save);
            // Passes the adapter's checked ids to DbSubjects under the geography key, then closes
            // the host activity; other menu ids fall through to the base handler.
            DbSubjects.updateSubject(DbSubjects.KEY_GEOGRAPHY, mAdapter.getCheckedItemsIds());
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
        // Wrapped in a new ArrayList so the adapter gets its own list, separate from the
        // collection DbSubjects returned.
        return new ArrayList<>(DbSubjects.getSelectedGeographyIdsSQL());
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        return new ArrayList<>(DbSubjects.getGeographyByLevelSQL(level));
    }

    /**
     * No extra work on a toggle; the adapter keeps the checked state that Done reads.
     */
    @Override
    public void onCheckedChanged(String id, boolean checked) {
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // Every geography row can be checked or unchecked.
        return true;
    }
}
