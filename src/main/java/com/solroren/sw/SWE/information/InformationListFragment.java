/*
 * Information list screen. It queries DbInformation with destination, type, custom-SQL and
 * favorite filters plus search and sort, and shows the rows through InformationListAdapter. Every
 * filter, search or sort change, resume and content broadcast calls updateInformationList, which
 * reruns the same command object and hands its items to the adapter. A click passes through a
 * SpamProtectedAction to doItemClick. That method opens content items in ContentActivity, and
 * opens other items in InformationDetailActivity as an exported MHT page, a redirect URL or an
 * unzipped HTML site. New items opened this way are marked viewed, and a refresh broadcast is
 * sent.
 */
package com.solroren.sw.SWE.information;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.utils.MHTUtil;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;
import com.solroren.sw.module.global.utils.ZIPUtil;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class InformationListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Filter ids serve both as keys in the SparseArray from getFiltersList and as cases in
     * onFilterSelected.
     */
    private static final int FILTER_DESTINATION_INFORMATION = 0;
    private static final int FILTER_TYPE_INFORMATION = 1;
    private static final int FILTER_CUSTOM = 2;
    private static final String URL_FILE_PREFIX = "file://";
    private static final String HTML_PATTERN = "<html" ;
    /**
     * Marks a refresh meta tag. doItemClick checks it before HTML_PATTERN, so text containing both
     * is opened as a URL.
     */
    private static final String URL_PATTERN = "http-equiv = \"refresh\"";

    /**
     * Passed to InformationDetailActivity as EXTRAS_FILE_EXPANSION. InformationDetailFragment
     * compares against them to decide how to load the address.
     */
    public static final int MHT = 0;
    public static final int URL = 1;
    public static final int HTML = 2;

    private static final String FILTER_TAG = "InformationListFragment.FILTER_TAG";
    private static final String FORM_UUID = "{AAA16BEB-2B26-4E66-AA60-96BF86CBDAD0}";

    private InformationListAdapter mAdapter;
    /**
     * -1 is the value used at start and after onFiltersReset. Deselecting a list filter stores
     * DbInformation.ITEMS_ALL instead.
     */
    private int mDestination = -1;
    private int mType = -1;
    private DbInformation.DbInformationListCmd mInformationListCmd;
    private ActionBarSearchQueryFilter mSearchFilter;
    /**
     * Prepared SQL fragments from the custom and favorite filters; null means no extra condition
     * is passed to the query.
     */
    private String mCustomFilter = null;
    private String mFavoriteFilter = null;

    private ContentBroadCastReceiver mBroadcastReceiver = new ContentBroadCastReceiver(this);
    /**
     * Clicks run through the action wrapped by SpamProtectedAction, not by calling doItemClick
     * directly.
     */
    private final Action2<View, Integer> mOnItemClickAction =
            (Action2<View, Integer>) new SpamProtectedAction<>((Action2<View, Integer>) this::doItemClick).getAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        mSearchFilter = new ActionBarSearchQueryFilter();
        mSearchFilter.setSearchProjection(DbInformation.getSearchProjection());

        // Built once, with an empty sort string. Later queries reuse this object through update,
        // so the adapter and getFilterSqlExpression always read the same command.
        mInformationListCmd = DbInformation.createInformationListList(mDestination, mType, "",
                mSearchFilter.getCondition(), mCustomFilter, mFavoriteFilter);
        mAdapter = new InformationListAdapter(getActivity(), mInformationListCmd.getItems());

        Logger.log(Event.Information, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Information, Activity.Open);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_information_title);
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        frameLayout.addView(listView);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
        // Requerying on each resume picks up changes made while another screen was shown, such as
        // an item just marked viewed.
        updateInformationList();
    }

    @Override
    public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mySelButIdLong) {
        mOnItemClickAction.run(myView, myItemInt);
    }

    private void doItemClick(View myView, int myItemInt) {
        boolean needsRaiseRefreshEvent = false;
        InformationListModel item = mAdapter.getItem(myItemInt);
        String infoId = item.info_Id;
        // Content items go to ContentActivity with entity type id 1. The check further down never
        // marks them viewed here.
        if (item.isLoadContent) {
            Logger.log(Event.Information, Activity.Click);
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", infoId);
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", 1);
            startActivity(intent);
        } else {
            // Null when reading or unzipping the stored data failed, which leads to the error
            // toast below.
            ByteArrayOutputStream infoImageData = getInformationImage(infoId);
            if (infoImageData != null) {
                // Null when exporting the data as an MHT page failed. The raw text is then
                // examined instead.
                String informationImageURL = getInformationImageURL(infoImageData);

                String informationName = item.info_ShortName;
                if (informationImageURL != null) {
                    Logger.log(Event.Information, Activity.Click);
                    startInformationDetailActivity(informationImageURL, informationName, myView, MHT);
                } else {
                    // The unzipped bytes are decoded with the platform default charset. The whole
                    // text is passed on for the URL case, and the detail fragment extracts the
                    // site from it.
                    final String informationImageURLOffline = infoImageData.toString();
                    if (informationImageURLOffline.contains(URL_PATTERN)) {
                        startInformationDetailActivity(informationImageURLOffline, informationName, myView, URL);
                    } else if (informationImageURLOffline.contains(HTML_PATTERN)) {
                        // Re-reads the stored zipped data and unpacks it as a site into a cache
                        // folder named after the id without braces, for example {12-AB} becomes
                        // cacheDir/12-AB.
                        byte[] infoImageCursor = DbInformation.getInformationImageCursor(infoId);
                        ZIPUtil zipUtil = new ZIPUtil();
                        File cacheDir = getActivity().getExternalCacheDir();
                        // The external cache is null when shared storage is unavailable, so the
                        // internal cache is used instead.
                        if (cacheDir == null) {
                            cacheDir = getActivity().getCacheDir();
                        }
                        try {
                            File dir = zipUtil.unzipSite(
                                    new ByteArrayInputStream(infoImageCursor),
                                    cacheDir.toString() + "/" + infoId.replace("{", "").replace("}", ""));
                            // Make the unpacked site known to the media scanner
                            MediaScannerConnection.scanFile(getContext(), new String[]{dir.getAbsolutePath()}, null, null);
                            startInformationDetailActivity(URL_FILE_PREFIX + dir.getAbsolutePath() + "", informationName, myView, HTML);
                        } catch (IllegalStateException e) {
                            Toast.makeText(getContext(), R.string.label_information_mht_opening_error, Toast.LENGTH_LONG).show();
                        }
                        try {
                            zipUtil.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.label_information_mht_opening_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.label_information_mht_opening_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Only new, non-content items are marked. This happens even when opening failed and an
        // error toast was shown.
        if (item.viewStatus == DbInformation.NEW_INFORMATION_MESSAGE && !item.isLoadContent) {
            needsRaiseRefreshEvent = true;
        }

        if (needsRaiseRefreshEvent) {
            // The item's view status is stored first, then the viewed state is updated, and then
            // listeners on INF_SERVICE_BCAST_FILTER are told to refresh.
            DbInformation.setViewStatus(infoId);
            DbInformation.setViewedInformation();
            // notify that the information was viewed
            Intent intentRefresh = new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER);
            getContext().sendBroadcast(intentRefresh);
        }
    }

    private void startInformationDetailActivity(String informationImageUrl,
                                                String informationName,
                                                View myView,
                                                int expansion) {
        Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
        intent.putExtra("InformationDetailActivity.INFORMATION_IMAGE_URL", informationImageUrl);
        intent.putExtra("InformationDetailActivity.EXTRAS_INFORMATION_NAME", informationName);
        intent.putExtra("InformationDetailActivity.EXTRAS_FILE_EXPANSION", expansion);
        startActivity(intent);
        // Marks the clicked row as selected after the detail screen is started.
        myView.setSelected(true);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_DESTINATION_INFORMATION:
                // A selected list filter stores the chosen entry's filterIntId, and a deselected
                // one stores ITEMS_ALL.
                mDestination = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : DbInformation.ITEMS_ALL;
                break;
            case FILTER_TYPE_INFORMATION:
                mType = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : DbInformation.ITEMS_ALL;
                break;
            case FILTER_CUSTOM:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            // The favorite filter's id comes from CustomFilter, not from the constants above.
            case CustomFilter.FILTER_FAVORITE_ID: // favorite filter
                mFavoriteFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            default:
                break;
        }

        // Any filter event, including unknown ids, requeries with the current values.
        updateInformationList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mDestination = -1;
        mType = -1;
        mCustomFilter = null;
        mFavoriteFilter = null;

        updateInformationList();
    }

    @Override
    public boolean filterValidate(String sqlExpressionResult) {
        // A null expression is accepted, and so is one equal to the current custom filter. Any
        // other expression is checked by DbInformation against the current destination and type.
        return sqlExpressionResult == null || TextUtils.equals(sqlExpressionResult, mCustomFilter) ||
                DbInformation.validateInformationListQuery(mDestination, mType, sqlExpressionResult);
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mInformationListCmd).toString();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Filters are built only when none exist yet, so repeated calls return the existing set.
        if (!hasFilters()) {
            filters.put(FILTER_DESTINATION_INFORMATION, initDestinationInformationFilter());
            filters.put(FILTER_TYPE_INFORMATION, initTypeInformationFilter());

            // The custom filter is offered only when custom filters are stored for "information".
            if (DbCustomFilters.haveCustomFilters("information")) {
                Filter customFilter = new Filter.FilterBuilder(
                        Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("information"))
                        .build();

                // A default custom filter is applied at once and the list is requeried, so the
                // first list shown already uses it.
                if (CustomFilter.hasDefaultFilter("information", this, getToolbarActivity(), true)) {
                    ((CustomFilter) customFilter).initDefaultFilter("information");
                    mCustomFilter = ((CustomFilter) customFilter).getPreparedSql();
                    updateInformationList();
                }
                filters.put(FILTER_CUSTOM, customFilter);
            }
        }

        return filters;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_information_title;
    }

    private Filter initDestinationInformationFilter() {
        ListAdapter<ListItemValueModel> destinationAdapter
                = new ListAdapter(getActivity(), DbInformation.getDestinationInformation());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_DESTINATION_INFORMATION, FILTER_TAG)
                .setFilterExtraData(destinationAdapter)
                .setFilterName(getString(R.string.label_information_filter_spinner_title_data_source))
                .build();
    }

    private Filter initTypeInformationFilter() {
        ListAdapter<ListItemValueModel> typeAdapter
                = new ListAdapter(getActivity(), DbInformation.getTypeInformation());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_INFORMATION, FILTER_TAG)
                .setFilterExtraData(typeAdapter)
                .setFilterName(getString(R.string.label_information_filter_spinner_title_type))
                .build();
    }

    @Override
    public void onSearchChanged(String text) {
        mSearchFilter.setSearchString(text);
        updateInformationList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        updateInformationList();
    }

    /**
     * Reads the zipped data stored for the id and unzips it into memory. It returns null on any
     * exception, and the finally block closes zipUtil whether or not unzipping succeeded.
     */
    private ByteArrayOutputStream getInformationImage(String path) {
        ByteArrayOutputStream infInageData = null;
        try {
            ZIPUtil zipUtil = new ZIPUtil();
            try {
                byte[] imageCursor = DbInformation.getInformationImageCursor(path);
                infInageData = zipUtil.unzip(new ByteArrayInputStream(imageCursor));
            } finally {
                zipUtil.close();
            }
        } catch (Exception e) {
            Log.e("Info Image", "Error unpacking mht");
            e.printStackTrace();
        }
        return infInageData;
    }

    private String getInformationImageURL(ByteArrayOutputStream infInageData) {
        String informationImageURL = null;
        File storageLocation = getActivity().getExternalCacheDir();
        if (storageLocation == null) {
            storageLocation = getActivity().getCacheDir();
        }
        String tempPath = storageLocation.getAbsolutePath();

        try {
            MHTUtil mhtUtil = new MHTUtil();
            String tempFilePath = mhtUtil.exportHtml(new ByteArrayInputStream(infInageData.toByteArray()), tempPath);
            informationImageURL = URL_FILE_PREFIX + tempFilePath;
        } catch (Exception e) {
            Log.e("Info Image", "Error getting file path to temp data");
            e.printStackTrace();
        }

        return informationImageURL;
    }

    private void updateInformationList() {
        String searchCondition = mSearchFilter.getCondition();
        // The sort string is read from getSort() on each call, so sort changes only need to call
        // this method.
        mInformationListCmd.update(mDestination, mType, getSort().mSortStr, searchCondition, mCustomFilter, mFavoriteFilter);
        mAdapter.setItems(mInformationListCmd.getItems());
    }

    private static class ContentBroadCastReceiver extends FileContentBroadCastReceiver<InformationListFragment> {

        private ContentBroadCastReceiver(InformationListFragment receiver) {
            super(receiver);
        }

        @Override
        protected void onReceive(Context context, Intent intent, InformationListFragment receiver) {
            // The owning fragment may be null, and then the broadcast is ignored.
            if (receiver != null) {
                receiver.updateInformationList();
            }
        }
    }
}
