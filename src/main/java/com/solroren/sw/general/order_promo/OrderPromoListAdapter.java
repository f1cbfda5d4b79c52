/*
 * Binds PromoModel rows for one order's promo list: name, period, a mechanic text or shortened
 * HTML comment, a selection stripe, and a checkbox that applies or removes the promo.
 * mActivePromos is loaded from DbOrderPromo.getApplicablePromos: a key marks a promo as applicable
 * to the order, and its value tells whether it is applied. Each checkbox change writes through
 * DbOrderPromo, reloads the map and redraws the list. In auto mode the checkboxes are disabled and
 * applied rows use a separate colour.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.StringUtils;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import java.util.List;
import java.util.Map;

/**
 * The adapter for Order Promo list
 */
public class OrderPromoListAdapter extends EntityListAdapter<PromoModel> {

    /**
     * Receives the promo id when a row's info button is tapped.
     */
    interface PromoCallback {
        void onClick(long id);
    }

    /**
     * Id of the promo whose info button was last tapped, or the value passed to the constructor.
     * Used for the stripe and returned by getSelectedItem.
     */
    private long mSelectedPromo;
    private boolean mEnableSelectedItem = false;
    /**
     * Replaced by updatePromos after each apply or unapply, so row colours and checkbox states
     * match the database.
     */
    private Map<Long, Boolean> mActivePromos;
    private final long mOrderNo;
    /**
     * Read once in the constructor; a later change of mode is not seen by this adapter.
     */
    private boolean mIsAutoMode;

    private final PromoCallback mInfoClickListener;

    /**
     * Created once per inflated row in newView and kept as the view's tag, so bindView looks up
     * the child views only once per row view.
     */
    private class ViewHolder {
        private TextView mPromoName, mPeriod, mPromoMechanic;
        private ImageView mInfoButton;
        private CheckBox mItemCheckBox;
        private View mItemSelector;
        private ConstraintLayout mRootLayout;

        public ViewHolder(View layout) {
            mPromoName = (TextView) layout.findViewById(R.id.item_order_promo_row_name);
            mPeriod = (TextView) layout.findViewById(R.id.item_order_promo_row_period);
            mPromoMechanic = (TextView) layout.findViewById(R.id.item_order_promo_row_mechanic);
            mInfoButton = (ImageView) layout.findViewById(R.id.item_order_promo_row_info);
            mItemCheckBox = (CheckBox) layout.findViewById(R.id.item_order_promo_row_check);
            mItemSelector = layout.findViewById(R.id.item_order_promo_row_item_selector);
            mRootLayout = layout.findViewById(R.id.item_order_promo_row_layout);
        }
    }

