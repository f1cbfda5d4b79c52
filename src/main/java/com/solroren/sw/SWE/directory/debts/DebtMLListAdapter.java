/*
 * Builds a collapsible, multi-level list of an outlet's debts for a ListView. Rows come from
 * DbDebts, and child rows are inserted or removed when a node is expanded or collapsed. mItemsList
 * is the flat list of visible rows, each indented by its level. mSelectedInvoices holds the leaf
 * rows chosen for payment and is shared by the click listener, the selection methods, state save
 * and restore, and sumDebt. Tapping a pay icon or calling payDebts passes rows to a payment screen
 * started for a result; refreshState then reloads today's paid sums for those rows and clears the
 * selection.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.DebtPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each selection change reports the selected count and the unpaid sum from sumDebt to
 * ISelectionListener.
 */
class DebtMLListAdapter extends BaseAdapter {

    /**
     * Bundle keys that saveState writes and restoreState reads, so the two methods must use the
     * same constants.
     */
    private static final String BUNDLE_EXPANDED_POSITIONS = "BUNDLE_EXPANDED_POSITIONS";
    private static final String BUNDLE_SELECTED_INVOICES = "BUNDLE_SELECTED_INVOICES";
    /**
     * Returned by isItemSelected when no selected row has the same mDbPositionId.
     */
    private static final int UNDEFINED_INDEX = -1;
    /**
     * Once the visible list grows beyond this size, selectDeselectAll stops expanding nodes and
     * sets mHasMoreThanMaxCount.
     */
    static final int MAX_MULTI_SELECT_COUNT = 500;
    private final boolean mAllowRefreshMLList;
    private final ListViewEmpty mListViewEmpty;
    private final long mOutletId;
    private final FragmentActivity mFragmentActivity;
    /**
     * Flat list of visible rows, where expand inserts a node's children directly after it and
     * collapse removes them again.
     */
    private ArrayList<DebtMLItemModel> mItemsList;
    /**
     * Selected leaf rows, matched by mDbPositionId and not by identity, so copies restored from a
     * Bundle still match visible rows.
     */
    private ArrayList<DebtMLItemModel> mSelectedInvoices;
    private final String mCurrencyLabel;
    /**
     * Ends with a space so that getTextForLeaf can append the invoice number directly.
     */
    private final String mCachedRStringLabelDebtInvoice;
    private final String mTodayPaidSumLabel;
    private final String mInvoiceSumLabel;
    private boolean mIsMultiselect;
    /**
     * Sticky: selectDeselectAll only ever sets it to true, never back to false.
     */
    private boolean mHasMoreThanMaxCount;

    /**
     * Outlet whose debts are loaded. It starts as mOutletId, and the constructor may replace it
     * with a junction outlet.
     */
    private long mJunctionOutletId;
    private int mCustId;
    private String mPCompId;

    /**
     * These preferences are read once when the adapter is created, so later changes to them are
     * not seen by this instance.
     */
    private boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
    private boolean mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    private boolean mIsPaymentWithoutInvoiceAllowed = UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get();

    /**
     * Shared by every clickable view of every row. It finds the row through the ViewHolder tag and
     * its mPosition, which getView rewrites on each bind.
     */
    private View.OnClickListener mItemClickListener = v -> {
        ViewHolder holder = (ViewHolder) v.getTag();
        DebtMLItemModel currentItem = mItemsList.get(holder.mPosition);
        switch (v.getId()) {
            case R.id.item_debt_ml_row_pay_image:
                // The pay icon pays only this row and discards any existing selection.
                mSelectedInvoices.clear();
                mSelectedInvoices.add(currentItem);
                startPayment(mSelectedInvoices);
                break;

            case R.id.item_debt_ml_row_multiselect:
                // Clicking the checkbox toggles the row: it is added if absent, otherwise removed
                // at the index found by mDbPositionId.
                int index = isItemSelected(currentItem);
                if (UNDEFINED_INDEX == index) {
                    mSelectedInvoices.add(currentItem);
                } else {
                    mSelectedInvoices.remove(index);
                }
                if (this.mSelectionListener != null) {
                    this.mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
                }
                notifyDataSetChanged();
                break;

            default:
                // The default case handles the container and text clicks, where a node toggles
                // between expanded and collapsed.
                if (currentItem.canExpand()) {
                    expand(currentItem);
                } else if (currentItem.canCollapse()) {
                    collapse(currentItem);
                }

                notifyDataSetChanged();
                break;
        }
    };

