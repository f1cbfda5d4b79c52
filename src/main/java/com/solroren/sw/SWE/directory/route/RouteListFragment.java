/*
 * Shows the routes as a sortable list and opens OutletsActivity for the route the user taps.
 * onCreate reads the launch flags from the host activity's intent and keeps them in fields. On a
 * click they are copied into the outgoing intent. The start-from-document flag also shapes the
 * route query. A DbRouteListCmd built in onCreate supplies the SQL. The adapter is filled from it
 * when the view is created and refilled by updateList on every resume and every sort change.
 */
package com.solroren.sw.SWE.directory.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import org.apache.log4j.Logger;

public class RouteListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    private static final Logger LOG = Logger.getLogger(RouteListActivity.class);
    public static final String START_FROM_DOCUMENT = "START_FROM_DOCUMENT";
    public static final String EXTRA_FROM_VISIT = "EXTRA_FROM_VISIT";
    public static final String ROUTE_ID_KEY = "ROUTE_ID_KEY";
    public static final String EXTRAS_FROM_DIRECTORIES_KEY = "EXTRAS_FROM_DIRECTORIES_KEY";
    public static final String EXTRAS_FROM_DICTIONARY_KEY = "ROUTES.EXTRAS_FROM_DICTIONARY_KEY";

    private RouterListAdapter mAdapter;
    /**
     * Built once in the constructor, so every click reaches doOnItemClick only through the
     * SpamProtectedAction wrapper, never directly.
     */
    private final Action2<View, Integer> mOnItemClickAction;
    private DbRoute.DbRouteListCmd dbRouteListCmd;
    /**
     * Defaults to true, and onCreate keeps true when the EXTRA_FROM_VISIT extra is absent.
     */
    private boolean mFromVisit = true;
    private boolean mStartFromDocument;
    private boolean mDirectoryKey = false;
    private boolean mIsFromDictionary;

    public RouteListFragment() {
        mOnItemClickAction = new SpamProtectedAction<Action2<View, Integer>>(this::doOnItemClick).getAction();
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Routes.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // The flags come from the host activity's intent, not from fragment arguments, so the
        // activity must be launched with these extras.
        Intent intent = requireActivity().getIntent();
        mStartFromDocument = intent.getBooleanExtra(START_FROM_DOCUMENT, false);
        mFromVisit = intent.getBooleanExtra(EXTRA_FROM_VISIT, true);
        mDirectoryKey = intent.getBooleanExtra(EXTRAS_FROM_DIRECTORIES_KEY, false);
        // Must be created here because both onCreateView and updateList read it. Its initial query
        // has no sort, filter or search.
        dbRouteListCmd = DbRoute.createRouteList(mStartFromDocument);
        mIsFromDictionary = intent.getBooleanExtra(EXTRAS_FROM_DICTIONARY_KEY, false);
        LOG.debug("start from main board: " + mStartFromDocument);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_route_title,
                SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap()));

        ListView list = new ListView(requireActivity());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(list);
        list.setId(R.id.routes_container);
        list.setOnItemClickListener(this);
        // An adapter that already exists is kept when the view is rebuilt, which avoids a second
        // query. The first fill uses the unsorted query built in onCreate, and onResume then
        // re-queries with the current sort.
        mAdapter = mAdapter == null ? new RouterListAdapter(requireActivity(), dbRouteListCmd.getItems()) : mAdapter;
        list.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event is DirectoriesRouteList when the screen was opened from directories, and
        // MainboardRouteList otherwise.
        com.solroren.sw.corelib.logging.Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Filter and search are removed from the toolbar's own menu, so this screen offers only
        // sorting.
        mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        mFragmentToolbar.getMenu().removeItem(R.id.menu_search);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(view, position);
    }

    /**
     * Reads the tapped route from the adapter by position and forwards the launch flags unchanged.
     */
    private void doOnItemClick(View view, int position) {
        final RouteListModel listItem = mAdapter.getItem(position);
        Intent intent = new Intent(view.getContext(), OutletsActivity.class);
        // These two extras use literal "OutletsActivity."-prefixed keys, while the others reuse
        // this class's constants, so the receiving screen must read both key styles.
        intent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", mDirectoryKey);
        intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", mFromVisit);
        intent.putExtra(START_FROM_DOCUMENT, mStartFromDocument);
        intent.putExtra(EXTRAS_FROM_DICTIONARY_KEY, mIsFromDictionary);
        intent.putExtra(ROUTE_ID_KEY, listItem.id);
        com.solroren.sw.corelib.logging.Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Set);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        updateList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_route_title;
    }

    /**
     * Rebuilds the SQL with the current sort string from getSort() and the same
     * start-from-document flag. Filter, search, suffix and last-sold types are always null here,
     * so only the sort changes the result.
     */
    private void updateList() {
        dbRouteListCmd.update(mStartFromDocument, getSort().mSortStr, null, null, null, null);
        mAdapter.setItems(dbRouteListCmd.getItems());
    }
}
