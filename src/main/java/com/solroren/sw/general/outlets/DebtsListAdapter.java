/*
 * Backs a ListView of debts shown as a collapsible tree flattened into one list, where parent rows
 * summarise a debt group and leaf rows are invoices. The constructor loads the top level through
 * DbDebts. Expanding a row inserts its children right after it, and collapsing removes its
 * descendants recursively. All row views share one click listener that toggles expansion, toggles
 * an invoice in the multiselect selection, or opens PaymentActivity for a single invoice. The
 * selection and the expanded rows can be saved to and restored from a Bundle, and refreshState
 * re-reads today's paid sums from DbDebts.
 */
package com.solroren.sw.general.outlets;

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

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.DebtPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.Locale;

class DebtsListAdapter extends BaseAdapter {
  /**
   * Returned by isItemSelected when no selected entry matches.
   */
  private static final int UNDEFINED_INDEX = -1;

  private static final String BUNDLE_SELECTED_INVOICES = "BUNDLE_SELECTED_INVOICES";
  private static final String BUNDLE_EXPANDED_POSITIONS = "BUNDLE_EXPANDED_POSITIONS";

  private final Fragment mFragment;
  private final ListViewEmpty mListViewEmpty;

  private final long mOutletId;
  private long mJunctionOutletId;
  private String mPCompId;
  private int mCustId;
  private final boolean mAllowRefreshMLList;
  private boolean mIsMultiselect;

  private final boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
  private final boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
  private final boolean mIsPaymentWithoutInvoiceAllowed = UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get();
  private final String mCachedRStringLabelDebtInvoice;
  private final String mCurrencyLabel;
  private final String mTodayPaidSumLabel;
  private final String mInvoiceSumLabel;
  static final int MAX_MULTI_SELECT_COUNT = 500;
  /**
   * Sticky flag: once selectDeselectAll sets it to true, it stays true, because each recomputation
   * ORs in its own previous value.
   */
  private boolean mHasMoreThanMaxCount;

  private ArrayList<DebtMLItemModel> mItemsList = new ArrayList<>();
  /**
   * Selected invoices, matched to rows by mDbPositionId rather than by identity, so entries
   * restored from a Bundle still tick the right checkboxes.
   */
  private ArrayList<DebtMLItemModel> mSelectedInvoices = new ArrayList<>();

  /**
   * Every clickable view of a row carries the same ViewHolder as its tag, so the row position set
   * in getView is read back here whichever view was tapped.
   */
  private View.OnClickListener mItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ViewHolder holder = (ViewHolder) v.getTag();
      DebtMLItemModel item = mItemsList.get(holder.mPosition);