    private ISelectionListener mSelectionListener;

    /**
     * When shouldCreateDebtMLList is false, no temp table is built and the top-level rows are read
     * from the table as it already exists.
     */
    public DebtMLListAdapter(FragmentActivity context, ListViewEmpty listViewEmpty, long outletId, String pCompId, int custId, boolean shouldCreateDebtMLList) {
        super();
        mFragmentActivity = context;
        mListViewEmpty = listViewEmpty;
        mItemsList = new ArrayList<>();
        mSelectedInvoices = new ArrayList<>();
        mOutletId = outletId;
        mCustId = custId;
        mPCompId = pCompId;
        mAllowRefreshMLList = true;
        mCachedRStringLabelDebtInvoice = context.getString(R.string.label_debt_Invoice) + " ";
        mCurrencyLabel = DbCountryInfo.getCurrencyName();
        mTodayPaidSumLabel = context.getString(R.string.label_cash_payment_today_paid);
        mInvoiceSumLabel = context.getString(R.string.label_cash_payment_invoice_sum);
        mJunctionOutletId = mOutletId;


        // The junction outlet replaces the outlet only when that display option is on and both
        // debt-grouping flags are off.
        if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() && !mShowCurrentDebtForOutletAndPcomp && !mDebtsByParentCompany) {
            mJunctionOutletId = DbDebts.getJunctionOutlet(outletId);
        }

