/*
 * Hosts the product filter tree as an ordering screen: a ProductFilterAdapter in a RecyclerView
 * sits under a header that holds a SummaryFragment, and row selections are relayed to the listener
 * set through setSelectListener. The tree's rows, expanded ids and scroll position are saved to
 * the instance Bundle. On first creation they are read from the fragment arguments under the same
 * keys, and getWorkList, getExpandedItems and getListState expose that same state. The tree is
 * rebuilt from scratch when the level settings screen returns OK or the order document changes,
 * and the summary is created or refreshed alongside it.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import java.util.ArrayList;

public class ProductFilterFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener, ProductFilterSelectListener {

    public static final int SMALL_SCREEN_DPI = 600;
    /**
     * Outer receiver of selections and clears; it stays null until setSelectListener is called.
     */
    private ProductFilterSelectListener mSelectListener;
    private static final int REQUEST_CODE_SETTINGS = 1000;

    RecyclerView mRecyclerView;
    private ProductFilterAdapter mTreeAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        Bundle args = getArguments();
        // Saved state takes priority over the arguments. Either bundle goes to the adapter, which
        // reads its work list and expanded ids from its own keys.
        mTreeAdapter = new ProductFilterAdapter(getContext(), (savedInstanceState != null) ? savedInstanceState : args, this);
        Logger.log(Event.ProductFilterFragment, Activity.Create);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout container, @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mDistributionEnable
                ? R.string.label_outlet_menu_order_sale_distribution
                : R.string.label_outlet_menu_order_sale);

        inflater.inflate(R.layout.frg_products_filter_header, mScrollContainer);

        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setId(R.id.product_recycle_list_id);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The scroll state comes from BUNDLE_LIST_STATE, taken from the saved state or, on first
        // creation, from the arguments. It is the same key that onSaveInstanceState writes.
        mRecyclerView.getLayoutManager().onRestoreInstanceState(
                (savedInstanceState == null) ? getArguments().getParcelable(
                        "BUNDLE_LIST_STATE")
                        : savedInstanceState.getParcelable("BUNDLE_LIST_STATE"));
        mRecyclerView.setAdapter(mTreeAdapter);
        container.addView(mRecyclerView);

        // The right-hand drawer is kept locked closed while this screen is shown.
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.RIGHT);

        // After recreation the fragment manager brings back an open summary dialog, found by its
        // class-name tag. It is given fresh summary data for the current route, outlet and order,
        // and this fragment is set as its listener again.
        if (savedInstanceState != null) {
            SummaryDialogFragment dialogFragment = (SummaryDialogFragment) getChildFragmentManager()
                    .findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            if (dialogFragment != null) {
                SummaryData summaryData = DbSummaryInfo.getOutletSummary(
                        getBizModel().getVisit().getRouteId(),
                        getBizModel().getVisit().getOutletId(),
                        mOrder);
                dialogFragment.setSummaryData(summaryData);
                dialogFragment.setListener(this);
            }
        }

        initSummary();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.ProductFilterFragment, Activity.Open);
    }

    /**
     * Forwards only when an outer listener is set; otherwise a row selection stops here.
     */
    @Override
    public void onProductFilterSelect(ProductTreeListModel model) {
        if (mSelectListener != null) {
            Logger.log(Event.ProductFilterFragment, Activity.Click);
            mSelectListener.onProductFilterSelect(model);
        }
    }

    @Override
    public void onProductFilterClear() {
    }

    public ArrayList<ProductTreeListModel> getWorkList() {
        return mTreeAdapter.getWorkList();
    }

    public ArrayList<String> getExpandedItems() {
        return mTreeAdapter.getExpandedItems();
    }

    public Parcelable getListState() {
        return mRecyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("BUNDLE_LIST_STATE", getListState());
        mTreeAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        MenuItem total = menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
        MenuItemCompat.setShowAsAction(total, MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItem settings = menu.add(0, R.id.product_filter_menu_action_bar_settings, 0, R.string.label_product_filter_level_settings_title)
                .setIcon(R.drawable._ic_ab_settings);
        // On a phone-sized screen (smallest width under 600 dp) held in portrait, the settings
        // action goes to the overflow menu. Otherwise it shows in the toolbar if there is room.
        if (this.getResources().getConfiguration().smallestScreenWidthDp < SMALL_SCREEN_DPI
                && this.getResources().getConfiguration().screenWidthDp < this.getResources().getConfiguration().screenHeightDp) {
            MenuItemCompat.setShowAsAction(settings, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        } else {
            MenuItemCompat.setShowAsAction(settings, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    public void setSelectListener(ProductFilterSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_action_bar_edit_summary:
                // The summary is loaded fresh each time the dialog opens. The tag used here is the
                // one onCreateView looks up after recreation.
                SummaryData summaryData = DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(), getBizModel().getVisit().getOutletId(), mOrder);
                SummaryDialogFragment summaryDialog = SummaryDialogFragment.getInstance(summaryData, true, this);
                summaryDialog.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                return true;
            case R.id.product_filter_menu_action_bar_settings:
                Intent intent = new Intent(getContext(), ProductFilterLevelSettingsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS:
                // Only an OK result rebuilds the tree, because the adapter reads the level
                // settings only when it is constructed.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshFilters();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDocumentChanged(long docId) {
        super.onDocumentChanged(docId);
        // A new document means a new mOrder, so both the filter tree and the summary are rebuilt
        // for it.
        refreshFilters();
        initSummary();
    }

    private void refreshFilters() {
        // The outer listener, if set, is told to clear first. A new adapter with no saved state then
        // reloads the first level using the current level settings. A new layout manager carries
        // no saved position, so the list starts from the top.
        if (mSelectListener != null) {
            mSelectListener.onProductFilterClear();
        }
        mTreeAdapter = new ProductFilterAdapter(getContext(), null, this);
        mRecyclerView.setAdapter(mTreeAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_product_filter_title;
    }

    private SummaryFragment mSummaryFragment;

    /**
     * Reuses a SummaryFragment already in the header container, pointing its listener back to this
     * fragment and pushing new data into it. Otherwise it creates one and commits it into that
     * container.
     */
    private void initSummary() {
        FragmentManager fm = getChildFragmentManager();
        mSummaryFragment = (SummaryFragment) fm.findFragmentById(R.id.frg_products_filter_header_summary);

        SummaryData sd = getSummaryData(mOrder);

        if (mSummaryFragment == null) {
            mSummaryFragment = SummaryFragment.getInstance(this, sd);
            fm.beginTransaction().replace(R.id.frg_products_filter_header_summary, mSummaryFragment, "SummaryFragment").commit();
        } else {
            mSummaryFragment.reInitListener(this);
            refreshSummary(sd);
        }
    }

    private void refreshSummary(SummaryData sd) {
        mSummaryFragment.reSetSummary(sd);
        mSummaryFragment.refreshViewAndData();
    }

    private SummaryData getSummaryData(Order order) {
        return DbSummaryInfo.getOutletSummary(
                getBizModel().getVisit().getRouteId(),
                getBizModel().getVisit().getOutletId(),
                order);
    }

    @Override
    public boolean onBackPress() {
        return true;
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }
}