      switch (v.getId()) {
        // Toggles the invoice in the selection, then reports the new count and the remaining sum,
        // for example 3 items and 70.0.
        case R.id.item_debt_ml_row_multiselect:
          int selection = isItemSelected(item);
          if (selection == UNDEFINED_INDEX) {
            mSelectedInvoices.add(item);
          } else {
            mSelectedInvoices.remove(selection);
          }
          if (mSelectionListener != null)
            mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
          notifyDataSetChanged();
          break;
        case R.id.item_debt_ml_row_pay_image:
          // The single-row pay button replaces any current selection with just this invoice, so
          // the payment screen receives exactly one item.
          mSelectedInvoices.clear();
          mSelectedInvoices.add(item);
          startPayment(mSelectedInvoices);
          break;
        // The container and the text both land here, so tapping a row expands or collapses it.
        default:
          if (item.canExpand())
            expand(item);
          else if (item.canCollapse())
            collapse(item);
          notifyDataSetChanged();
          break;
      }
    }
  };

  private ISelectionListener mSelectionListener;


  public DebtsListAdapter(Fragment fragment, ListViewEmpty listViewEmpty, long outletId, String pCompId, int custId, boolean hasMLFields) {
    mFragment = fragment;
    mListViewEmpty = listViewEmpty;
    mOutletId = outletId;
    mCustId = custId;
    mPCompId = pCompId;
    mAllowRefreshMLList = true;
    mCachedRStringLabelDebtInvoice = fragment.getString(R.string.label_debt_Invoice) + " ";
    mCurrencyLabel = DbCountryInfo.getCurrencyName();
    mTodayPaidSumLabel = fragment.getString(R.string.label_cash_payment_today_paid);
    mInvoiceSumLabel = fragment.getString(R.string.label_cash_payment_invoice_sum);
    // Defaults to the outlet itself, and is replaced by the junction outlet only when the DC
    // display preference is on and neither debt-grouping preference is set.
    mJunctionOutletId = mOutletId;
    if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() && !mShowCurrentDebtForOutletAndPcomp && !mDebtsByParentCompany) {
      mJunctionOutletId = DbDebts.getJunctionOutlet(outletId);
    }
    // The temp table must exist before getDebtMLList runs, because that query reads the level
    // chosen by getParentLevelId.
    if (hasMLFields) {
      DbDebts.createTempTable(mJunctionOutletId, pCompId, mCustId, getParentLevelId(pCompId));
    }
    mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, getParentLevelId(pCompId)));
    mIsMultiselect = false;
  }

  @Override
  public int getCount() {
    final int count = mItemsList.size();
    // A list of exactly one row without sub items reports zero rows, so the list shows as empty; a
    // single expandable row is still shown.
    return count == 1 && !mItemsList.get(0).mHasSubItems ? 0 : count;
  }

  @Override
  public DebtMLItemModel getItem(int position) {
    return mItemsList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v;

    if (convertView == null) {
      v = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_debt_ml_row, parent, false);

      ViewHolder holder = new ViewHolder();
      holder.mContainer = v.findViewById(R.id.item_debt_ml_row_container);
      holder.mTextView = v.findViewById(R.id.item_debt_ml_row_debt_value);
      holder.mExpandImageView = v.findViewById(R.id.item_debt_ml_row_expand_image);
      holder.mPayImageView = v.findViewById(R.id.item_debt_ml_row_pay_image);
      holder.mMultiselectCheckBox = v.findViewById(R.id.item_debt_ml_row_multiselect);
      v.setTag(holder);
    } else {
      v = convertView;
    }

    ViewHolder holder = (ViewHolder) v.getTag();
    DebtMLItemModel item = getItem(position);

    // Set on every bind because recycled views keep their old holder, and the click listener
    // relies on this position.
    holder.mPosition = position;
    holder.mContainer.setTag(holder);
    holder.mTextView.setTag(holder);
    holder.mPayImageView.setTag(holder);
    holder.mMultiselectCheckBox.setTag(holder);
    holder.mContainer.setOnClickListener(mItemClickListener);
    holder.mTextView.setOnClickListener(mItemClickListener);
    holder.mPayImageView.setVisibility(mIsMultiselect ? View.GONE : View.VISIBLE);
    holder.mPayImageView.setOnClickListener(mItemClickListener);
    // The pay button is enabled only for a non-empty, non-zero debt that is either tied to an
    // invoice or allowed without one.
    holder.mPayImageView.setEnabled(!TextUtils.isEmpty(item.mDebt) && Double.parseDouble(item.mDebt) != 0 && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)));
    // Because this branch runs only while the button is enabled, mDebt is known to be non-empty
    // before it is parsed. For a debt of 100: paid 40 gives red, paid 100 gives green, and paid 0
    // gives blue.
    if (holder.mPayImageView.isEnabled()) {
      if (item.mTodayPaymentSum != 0 && Double.parseDouble(item.mDebt) > item.mTodayPaymentSum)
        holder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color.red));
      else if (item.mTodayPaymentSum >= Double.parseDouble(item.mDebt))
        holder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color._color_green));
      else
        holder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color._color_blue));
    } else {
      holder.mPayImageView.clearColorFilter();
    }
    // Indents by tree depth; for example, level 2 gets twice the base padding.
    final int indentValue = item.mLevel * mFragment.getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
    // GONE for group rows and outside multiselect. INVISIBLE for invoices that cannot be paid,
    // which keeps their space so the text stays aligned.
    holder.mMultiselectCheckBox.setVisibility(item.mHasSubItems || !mIsMultiselect ? View.GONE : !mIsPaymentWithoutInvoiceAllowed && TextUtils.isEmpty(item.mInvoiceId) ? View.INVISIBLE : View.VISIBLE);
    holder.mTextView.setPadding(indentValue, 0, 0, 0);
    if (item.mHasSubItems) {
      holder.mTextView.setText(getTextForNode(item));
      holder.mExpandImageView.setImageResource(item.mIsExpanded ?
          R.drawable._chevron_up_normal :
          R.drawable._chevron_down_normal);
      holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    } else {
      // Item
      holder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
      // Recycled checkboxes are reset from the selection on every bind, so stale ticks never carry
      // over.
      holder.mMultiselectCheckBox.setChecked(isItemSelected(item) != UNDEFINED_INDEX);
      holder.mExpandImageView.setImageDrawable(null);
      holder.mTextView.setText(getTextForLeaf(item));
    }
    // Disables the text only for leaves that have no invoice id when payment without an invoice is
    // not allowed.
    holder.mTextView.setEnabled(mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId) || item.mHasSubItems);
    return v;
  }

  /**
   * The method changes the customer by which the list is generated.
   *
   * @param custId New customer
   */
  public void setCustId(int custId) {
    // Rebuilds only on a real change. Through updateList this also drops the selection.
    if (mCustId != custId) {
      mCustId = custId;
      updateList();
    }
  }

  /**
   * Listener of the number of payment entities selected.
   */
  public void setSelectionListener(final ISelectionListener listener) {
    mSelectionListener = listener;
  }

  /**
   * The method allows you to switch between selection and navigation modes.
   */
  public void setMultiselectMode(final boolean isOn) {
    mIsMultiselect = isOn;
    // Switching mode in either direction discards the current selection.
    mSelectedInvoices.clear();
    notifyDataSetChanged();
  }

  public boolean getMultiselectMode() {
    return mIsMultiselect;
  }

  /**
   * Select All button action.
   */
  public void selectDeselectAll(final boolean isSelectAllButton) {
    mSelectedInvoices.clear();
    // getCount is re-read on each pass, so children inserted by expand are visited too, and their
    // own groups get expanded in turn.
    for (int i = 0; i < getCount(); i++) {
      DebtMLItemModel item = mItemsList.get(i);
      if(item.canExpand()) {
        // Expansion stops at the first collapsed group found once the list has grown past 500
        // rows. A single expansion can still push it beyond that limit.
        if(mItemsList.size() <= MAX_MULTI_SELECT_COUNT) {
          expand(item);
        }
        else {
          break;
        }
      } else if (!item.mHasSubItems && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)) && isSelectAllButton) {
        mSelectedInvoices.add(item);
      }
    }

    // Flags the case where the full tree could not be expanded or exceeds the limit. The selection
    // listener is not called here.
    mHasMoreThanMaxCount = hasMoreThanMaxCount() || mItemsList.size() > MAX_MULTI_SELECT_COUNT;
    notifyDataSetChanged();
  }

  /**
   * Pay button action.
   */
  public void payDebts() {
    if (mSelectedInvoices.size() > 0) {
      startPayment(mSelectedInvoices);
    }
  }

  boolean hasMoreThanMaxCount() {
    return mHasMoreThanMaxCount;
  }

  public void saveState(Bundle outState) {
    // Saves the selected items themselves; restoreState later brings them back as copies.
    outState.putParcelableArrayList(BUNDLE_SELECTED_INVOICES, mSelectedInvoices);
    // Expanded groups are recorded by mDbPositionId, because the row positions change when the
    // list is rebuilt.
    ArrayList<String> clickedItems = new ArrayList<>();
    for (int i = 0; i < getCount(); i++){
      DebtMLItemModel item = mItemsList.get(i);
      if (item.mHasSubItems && item.mIsExpanded) {
        clickedItems.add(item.mDbPositionId);
      }
    }
    outState.putStringArrayList(BUNDLE_EXPANDED_POSITIONS, clickedItems);
  }

  public void restoreState(Bundle savedInstanceState) {
    final ArrayList<String> expandedPositions = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_POSITIONS);
    if (expandedPositions != null && !expandedPositions.isEmpty()){
      // getCount() is re-evaluated because expanding inserts sub items
      for (int i = 0; i < getCount(); i++){
        DebtMLItemModel item = mItemsList.get(i);
        for (int j = 0; j < expandedPositions.size(); j++) {
          String position = expandedPositions.get(j);
          // The mIsExpanded check stops a duplicate saved id from inserting the same children
          // twice. Nested groups match once their parent's children have been inserted.
          if (item.mHasSubItems && !item.mIsExpanded && item.mDbPositionId.equals(position)) {
            expand(item);
          }
        }

      }
    }

    ArrayList<DebtMLItemModel> invoicesList = savedInstanceState.getParcelableArrayList(BUNDLE_SELECTED_INVOICES);
    if (invoicesList != null && !invoicesList.isEmpty()) {
      // Appended to the current selection rather than replacing it.
      mSelectedInvoices.addAll(invoicesList);
      if (mSelectionListener != null)
        mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
      notifyDataSetChanged();
    }
  }

  public void refreshState() {
    // In single-choice mode only the first selected invoice is refreshed; otherwise every selected
    // one is.
    if (mListViewEmpty.getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
      if (mSelectedInvoices.size() > 0) {
        refreshItem(mSelectedInvoices.get(0));
      }
    } else {
      for (DebtMLItemModel selection : mSelectedInvoices) {
        refreshItem(selection);
      }
    }
    mSelectedInvoices.clear();
    // Once the selection is cleared, this reports a count of 0 and a sum of 0.0, and only in
    // multiselect mode.
    if(mSelectionListener != null && mIsMultiselect) {
      mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
    }
    notifyDataSetChanged();
  }

  public void refreshState(final boolean refreshList) {
    if (refreshList) {
      // Re-reads today's paid sum for every row. Unlike refreshState(), it keeps the selection.
      for (DebtMLItemModel item : mItemsList) {
        refreshItem(item);
      }
      notifyDataSetChanged();
    } else {
      refreshState();
    }
  }

  private void updateList () {
    final String parentId = getParentLevelId(mPCompId);
    DbDebts.createTempTable(mJunctionOutletId, mPCompId, mCustId, parentId);
    mItemsList.clear();
    mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, parentId));
    mSelectedInvoices.clear();
    // Forces single-choice mode on the ListViewEmpty after every reload.
    mListViewEmpty.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    notifyDataSetChanged();
  }

  private void refreshItem(DebtMLItemModel invoice) {
    // Only the today-paid sum is refreshed; the debt text and all other fields keep their loaded
    // values.
    invoice.mTodayPaymentSum = DbDebts.getItemRefreshedPaymentSum(mOutletId, invoice.mTypeId, invoice.mInvoiceId);
  }

  private String getParentLevelId(String pCompId) {
    return mShowCurrentDebtForOutletAndPcomp ?
        mDebtsByParentCompany ?
            pCompId + "@top" :
            "summary" :
        mDebtsByParentCompany ?
            pCompId + "@top" :
            "{00000000-0000-0000-0000-000000000000}@top";
  }

  private void startPayment(ArrayList<DebtMLItemModel> selectedInvoices) {
    final Intent intent = PaymentActivity.createIntent(mFragment.getActivity(), DebtPaymentFragment.class);
    intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
    intent.putExtra("PaymentFragment.P_COMP_ID", mPCompId);
    intent.putParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS", selectedInvoices);
    // Started from the host activity with DebtsFragment.REQUEST_CODE, so the result goes to that
    // activity.
    mFragment.getActivity().startActivityForResult(intent, DebtsFragment.REQUEST_CODE);
  }

  private void expand(DebtMLItemModel parent) {
    parent.mIsExpanded = true;
    // Children are inserted directly below the parent and are fetched by its type id and level.
    final int parentIndex = mItemsList.indexOf(parent);
    mItemsList.addAll(parentIndex+1, DbDebts.getDebtMLList(mJunctionOutletId, parent.mTypeId, parent.mLevel));
  }

  private void collapse(DebtMLItemModel child) {
    child.mIsExpanded = false;
    removeSubItems(child);
  }

  /**
   * Removes the direct children, meaning rows whose mTypeParentId equals the parent's mTypeId,
   * excluding rows whose type is "top". It then recurses into the removed groups to clear their
   * own children, which are still in the list.
   */
  private void removeSubItems(DebtMLItemModel parent) {
    ArrayList<DebtMLItemModel> descendants = new ArrayList<>();
    for (DebtMLItemModel item : mItemsList) {
      if (parent.mTypeId.equals(item.mTypeParentId) && !item.mTypeId.equals("top")) {
        descendants.add(item);
      }
    }
    mItemsList.removeAll(descendants);

    for (DebtMLItemModel item : descendants) {
      if (item.mHasSubItems) {
        removeSubItems(item);
      }
    }
  }

  public int getAmountSelected() {
    return mSelectedInvoices.size();
  }

  private int isItemSelected(final DebtMLItemModel child) {
    for (int i = 0; i < mSelectedInvoices.size(); i++) {
      DebtMLItemModel selected = mSelectedInvoices.get(i);
      // Entries with a null mDbPositionId never match, so such items always read as unselected.
      if (selected.mDbPositionId != null && TextUtils.equals(selected.mDbPositionId, child.mDbPositionId))
        return i;
    }
    return UNDEFINED_INDEX;
  }

  /**
   * Parses the value and prints it with two decimals and a dot separator, followed by a trailing
   * space; for example "1234.5" becomes "1234.50 ".
   */
  private String changeValueToCorrectSumFormat (String value) {
    double intValue = Double.parseDouble(value);
    return String.format(Locale.ENGLISH, "%.2f ", intValue);
  }

  private SpannableString getTextForNode (DebtMLItemModel node) {
    final String value = node.mComment + " " + node.mDebt + " " + mCurrencyLabel +
        (node.mQty == 0 ? "" : ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), node.mQty));
    SpannableString ss = new SpannableString(value);
    StyleSpan boldSSDebt = new StyleSpan(Typeface.BOLD);
    // The bold range starts at the space after the comment and covers the debt. For comment
    // "Total" and debt "120.50", it covers indexes 5 to 11, which is " 120.50".
    ss.setSpan(boldSSDebt, node.mComment.length(), node.mComment.length() + node.mDebt.length() + 1, 0);
    return ss;
  }

  private SpannableString getTextForLeaf (DebtMLItemModel item) {
    String invoiceNo = item.mInvoiceNo;
    String todayPaidSum = "";
    String invoiceSum = "";
    String binding = "";
    String commentBrackets = "";
    String overdueDelay = "";
    String invoiceNumber = "";
    String invoiceNumberSpacing = "";
    String invoiceSumWithCurrency ="";

    // Invoice number, invoice sum and today's paid sum appear only when both the number and the id
    // are present. Otherwise a binding hint line is shown instead.
    if (!TextUtils.isEmpty(invoiceNo) && !TextUtils.isEmpty(item.mInvoiceId)) {
      invoiceNumber = mCachedRStringLabelDebtInvoice + invoiceNo;
      invoiceSumWithCurrency = mInvoiceSumLabel + " " + changeValueToCorrectSumFormat(item.mInvoiceSum) + " " + mCurrencyLabel ;
      todayPaidSum = "\n" + mTodayPaidSumLabel + " "  + changeValueToCorrectSumFormat(String.valueOf(item.mTodayPaymentSum)) + " " + mCurrencyLabel;
    } else {
      binding = "\n" + mFragment.getString(R.string.label_cash_payment_binding_invoice);
    }

    if (!TextUtils.isEmpty(item.mComment)) {
      commentBrackets = "(" + item.mComment + ")";
    }

    // The overdue line is always added, even when there is no invoice.
    overdueDelay = "\n" + String.format(Locale.ENGLISH, mFragment.getString(R.string.label_debt_overdue_delay),item.mDebtOverdueDelay);

    if (!TextUtils.isEmpty(invoiceNumber)) {
      invoiceNumberSpacing = "\n";
    }

    if (!TextUtils.isEmpty(invoiceNumber)) {
      invoiceSum = "\n" + invoiceSumWithCurrency;
    }

    // Lines: date, debt, currency and pieces; then the overdue delay; then the invoice number and
    // sum, or the binding hint; then the comment in brackets; then today's paid sum.
    final String value = item.mDate + " " + item.mDebt + " " + mCurrencyLabel +
        (item.mQty == 0 ? "" : ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), item.mQty)) +
        overdueDelay + invoiceNumberSpacing + invoiceNumber + invoiceSum + binding + " " + commentBrackets + todayPaidSum;
    SpannableString ss = new SpannableString(value);
    // The date is greyed out exactly when the text view is disabled in getView.
    ss.setSpan(new ForegroundColorSpan(mFragment.getResources().getColor(
        item.mHasSubItems || mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId) ? R.color._color_black_600 : R.color._color_black_250)),
        0, item.mDate.length(), 0);  // Color for Date
    ss.setSpan(new AbsoluteSizeSpan(mFragment.getResources().getDimensionPixelSize(R.dimen._text_size_caption)),
        0, item.mDate.length(), 0);  // Size for Date
    StyleSpan boldSSDebt = new StyleSpan(Typeface.BOLD);
    // Same offset trick as in getTextForNode: the bold covers the space after the date plus the
    // debt value.
    ss.setSpan(boldSSDebt, item.mDate.length(), item.mDate.length() + item.mDebt.length() + 1, 0); // Debt Bold
    if (item.mTodayPaymentSum != 0) {
      // Today paid Sum Bold
      StyleSpan boldSSTP = new StyleSpan(Typeface.BOLD);
      // The today-paid line is always last, so its span is taken from the end of the string.
      ss.setSpan(boldSSTP, ss.length() - todayPaidSum.length(), ss.length(), 0);
    }
    return ss;
  }

  /**
   * Get currency label debt.
   *
   * @return Currency label.
   */
  public String getCurrencyLabel() {
    return mCurrencyLabel;
  }

  public double sumDebt() {
    double sum = 0;
    for (DebtMLItemModel item : mSelectedInvoices) {
      // Counts only what is still unpaid, never less than zero. For debt 100 with 30 paid, it adds
      // 70; for debt 50 with 80 paid, it adds 0. mDebt must parse as a number.
      final double cash = Double.parseDouble(item.mDebt) - item.mTodayPaymentSum;
      sum += cash < 0 ? 0 : cash;
    }
    return sum;
  }

  /**
   * Receives the number of selected invoices and their remaining unpaid total, as computed by
   * sumDebt.
   */
  public interface ISelectionListener {
    /**
     * Event called if new item selected/unselected
     * @param count selected.
     * @param sum of debts
     */
    void onItemSelected(int count, double sum);
  }

  private static class ViewHolder {
    public View mContainer;
    public TextView mTextView;
    public ImageView mExpandImageView;
    public ImageView mPayImageView;
    public CheckBox mMultiselectCheckBox;

    /**
     * The list position this row was last bound to, which the click listener uses to look up the
     * item.
     */
    public int mPosition;
  }
}
