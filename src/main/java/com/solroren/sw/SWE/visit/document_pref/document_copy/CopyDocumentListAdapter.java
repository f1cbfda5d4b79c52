/*
 * List adapter that shows the documents of an outlet card that can be copied; the list is loaded
 * once, at construction. newView inflates a row and caches its child views in a holder. bindView
 * fills the row and wires a single-selection click and an expand toggle. Selection lives in
 * mCheckedElement and mCheckedViw. Every row click reports the selected item's order, distribution
 * and facing flags through CallBack, or all false after a deselect.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.document_copy.db.DbCopyDocument;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class CopyDocumentListAdapter extends EntityListAdapter<CopyDocumentModel> {
    /**
     * Captured from the parent of the first newView call; the expand button handler uses it to
     * scroll.
     */
    private ListView mParentListView;

    /**
     * Currently selected document, or null when none; rows are matched by getUniqueId.
     */
    private CopyDocumentModel mCheckedElement;
    /**
     * Row view whose background marks the selection; it is reset to white when another row is
     * picked.
     */
    private View mCheckedViw;

    /**
     * Static because it is evaluated as an argument to super, before instance methods may be
     * called.
     */
    private static List<CopyDocumentModel> getList(long olCardId){
        return DbCopyDocument.getCopyDocumentList(olCardId);
    }

    protected CopyDocumentListAdapter(Context context,
                                      long olCardId){
        super(context, getList(olCardId));
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The cast assumes rows are always created inside a ListView.
        if(mParentListView == null)
            mParentListView = (ListView)parent;

        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_fa_copy_visit, null);

        holder.orderNo = (TextView) view.findViewById(R.id.row_fa_copy_visit_order_no);
        holder.date = (TextView) view.findViewById(R.id.row_fa_copy_visit_date);
        holder.dateArea = view.findViewById(R.id.row_fa_copy_visit_date_area);
        holder.sum = (TextView) view.findViewById(R.id.row_fa_copy_visit_sum);
        holder.sumArea = view.findViewById(R.id.row_fa_copy_visit_sum_area);
        holder.payment = (TextView) view.findViewById(R.id.row_fa_copy_visit_payment);
        holder.paymentArea = view.findViewById(R.id.row_fa_copy_visit_payment_area);
        holder.executionDate = (TextView) view.findViewById(R.id.row_fa_copy_visit_execution_date);
        holder.executionDateArea = view.findViewById(R.id.row_fa_copy_visit_execution_date_area);
        holder.orderType = (TextView) view.findViewById(R.id.row_fa_copy_visit_order_type);
        holder.payFormName = (TextView) view.findViewById(R.id.row_fa_copy_visit_pay_form);
        holder.orderedPerson = (TextView) view.findViewById(R.id.row_fa_copy_visit_ordered_person);
        holder.operationName = (TextView) view.findViewById(R.id.row_fa_copy_visit_operation);
        holder.executionStatus = (TextView) view.findViewById(R.id.row_fa_copy_visit_status);
        holder.executionStatusArea = view.findViewById(R.id.row_fa_copy_visit_status_area);
        holder.expandButton = (ImageView) view.findViewById(R.id.row_fa_copy_visit_expand_button);
        holder.expandArea = view.findViewById(R.id.row_fa_copy_visit_expand_area);
        // New rows start collapsed.
        holder.isExpanded = false;

        // The holder is stored as the tag so that bindView can refill a reused view without
        // looking up children again.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final CopyDocumentModel item = getItem(position);
        // A draft shows its template name after a leading space, others show the numeric id; for
        // example, id 1052 shows "1052".
        holder.orderNo.setText( item.isDraft ? String.format(" %s", item.templateName) : String.valueOf(item.id));
        // The brand colour marks only return orders that are not drafts.
        holder.orderNo.setTextColor(mContext.getResources().
                getColor(item.isOrderReturn && !item.isDraft
                        ? R.color._color_brand
                        : R.color._color_black_600)
        );
        // The draft icon goes on the left; 0 means no drawable.
        holder.orderNo.setCompoundDrawablesWithIntrinsicBounds(
                item.isDraft ? R.drawable.ic_copy_document_draft : 0, 0, 0, 0
        );
        holder.date.setText(item.actionDate);
        // Sum, payment and execution date appear only for documents with an order; payment stays
        // hidden for drafts even then.
        if(item.hasOrder()) {
            holder.sumArea.setVisibility(View.VISIBLE);
            holder.paymentArea.setVisibility(
                    item.isDraft ? View.GONE : View.VISIBLE
            );
            holder.executionDateArea.setVisibility(View.VISIBLE);
            // Locale.ENGLISH forces a dot separator: orderSum 12.5 becomes "12.50 " followed by
            // the currency label. The sum keeps a space before the label, while the payment line
            // has none.
            holder.sum.setText(String.format(Locale.ENGLISH, "%.2f ", item.orderSum) + item.currencyLabel);
            holder.payment.setText(String.format(Locale.ENGLISH, "%.2f", item.payedAmount) + item.currencyLabel);
            holder.executionDate.setText(item.executionDate);
        }
        else {
            holder.sumArea.setVisibility(View.GONE);
            holder.paymentArea.setVisibility(View.GONE);
            holder.executionDateArea.setVisibility(View.GONE);
        }
        holder.orderType.setText(item.orderType);
        holder.payFormName.setText(item.payFormName);
        holder.orderedPerson.setText(item.orderedPerson);
        holder.operationName.setText(item.operationName);
        holder.executionStatus.setText(item.executionStatus);
        holder.executionStatusArea.setVisibility(
                item.isDraft ? View.GONE : View.VISIBLE
        );
        // A reused row takes the highlight of the item it now shows.
        boolean isChecked = mCheckedElement != null && mCheckedElement.getUniqueId() == item.getUniqueId();
        view.setBackgroundResource(isChecked ? R.color._color_black_75 : R.color._color_white);
        if (isChecked)
            mCheckedViw = view;

        // There are three cases: with nothing selected, pick this row; clicking the same item
        // again deselects it; a different item clears the old row's highlight and selects the new
        // one.
        view.setOnClickListener(clickedView -> {
            if (mCheckedElement == null) {
                mCheckedElement = item;
                mCheckedViw = clickedView;
                clickedView.setBackgroundResource(R.color._color_black_75);
            }
            else if (mCheckedElement.getUniqueId() == item.getUniqueId()) {
                mCheckedElement = null;
                mCheckedViw = null;
                clickedView.setBackgroundResource(R.color._color_white);
            }
            else {
                mCheckedViw.setBackgroundResource(R.color._color_white);
                mCheckedElement = item;
                mCheckedViw = clickedView;
                clickedView.setBackgroundResource(R.color._color_black_75);
            }
            // The callback fires after every click, with the selected item's flags, or false,
            // false, false when nothing is left selected.
            if(mCallBack != null)
                if(mCheckedElement != null)
                    mCallBack.notifyChecked(mCheckedElement.hasOrder(), mCheckedElement.hasDistribution(), mCheckedElement.hasFacing());
                else
                    mCallBack.notifyChecked(false, false, false);

        });

        // XOR with true flips the holder's flag, so the expanded state belongs to the row view and
        // not to the data item.
        holder.expandButton.setOnClickListener(v -> {
            holder.isExpanded ^= true;
            holder.expandArea.setVisibility(holder.isExpanded ? View.VISIBLE : View.GONE);
            holder.expandButton.setBackgroundResource(holder.isExpanded
                    ? R.drawable._chevron_up
                    : R.drawable._chevron_down
            );

            // Jumps the list to this row's position after it opens or closes.
            mParentListView.setSelection(position);
        });
    }

    /**
     * Receives the selection flags after each row click.
     */
    public interface CallBack {
        void notifyChecked(boolean hasOrder, boolean hasDistribution, boolean hasFacing);
    }

    /**
     * Child views found once in newView, plus the row's expanded state.
     */
    private class ViewHolder {
        public TextView orderNo;
        public TextView date;
        public View dateArea;
        public TextView sum;
        public View sumArea;
        public TextView payment;
        public View paymentArea;
        public TextView executionDate;
        public View executionDateArea;
        public TextView orderType;
        public TextView payFormName;
        public TextView orderedPerson;
        public TextView operationName;
        public TextView executionStatus;
        public View executionStatusArea;
        public boolean isExpanded = false;
        public ImageView expandButton;
        public View expandArea;
    }

    /**
     * Optional; while it is null, clicks only change the highlight.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack){
        mCallBack = callBack;
    }

    /**
     * Returns null when no row is selected.
     */
    public CopyDocumentModel getCheckedElement() {
        return mCheckedElement;
    }

    /**
     * Item ids come from the model's id field, not from the getUniqueId used for selection.
     */
    @Override
    public long getItemId(int position) {
        return mCollection.get(position).id;
    }

}
