/*
 * Shows one row per past visit from DbOrderDetail.getLatestVisitsList for a card header: the date,
 * the document number, and columns that preferences switch on or off. The preference flags are
 * read once in the constructor, so later changes need a new adapter. Every row is built in
 * getView. The sale column is worked out from the stock distribution and last-sold numbers of the
 * row and its neighbour, or of the current visit for the first row. When no visit has data,
 * getCount reports zero rows.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

public class CustomerCardAdapter extends
        EntityListAdapter<CustomerCardModel> {

    private boolean mShowDistribution;
    private boolean mShowOrdering;
    private boolean mShowLastSalOut;
    private boolean mShowEstimate;
    private boolean mShowSale;
    /**
     * Current visit's distribution value and capture-mode id, used only for the sale figure of row
     * 0.
     */
    private double mCurrentDistribution;
    private int mCurrentDistributionModeId;
    /**
     * Label prefix for the document dialog, loaded once with a trailing space.
     */
    private String mMessageDocNo = null;
    private Context mContext;

    public CustomerCardAdapter(Context context, int olCardHId, double currentDistribution, int currentDistributionModeId) {
        super(context, DbOrderDetail.getLatestVisitsList(olCardHId));
        mShowDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
        mShowOrdering = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
        mShowLastSalOut = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
        mShowEstimate = UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
        mShowSale = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();
        mCurrentDistribution = currentDistribution;
        mCurrentDistributionModeId = currentDistributionModeId;
        mContext = context;
        mMessageDocNo = mContext.getResources().getString(R.string.label_order_document) + " ";
    }

    /**
     * Rows are built entirely in getView, so this hook returns null and bindView below does
     * nothing.
     */
    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View convertView, int position) {
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's mProductId and not its position as the item id.
        return mCollection.get(position).mProductId;
    }

    @Override
    public int getCount() {
        // Hides the whole list when no row has data, for example three rows all with mHasData
        // false gives 0.
        if (mCollection.size() == 0 || isAllVisitsEmpty()) {
            return 0;
        }

        return mCollection.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. With a null parent,
        // layout parameters from the root of the row layout are not applied.
        final View rowView = LayoutInflater.from(mContext).inflate(R.layout.row_customer_card, null);
        LinearLayout dateAndDocNumCont = rowView.findViewById(R.id.row_customer_card_date_and_dock_num_container);

        TextView date = rowView.findViewById(R.id.row_customer_card_date);
        TextView documentNumber = rowView.findViewById(R.id.row_customer_card_document_number);
        FrameLayout distribution = rowView.findViewById(R.id.row_customer_card_distribution);
        TextView order = rowView.findViewById(R.id.row_customer_card_order);
        TextView estimate = rowView.findViewById(R.id.row_customer_card_estimate);
        TextView lastSalOut = rowView.findViewById(R.id.row_customer_card_shipment);
        TextView sale = rowView.findViewById(R.id.row_customer_card_sale);

        CustomerCardModel customerCardItem = getItem(position);
        date.setText(customerCardItem.mDate);
        documentNumber.setText(Long.toString(customerCardItem.mDocumentNo));
        // Tapping the date and number area shows a dialog with the label followed by the document
        // number.
        dateAndDocNumCont.setOnClickListener((v) -> new AlertDialog.Builder(mContext)
                .setMessage(mMessageDocNo +
                        documentNumber.getText())
                .show());

        if (mShowDistribution) {
            TextView visitDistributionText = distribution.findViewById(R.id.row_customer_card_distribution_text);
            CaptureModeWidget visitDistributionCapture = distribution.findViewById(R.id.row_customer_card_distribution_capture);

            // STOCK shows the number as text, turning null or "-1" into "0". PRESENCE and ABSENCE
            // show the capture widget instead. NOT_FIX shows empty text.
            switch (CaptureModeEnum.getModeById(customerCardItem.mDistributionMode)) {
                case STOCK:
                    visitDistributionText.setText(customerCardItem.mDistribution == null || customerCardItem.mDistribution.equals("-1") ? "0" : customerCardItem.mDistribution);
                    visitDistributionCapture.setVisibility(View.GONE);
                    visitDistributionText.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    visitDistributionCapture.setState(WidgetStateEnum.getStateByValueStandard(customerCardItem.mDistribution));
                    visitDistributionCapture.setVisibility(View.VISIBLE);
                    visitDistributionText.setVisibility(View.GONE);
                    break;
                case NOT_FIX:
                    visitDistributionText.setText("");
                    visitDistributionCapture.setVisibility(View.GONE);
                    visitDistributionText.setVisibility(View.VISIBLE);
                    break;
            }
            distribution.setVisibility(View.VISIBLE);
        } else {
            distribution.setVisibility(View.GONE);
        }

        if (mShowOrdering) {
            order.setText(customerCardItem.mOrdered);
            order.setVisibility(View.VISIBLE);
        } else {
            order.setVisibility(View.GONE);
        }

        if (mShowLastSalOut) {
            lastSalOut.setText(customerCardItem.mLastSold);
            lastSalOut.setVisibility(View.VISIBLE);
        } else {
            lastSalOut.setVisibility(View.GONE);
        }

        // Sale is distribution plus last sold minus the comparison stock. mDistribution and
        // mLastSold must hold whole-number text here, and null counts as 0. Any row that is not in
        // STOCK mode on both sides shows "-".
        if (mShowSale) {
            sale.setVisibility(View.VISIBLE);
            String saleString;
            if (position == 0) {
                // Row 0 is compared with the current visit, which also has to be in STOCK mode.
                // For example 10 plus 5 minus 12 gives "3.0". Results below zero are clamped to 0,
                // and the double prints with a decimal.
                if (customerCardItem.mDistributionMode == CaptureModeEnum.STOCK.getId()
                        && mCurrentDistributionModeId == CaptureModeEnum.STOCK.getId()) {
                    double saleDouble = Integer.parseInt(customerCardItem.mDistribution == null || customerCardItem.mDistribution.equals("-1") ? "0" : customerCardItem.mDistribution)
                            + Integer.parseInt(customerCardItem.mLastSold == null ? "0" : customerCardItem.mLastSold)
                            - (mCurrentDistribution == -1 ? 0 : mCurrentDistribution);
                    saleDouble = saleDouble < 0 ? 0 : saleDouble;
                    saleString = String.valueOf(saleDouble);
                } else {
                    saleString = "-";
                }
            } else {
                // Other rows are compared with the row just above them. For example 10 plus 5
                // minus 8 gives "7". This integer result is not clamped and can be negative.
                CustomerCardModel prevCustomerCardItem = getItem(position - 1);
                if (customerCardItem.mDistributionMode == CaptureModeEnum.STOCK.getId()
                        && prevCustomerCardItem.mDistributionMode == CaptureModeEnum.STOCK.getId()) {
                    int saleQty = Integer.parseInt(customerCardItem.mDistribution == null || customerCardItem.mDistribution.equals("-1") ? "0" : customerCardItem.mDistribution)
                            + Integer.parseInt(customerCardItem.mLastSold == null ? "0" : customerCardItem.mLastSold)
                            - Integer.parseInt(prevCustomerCardItem.mDistribution == null || prevCustomerCardItem.mDistribution.equals("-1") ? "0" : prevCustomerCardItem.mDistribution);
                    saleString = String.valueOf(saleQty);
                } else {
                    saleString = "-";
                }
            }
            sale.setText(saleString);
        } else {
            sale.setVisibility(View.GONE);
        }

        if (mShowEstimate) {
            estimate.setVisibility(View.VISIBLE);
            estimate.setText(customerCardItem.mEstimate);
        } else {
            estimate.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Stops at the first row with data, so an empty collection also counts as all empty.
     */
    private boolean isAllVisitsEmpty() {
        boolean isAllVisitsEmpty = true;
        for (int i = 0; i < mCollection.size(); i++) {
            if (getItem(i).mHasData) {
                isAllVisitsEmpty = false;
                break;
            }
        }
        return isAllVisitsEmpty;
    }
}
