/*
 * Shows journal documents as list rows and offers a per-row action menu. newView inflates a row
 * and caches its views in a ViewHolder kept as the view tag. bindView fills the row from a
 * DocumentModel as one of three kinds: draft, document with an order, or other (distribution).
 * mOpenedDetail holds the positions of expanded rows. The caller passes this list in and can read
 * it back, and the click listener changes it, so expansion survives rebinding. The menu button
 * builds a PopupMenu whose enabled items follow the document's state, and passes the chosen item
 * to IOrderMenuClickListener.
 */
package com.solroren.sw.SWE.visit.journal.documents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbJournal;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class JournalDocumentsAdapter extends EntityListAdapter<DocumentModel> {
    /**
     * These are the item ids used for the popup menu. The listener receives the MenuItem and can
     * tell the actions apart by its id.
     */
    public static final int ORDER_MENU_EDIT = 0;
    public static final int ORDER_MENU_VIEW = 1;
    public static final int ORDER_MENU_DELETE = 2;
    public static final int ORDER_MENU_PRINT = 3;
    public static final int ORDER_MENU_PAY = 4;
    public static final int ORDER_MENU_RETURN = 5;
    public static final int ORDER_MENU_MARK_TO_DELETE = 6;

    /**
     * Holds the popup shown last, so notifyDataSetChanged can close it.
     */
    private PopupMenu mOrderMenu;
    /**
     * Holds row positions, not document ids. If the collection is reordered, the same positions
     * stay expanded.
     */
    private List<Integer> mOpenedDetail;
    /**
     * When true, Edit and Delete are disabled and the return-order item is not added.
     */
    private final boolean mIsStartedFromVisit;

    private IOrderMenuClickListener mOnMenuItemClickListener;

    public interface IOrderMenuClickListener {
        boolean onItemClick(MenuItem menuItem, DocumentModel selectedOrder);
    }

    public JournalDocumentsAdapter(Context context, List<DocumentModel> collection,
                                   List<Integer> openDetailPositions, boolean isStartedFromVisit) {
        super(context, collection);
        mOpenedDetail = openDetailPositions;
        mIsStartedFromVisit = isStartedFromVisit;
    }

    @Override
    public void notifyDataSetChanged() {
        // An open menu holds the DocumentModel captured when it was shown. Closing it stops a
        // choice from acting on a row that the changed data may have moved or removed.
        if (mOrderMenu != null)
            mOrderMenu.dismiss();
        super.notifyDataSetChanged();
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_frg_journal_document, null);
        ViewHolder holder = new ViewHolder();
        holder.mIco = (ImageView) view.findViewById(R.id.row_frg_journal_document_ico);
        // The layout's default icon and label are captured once, so bindView can restore them on a
        // recycled row that a draft had changed.
        holder.mDefaultIco = holder.mIco.getDrawable();
        holder.mSyncIco = (ImageView) view.findViewById(R.id.row_frg_journal_document_sync_ico);
        holder.mPrintIco = (ImageView) view.findViewById(R.id.row_frg_journal_document_print_ico);
        holder.mDistribution = (TextView) view.findViewById(R.id.row_frg_journal_document_distribution);
        holder.mNumberTitle = (TextView) view.findViewById(R.id.row_frg_journal_document_number_title);
        holder.mOrderNo = (TextView) view.findViewById(R.id.row_frg_journal_document_number);
        holder.mDate = (TextView) view.findViewById(R.id.row_frg_journal_document_date);

        holder.mSumArea = view.findViewById(R.id.row_frg_journal_document_sum_are);
        holder.mSum = (TextView) view.findViewById(R.id.row_frg_journal_document_sum);

        holder.mLabelSum = (TextView) view.findViewById(R.id.row_frg_journal_document_label_sum);
        holder.mDefaultLabelSum = holder.mLabelSum.getText();

        holder.mPaymentArea = view.findViewById(R.id.row_frg_journal_document_payed_amount_area);
        holder.mPayment = (TextView) view.findViewById(R.id.row_frg_journal_document_payed_amount);

        holder.mExecutionDateArea = view.findViewById(R.id.row_frg_journal_document_execution_date_area);
        holder.mExecutionDate = (TextView) view.findViewById(R.id.row_frg_journal_document_execution_date);

        holder.mType = (TextView) view.findViewById(R.id.row_frg_journal_document_type);
        holder.mPayForm = (TextView) view.findViewById(R.id.row_frg_journal_document_pay_form);
        holder.mOrderedPerson = (TextView) view.findViewById(R.id.row_frg_journal_document_ordered_person);
        holder.mOperation = (TextView) view.findViewById(R.id.row_frg_journal_document_operation);
        holder.mStatusArea = view.findViewById(R.id.row_frg_journal_document_status_area);
        holder.mStatus = (TextView) view.findViewById(R.id.row_frg_journal_document_status);

        holder.mDetailArea = view.findViewById(R.id.row_frg_journal_document_detail);
        holder.mDetailButton = (ImageView) view.findViewById(R.id.row_frg_journal_document_detail_button);
        // One listener serves the chevron, the menu button and the row body. It tells them apart
        // by view id and finds the row through the ViewHolder tag set in bindView.
        holder.mDetailButton.setOnClickListener(mOnClickListener);
        holder.mMenuButton = view.findViewById(R.id.row_frg_journal_document_menu);
        holder.mMenuButton.setOnClickListener(mOnClickListener);
        holder.mContainer = (RelativeLayout) view.findViewById(R.id.row_frg_journal_document_data_root);
        holder.mContainer.setOnClickListener(mOnClickListener);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int i) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // mPosition used in mOnClickListener
        holder.mPosition = i;
        // Each clickable view carries the holder, so the shared listener reaches the current
        // position.
        holder.mMenuButton.setTag(holder);
        holder.mDetailButton.setTag(holder);
        holder.mContainer.setTag(holder);

        DocumentModel entity = mCollection.get(i);

        // Reset to the defaults before branching, because a recycled view may still have a draft
        // icon, a tint or the draft sum label.
        holder.mLabelSum.setText(holder.mDefaultLabelSum);
        holder.mIco.setImageDrawable(holder.mDefaultIco);
        holder.mIco.clearColorFilter();
        // The branches are checked in order: draft icon, then green for fully paid, then red for
        // paid. A document that is both fully paid and paid, with an order, is therefore green.
        if (entity.isDraft) {
            holder.mLabelSum.setText(R.string.label_templates_info_sum);

            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setImageResource(R.drawable._ic_documents_draft);
        } else if (entity.mIsFullyPayed && entity.mHasOrder) {
            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setColorFilter(mContext.getResources().getColor(R.color._color_green));
        } else if (entity.mIsPayed && entity.mHasOrder) {
            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setColorFilter(mContext.getResources().getColor(R.color.red));
        } else {
            holder.mIco.setVisibility(View.GONE);
        }

        holder.mSyncIco.setVisibility(entity.isDraft ? View.INVISIBLE : View.VISIBLE);
        // The synced icon shows only when mSyncStatus is 0 and the document is not being edited.
        holder.mSyncIco.setImageResource(entity.mSyncStatus == 0 && !entity.mEdit ? R.drawable._ic_status_visit_synced : R.drawable._ic_status_visit_non_synced);
        holder.mPrintIco.setVisibility(entity.mIsPrintable ? View.VISIBLE : View.GONE);
        holder.mDate.setText(entity.mActionDate);

        String numberTitle = mContext.getString(R.string.label_journal_number_symb);
        // Drafts show a name title and the chevron but no menu. Documents with an order show both
        // buttons and the title "doc" followed by the number symbol. All others show the
        // distribution label with no buttons, and the body is not clickable.
        if (entity.isDraft) {
            holder.mMenuButton.setVisibility(View.GONE);
            holder.mDetailButton.setVisibility(View.VISIBLE);
            holder.mDistribution.setVisibility(View.GONE);
            holder.mContainer.setClickable(true);
            numberTitle = mContext.getString(R.string.label_journal_name);
        } else if (entity.mHasOrder) {
            holder.mDetailButton.setVisibility(View.VISIBLE);
            holder.mMenuButton.setVisibility(View.VISIBLE);
            holder.mDistribution.setVisibility(View.GONE);
            numberTitle = mContext.getString(R.string.label_journal_doc) + " " + numberTitle;
            holder.mContainer.setClickable(true);
        } else {
            holder.mDetailButton.setVisibility(View.GONE);
            holder.mMenuButton.setVisibility(View.GONE);
            holder.mDistribution.setVisibility(View.VISIBLE);
            holder.mContainer.setClickable(false);
        }
        holder.mNumberTitle.setText(numberTitle);
        // A draft shows its name where the number would be.
        holder.mOrderNo.setText(entity.isDraft ? entity.draftName : Long.toString(entity.mOrderNo));

        // Non-draft return documents show the number in the brand color.
        int numberColor = mContext.getResources().getColor(entity.mIsOrderReturn && !entity.isDraft ? R.color._color_brand : R.color._color_black_600);
        holder.mOrderNo.setTextColor(numberColor);

        if (entity.mHasOrder) {
            // English symbols force a dot as the decimal separator. The pattern has no grouping,
            // so 1234.5 is shown as "1234.50".
            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            holder.mSumArea.setVisibility(View.VISIBLE);
            holder.mSum.setText(decimalFormat.format(entity.mDocumentSumInclVat));

            holder.mPaymentArea.setVisibility(View.VISIBLE);
            holder.mPayment.setText(decimalFormat.format(entity.mPayedAmountSum));

            holder.mExecutionDateArea.setVisibility(View.VISIBLE);
            holder.mExecutionDate.setText(entity.mExecutionDate);
        } else {
            holder.mSumArea.setVisibility(View.GONE);
            holder.mPaymentArea.setVisibility(View.GONE);
            holder.mExecutionDateArea.setVisibility(View.GONE);
        }

        // Expansion is taken from mOpenedDetail, not from the view. A recycled view may have been
        // toggled for a different position.
        holder.mDetailArea.setVisibility(mOpenedDetail.contains(i) ? View.VISIBLE : View.GONE);
        holder.mDetailButton.setImageResource(mOpenedDetail.contains(i) ? R.drawable._chevron_up : R.drawable._chevron_down);
        // This overrides the payment visibility set above: drafts hide it even when mHasOrder is
        // true.
        holder.mPaymentArea.setVisibility(entity.isDraft ? View.GONE : entity.mHasOrder ? View.VISIBLE : View.GONE);
        holder.mStatusArea.setVisibility(entity.isDraft ? View.GONE : View.VISIBLE);
        holder.mType.setText(entity.mOrderTypeName);
        holder.mPayForm.setText(entity.mPayFormName);
        holder.mOrderedPerson.setText(entity.mResponsiblePerson);
        holder.mOperation.setText(entity.mOperationName);
        holder.mStatus.setText(entity.mDenialName);
    }

    private class ViewHolder {
        private ImageView mIco;
        private Drawable mDefaultIco;
        private ImageView mSyncIco;
        private ImageView mPrintIco;
        private TextView mDistribution;
        private TextView mNumberTitle;
        private TextView mOrderNo;
        private TextView mDate;
        private View mSumArea;
        private TextView mSum;
        private TextView mLabelSum;
        private CharSequence mDefaultLabelSum;
        private View mPaymentArea;
        private TextView mPayment;
        private View mExecutionDateArea;
        private TextView mExecutionDate;

        private TextView mType;
        private TextView mPayForm;
        private TextView mOrderedPerson;
        private TextView mOperation;

        private View mStatusArea;
        private TextView mStatus;

        private View mDetailArea;
        private ImageView mDetailButton;
        private View mMenuButton;

        private RelativeLayout mContainer;
        /**
         * Boxed so that indexOf in the listener matches by value. Removal then goes through that
         * index with remove(int).
         */
        private Integer mPosition;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            int id = v.getId();
            // Tapping the row body or the chevron toggles the detail area and keeps mOpenedDetail
            // in step. bindView can then restore the state later.
            if (id == R.id.row_frg_journal_document_data_root || id == R.id.row_frg_journal_document_detail_button) {
                if (holder.mDetailArea.getVisibility() == View.VISIBLE) {
                    holder.mDetailArea.setVisibility(View.GONE);

                    int openedDatailIndex = mOpenedDetail.indexOf(holder.mPosition);
                    // The position may be missing from the list, so removal happens only when it
                    // is found.
                    if (openedDatailIndex >= 0) {
                        mOpenedDetail.remove(openedDatailIndex);
                    }
                    holder.mDetailButton.setImageResource(R.drawable._chevron_down);
                } else {
                    holder.mDetailArea.setVisibility(View.VISIBLE);
                    holder.mDetailButton.setImageResource(R.drawable._chevron_up);
                    mOpenedDetail.add(holder.mPosition);
                }
            } else if (id == R.id.row_frg_journal_document_menu) {
                final DocumentModel selectedOrder = mCollection.get(holder.mPosition);

                // A document can be modified only if it is unsynced, unpaid, has no printed tax
                // form and no van return order, and the list was not opened from a visit. This
                // rule decides whether Edit and Delete are enabled.
                boolean modifiable = SyncStatusFlag.isNotSynced(selectedOrder.mSyncStatus) &&
                        !selectedOrder.mIsPayed && !selectedOrder.mIsTaxFormPrinted && !mIsStartedFromVisit
                        && !selectedOrder.mHasVanReturnOrder;
                mOrderMenu = new PopupMenu(mContext, v);
                // With no listener set, the click returns false and the item counts as unhandled.
                mOrderMenu.setOnMenuItemClickListener(item -> mOnMenuItemClickListener != null && mOnMenuItemClickListener.onItemClick(item, selectedOrder));

                Menu menu = mOrderMenu.getMenu();
                menu.add(Menu.NONE, ORDER_MENU_EDIT, 0, R.string.label_order_details_context_edit).setEnabled(modifiable);
                MenuItem mnItem = menu.add(Menu.NONE, ORDER_MENU_PAY, 0, R.string.label_order_details_context_pay);
                // Pay is disabled for return documents and visit drafts.
                mnItem.setEnabled(!selectedOrder.mIsOrderReturn && !selectedOrder.mIsVisitDraft);

                // The return item appears only outside a visit and when the user preference allows
                // quick van returns. mVanReturnAllowed decides whether it is enabled.
                if (!mIsStartedFromVisit && UserPrefs.getObj().ALLOW_VAN_QUICK_RETURN_ORDER.get()) {
                    menu.add(Menu.NONE, ORDER_MENU_RETURN, 0, R.string.label_order_details_context_create_return_order).setEnabled(selectedOrder.mVanReturnAllowed);
                }
                menu.add(Menu.NONE, ORDER_MENU_VIEW, 0, R.string.label_order_details_context_view);
                menu.add(Menu.NONE, ORDER_MENU_DELETE, 0, R.string.label_order_details_context_delete).setEnabled(modifiable);
                menu.add(Menu.NONE, ORDER_MENU_PRINT, 0, R.string.label_order_details_context_print).setEnabled(selectedOrder.mIsPrintable);

                // Only markable documents get this item. A database check on each menu open
                // enables it only while the order is not yet marked.
                if (selectedOrder.mCanBeMarked) {
                    menu.add(Menu.NONE, ORDER_MENU_MARK_TO_DELETE, 0, R.string.label_order_details_context_mark_to_delete)
                            .setEnabled(DbJournal.DbJournalDocument.checkWhetherOrderNotMarked(selectedOrder.mOrderNo));
                }

                mOrderMenu.show();
            }
        }
    };

    @Override
    public DocumentModel getItem(int i) {
        return mCollection.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, matching how mOpenedDetail tracks expanded rows.
        return i;
    }

    public void setOnMenuItemClickListener(IOrderMenuClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Returns the same list instance, so a caller can keep it and pass it to a new adapter to
     * restore expanded rows.
     */
    public List<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }
}
