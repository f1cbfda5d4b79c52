/*
 * Lets the user pick warehouses for a calendar event and hands the picked set back to the hosting
 * activity. On first creation the event id, the selected warehouse map and the multi-select flag
 * come from the activity intent. After recreation they come from the saved bundle, along with a
 * WarehouseListStateHelper that holds the sort string and search query. onCreateView builds an
 * EventWarehousesAdapter over DbEventItems.getWarehouses for the event and gives it the selection
 * map and that list state. Sort, search and filter-reset callbacks write into the list state and
 * call update so the adapter reloads. Done logs a save, puts the map into a RESULT_OK intent and
 * finishes the activity.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.EventWarehousesAdapter;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class EditEventItemsWarehousesFragment extends BaseEditEventItemsFragment {

    /**
     * Keys under which onSaveInstanceState stores the fragment state; onCreate reads them back
     * only when a saved bundle exists.
     */
    public static final String BUNDLE_WAREHOUSES_KEY = "bundle_warehouses_key";
    public static final String BUNDLE_ISMULTISELECT_KEY = "bundle_ismultiselect_key";
    public static final String BUNDLE_EVENT_ID_KEY = "bundle_event_id_key";
    public static final String BUNDLE_LIST_STATE_KEY = "bundle_list_state_key";

    private EventWarehousesAdapter mAdapter;

    private boolean mIsMultiSelect;
    /**
     * The same map object is given to the adapter as its selection in onCreateView and put into
     * the result intent by done(); onCreate makes sure it is never null.
     */
    private HashMap<String, String> mWarehouses;
    private String mEventId;

    /**
     * Holds the sort string and search query the adapter uses; it is parcelled into the saved
     * bundle so both survive recreation.
     */
    private WarehouseListStateHelper listState;
    private View mEmptyView;

    public EditEventItemsWarehousesFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // First creation: the activity intent is the only source of state, and done() later reuses
        // the same warehouses extra key for its result.
        if(savedInstanceState == null){
            Bundle extras = this.getActivity().getIntent().getExtras();
            mEventId = extras.getString("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG");
            //noinspection unchecked
            mWarehouses = (HashMap<String, String>) extras.getSerializable("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG");
            mIsMultiSelect = extras.getBoolean("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG");
            // A new list state is created only here; on recreation the parcelled one is restored
            // instead.
            listState = new WarehouseListStateHelper();
        }else{
            mEventId = savedInstanceState.getString(BUNDLE_EVENT_ID_KEY);
            //noinspection unchecked
            mWarehouses = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_WAREHOUSES_KEY);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_ISMULTISELECT_KEY);
            listState = (WarehouseListStateHelper) savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY);
        }
        // A missing extra or saved entry becomes an empty map, so neither the adapter nor the
        // result intent ever gets null.
        if(mWarehouses == null)
            mWarehouses = new HashMap<>();

        Logger.log(Event.EditEventItemsWarehouses, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEventItemsWarehouses, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_WAREHOUSES_KEY, mWarehouses);
        outState.putBoolean(BUNDLE_ISMULTISELECT_KEY, mIsMultiSelect);
        outState.putString(BUNDLE_EVENT_ID_KEY, mEventId);
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, listState);
    }

    @NonNull
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        // Each entry pairs a sort id with an ordering clause; the default entry carries null, so
        // choosing it clears listState.mSortString. COLLATE LOCALIZED orders names by the device
        // locale.
        list.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(WarehouseListStateHelper.CUSTOM_SORT_NAME_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(WarehouseListStateHelper.CUSTOM_SORT_NAME_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return list;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel mode) {
        // Only the ordering clause is kept in the list state; the adapter applies it on update().
        listState.mSortString = mode.mSortStr;
        update();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears the list state's sort and search as well as the base class filters, then reloads.
        listState.reset();
        update();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        listState.mSearchQuery = query;
        update();
    }

    public void update() {
        // Sort and search callbacks can fire before onCreateView has built the adapter; the change
        // is then only stored in listState, which the adapter receives when it is created.
        if (mAdapter == null)
            return;
        mAdapter.update();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's own action bar is hidden because this fragment shows its own
        // mFragmentToolbar, which gets its title here.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        setHasOptionsMenu(true);
        mFragmentToolbar.setTitle(R.string.label_van_selling_warehouses);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        // Inflated without a parent; the view is attached by root.addView at the end of this
        // method.
        View vwBody = inflater.inflate(R.layout.svm_edit_event_item_frg, null);

        // Warehouse rows are fetched for mEventId here, and the adapter then gets the multi-select
        // flag, the selection map and the list state.
        mAdapter = new EventWarehousesAdapter(getContext(), DbEventItems.getWarehouses(mEventId), mEventId);
        mAdapter.setMultiselect(mIsMultiSelect).setSelectedWarehouses(mWarehouses)
                .setListStateHolder(listState);

        mEmptyView = vwBody.findViewById(R.id.svm_edit_event_item_frg_empty_view);
        // The empty view's visibility is decided once, from the adapter contents at creation.
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        ((ListView) vwBody.findViewById(R.id.svm_edit_event_frg_list)).setAdapter(mAdapter);
        root.addView(vwBody);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Done is added before the base class adds its items; SHOW_AS_ACTION_IF_ROOM puts it on
        // the toolbar when there is space.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.event_item_edit_menu_action_bar_done, Menu.NONE,
                        R.string.svm_done_label).setIcon(R.drawable._ic_ab_done)
                , MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only Done is handled here; every other item goes to the base class.
        switch (menuItem.getItemId()){
            case R.id.event_item_edit_menu_action_bar_done:
                done();
                return true;
            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment returns to the foreground.
        update();
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_van_selling_warehouses;
    }

    @Override
    public void onBackPressed() {
        /* Not implemented for this fragment*/
    }

    @Override
    protected boolean isAllowedToolbarButton(int id) {
        return id != 4;
    }

    @Override
    protected void onNavigationBackClick() {
        super.onNavigationBackClick();
    }

    @Override
    public boolean isReadyToClose() {
        // There is no unsaved-change check, so the screen can always close.
        return true;
    }

    @Override
    public void done() {
        // The result carries the map under the same extra key that onCreate read it from.
        Logger.log(Event.EditEventItemsWarehouses, Activity.Save);
        Intent result = new Intent();
        result.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mWarehouses);
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void enableViews(boolean enable) {
        /* Not implemented for this fragment*/
    }
}
