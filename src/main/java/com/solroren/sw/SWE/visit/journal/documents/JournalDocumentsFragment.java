/*
 * Shows the journal of documents for one outlet as a filterable list, and lets the user edit,
 * view, delete, print, pay, return or mark an order for deletion from each row's menu. The outlet
 * id, whether to show only the current user's documents, and whether the screen was opened from a
 * visit come from the arguments on first creation and from saved state afterwards. DbJournal loads
 * the list using the FilterState in mFilters. Filter changes, resume, visibility, deletion and
 * return from the edit, pay or print screens all call initList to reload it. Filter selection is
 * reported outward through IUpdateFiltersIndicatorsListener, and a pending delete confirmation
 * survives recreation through saved state.
 */
package com.solroren.sw.SWE.visit.journal.documents;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.visit.journal.db.DbJournal;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalViewActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.UtilOutlet;

import java.util.List;

public class JournalDocumentsFragment extends ToolbarFragment {
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_DOCUMENTS_FOR_CURRENT_USER = "BUNDLE_DOCUMENTS_FOR_CURRENT_USER";
    private static final String BUNDLE_FILTERS = "BUNDLE_FILTERS";
    private static final String BUNDLE_DOCUMENTS_DELETE_DIALOG = "BUNDLE_DOCUMENTS_DELETE_DIALOG";
    private static final String BUNDLE_ORDER_NO = "BUNDLE_ORDER_NO";
    private static final String BUNDLE_START_FROM_VISIT = "BUNDLE_START_FROM_VISIT";

    private static final String FILTER_TAG = "JournalDocumentsFragment.FILTER_TAG";
    /**
     * Filter ids serve both as keys in the SparseArray from getFiltersList and as the ids compared
     * in onFilterSelected.
     */
    private static final int FILTER_ONLY_ORDER = 0;
    private static final int FILTER_STATUS = 1;

    private long mOutletId;
    private ListViewEmpty mList;
    private JournalDocumentsAdapter mDataList;
    private FilterState mFilters;
    /**
     * Query result backing the adapter; it is null until the first initList, and that null check
     * decides whether initList builds everything or only refreshes.
     */
    private DbJournal.DbJournalDocument mDbJournalDocument;
    private boolean mIsCurrentUserDocs;
    /**
     * Restored flag telling onCreateView to reopen the delete confirmation for mOrderNo.
     */
    private boolean mIsDelDialogShowing;
    private Dialog mDeleteDialog;
    /**
     * Order number the delete dialog acts on; it is kept in a field so it can be saved and the
     * dialog rebuilt after recreation.
     */
    private long mOrderNo;
    private IUpdateFiltersIndicatorsListener mUpdateFiltersIndicatorsListener;
    private boolean mIsStartedFromVisit;

    /**
     * Any of these three request codes makes onActivityResult reload the list.
     */
    private static final int REQUEST_CODE_EDIT_DOCUMENT = 1;
    private static final int REQUEST_CODE_PAY_DOCUMENT = 2;
    private static final int REQUEST_CODE_PRINT_DOCUMENT = 3;

    public JournalDocumentsFragment() {}


