/*
 * Shows the bonus-pricing lines of the current order for the visit's outlet and lets the user
 * change ordered quantities with a numeric pad. The list comes from DbPricingBonusOrdering, keyed
 * by outlet, order number and the check-rule clause in mCheckRuleFilter, and every refresh builds
 * a new command and adapter from that clause. The clause is built from the custom filter with id
 * 77, kept across recreation in the saved state and cleared on filter reset. An edit goes from the
 * adapter callback to showOrderCalc, then to saveCurrentRow, which converts and checks the input
 * before saveBody writes it in one transaction.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.HashSet;

import org.json.JSONObject;

public class PricingBonusOrderingFragment extends OrderingFragment implements PricingBonusOrderingAdapter.OnErrorMessage {

    /**
     * Shows one string-resource message with an OK button; the resource id travels in the
     * arguments bundle so the dialog can be rebuilt after recreation.
     */
    public static final class ErrorMessageDialog extends DialogFragment {

        private static final String BUNDLE_ERROR_MESSAGE_ID = "BUNDLE_ERROR_MESSAGE_ID";

        private int mErrorMessageId;

        public static ErrorMessageDialog getInstance(int errorCode) {
            ErrorMessageDialog dialog = new ErrorMessageDialog();

            Bundle args = new Bundle();
            args.putInt(BUNDLE_ERROR_MESSAGE_ID, errorCode);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here rather than in getInstance because a recreated fragment gets back only its
            // arguments, not fields set on the old instance.
            mErrorMessageId = getArguments().getInt(BUNDLE_ERROR_MESSAGE_ID);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(mErrorMessageId)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }

    private static final String FRAGMENT_TAG_ERROR_MESSAGE_DIALOG = ErrorMessageDialog.class.getName();

    private static final String KEY_FILTER_STATE = "PricingBonusOrderingFragment.KEY_FILTER_STATE";
    private static final String FILTER_TAG = "PricingBonusOrderingFragment.FILTER_TAG";

    private PricingBonusOrderingAdapter mAdapter;
    private LinearLayout mRootContainer;
    private ListViewEmpty mListView;
    /**
     * Replaced on every initList; saveCurrentRow reads the items from whichever command is
     * current.
     */
    private DbPricingBonusOrdering.DbOutletsBonusesCmd mPricingBonusCmd = null;

    private NumPad mNumPad;
    /**
     * Adapter position the NumPad is bound to; showOrderCalc uses it to ignore a second tap on the
     * same row.
     */
    private int mSelectedPosition = 0;
    private View mHeader;

    /**
     * Where-clause fragment for the rule filter, e.g. " exprA exprB " for two checks; null means
     * no rule filtering.
     */
    private String mCheckRuleFilter;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PricingBonusOrdering.getName();
    }

    @Override
    protected int getFormId() {
        return FilterForms.OrderingBP.mFormId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloads after onCreateView's own first load, so the list uses mCheckRuleFilter as it
        // stands after the saved filter state below may have replaced it.
        refresh();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater,
                                FrameLayout container,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.label_pricing_order_bonus_caption);

        // inflate with a parent attaches the layout and returns that parent, so the lookup below
        // searches the whole scroll container.
        mHeader = inflater.inflate(R.layout.frg_pricing_bonus_ordering, mScrollContainer);
        mRootContainer = mHeader.findViewById(R.id.frg_pricing_bonus_ordering_root_container);
        mListView = new ListViewEmpty(getToolbarActivity());

        mPricingBonusCmd = DbPricingBonusOrdering.getOutletBonusesListCursorOrder(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(), mCheckRuleFilter);
        mAdapter = new PricingBonusOrderingAdapter(getToolbarActivity(), mOrder.getOrderNo(), mPricingBonusCmd.getItems(), getOutletId(), this);
        mListView.setAdapter(mAdapter);
        container.addView(mListView);

        // The rule-check filter is built here only when hasFilters() is false, and only if there
        // are check rules to offer.
        if(!hasFilters()){
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> filteringState = getLastFilteringState();

            if(!mCheckRuleFilterList.isEmpty()) {
                JSONObject fState = filteringState.get(FILTER_RULES_ID);

                Filter ruleCheckFilter = new Filter.FilterBuilder(
                        Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();

                // Rebuilds the clause from the last saved selection the same way onFilterSelected
                // does: each selected id maps to its filterExpression, joined by spaces.
                if(fState != null) {
                    ruleCheckFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(fState));
                    HashSet<Integer> checksID = ((CustomFilter) ruleCheckFilter).getIntegerSetValue();
                    StringBuilder builder = new StringBuilder(" ");

                    if(checksID != null) {
                        for (Integer checkId : checksID) {
                            builder.append(mCheckRuleFilterList.get(checkId).filterExpression).append(" ");
                        }
                    }
                    mCheckRuleFilter = builder.toString();
                }

                mFiltersList.put(FILTER_RULES_ID, ruleCheckFilter);
            }
        }
    }

    @Override
    public void refresh() {
        initList();
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment starts with no rule clause; a recreated one takes back the clause saved
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCheckRuleFilter = savedInstanceState.getString(KEY_FILTER_STATE);
        } else {
            mCheckRuleFilter = null;
        }

        Logger.log(Event.PricingBonusOrdering, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PricingBonusOrdering, Activity.Open);
    }

    @Override
    public void onPause() {
        // Only dismisses the pad, so input not confirmed with done is dropped, not saved.
        closeCalc();
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        // With the pad open, back closes it and reloads the list, returning false instead of the
        // true returned on the normal path.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            refresh();
            return false;
        }

        if (isCheckRuleFinish())
            Logger.log(Event.PricingBonusOrdering, Activity.Back);

        return true;
    }

    @Override
    public boolean filterValidate(String whereCause, int position) {
        // Only filter position 1 is checked; every other position is accepted.
        if (position != 1)
            return true;

        boolean result = true;
        String oldFilter = mCheckRuleFilter;
        // Tries the candidate clause by putting it in mCheckRuleFilter for the query and then
        // restoring the old value, so checking never changes the shown list; a null or unchanged
        // clause passes with no query.
        if (whereCause != null && !TextUtils.equals(whereCause, oldFilter)) {
            mCheckRuleFilter = whereCause;
            result = DbPricingBonusOrdering.validateBonusOrdering(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(), mCheckRuleFilter);
            mCheckRuleFilter = oldFilter;
        }

        return result;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Clears the clause before reloading so the list shows all lines again.
        mCheckRuleFilter = null;
        refresh();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_RULES_ID) {
            HashSet<Integer> checksID = ((CustomFilter) filter).getIntegerSetValue();
            StringBuilder builder = new StringBuilder(" ");

            if (checksID != null) {
                for (Integer checkId : checksID) {
                    builder.append(mCheckRuleFilterList.get(checkId).filterExpression).append(" ");
                }
            }

            // An empty or null selection resets mSelectedRulePosition to -1; the clause then
            // becomes a single space, not null.
            if (checksID == null || checksID.isEmpty()) {
                    mSelectedRulePosition.set(-1);
            }

            mCheckRuleFilter = builder.toString();
        }
        // Reloads for every selected filter, not just the rule filter.
        refresh();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        // The filter menu item is removed when hasFilters() is false; search, sort and document
        // preferences are always removed.
        if (!hasFilters()) {
            menu.removeItem(R.id.menu_filter);
        }
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.order_menu_action_bar_document_pref);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        getLastFilteringState();
        if (!hasFilters()) {
            // Copies this fragment's own filters, such as id 77, into the base list under the same
            // keys.
            for(int i = 0; i < mFiltersList.size(); i++) {
                int key = mFiltersList.keyAt(i);
                filters.put(key, mFiltersList.get(key));
            }
        }
        return filters;

    }

    private void initList(){
        // A new adapter is set each time, so the list always reflects the current database rows
        // and clause.
        mPricingBonusCmd = DbPricingBonusOrdering.getOutletBonusesListCursorOrder(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(), mCheckRuleFilter);
        mAdapter = new PricingBonusOrderingAdapter(getToolbarActivity(), mOrder.getOrderNo(), mPricingBonusCmd.getItems(), getOutletId(), this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onErrorMessageShow(View anchorView, int position) {
        showOrderCalc(position, anchorView);
    }

    private void showOrderCalc(int position, View anchorView) {
        // A repeat tap on the row already open in the pad changes nothing.
        if (mNumPad != null && mNumPad.isShowing()
                && mSelectedPosition == position) {
            return;
        }

        final PricingBonusOrderingModel item = mAdapter.getItem(position);

        // When the pad is open on another row, that row's input is saved first against the model
        // stored on the pad, then the same pad is reused for the new row.
        if (mNumPad != null && mNumPad.isShowing()) {
            saveCurrentRow(mNumPad.getInput(), (PricingBonusOrderingModel) mNumPad.getModel());

            mNumPad.setTitle(item.mProductName);
            mNumPad.clearInput();

        } else {
            mNumPad = new NumPad.Builder().context(getActivity())
                    .inputType(6)
                    .title(item.mProductName)
                    .build();
        }

        // Model and position are set before the input so the next row switch saves against this
        // item.
        mNumPad.setModel(item);
        mSelectedPosition = position;

        // Prefills the pad with the item's current ordered quantity in its display format.
        mNumPad.setInput(FormatterUtility.updateFormat(
                (item.mProductIsWeight),
                item.mOrderedQtyFld,
                1,
                true));

        // The listener captures this item, so done always saves to the row the pad was opened for.
        mNumPad.setOnDoneListener((input) -> saveCurrentRow(input, item));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        // Fractional input is allowed only for weight products.
        mNumPad.setDotButtonEnabled(item.mProductIsWeight);

        mNumPad.showInParent(mRootContainer, anchorView);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_FILTER_STATE, mCheckRuleFilter);
    }

    private void saveCurrentRow(String inputText, PricingBonusOrderingModel item) {
        // Converts the typed text to an item quantity, taking weight products into account.
        double newOrdered = FormatterUtility.fromPackagesToItems(inputText, 1, item.mProductIsWeight);

        // Payforms that use quants round the quantity through recalculateToQuant with the item's
        // quant size and the I_QUANT_THRESHOLD preference.
        if (DbOrderTypes.useQuants((mOrder.getPayform().getPayformId())))
            newOrdered = FormatterUtility.recalculateToQuant(newOrdered, item.mQuantQTY,
                    Preferences.getObj().I_QUANT_THRESHOLD.get().intValue());

        // An unchanged value skips both the stock check and the write, so no error dialog can
        // appear for it.
        boolean isOrderedQtyModified = newOrdered != item.mOrderedQtyFld;
        boolean canEnter = isOrderedQtyModified && canEnterCondition(item, inputText);

        if (canEnter) {
            saveBody(item, newOrdered);
        }

        // Items are read again from the current command whether or not anything was saved, so the
        // adapter shows what is stored.
        mAdapter.setItems(mPricingBonusCmd.getItems());
    }

    /**
     * Save ordering info in body
     * @param item sku's model
     * @param newOrdered new Actual qty
     */
    private void saveBody(PricingBonusOrderingModel item, double newOrdered) {
        // The quantity, warehouse stock and bonus updates run together inside one MainDbProvider
        // transaction.
        MainDbProvider.runInTransaction(() -> {
            mAdapter.updateOrderedQty(item, newOrdered);
            mAdapter.updateWarehouseStock(item, newOrdered);
            mAdapter.updateBonusOrdered(item, newOrdered);
        });
    }

    private boolean canEnterCondition(Object item, String input) {
        PricingBonusOrderingModel orderItem = (PricingBonusOrderingModel) item;

        boolean validationFailed = false;
        int msgId = 0;

        boolean weighted = orderItem.mProductIsWeight;
        double packageQty = orderItem.mPackageQtyFld;
        // A consumer unit of 0 is treated as central when limiting the quantity.
        boolean isCentral = mOrder.getConsumerUnit() == 0;

        // Stock is checked against the input cut to the most allowed for the item's package size,
        // not against the converted value from saveCurrentRow.
        double actualQty = FormatterUtility.truncateToMaxPossible(input,
                weighted,
                packageQty,
                isCentral);

        // Stock Negative
        if (!mAdapter.checkStockNegative(orderItem, actualQty)) {
            msgId = R.string.msg_stock_negative;
            validationFailed = true;
        }

        // On failure the message is shown through the child fragment manager and false is
        // returned, so saveBody is skipped.
        if (validationFailed) {
            ErrorMessageDialog.getInstance(msgId)
                    .show(getChildFragmentManager(),
                            FRAGMENT_TAG_ERROR_MESSAGE_DIALOG);
        }

        return !validationFailed;
    }

    private void closeCalc() {
        // Dismisses without saving; only the pad's done listener or a row switch saves input.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
    }
}