    public OrderPromoListAdapter(Context context, List<PromoModel> mItems, long orderNo, PromoCallback clickListener,
                                 long selectedItem) {
        super(context, mItems);
        mOrderNo = orderNo;
        // mIsAutoMode and mActivePromos must be loaded here, before any row is bound, because
        // bindView reads both.
        mIsAutoMode = DbOrderPromo.isPromoModeAuto();
        mInfoClickListener = clickListener;
        mSelectedPromo = selectedItem;
        updatePromos();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_promo_list_row, null);
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    /**
     * The stripe appears only when setSelectedEnable(true) was called and the row's id matches
     * mSelectedPromo.
     */
    @Override
    protected void bindView(final View convertView, int position) {
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final PromoModel item = getItem(position);
        viewHolder.mPromoName.setText(item.mPromoName);
        viewHolder.mPeriod.setText(item.mDateFrom + " - " + item.mDateTo);

        // When B_USE_INBEV_PROMO is on, the HTML comment is shown in place of the plain mechanic
        // text.
        CharSequence promoMechanic = !Preferences.getObj().B_USE_INBEV_PROMO.get()
                ? item.mPromoMechanic
                : ellipsizeHtmlText(item.mPromoComment);
        viewHolder.mPromoMechanic.setText(promoMechanic);
        viewHolder.mItemSelector.setBackgroundColor(convertView.getResources().getColor(R.color._color_brand));
        viewHolder.mItemSelector.setVisibility(mEnableSelectedItem && mSelectedPromo == item.mPromoId ? View.VISIBLE : View.INVISIBLE);
        // Moves the selection to this row before calling back, and then redraws all rows so the
        // stripe moves.
        viewHolder.mInfoButton.setOnClickListener(v -> {
            mSelectedPromo = item.mPromoId;
            mInfoClickListener.onClick(item.mPromoId);
            notifyDataSetChanged();
        });
        // This listener is detached while setChecked below runs, so binding does not fire it. The
        // isEnabled checks keep repeated calls from writing to the database.
        final CompoundButton.OnCheckedChangeListener checkedListener = (v, isChecked) -> {
            // A promo missing from the map is forced back to unchecked. In auto mode, or when
            // checked, the box is forced on and the promo is applied if it is not yet applied.
            // Otherwise the box is forced off and the promo is removed if it is applied.
            boolean isExists = mActivePromos.containsKey(item.mPromoId);
            boolean isEnabled = isExists && mActivePromos.get(item.mPromoId);
            if (!isExists) {
                v.setChecked(false);
            } else if (mIsAutoMode || v.isChecked()) {
                v.setChecked(true);
                if (!isEnabled) {
                    DbOrderPromo.applyPromo(mOrderNo, item.mPromoId);
                    updatePromos();
                    notifyDataSetChanged();
                }
            } else {
                // Reached only in manual mode with the box unchecked.
                v.setChecked(false);
                if (isEnabled) {
                    DbOrderPromo.unapplyPromo(mOrderNo, item.mPromoId);
                    updatePromos();
                    notifyDataSetChanged();
                }
            }
        };

        // The row colour depends on the applied state and the mode: not applied uses the unchecked
        // colour, applied in auto mode uses svm_task_executed, and applied in manual mode uses the
        // selected-item colour.
        boolean isExists = mActivePromos.containsKey(item.mPromoId);
        boolean isEnabled = isExists && mActivePromos.get(item.mPromoId);
        int rowColor = !isEnabled ? R.color._color_content_unchecked :
                mIsAutoMode ? R.color.svm_task_executed : R.color._color_selected_item;
        viewHolder.mRootLayout.setBackgroundColor(convertView.getResources().getColor(rowColor));
        // The listener is removed while the box is set from the map, so binding never writes to
        // the database.
        viewHolder.mItemCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mItemCheckBox.setChecked(isExists && isEnabled);
        viewHolder.mItemCheckBox.setOnCheckedChangeListener(checkedListener);
        // Only applicable promos can be toggled, and only in manual mode.
        viewHolder.mItemCheckBox.setEnabled(isExists && !mIsAutoMode);

    }

    /**
     * Parses the HTML in legacy mode, then passes a limit of 100 and a "..." suffix to
     * StringUtils.ellipsize.
     */
    private static CharSequence ellipsizeHtmlText(String htmlText) {
        htmlText = StringUtils.toString(htmlText);
        Spanned text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        return StringUtils.ellipsize(text, 100, "...");
    }

    /**
     * Reloads which promos are applicable to mOrderNo and which of them are applied.
     */
    private void updatePromos() {
        mActivePromos = DbOrderPromo.getApplicablePromos(mOrderNo);
    }

    /**
     * Every row reports -1, so callers cannot identify promos through item ids; use getItem
     * instead.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Does not redraw the list. Rows already on screen keep their stripe until they are bound
     * again.
     */
    public void setSelectedEnable(boolean enableSelectedItem) {
        mEnableSelectedItem = enableSelectedItem;
    }

    /**
     * Returns the id from the last info-button tap, or the initial value if none was tapped.
     */
    public long getSelectedItem() {
        return mSelectedPromo;
    }
}
