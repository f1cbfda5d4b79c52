/*
 * Binds investment rows showing the name, the price with two decimals and the quantity on a
 * CalcButton. A tap on a quantity button reports the row position to the listener, which opens the
 * NumPad. The adapter records that item's guid as the selected quantity field, and bindView
 * highlights only the matching row. In review mode every row's views are disabled.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.questionnaire.Utils;

import java.util.List;

public class InvestmentsListAdapter extends EntityListAdapter<InvestmentModel> implements View.OnClickListener {

    private OnItemSelectedListener mListener;
    private boolean mDisableViews;
    //calc selection
    private NumPad.NumPadSelectedData<String> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * Stays INVALID_POSITION until the fragment restores a position with setSelectedPosition.
     */
    private int mSelectedPosition = AdapterView.INVALID_POSITION;

    protected InvestmentsListAdapter(Context context, List<InvestmentModel> items) {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.svm_investment_frg_row, null);
        holder.mInvestName = (TextView) convertView.findViewById(R.id.svm_investment_frg_row_name);
        holder.mPrise = (TextView) convertView.findViewById(R.id.svm_investment_frg_row_price);
        holder.mCount = (CalcButton) convertView.findViewById(R.id.svm_investment_frg_row_qty);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final InvestmentModel item = mCollection.get(position);

        holder.mInvestName.setText(item.mName);
        // "%.2f" uses the default locale, so the decimal separator follows the device settings,
        // e.g. 12.5 becomes "12.50" or "12,50".
        holder.mPrise.setText(String.format("%.2f", item.mPrice));
        holder.mCount.setText(String.valueOf(item.mOty));
        // The position is stored on the button so onClick can find the row without a holder
        // lookup.
        holder.mCount.setTag(position);
        holder.mCount.setOnClickListener(this);

        if (mDisableViews) {
            Utils.disableViews((ViewGroup) view);
        }
        //for calculator selection
        if (mSelectedViewWithId.checkId(item.mGuid) && mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED))
            holder.mCount.setSelected();
        else
            holder.mCount.resetSelection();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mContext.getResources().getColor(R.color._color_black_75));
    }

    @Override
    public long getItemId(int index) {
        // Ids are plain indexes, so they change whenever the item list changes.
        return index;
    }

    public void setOnItemSelected(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            final int position = (Integer) v.getTag();
            // The listener runs before the selection is recorded; afterwards the selection data is
            // attached to the view under calculator_selected_view_tag for the NumPad.
            mListener.onItemSelected(v, (Integer) v.getTag());
            mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED, getItem(position).mGuid);
            v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position);
    }

    public void setDisableViews(boolean shouldDisable) {
        mDisableViews = shouldDisable;
    }

    private static class ViewHolder {
        TextView mInvestName;
        TextView mPrise;
        CalcButton mCount;
    }
}
