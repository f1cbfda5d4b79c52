/*
 * Shows an informational catalog as a browsable folder tree, with search and two multi-select
 * filters, inside a toolbar fragment. Every query is driven by one ListState: filter changes,
 * search, folder clicks and back navigation each change it, then refreshList re-runs the
 * DbInfoCatalogs command and hands the new items to the adapter, whose first item is the folder
 * currently open. mIdParentToSearch keeps the folder that was open before a search, so clearing
 * the query returns there. A local broadcast receiver, registered only between onResume and
 * onPause, refreshes the list when its broadcast arrives. Files open through an ACTION_VIEW intent
 * built on a file provider URI.
 */
package com.solroren.sw.SWE.informational_catalogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;


import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.informational_catalogs.adapter.InfoCatalogAdapter;
import com.solroren.sw.SWE.informational_catalogs.db.DbInfoCatalogs;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;

import java.net.URLConnection;

public class InfoCatalogFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    public static final String BUNDLE_LIST_STATE_KEY = "InfoCatalogFragment.BUNDLE_LIST_STATE_KEY";
    public static final String BUNDLE_PARENT_ID_KEY = "InfoCatalogFragment.BUNDLE_PARENT_ID_KEY";

    private static final int FILTER_ACTIVITY_TYPE_ID = 0;
    private static final int FILTER_GROUPS_ID = 1;

    private static final String FILTER_TAG = "info_catalog_filter_tag";

    private ListViewEmpty mListViewEmpty;
    private DbInfoCatalogs.DbInfoCatalogsCmd mCatalogsCmd;
    private InfoCatalogAdapter mAdapter;
    private ListState mListState;
    /**
     * Folder id to restore when the search query is cleared; null means the catalog root. It is
     * saved in the bundle with the list state, so it survives recreation.
     */
    private Integer mIdParentToSearch;

    /**
     * The receiver reaches the fragment through the host argument and refreshes only when that
     * host is non-null.
     */
    private FileContentBroadCastReceiver mMessageReceiver = new FileContentBroadCastReceiver<InfoCatalogFragment>(this) {
        @Override
        protected void onReceive(Context context, Intent intent, InfoCatalogFragment host) {
            if (host != null)
                host.refreshList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved ListState carries the previous filters, search and folder; without a bundle,
        // browsing starts from a fresh state.
        mListState = (savedInstanceState != null) ?
                (ListState)savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY) :
                new ListState();
        mIdParentToSearch = (savedInstanceState != null) ?
                (Integer)savedInstanceState.getSerializable(BUNDLE_PARENT_ID_KEY) :
                null;
        // Turns on toolbar back navigation, which onNavigationBackClick first uses to go up a
        // folder.
        mShowNavigationBack = true;
        Logger.log(Event.InformationCatalogs, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InformationCatalogs, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameContainer,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, frameContainer, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.frg_informational_catalogs, null);
        mListViewEmpty = (ListViewEmpty)rootView.findViewById(R.id.frg_info_catalog_list_view);
        // The command is built once from the current state; later changes go through update in
        // refreshList, so no filter, search or broadcast callback may refresh before this line has
        // run.
        mCatalogsCmd = DbInfoCatalogs.getCatalogs(mListState);
        mAdapter = new InfoCatalogAdapter(getActivity(), mCatalogsCmd.getItems());
        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);

        frameContainer.addView(rootView);

        // A parent with a non-empty mParentId is a subfolder, so its name becomes the title;
        // otherwise the list is at the root and the customizable catalog label is shown.
        FileManagerItem parentFolder = mAdapter.getParent();
        if (parentFolder != null && !TextUtils.isEmpty(parentFolder.mParentId))
            mFragmentToolbar.setTitle(parentFolder.mName);
        else
            mFragmentToolbar.setTitle(FieldsNameCustomizer
                    .getCustomFieldNameById(R.string.label_main_menu_informational_catalog,
                            SalesWorksApplication.getContext(),
                            FieldsNameMapping.getResourceIdsMap()));
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // Sorting is not offered here, so the inherited sort item is hidden whenever the menu
        // contains it.
        MenuItem item = menu.findItem(R.id.menu_sort);
        if (item != null)
            item.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means refreshList never runs from a
        // broadcast while the fragment is paused.
        getActivity().registerReceiver(mMessageReceiver, mMessageReceiver.getIntentFilter());
        // Outside InformationalCatalogActivity, the hardware back key is caught by a key listener
        // on the root view.
        if (getView() != null && !(getActivity() instanceof InformationalCatalogActivity))
            setOnBackPressInterceptor();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // The two filters are added only while none exist yet, so repeated calls do not rebuild
        // their adapters.
        if (!hasFilters()) {
            filtersList.put(FILTER_ACTIVITY_TYPE_ID, new Filter.FilterBuilder(
                    Filter.Type.MULTISELECTLIST, FILTER_ACTIVITY_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(
                    new MultiSelectListAdapter(getActivity(), DbInfoCatalogs.getActivityTypes()))
                    .setFilterName(R.string.label_informational_catalog_filter_activity)
                    .build());
            filtersList.put(FILTER_GROUPS_ID, new Filter.FilterBuilder(
                    Filter.Type.MULTISELECTLIST, FILTER_GROUPS_ID, FILTER_TAG)
                    .setFilterExtraData(
                    new MultiSelectListAdapter(getActivity(), DbInfoCatalogs.getGroups()))
                    .setFilterName(R.string.label_informational_catalog_filter_groups)
                    .build());
        }

        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // A deselected filter sets its criterion to null, so the next refresh drops that
        // restriction.
        switch (filter.getFilterId()) {
            case FILTER_ACTIVITY_TYPE_ID:
                mListState.activity = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case FILTER_GROUPS_ID:
                mListState.group = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
        }

        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mListState.resetFilters();
        refreshList();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mListState.setSearchString(query);
        // A non-empty query searches the whole catalog: the open folder is remembered, the parent
        // is cleared and folder content is fetched. Because the folder is saved only while
        // parentId is non-null, later keystrokes keep it. For example, in folder 7, typing "a"
        // saves 7 and clears the parent; typing "ab" keeps 7; clearing the query sets the parent
        // back to 7.
        if (!TextUtils.isEmpty(query)) {
            if (mListState.getParentId() != null)
                mIdParentToSearch = mListState.getParentId();
            mListState.setParentId(null);
            mListState.fetchFolderContent = true;
        } else
            mListState.setParentId(mIdParentToSearch);
        refreshList();
    }

    /**
     * Re-runs the query with the current state and replaces the adapter items; both objects are
     * created in onCreateView.
     */
    private void refreshList() {
        mCatalogsCmd.update(mListState);
        mAdapter.setItems(mCatalogsCmd.getItems());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        // The remembered folder is saved beside the list state so an active search can still
        // return to it after recreation.
        outState.putSerializable(BUNDLE_PARENT_ID_KEY, mIdParentToSearch);
    }

    @Override
    protected void onNavigationBackClick() {
        // Back first goes up one folder; only at the root is the inherited navigation used.
        if (!loadParentContent())
            super.onNavigationBackClick();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_main_menu_informational_catalog;
    }

    /**
     * Returns true, and logs the back event, only when no folder step was taken because the list
     * is already at the root.
     */
    public boolean onBackPress() {
        boolean needIntercept = !loadParentContent();
        if (needIntercept)
            Logger.log(Event.InformationCatalogs, Activity.Back);
        return needIntercept;
    }

    private void setOnBackPressInterceptor() {
        // The root view must be focusable in touch mode and hold focus, or it never receives key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is handled and consumed, so one press moves one level; the
            // press itself passes through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                onNavigationBackClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Goes up only from a folder whose mParentId is non-empty. It re-queries with that folder's
     * own id and fetchFolderContent false, then reads the new first item to choose the title, and
     * returns false at the root without changing anything.
     */
    private boolean loadParentContent() {
        FileManagerItem parentFolder = mAdapter.getParent();
        if (parentFolder != null && !TextUtils.isEmpty(parentFolder.mParentId)) {
            mListState.parentId = Integer.valueOf(parentFolder.mId);
            mIdParentToSearch = mListState.parentId;
            mListState.fetchFolderContent = false;
            refreshList();
            // After the refresh, the first item is the new current folder; this line relies on the
            // result not being empty.
            parentFolder = mAdapter.getParent();
            if (TextUtils.isEmpty(parentFolder.mParentId))
                mFragmentToolbar.setTitle(FieldsNameCustomizer
                        .getCustomFieldNameById(R.string.label_main_menu_informational_catalog,
                                SalesWorksApplication.getContext(),
                                FieldsNameMapping.getResourceIdsMap()));
            else
                mFragmentToolbar.setTitle(parentFolder.mName);

            return true;
        } else
            return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileManagerItem item = mAdapter.getItem(position);
        // Opening a folder makes it both the parent and the folder to restore after search, clears
        // the search text and fetches its content.
        if (item.mIsFolder == 1) {
            mListState.parentId = Integer.valueOf(item.mId);
            mIdParentToSearch = mListState.parentId;
            mListState.fetchFolderContent = true;
            mFragmentToolbar.setTitle(item.mName);
            mListState.setSearchString("");
            refreshList();
        } else
            openFile(item);
    }

    private void openFile(FileManagerItem item) {
        // An item with no local path cannot be opened, so only a message is shown.
        if (!TextUtils.isEmpty(item.mLocalPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is guessed from the path's file extension through the JDK file name
            // map.
            String mime = URLConnection.getFileNameMap().getContentTypeFor(item.mLocalPath);
            intent.setDataAndType(FileProviderUtils.getFileProviderUri(getContext(), item.mLocalPath), mime);
            // The viewer receives read access to the provider URI only through this flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.label_error_application_not_avaible, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.label_error_open_file, Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(getActivity(), R.string.label_information_content_local_path_error, Toast.LENGTH_SHORT).show();
    }
}