        if (shouldCreateDebtMLList) {
            String parentId = getParentLevelId(pCompId);
            DbDebts.createTempTable(mJunctionOutletId, pCompId, mCustId, parentId);
        }
        String parentId = getParentLevelId(pCompId);
        // Loads only the top-level rows under the parent id; deeper rows arrive through expand.
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, parentId));
        mIsMultiselect = false;
    }

    @Override
    public int getCount() {
        // Other loops that bound themselves by getCount also skip that single top-level row.
        int count = mItemsList.size();
        //for the case when there is an OUTLET with no sub-items on the lowest level
        if (count == 1 && !mItemsList.get(0).mHasSubItems) {
            count = 0;
        }
        return count;
    }

    @Override
    public DebtMLItemModel getItem(int position) {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever expand or collapse inserts or removes
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse their ViewHolder, and only new rows inflate the layout and look up
        // the child views.
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_debt_ml_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mContainer = rowView
                    .findViewById(R.id.item_debt_ml_row_container);
            holder.mTextView = (TextView) rowView
                    .findViewById(R.id.item_debt_ml_row_debt_value);
            holder.mExpandImageView = (ImageView) rowView
                    .findViewById(R.id.item_debt_ml_row_expand_image);
            holder.mPayImageView = (ImageView) rowView
                    .findViewById(R.id.item_debt_ml_row_pay_image);
            holder.mMultiselectCheckBox = (CheckBox) rowView
                    .findViewById(R.id.item_debt_ml_row_multiselect);
            rowView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        DebtMLItemModel model = getItem(position);

        // The position and the tags are reset on every bind, because a recycled view may now show
        // a different row.
        holder.mPosition = position;
        holder.mContainer.setTag(holder);
        holder.mTextView.setTag(holder);
        holder.mPayImageView.setTag(holder);
        holder.mMultiselectCheckBox.setTag(holder);

        holder.mContainer.setOnClickListener(mItemClickListener);
        holder.mTextView.setOnClickListener(mItemClickListener);

        // Paying is possible only for a non-empty, non-zero debt that either has an invoice or is
        // allowed to be paid without one.
        holder.mPayImageView.setEnabled(!TextUtils.isEmpty(model.mDebt)
                && Double.parseDouble(model.mDebt) != 0.0
                && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(model.mInvoiceId)));

        if (holder.mPayImageView.isEnabled()) {
            // Worked example for a debt of 100: paid 40 gives red, paid 100 or 120 gives green,
            // and paid 0 falls through to blue.
            if (model.mTodayPaymentSum != 0.0 && Double.parseDouble(model.mDebt) > model.mTodayPaymentSum) {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color.red));
            } else if (model.mTodayPaymentSum >= Double.parseDouble(model.mDebt)) {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color._color_green));
            } else {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color._color_blue));
            }
        } else {
            //reset color to default
            holder.mPayImageView.clearColorFilter();
        }
        // The pay icon is shown only in the module mode checked by mIsSaleWoksModule, and it is
        // hidden during multiselect.
        holder.mPayImageView.setVisibility(mIsSaleWoksModule && !mIsMultiselect ? View.VISIBLE : View.GONE);
        holder.mPayImageView.setOnClickListener(mItemClickListener);

        // Indentation grows with depth: if the base padding is 16 px, a row at level 2 is indented
        // by 32 px.
        int space = mFragmentActivity.getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * model.mLevel;

        // The checkbox is GONE on nodes or outside multiselect. It is INVISIBLE on leaves that
        // cannot be paid, which keeps their layout aligned.
        holder.mMultiselectCheckBox.setVisibility(
                (!model.mHasSubItems && mIsMultiselect)
                        ? (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(model.mInvoiceId)
                        ? View.VISIBLE
                        : View.INVISIBLE)
                        : View.GONE
        );
        holder.mTextView.setPadding(space, 0, 0, 0);
        // Nodes show a chevron that points up when expanded and down when collapsed.
        if (model.mHasSubItems) {
            holder.mTextView.setText(getTextForNode(model));
            holder.mExpandImageView.setImageResource(model.mIsExpanded
                    ? R.drawable._chevron_up_normal
                    : R.drawable._chevron_down_normal);

            holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Only leaf rows get a checkbox listener, and the checked state is read from
            // mSelectedInvoices on every bind.
            holder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
            holder.mMultiselectCheckBox.setChecked(isItemSelected(model) != UNDEFINED_INDEX);
            holder.mExpandImageView.setImageDrawable(null);
            holder.mTextView.setText(getTextForLeaf(model));
        }

        // leaf rows without an invoice are disabled unless payment without invoice is allowed
        boolean active = mIsPaymentWithoutInvoiceAllowed
                || !TextUtils.isEmpty(model.mInvoiceId)
                || model.mHasSubItems;

        // Nodes stay enabled so they can still expand and collapse.
        holder.mTextView.setEnabled(active);
        return rowView;
    }

    /**
     * The list is rebuilt only when the customer id actually changes.
     */
    public void setCustId(int custId) {
        if (mCustId != custId) {
            mCustId = custId;
            updateList();
        }
    }

    public void setSelectionListener(ISelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Switching mode in either direction drops the selection; the selection listener is not called
     * here.
     */
    public void setMultiselectMode(boolean isMultiselect) {
        mIsMultiselect = isMultiselect;
        mSelectedInvoices.clear();
        notifyDataSetChanged();
    }

    /**
     * The loop runs by index while expand inserts children right after the current row, so newly
     * shown children are visited in later iterations. getCount is evaluated again on every pass.
     */
    public void selectDeselectAll(boolean isSelectionRequired) {
        mSelectedInvoices.clear();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel model = mItemsList.get(i);
            if (model.canExpand()) {
                // The break ends the whole walk, so rows after this node are neither expanded nor
                // selected.
                if (mItemsList.size() > MAX_MULTI_SELECT_COUNT){
                    break;
                }
                expand(model);
            } else if (!model.mHasSubItems && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(model.mInvoiceId))) {
                if (isSelectionRequired) {
                    // When isSelectionRequired is false, the walk only clears the selection and
                    // expands nodes.
                    mSelectedInvoices.add(model);
                }
            }
        }
        mHasMoreThanMaxCount = mHasMoreThanMaxCount || mItemsList.size() > MAX_MULTI_SELECT_COUNT;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when nothing is selected.
     */
    public void payDebts() {
        if (mSelectedInvoices.size() > 0) {
            startPayment(mSelectedInvoices);
        }
    }

    public int getSelectionCount() {
        return mSelectedInvoices.size();
    }
    boolean hasMoreThanMaxCount(){
        return mHasMoreThanMaxCount;
    }

    /**
     * Saves expanded nodes by mDbPositionId instead of by position, because positions depend on
     * which nodes are open.
     */
    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(BUNDLE_SELECTED_INVOICES, mSelectedInvoices);
        ArrayList<String> positions = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel model = mItemsList.get(i);
            if (model.mHasSubItems && model.mIsExpanded) {
                positions.add(model.mDbPositionId);
            }
        }
        outState.putStringArrayList(BUNDLE_EXPANDED_POSITIONS, positions);
    }

    /**
     * Nodes are re-expanded in list order. Because expand inserts children after their parent,
     * nested expanded nodes are reached later in the same loop.
     */
    public void restoreState(Bundle savedInstanceState) {
        ArrayList<String> expandedPositions = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_POSITIONS);

        if (expandedPositions != null && !expandedPositions.isEmpty()) {

            for (int i = 0; i < getCount(); i++) {
                DebtMLItemModel model = mItemsList.get(i);
                for (int j = 0; j < expandedPositions.size(); j++) {
                    String position = expandedPositions.get(j);
                    if (model.canExpand() && model.mDbPositionId.equals(position)) {
                        expand(model);
                    }
                }
            }
        }

        // Restored rows are parcel copies; selection checks still work because they compare
        // mDbPositionId.
        ArrayList<DebtMLItemModel> parcelableSelectedInvoices = savedInstanceState.getParcelableArrayList(BUNDLE_SELECTED_INVOICES);
        if (parcelableSelectedInvoices != null && !parcelableSelectedInvoices.isEmpty()) {
            mSelectedInvoices.addAll(parcelableSelectedInvoices);

            if (mSelectionListener != null) {
                mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
            }

            notifyDataSetChanged();
        }
    }


    /**
     * In single-choice mode only the first selected row is refreshed, which matches the pay icon
     * path that leaves exactly one row selected.
     */
    public void refreshState() {
        if (mListViewEmpty.getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            refreshItem(mSelectedInvoices.get(0));
        } else {
            for (DebtMLItemModel model : mSelectedInvoices) {
                refreshItem(model);
            }
        }
        // After the refresh the selection is emptied, so the listener receives a count of 0 and a
        // sum of 0.
        mSelectedInvoices.clear();

        if (mSelectionListener != null) {
            mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the temp table for the current customer and returns to top-level rows only. This
     * collapses everything, drops the selection and resets the list to single choice.
     */
    private void updateList() {
        String parentId = getParentLevelId(mPCompId);
        DbDebts.createTempTable(mJunctionOutletId, mPCompId, mCustId, parentId);
        mItemsList.clear();
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, parentId));
        mSelectedInvoices.clear();
        mListViewEmpty.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        notifyDataSetChanged();
    }

    /**
     * The selected object may be a parcel copy rather than the row in mItemsList. For that reason
     * the reloaded sum is copied onto every visible row with the same mDbPositionId.
     */
    private void refreshItem(DebtMLItemModel toUpdate) {
        toUpdate.mTodayPaymentSum =
                DbDebts.getItemRefreshedPaymentSum(
                        mOutletId, toUpdate.mTypeId, toUpdate.mInvoiceId
                );
        for (DebtMLItemModel item : mItemsList) {
            if (TextUtils.equals(item.mDbPositionId, toUpdate.mDbPositionId)) {
                item.mTodayPaymentSum = toUpdate.mTodayPaymentSum;
            }
        }
    }

    private String getParentLevelId(String pCompId) {
        if (mShowCurrentDebtForOutletAndPcomp) {
            return mDebtsByParentCompany ? pCompId + "@top" : "summary";
        } else {
            return mDebtsByParentCompany ? pCompId + "@top" : "{00000000-0000-0000-0000-000000000000}" + "@top";
        }
    }

    /**
     * The activity is started from the fragment in activity_frame_layout, so that fragment
     * receives the result under DebtsMLListFragment.REQUEST_CODE.
     */
    private void startPayment(ArrayList<DebtMLItemModel> debtItems) {
        Intent intent = PaymentActivity.createIntent(mFragmentActivity, DebtPaymentFragment.class);
        intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
        intent.putExtra("PaymentFragment.P_COMP_ID", mPCompId);
        intent.putParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS", debtItems);

        mFragmentActivity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout)
                .startActivityForResult(intent, DebtsMLListFragment.REQUEST_CODE);
    }

    /**
     * Children are loaded by the node's type id and level, and are inserted directly after the
     * node so the flat list keeps tree order.
     */
    private void expand(DebtMLItemModel model) {
        model.mIsExpanded = true;
        int index = mItemsList.indexOf(model);
        mItemsList.addAll(index + 1, DbDebts.getDebtMLList(mJunctionOutletId, model.mTypeId, model.mLevel));
    }

    private void collapse(DebtMLItemModel model) {
        model.mIsExpanded = false;
        removeSubItems(model);
    }

    /**
     * Collects the direct children, meaning rows whose mTypeParentId equals this node's mTypeId,
     * except rows with type id "top". It removes them and then recurses into any child that has
     * sub-items, so grandchildren are removed too.
     */
    private void removeSubItems(DebtMLItemModel model) {
        ArrayList<DebtMLItemModel> subItems = new ArrayList<>();
        for (DebtMLItemModel item : mItemsList) {
            if (model.mTypeId.equals(item.mTypeParentId) && !item.mTypeId.equals("top")) {
                subItems.add(item);
            }
        }

        mItemsList.removeAll(subItems);

        for (DebtMLItemModel subItem : subItems) {
            if (subItem.mHasSubItems) {
                removeSubItems(subItem);
            }
        }
    }

    /**
     * Linear scan that returns the index in mSelectedInvoices so the click listener can remove by
     * index.
     */
    private int isItemSelected(DebtMLItemModel item) {
        for (int i = 0; i < mSelectedInvoices.size(); i++) {
            DebtMLItemModel model = mSelectedInvoices.get(i);
            if (TextUtils.equals(model.mDbPositionId, item.mDbPositionId)) {
                return i;
            }
        }

        return UNDEFINED_INDEX;
    }

    /**
     * Formats with two decimals, an English dot separator and a trailing space; for example "12.5"
     * becomes "12.50 ".
     */
    private String changeValueToCorrectSumFormat(String debt) {
        return String.format(Locale.ENGLISH, "%.2f ", Double.parseDouble(debt));
    }

    /**
     * Bolds from the space after the comment through the end of the debt. For example, comment
     * "Total" and debt "100" make the span cover characters 5 to 9, " 100".
     */
    private SpannableString getTextForNode(DebtMLItemModel model) {
        String title = model.mComment + " " + model.mDebt + " " + mCurrencyLabel;
        SpannableString s = new SpannableString(title);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        s.setSpan(bss, model.mComment.length(), model.mComment.length() + model.mDebt.length() + 1, 0);

        return s;
    }

    /**
     * The first line holds date, debt and currency, followed by the overdue line. Rows with an
     * invoice then add the invoice name, the invoice sum and today's paid line; rows without one
     * add the binding-invoice hint. The optional comment in parentheses goes just before today's
     * paid line.
     */
    private SpannableString getTextForLeaf(DebtMLItemModel model) {
        String invoiceName = model.mInvoiceNo;
        String invoiceSum = "";
        String bindingInvoiceText = "";
        String todayPaidSum = "";

        if (TextUtils.isEmpty(model.mInvoiceNo) || TextUtils.isEmpty(model.mInvoiceId)) {
            bindingInvoiceText = "\n" + mFragmentActivity.getString(R.string.label_cash_payment_binding_invoice);
            invoiceName = "";
        } else {
            invoiceName = mCachedRStringLabelDebtInvoice + invoiceName;
            invoiceSum = mInvoiceSumLabel + " " + changeValueToCorrectSumFormat(model.mInvoiceSum) + " " + mCurrencyLabel;
            todayPaidSum = "\n" + mTodayPaidSumLabel + " " + changeValueToCorrectSumFormat(String.valueOf(model.mTodayPaymentSum)) + " " + mCurrencyLabel;
        }

        String comment = "";
        if (!TextUtils.isEmpty(model.mComment)) {
            comment = "(" + model.mComment + ")";
        }

        String debtOverdueDelay = "\n" + String.format(Locale.ENGLISH,
                mFragmentActivity.getString(R.string.label_debt_overdue_delay), model.mDebtOverdueDelay);
        String title = model.mDate + " " + model.mDebt + " " + mCurrencyLabel
                + debtOverdueDelay
                + (!TextUtils.isEmpty(invoiceName) ? "\n" + invoiceName : invoiceName)
                + (!TextUtils.isEmpty(invoiceName) ? "\n" + invoiceSum : invoiceName)
                + bindingInvoiceText + " " + comment + todayPaidSum;
        SpannableString s = new SpannableString(title);

        // The date colour depends on whether this is a leaf without an invoice that cannot be paid
        // without one.
        boolean isInvoiceBindingAllowed = !model.mHasSubItems
                && !mIsPaymentWithoutInvoiceAllowed
                && TextUtils.isEmpty(model.mInvoiceId);
        int invoiceBindingColorId = isInvoiceBindingAllowed
                ? R.color._color_black_250
                : R.color._color_black_600;
        s.setSpan(
                new ForegroundColorSpan(mFragmentActivity.getResources().getColor(invoiceBindingColorId))
                , 0
                , model.mDate.length()
                , 0);

        // The date is also shown at caption size, using the same span range as its colour.
        s.setSpan(
                new AbsoluteSizeSpan(mFragmentActivity.getResources()
                        .getDimensionPixelSize(R.dimen._text_size_caption))
                , 0
                , model.mDate.length()
                , 0);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // Bolds the space before the debt together with the debt amount.
        s.setSpan(bss, model.mDate.length(), model.mDate.length() + model.mDebt.length() + 1, 0);

        // Today's paid text is the tail of the title, so its span is measured back from the end.
        // When the row has no invoice that text is empty and the span covers nothing.
        if (model.mTodayPaymentSum != 0) {
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            s.setSpan(boldStyle, s.length() - todayPaidSum.length(), s.length(), 0);
        }

        return s;
    }

    public String getCurrencyLabel() {
        return mCurrencyLabel;
    }

    /**
     * Adds up what is still unpaid on each selected row, floored at zero. For example, debt 100
     * with 30 paid adds 70, and debt 50 with 80 paid adds 0.
     */
    public double sumDebt() {
        double sum = 0;

        for (DebtMLItemModel debtMLItemModel : mSelectedInvoices) {
            double debtAmount = Double.parseDouble(debtMLItemModel.mDebt) - debtMLItemModel.mTodayPaymentSum;
            if (debtAmount < 0) {
                debtAmount = 0;
            }

            sum += debtAmount;
        }

        return sum;
    }

    /**
     * One holder per inflated row. It is also tagged on each clickable child, so the shared
     * listener can find the row position from whichever view was clicked.
     */
    private static class ViewHolder {
        public View mContainer;
        public int mPosition;
        public TextView mTextView;
        public ImageView mExpandImageView;
        public ImageView mPayImageView;
        public CheckBox mMultiselectCheckBox;
    }

    /**
     * Called with the selection size and the sumDebt total after each selection change, restore or
     * refresh.
     */
    public interface ISelectionListener {
        void onItemSelected(int count, double sum);
    }
}