    /**
     * Packs the three values into arguments, which onCreate reads only when there is no saved
     * state.
     */
    public static JournalDocumentsFragment getInstants(long outletId, boolean isCurrentUserDocs, boolean isStartedFromVisit) {
        JournalDocumentsFragment instance = new JournalDocumentsFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER, isCurrentUserDocs);
        args.putBoolean(BUNDLE_START_FROM_VISIT, isStartedFromVisit);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments: after recreation the filters, the opened detail and the
        // delete-dialog flag are restored from it instead of starting with a fresh FilterState.
        if (savedInstanceState == null) {
            mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID);
            mIsCurrentUserDocs = getArguments().getBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER);
            mIsStartedFromVisit = getArguments().getBoolean(BUNDLE_START_FROM_VISIT);
            mFilters = new FilterState();
        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsCurrentUserDocs = savedInstanceState.getBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER);
            mFilters = savedInstanceState.getParcelable(BUNDLE_FILTERS);
            mIsDelDialogShowing = savedInstanceState.getBoolean(BUNDLE_DOCUMENTS_DELETE_DIALOG);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mIsStartedFromVisit = savedInstanceState.getBoolean(BUNDLE_START_FROM_VISIT);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout statusBarLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, statusBarLayout, savedInstanceState);
        // The fragment's own toolbar is hidden and the list is placed directly in the status bar
        // layout.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        mList = new ListViewEmpty(getToolbarActivity());
        // initList must run after mList is created here, because its first call sets the adapter
        // on mList.
        initList();
        statusBarLayout.addView(mList);
        updateFilterIndicator();

        // Re-shows the confirmation that was open when state was saved, using the restored order
        // number.
        if (mIsDelDialogShowing) {
           deleteOrder(mOrderNo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens appear.
        initList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initList();
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        // The two filters are appended only when hasFilters() is false. SparseArray.append with
        // key 0 after key 1 still keeps keys sorted, so the array ends up ordered orders-only,
        // then status. Their initial selection comes from mFilters.
        if (!hasFilters()) {
            filtersList.append(FILTER_STATUS, initStatusFilter());
            filtersList.append(FILTER_ONLY_ORDER, initOrdersOnlyFilter());
        }
        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Copies the filter's new value into mFilters, which DbJournal reads, before reloading and
        // recomputing the indicator; other filter ids only trigger the reload.
        switch (filter.getFilterId()) {
            case FILTER_ONLY_ORDER:
                mFilters.setShowOrdersOnly(filter.isSelected());
                break;
            case FILTER_STATUS:
                mFilters.setStatus(((CustomFilter) filter).getStringValue());
                break;
        }
        initList();
        updateFilterIndicator();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears mFilters and reports no active filter directly instead of scanning the filters,
        // then reloads.
        mFilters.resetFilters();
        if (mUpdateFiltersIndicatorsListener != null) {
            mUpdateFiltersIndicatorsListener.updateFilterIndicator(false);
        }
        initList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the adapter's opened detail in mFilters so the parcelled state carries it, and
        // the rebuilt adapter receives it through getOpenedDetail.
        if (mDataList != null) {
            mFilters.setOpenedDetail(mDataList.getOpenedDetail());
        }
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putParcelable(BUNDLE_FILTERS, mFilters);
        outState.putBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER, mIsCurrentUserDocs);
        // Records whether the delete dialog is showing and dismisses it here; onCreateView reopens
        // it from the saved flag and order number.
        if (mDeleteDialog != null) {
            outState.putBoolean(BUNDLE_DOCUMENTS_DELETE_DIALOG, mDeleteDialog.isShowing());
            outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
            mDeleteDialog.dismiss();
        }
        outState.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored: returning from any of the three screens reloads the
        // list, even after a cancel.
        switch (requestCode) {
            case REQUEST_CODE_EDIT_DOCUMENT:
            case REQUEST_CODE_PAY_DOCUMENT:
            case REQUEST_CODE_PRINT_DOCUMENT:
                initList();
                break;
        }
    }

    public void setUpdateFiltersIndicatorsListener(IUpdateFiltersIndicatorsListener updateFiltersIndicatorsListener) {
        this.mUpdateFiltersIndicatorsListener = updateFiltersIndicatorsListener;
    }

    private void updateFilterIndicator() {
        // произошло изменение фильтров, нужно отослать во интерффейс информацию
        SparseArray<Filter> filters = getFiltersList();
        boolean haveSelectedItem = false;
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.valueAt(i).isSelected()) {
                    haveSelectedItem = true;
                    break;
                }
            }
        }

        if (mUpdateFiltersIndicatorsListener != null) {
            mUpdateFiltersIndicatorsListener.updateFilterIndicator(haveSelectedItem);
        }
    }

    private void initList() {
        // The first call runs the query and builds the adapter with its menu handler. Later calls
        // rerun the same query object with the current filters and swap the adapter's items,
        // keeping the adapter and list in place.
        if (mDbJournalDocument == null) {
            mDbJournalDocument = DbJournal.getJournalList(mOutletId, mFilters, mIsCurrentUserDocs, mIsStartedFromVisit);
            mDataList = new JournalDocumentsAdapter(getToolbarActivity(), mDbJournalDocument.getItems(), mFilters.getOpenedDetail(), mIsStartedFromVisit);
            mList.setListId(R.id.documents_list);
            mDataList.setOnMenuItemClickListener((item, model) -> {
                // Every menu click is logged before dispatch, including unknown ids that return
                // false.
                Logger.log(Event.OrderFormOLInfoDocuments, Activity.Click);
                // menu item ids: 0 edit, 1 view, 2 delete, 3 print, 4 pay, 5 return, 6 mark for deletion
                switch (item.getItemId()) {
                    case 0:
                        editDocument(model.mOrderNo);
                        return true;
                    case 1:
                        viewDocument(model.mOrderNo);
                        return true;
                    case 2:
                        deleteOrder(model.mOrderNo);
                        return true;
                    case 3:
                        printOrder(model.mOrderNo);
                        return true;
                    case 4:
                        showOrderPayDialog(model);
                        return true;
                    case 5:
                        createReturnOrder(model);
                        return true;
                    case 6:
                        insertMarkedOrderToDelete(model.mOrderNo);
                        // The item is disabled right after marking, so the same menu entry cannot
                        // be chosen again while it stays shown.
                        item.setEnabled(false);
                        return true;
                    default:
                        return false;
                }
            });
            mList.setAdapter(mDataList);
        } else {
            mDbJournalDocument.update(mFilters, mIsCurrentUserDocs, mIsStartedFromVisit);
            mDataList.setItems(mDbJournalDocument.getItems());
        }
    }

    private void createReturnOrder(DocumentModel model) {
        // A return order is started only when UtilOutlet.checkTimeForVisit() returns true.
        if (UtilOutlet.checkTimeForVisit()) {
            QuickOrderHelper.performQuickReturnOrder(getToolbarActivity(), model.mOrderNo, false);
        } else {
            MessageDialog messageDialog = MessageDialog.newInstance(R.string.outlet_info_invalid_date_msg);
            messageDialog.setOnOkListener((dialog, which) -> dialog.dismiss());
            messageDialog.show(getFragmentManager(), MessageDialog.class.getSimpleName());
        }
    }

    private void showOrderPayDialog(DocumentModel orderModel) {
        Order order = Order.getOrder(orderModel.mOrderNo);
        // Payment opens only for an order whose isCorrect() is true; otherwise nothing happens.
        if (order.isCorrect()) {
            // Balance is the sum including VAT minus the paid sum, each first rounded to two
            // decimals. For example, 105.456 and 50.004 become 10546/100.0 and 5000/100.0, giving
            // about 55.46. The result is a double and can carry binary fraction noise.
            double balance = Math.round(orderModel.mDocumentSumInclVat * 100) / 100.0 - Math.round(orderModel.mPayedAmountSum * 100) / 100.0;
            Intent intent = PaymentActivity.createIntent(getActivity(), OrderPaymentFragment.class);
            intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
            intent.putExtra("PaymentFragment.ORDER_NO", order.getOrderNo());
            // Price precision and the take-payment permission come from the order's pay form,
            // while the amount and VAT mode come from the journal row.
            intent.putExtra("PaymentFragment.PRICE_PRECISION", order.getPayform().getPricePrecision());
            intent.putExtra("PaymentFragment.AMOUNT_TO_PAY", balance);
            intent.putExtra("PaymentFragment.VAT_CALC_MODE", orderModel.mVatCalcMode);
            intent.putExtra("PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT", order.getPayform().getIsAllowedToTakePayment());
            startActivityForResult(intent, REQUEST_CODE_PAY_DOCUMENT);
        }
    }

    private void insertMarkedOrderToDelete(long orderNo) {
        // Marking is skipped when the journal has not been loaded yet.
        if (mDbJournalDocument != null) {
            mDbJournalDocument.insertMarkedOrderToDelete(orderNo);
        }
    }

    private void printOrder(long orderNo) {
        Intent intent = new Intent(getActivity(), PrintFormActivity.class);
        intent.putExtra("orderNo",orderNo);
        // Started for a result so that returning from printing reloads the list.
        startActivityForResult(intent, REQUEST_CODE_PRINT_DOCUMENT);
    }

    private void deleteOrder(final long orderNo) {
        // The order number goes into a field before the dialog is built, so onSaveInstanceState
        // can save it and the OK handler deletes the order stored there.
        mOrderNo = orderNo;
        mDeleteDialog = new AlertDialog.Builder(getToolbarActivity())
                .setTitle(R.string.label_order_details_confirm_title)
                .setMessage(R.string.label_order_details_confirm_message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // Deletes through OrderRemover and reloads the list; cancel only dismisses.
                    OrderRemover.deleteOrder(mOrderNo);
                    initList();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
        // mDeleteDialog stays set after closing, so later saves record isShowing() as false.
        mDeleteDialog.show();
    }

    private void editDocument(final long orderNo) {
        // Editing requires isCorrect(). The time keeper and the visit are set up for the order's
        // card id before TargetActivity opens in mode 2 on the ordering activity.
        Order order = Order.getOrder(orderNo);
        if (order.isCorrect()) {
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, new Object[]{order.getOlCardId()});
            BizModel.initVisit(order.getOlCardId());
            Intent intent = new Intent(getToolbarActivity(), TargetActivity.class);
            intent.putExtra("KEY_OUTLET_ID", mOutletId);
            intent.putExtra("KEY_VISIT_MODE", 2);
            intent.putExtra("KEY_EDIT_ACTIVITY", "act_Ordering");
            intent.putExtra("BUNDLE_EDIT_DOCUMENT_ORDER_NO", orderNo);
            // The base order number is passed only when the order has one.
            if (order.getBaseOrderNo() != null) {
                intent.putExtra("KEY_BASE_ORDER_NO", order.getBaseOrderNo().longValue());
            }
            startActivityForResult(intent, REQUEST_CODE_EDIT_DOCUMENT);
        }
    }

    private void viewDocument(long orderNo) {
        Intent intent = new Intent(getToolbarActivity(), OrderTotalViewActivity.class);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_ORDER_NO", orderNo);
        // Uses plain startActivity, so viewing does not come back through onActivityResult;
        // onResume still reloads the list afterwards.
        startActivity(intent);
    }

    private Filter initOrdersOnlyFilter() {
        Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ONLY_ORDER, FILTER_TAG)
                .setFilterName(R.string.label_order_execution_orders_only)
                .build();
        // The checkbox state is restored from mFilters, so a recreated filter matches the saved
        // choice.
        filter.setSelected(mFilters.getShowOrdersOnly());
        return filter;
    }

    private Filter initStatusFilter() {
        // Status choices are queried from the main database with DbJournal's status query, one
        // CheckBoxListValueModel per row, and shown as a checkbox list. The chosen value arrives
        // in onFilterSelected as a string.
        final List<CheckBoxListValueModel> values = MainDbProvider.queryForList(CheckBoxListValueModel::new, DbJournal.getStatusList());
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_STATUS, FILTER_TAG)
                .setFilterName(R.string.label_order_execution_dialog_title)
                .setFilterExtraData(CheckBoxListFilter.newInstance(values))
                .build();
    }

    /**
     * Receives true when at least one journal filter is selected, and false after a reset.
     */
    public interface IUpdateFiltersIndicatorsListener {
        void updateFilterIndicator(boolean isSelected);
    }
}
