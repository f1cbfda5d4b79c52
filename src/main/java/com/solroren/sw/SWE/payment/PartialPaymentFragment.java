/*
 * Shows the products of an order so the user can pick the quantities a partial payment covers,
 * with a summary of the partial and ordered amounts. The list comes from a DbPartialPayment.SQlCmd
 * filtered by the search text. Tapping a quantity opens a numeric pad; the value is clamped,
 * written to the database, and then the list and summary are rebuilt. Done finishes the activity
 * with RESULT_OK only if some row has a quantity above zero, and back finishes with
 * RESULT_CANCELED. Favorite summary items and whether the can't-save dialog was open survive
 * recreation through the saved state bundle.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PartialPaymentFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener {
    public static final String BUNDLE_SUMMARY_FAVORITE_ITEMS = "summary_favorite_items";
    /**
     * Saved-state key recording whether the can't-save dialog was open, so onCreateView can show
     * it again after recreation.
     */
    private static final String BUNDLE_WAS_DIALOG_SHOWN = "was_dialog_shown";

    private PartialPaymentsAdapter mAdapter;
    private DbPartialPayment.SQlCmd mSQlCmd;
    private SummaryData mSummaryData;
    private LinearLayout mRootContainer;
    /**
     * Set when the can't-save dialog is shown and cleared only by its OK button.
     */
    private boolean mWasDialogShown = false;
    /**
     * Caps numpad input at nine digits, which keeps any entered quantity below the int range.
     */
    private static final int MAX_INPUT_LENGTH = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Logger.log(Event.OLInfoPaymentPartialPayment, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.OLInfoPaymentPartialPayment, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout scrollContainer, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_payment_partial);

        String currencyName = DbCountryInfo.getCurrencyName();

        View headerView = inflater.inflate(R.layout.frg_payment_partial_header, mScrollContainer);
        mRootContainer = headerView.findViewById(R.id.frg_payment_partial_root_container);

        TextView colPrice = headerView.findViewById(R.id.frg_payment_partial_header_column_price);
        colPrice.setText(getActivity().getResources().getText(R.string.label_payment_partial_price) + ", " + currencyName);

        // The query is primed with the current search text before the adapter is built, so the
        // first list already matches any active filter.
        mSQlCmd = DbPartialPayment.createProductList();
        mSQlCmd.update(getSearchQuery());
        mAdapter = new PartialPaymentsAdapter(getActivity(), mSQlCmd.getItems());

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        scrollContainer.addView(listView);

        // Must run before the restore block below, because that block uses mSummaryData.
        initSummary();

        if (savedInstanceState != null) {
            ArrayList<Integer> favoriteItems =
                    savedInstanceState.getIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS);
            mSummaryData.reSetNewFavoriteItem(favoriteItems);

            // A summary dialog restored by the fragment manager is handed this instance's new
            // summary data and listener.
            SummaryDialogFragment summaryDialogFragment =
                    (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            if (summaryDialogFragment != null) {
                summaryDialogFragment.setSummaryData(mSummaryData);
                summaryDialogFragment.setListener(this);
            }

            // Shows the can't-save dialog again if it was open when the state was saved.
            boolean wasDialogShown = savedInstanceState.getBoolean(BUNDLE_WAS_DIALOG_SHOWN);
            if (wasDialogShown) {
                showCantSaveDialog();
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Sort and filter are removed from the inherited menu. Done is always shown on the bar,
        // and the total summary goes to the overflow menu.
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.document_pref_menu_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total),
                MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.document_pref_menu_action_bar_done) {
            // Only the rows currently in the adapter are checked, which means only those matching
            // the active search.
            if (canSave()) {
                Logger.log(Event.OLInfoPaymentPartialPayment, Activity.Click);
                getActivity().setResult(android.app.Activity.RESULT_OK);
                getActivity().finish();
            } else {
                showCantSaveDialog();
            }
            return true;
        } else if (itemId == R.id.order_menu_action_bar_edit_summary) {
            // The dialog is tagged with the class's simple name so onCreateView can find it again
            // after recreation.
            SummaryDialogFragment.getInstance(mSummaryData, true, this)
                    .show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    @Override
    public void onSearchChanged(String newFilter)
    {
        super.onSearchChanged(newFilter);
        // Runs the query again with the new filter and replaces the adapter's rows.
        mSQlCmd.update(newFilter);
        mAdapter.setItems(mSQlCmd.getItems());
    }

    @Override
    protected void onNavigationBackClick() {
        // Sets the result before the parent handles navigation, so the caller sees
        // RESULT_CANCELED.
        getActivity().setResult(android.app.Activity.RESULT_CANCELED);
        super.onNavigationBackClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the favorite summary items so onCreateView can pass them back through
        // reSetNewFavoriteItem.
        outState.putIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS, mSummaryData.getFavoriteItems());
        outState.putBoolean(BUNDLE_WAS_DIALOG_SHOWN, mWasDialogShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_payment_partial;
    }

    private void initSummary() {

        // summary entries: 1 - partial payment amount, 27 - ordered amount
        mSummaryData = new SummaryData(5);
        // The totals are formatted with Locale.US so they always use a dot decimal separator and
        // two decimals; for example, 12.5 becomes "12.50".
        mSummaryData.putEntry(1,
                String.format(Locale.US, "%.2f", DbPartialPayment.getPartialAmount()));
        mSummaryData.putEntry(27,
                String.format(Locale.US, "%.2f", DbPartialPayment.getOrderedAmount()));

        // Looks up an existing SummaryFragment by tag so that repeated calls, such as after each
        // numpad edit, refresh it instead of adding another one.
        FragmentManager fm = getChildFragmentManager();
        String tag = "SummaryFragment";
        SummaryFragment summaryFragment = (SummaryFragment) fm.findFragmentByTag(tag);

        if (summaryFragment == null) {
            SummaryFragment newFragment = SummaryFragment.getInstance(this, mSummaryData);
            fm.beginTransaction()
                    .replace(R.id.frg_payment_partial_header_summary, newFragment, tag)
                    .commit();
        } else {
            // Points the reused fragment at the new data and this listener, then redraws it.
            summaryFragment.reSetSummary(mSummaryData);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }

    }

    private boolean canSave() {
        // Returns true at the first row with a positive quantity. An empty list or all zeros gives
        // false.
        final int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            PartialPaymentsModel item = mAdapter.getItem(i);
            if (item.quantity > 0) {
                return true;
            }
        }
        return false;
    }

    private void showCantSaveDialog() {
        // Set before showing, so a rotation while the dialog is up shows it again.
        mWasDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.label_payment_partial_cant_save);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            mWasDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }

    private class PartialPaymentsAdapter extends EntityListAdapter<PartialPaymentsModel> implements View.OnClickListener
    {

        protected PartialPaymentsAdapter(Context context, List<PartialPaymentsModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder holder = new ViewHolder();

            final LayoutInflater inflater = LayoutInflater.from(mContext);
            final View rowView = inflater.inflate(R.layout.item_payment_row, parent, false);
            rowView.setTag(holder);

            holder.productName = rowView.findViewById(R.id.item_payment_row_product_name);
            holder.price = rowView.findViewById(R.id.item_payment_row_price);
            holder.quantity = rowView.findViewById(R.id.item_payment_row_quantity);
            holder.ordered = rowView.findViewById(R.id.item_payment_row_ordered);
            holder.quantityContainer = rowView.findViewById(R.id.item_payment_row_quantity_container);

            return rowView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            PartialPaymentsModel rowData = mCollection.get(position);

            holder.productName.setText(rowData.productName);
            // Rounds the price to two decimals for display. For example, 12.345 becomes 1234.5,
            // rounds to 1235, and displays as 12.35; 12.3 displays as "12.3" with no trailing
            // zero.
            holder.price.setText(String.valueOf(Math.round(rowData.price * 100) / 100d));
            holder.quantity.setText(String.valueOf(rowData.quantity));
            holder.ordered.setText(String.valueOf(rowData.ordered));
            // The row position is stored as the tag, so the adapter's single click listener can
            // tell which row was tapped.
            holder.quantityContainer.setTag(position);
            holder.quantityContainer.setOnClickListener(this);

        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1.
            return -1;
        }

        @Override
        public void onClick(View v) {
            showCalc(v);
        }

        protected void showCalc(View clickedView)
        {
            // Reads back the position tag set in bindView to find the row's model.
            final int position = (Integer) clickedView.getTag();
            PartialPaymentsModel rowData = mAdapter.getItem(position);

            NumPad numPad = new NumPad.Builder()
                    .context(getToolbarActivity())
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .title(rowData.productName)
                    .build();

            numPad.setInput(Integer.toString(rowData.quantity));
            // Input is integer only: the dot button is disabled below and the length is capped.
            numPad.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
            numPad.setOnDoneListener(newValue -> {

                // Empty input counts as 0. The value is then clamped to the range 0 to ordered;
                // for example, 12 typed against 10 ordered is stored as 10.
                double value = TextUtils.isEmpty(newValue) ? 0 : Double.valueOf(newValue);
                if (value < 0) {
                    value = 0;
                } else if (value > rowData.ordered) {
                    value = rowData.ordered;
                }
                // The clamped double is written as text, so 10 is passed as "10.0". The list is
                // then reloaded from the query so the rows show the stored values.
                DbPartialPayment.update(rowData.productId, String.valueOf(value));
                mAdapter.setItems(mSQlCmd.getItems());

                // Rebuilds the summary so the partial amount reflects the new quantity.
                initSummary();
            });

            numPad.setDotButtonEnabled(false);
            numPad.showInParent(mRootContainer);
        }

        private class ViewHolder {
            TextView productName;
            TextView price;
            TextView quantity;
            TextView ordered;
            LinearLayout quantityContainer;
        }
    }
}
