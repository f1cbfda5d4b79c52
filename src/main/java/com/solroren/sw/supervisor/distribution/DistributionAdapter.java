/*
 * Binds distribution rows (one per product) to a list row layout with price, distribution and
 * facing cells, a "previous values" tooltip, an out-of-stock reason spinner and an optional
 * multi-select checkbox. The capture modes are read once in the constructor; they decide which
 * widgets newView shows and which values bindView writes. Clicks and checkbox changes come back
 * through onClick and onCheckedChanged, which update adapter state and call notifyDataSetChanged
 * so bindView repaints every row. Row widgets carry the list position as their tag. Tooltip
 * controls carry the product id, so the open-tooltip and numpad selection state follows the
 * product, not the recycled row.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DistributionAdapter extends EntityListAdapter<DistributionModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String KEY_MULTI_SELECT_ENABLED = "DistributionAdapter.KEY_MULTI_SELECT_ENABLED";
    private static final String KEY_SELECTED_ITEMS = "DistributionAdapter.KEY_SELECTED_ITEMS";
    private static final String KEY_OPENED_TOOLTIPS = "DistributionAdapter.KEY_OPENED_TOOLTIPS";

    /**
     * Caches every widget of one row so bindView does not search the layout again; newView stores
     * it as the row's tag. Its overloads map a capture mode onto a cell: setVisibility picks which
     * widgets exist for the mode, and update fills the value and enabled state.
     */
    private static class ViewHolder {
        ImageView UPLImageView;
        TextView name;
        CheckBox multiSelect;
        CalcButton price;
        ItemHolderCalc dist;
        ItemHolderCalc facing;

        LinearLayout tooltipLayout;
        ImageView tooltipApplyAll;

        FrameLayout tooltipDistApply;
        ItemHolder tooltipDist;

        FrameLayout tooltipFacingApply;
        ItemHolder tooltipFacing;

        FrameLayout tooltipPriceApply;
        ItemHolder tooltipPrice;

        View tooltipImage;
        View chevronContainer;
        View chevronDown;
        View chevronUp;

        Spinner reasonOOS;

        View details;

        ImageView lastSoldIndicator;

        public ViewHolder(View layout) {
            UPLImageView = layout.findViewById(R.id.svm_distribution_frg_row_upl_image);
            name = layout.findViewById(R.id.svm_distribution_frg_row_name);
            multiSelect = layout.findViewById(R.id.distribution_frg_row_multiselect);
            price = layout.findViewById(R.id.svm_distribution_frg_row_price_edit);
            // Distribution and facing each pair a numeric CalcButton with a capture widget inside
            // one holder view; the holder is the click and touch target.
            dist = new ItemHolderCalc(layout,
                    R.id.svm_distribution_frg_row_dist_holder,
                    R.id.svm_distribution_frg_row_dist_edit,
                    R.id.svm_distribution_frg_row_dist);
            facing = new ItemHolderCalc(layout,
                    R.id.svm_distribution_frg_row_facing_holder,
                    R.id.svm_distribution_frg_row_facing_edit,
                    R.id.svm_distribution_frg_row_facing);

            tooltipLayout = layout.findViewById(R.id.svm_distribution_frg_row_tooltip_container);
            tooltipApplyAll = layout.findViewById(R.id.svm_distribution_frg_row_tooltip_last_all_values);

            tooltipDistApply = layout.findViewById(R.id.svm_distribution_frg_row_tooltip_last_dist_holder);
            tooltipDist = new ItemHolder(layout,
                    R.id.svm_distribution_frg_row_tooltip_last_dist_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_dist_edit,
                    R.id.svm_distribution_frg_row_tooltip_last_dist);

            tooltipFacingApply = layout.findViewById(R.id.svm_distribution_frg_row_tooltip_last_facing_holder);
            tooltipFacing = new ItemHolder(layout,
                    R.id.svm_distribution_frg_row_tooltip_last_facing_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_facing_edit,
                    R.id.svm_distribution_frg_row_tooltip_last_facing);

            tooltipPriceApply = layout.findViewById(R.id.svm_distribution_frg_row_tooltip_last_price_holder);
            // The price tooltip is built with capture id 0, so its capture may be absent;
            // ItemHolder guards every use of capture with a null check.
            tooltipPrice = new ItemHolder(layout,
                    R.id.svm_distribution_frg_row_tooltip_last_price_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_price_edit, 0);

            tooltipImage = layout.findViewById(R.id.svm_distribution_frg_previous_value);

            chevronContainer = layout.findViewById(R.id.svm_distribution_frg_chevron_container);
            chevronDown = layout.findViewById(R.id.svm_distribution_frg_chevron_down);
            chevronUp = layout.findViewById(R.id.svm_distribution_frg_chevron_up);

            reasonOOS = layout.findViewById(R.id.svm_distribution_frg_reason_oos);

            details = layout.findViewById(R.id.row_frg_distribution_details);

            lastSoldIndicator = layout.findViewById(R.id.svm_distribution_frg_row_last_sold_indicator);
        }

        /**
         * The holder is GONE when the mode is null or NOT_FIX. In every other mode it is VISIBLE:
         * PRICE and STOCK show the text field and hide the capture widget, while PRESENCE and
         * ABSENCE do the reverse. For example, with ABSENCE the holder and capture widget are
         * visible and the edit field is GONE.
         */
        public void setVisibility(CaptureModeEnum captureModeWidget, ItemHolder viewHolder) {
            viewHolder.holder.setVisibility(captureModeWidget == null ||
                    captureModeWidget == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);

            if (captureModeWidget == null)
                return;

            switch (captureModeWidget) {
                case PRICE:
                case STOCK:
                    if (viewHolder.capture != null)
                        viewHolder.capture.setVisibility(View.GONE);
                    viewHolder.edit.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    if (viewHolder.capture != null)
                        viewHolder.capture.setVisibility(View.VISIBLE);
                    viewHolder.edit.setVisibility(View.GONE);
                    break;
            }
        }

        public void setVisibility(CaptureModeEnum captureModeWidget, ItemHolderCalc viewHolder) {
            viewHolder.holder.setVisibility(captureModeWidget == null ||
                    captureModeWidget == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);

            if (captureModeWidget == null)
                return;

            switch (captureModeWidget) {
                case PRICE:
                case STOCK:
                    if (viewHolder.capture != null)
                        viewHolder.capture.setVisibility(View.GONE);
                    viewHolder.edit.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    viewHolder.capture.setVisibility(View.VISIBLE);
                    viewHolder.edit.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The price cell has no capture widget, so the button itself is shown only for PRICE and
         * STOCK. It is hidden for PRESENCE, ABSENCE, NOT_FIX and a null mode.
         */
        public void setVisibility(CaptureModeEnum captureModeWidget, CalcButton viewHolder) {
            viewHolder.setVisibility(captureModeWidget == null ||
                    captureModeWidget == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);

            if (captureModeWidget == null)
                return;

            switch (captureModeWidget) {
                case PRICE:
                case STOCK:
                    viewHolder.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    viewHolder.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Writes the value into whichever widget the mode uses. For PRICE and STOCK a null value
         * shows as "0". For PRESENCE and ABSENCE the text is turned into a capture widget state.
         * The enabled flag is applied in every mode, including a null mode.
         */
        public void update(CaptureModeEnum captureModeWidget,
                           ItemHolder viewHolder, String value, boolean enable) {
            if (captureModeWidget != null) {
                switch (captureModeWidget) {
                    case PRICE:
                    case STOCK:
                        viewHolder.edit.setText(value == null ? "0" : value);
                        break;
                    case PRESENCE:
                    case ABSENCE:
                        if (viewHolder.capture != null)
                            viewHolder.capture.setState(
                                    WidgetStateEnum.getStateByValueSV(value));
                        break;
                }
            }
            viewHolder.setEnabled(enable);
        }

        public void update(CaptureModeEnum captureModeWidget,
                           ItemHolderCalc viewHolder, String value, boolean enable) {
            if (captureModeWidget != null) {
                switch (captureModeWidget) {
                    case PRICE:
                    case STOCK:
                        viewHolder.edit.setText(value == null ? "0" : value);
                        break;
                    case PRESENCE:
                    case ABSENCE:
                        viewHolder.capture.setState(
                                WidgetStateEnum.getStateByValueSV(value));
                        break;
                }
            }
            viewHolder.setEnabled(enable);
        }

        /**
         * Only PRICE and STOCK write text. The value is formatted with two decimals in an English
         * locale so the separator is always a dot: 12.5 becomes "12.50", and null becomes "0.00".
         */
        public void update(CaptureModeEnum captureModeWidget,
                           CalcButton viewHolder, Double value, boolean enable) {

            if (captureModeWidget == CaptureModeEnum.PRICE || captureModeWidget == CaptureModeEnum.STOCK) {
                viewHolder.setText(String.format(Locale.ENGLISH, "%.2f", value != null ? value : 0d));
            }

            viewHolder.setEnabled(enable);
        }
    }

    /**
     * Pairs a plain TextView with an optional capture widget for the tooltip cells. setEnabled
     * keeps both in the same enabled state.
     */
    private static class ItemHolder {
        TextView edit;
        CaptureModeWidget capture;
        View holder;

        public ItemHolder(View layout, int holderId, int editId, int captureId) {
            holder = layout.findViewById(holderId);
            edit = layout.findViewById(editId);
            capture = layout.findViewById(captureId);
            if (capture != null) {
                capture.setNeedPressedState(false);
            }
        }

        public void setEnabled(boolean enable) {
            edit.setEnabled(enable);
            if (capture != null) {
                capture.setEnabled(enable);
            }
        }
    }

    /**
     * Same pairing as ItemHolder, but the edit widget is a CalcButton so the numpad can select it.
     * Used for the editable distribution and facing cells.
     */
    private static class ItemHolderCalc {
        CalcButton edit;
        CaptureModeWidget capture;
        View holder;

        public ItemHolderCalc(View layout, int holderId, int editId, int captureId) {
            holder = layout.findViewById(holderId);
            edit = layout.findViewById(editId);
            capture = layout.findViewById(captureId);
            if (capture != null)
                capture.setNeedPressedState(false);
        }

        public void setEnabled(boolean enable) {
            edit.setEnabled(enable);
            if (capture != null) {
                capture.setEnabled(enable);
            }
        }
    }

    private boolean mDisableViews;
    /**
     * Outlet map ids loaded once in the constructor and passed as the filter when the UPL pentagon
     * drawable is looked up for each product.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private int mColorNormal;
    private int mColorConcurrent;
    private EAutoFillingMode autoFillingMode;
    /**
     * Product ids whose tooltip is expanded in TOOLTIP mode. It is keyed by product rather than
     * position, so the state survives row recycling and is saved and restored with the instance
     * state.
     */
    private ArrayList<Integer> mOpenedTooltips = new ArrayList<>();
    private CaptureModeEnum mPriceCaptureMode;
    private CaptureModeEnum mDistributionCaptureMode;
    private CaptureModeEnum mFacingCaptureMode;
    /**
     * Remembers which product and which field (price, distribution or facing) the numpad is
     * editing. bindView reads it to highlight that CalcButton and clear the selection on the
     * others.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    private int mSelectedPosition;
    private int mSelectedViewId;
    private OnItemSelectedListener mListener;
    private boolean mIsMultiselectEnabled;
    /**
     * Maps list position to product id for checked rows. bindView counts a row as selected only
     * when the stored id still equals the product at that position.
     */
    private SparseIntegerArrayParcelable mSelectedItems;
    private boolean mIsReviewMode;

    /**
     * The three capture modes are loaded here for the visit and review flag and never change
     * afterwards. That is why newView can set widget visibility once per inflated row instead of
     * on every bind.
     */
    protected DistributionAdapter(Context context, List<DistributionModel> list,
                                  EAutoFillingMode autoFillingMode, String visitId, boolean isReviewMode) {
        super(context, list);
        mPriceCaptureMode = DbDistribution.getPriceCaptureMode(visitId, isReviewMode);
        mDistributionCaptureMode = DbDistribution.getDistributionCaptureMode(visitId, isReviewMode);
        mFacingCaptureMode = DbDistribution.getFacingCaptureMode(visitId, isReviewMode);
        mSelectedPosition = -1;
        mSelectedViewId = 0;
        this.autoFillingMode = autoFillingMode;
        mColorNormal = ContextCompat.getColor(mContext, R.color._color_black_950);
        mColorConcurrent = ContextCompat.getColor(mContext, R.color._color_blue);
        mUplOLIdFilter.addAll(DbUPLOutletMap.getSvmUplOutletMap());
        mIsReviewMode = isReviewMode;
        mSelectedItems = new SparseIntegerArrayParcelable();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mContext.getResources().getColor(R.color._color_black_75));
    }

    /**
     * Inflates a row, stores its ViewHolder as the tag and routes all clicks and checkbox changes
     * to this adapter. The touch delegate setup is posted because the hit rectangles of the
     * distribution and facing holders are only known after the row has been laid out.
     */
    @Override
    protected View newView(ViewGroup viewGroup, int i) {

        View rowView = LayoutInflater.from(mContext).inflate(R.layout.svm_distribution_frg_row, viewGroup, false);
        ViewHolder holder = new ViewHolder(rowView);
        rowView.setTag(holder);
        holder.price.setOnClickListener(this);
        holder.dist.holder.setOnClickListener(this);
        holder.dist.edit.setOnClickListener(this);
        holder.facing.holder.setOnClickListener(this);
        holder.facing.edit.setOnClickListener(this);

        holder.tooltipApplyAll.setOnClickListener(this);
        holder.tooltipDistApply.setOnClickListener(this);
        holder.tooltipFacingApply.setOnClickListener(this);
        holder.tooltipPriceApply.setOnClickListener(this);
        holder.chevronDown.setOnClickListener(this);
        holder.chevronUp.setOnClickListener(this);
        holder.tooltipImage.setOnClickListener(this);

        holder.details.setOnClickListener(this);
        holder.multiSelect.setOnCheckedChangeListener(this);

        rowView.post(() -> {
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(rowView);
            touchDelegateComposite.setTouchDelegate(holder.dist.holder, rowView);
            touchDelegateComposite.setTouchDelegate(holder.facing.holder, rowView);
            rowView.setTouchDelegate(touchDelegateComposite);
        });

        setupVisibility(holder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int i) {
        // Everything below must set both branches of each visibility or state, because the row may
        // be recycled from another product.
        final ViewHolder holder = (ViewHolder) view.getTag();
        DistributionModel model = mCollection.get(i);

        Drawable UPLDrawable = UPL.getUPLProdsHilightPentagon(model.productId, false, mUplOLIdFilter);
        holder.UPLImageView.setVisibility(UPLDrawable == null? View.GONE: View.VISIBLE);
        holder.UPLImageView.setImageDrawable(UPLDrawable);
        holder.name.setText(model.productName);
        holder.name.setTextColor(model.isConcurrent ? mColorConcurrent : mColorNormal);

        View focusedView = null;
        switch (mSelectedViewId) {
            case R.id.svm_distribution_frg_row_price_edit:
                focusedView = holder.price;
                break;
            case R.id.svm_distribution_frg_row_dist_edit:
                focusedView = holder.dist.holder;
                break;
            case R.id.svm_distribution_frg_row_facing_edit:
                focusedView = holder.facing.holder;
                break;
        }
        if (null != focusedView && i == mSelectedPosition) {
            focusedView.setBackgroundColor(mContext.getResources().getColor(R.color.svm_blue_focused));
        }

        // Position tags let onClick and onCheckedChanged find the model through getItem; they must
        // be refreshed on every bind because recycled rows change position.
        holder.price.setTag(i);
        holder.dist.holder.setTag(i);
        holder.dist.edit.setTag(i);
        holder.facing.holder.setTag(i);
        holder.facing.edit.setTag(i);
        holder.details.setTag(i);
        holder.multiSelect.setTag(i);
        // Posted so it runs after newView's posted delegate install; the checkbox delegate is
        // switched with the current multi-select flag.
        view.post(() -> {
            TouchDelegateComposite touchDelegateComposite = (TouchDelegateComposite)view.getTouchDelegate();
            if (touchDelegateComposite != null) {
                touchDelegateComposite.setEnabled(holder.multiSelect, mIsMultiselectEnabled);
            }
        });

        boolean isSelected;
        // In multi-select mode the checkbox takes the details button's place. INVISIBLE keeps the
        // other one's space so the row layout does not shift. For example, if position 3 holds
        // product 42 and mSelectedItems maps 3 to 42, the box is checked; if position 3 now holds
        // product 17, it is not.
        if (mIsMultiselectEnabled) {
            isSelected = mSelectedItems.get(i, -1) == model.productId;
            holder.multiSelect.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.INVISIBLE);
            holder.multiSelect.setChecked(isSelected);
        } else {
            holder.multiSelect.setVisibility(View.INVISIBLE);
            holder.details.setVisibility(View.VISIBLE);
            isSelected = false;
        }

        // Previous values are offered only in the two tooltip modes and only for models that have
        // tooltip data.
        boolean isAutoFillingAvailable = (autoFillingMode.equals(EAutoFillingMode.TOOLTIP)
                || autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) && model.hasTooltip();
        if (isAutoFillingAvailable) {
            // when multiselect is enabled only editable fields apply prev.val
            holder.update(mPriceCaptureMode, holder.tooltipPrice, model.getTooltipPrice(),
                    !mIsMultiselectEnabled || isSelected);
            holder.update(mDistributionCaptureMode, holder.tooltipDist, model.visitDistribution,
                    true);
            holder.update(mFacingCaptureMode, holder.tooltipFacing, model.visitFacing,
                    true);

            holder.tooltipLayout.setTag(i);
            holder.tooltipApplyAll.setTag(i);
            holder.tooltipDistApply.setTag(i);
            holder.tooltipFacingApply.setTag(i);
            holder.tooltipPriceApply.setTag(i);

            // when multiselect is enabled only editable fields apply prev.val
            holder.tooltipPriceApply.setEnabled(!mIsMultiselectEnabled || isSelected);

            // Chevrons and the previous-value icon carry the product id as their plain tag and the
            // ViewHolder under a keyed tag. changeTooltipVisibility needs both: the holder to
            // toggle views and the id to record the open state.
            holder.chevronDown.setTag(model.productId);
            holder.chevronDown.setTag(R.id.distribution_view_container, holder);
            holder.chevronUp.setTag(model.productId);
            holder.chevronUp.setTag(R.id.distribution_view_container, holder);

            holder.tooltipImage.setTag(model.productId);
            holder.tooltipImage.setTag(R.id.distribution_view_container, holder);

        }
        // The previous-value icon appears only in TOOLTIP mode. It is disabled, though still
        // visible, when the product has no tooltip data.
        holder.tooltipImage.setVisibility(autoFillingMode.equals(EAutoFillingMode.TOOLTIP)
                ? View.VISIBLE
                : View.GONE);
        holder.tooltipImage.setEnabled(isAutoFillingAvailable);

        // In tooltip modes the chevron area keeps its space (INVISIBLE) for products without data
        // so rows stay aligned; in other modes it is removed.
        holder.chevronContainer.setVisibility(autoFillingMode.equals(EAutoFillingMode.TOOLTIP) ||
                autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)
                ? (isAutoFillingAvailable
                ? View.VISIBLE
                : View.INVISIBLE)
                : View.GONE);

        boolean isTooltipOpened = mOpenedTooltips.contains(model.productId);

        initTooltipVisibility(holder, isTooltipOpened, isAutoFillingAvailable);

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.name,
                (model.hasContent && !mIsMultiselectEnabled)? R.drawable._ic_attachment: 0,0,0,0);
        // when multiselect is enabled only editable fields available
        holder.update(mPriceCaptureMode, holder.price, model.price, !mIsMultiselectEnabled || isSelected);

        // Distribution also becomes read-only in review mode. Price does not, so in review mode
        // with multi-select off only the price stays editable.
        holder.update(mDistributionCaptureMode, holder.dist, model.distribution,
                !mIsReviewMode && (!mIsMultiselectEnabled || isSelected));

        // concurrent products don't have an editable facing
        boolean editable = !model.isConcurrent && !mIsReviewMode &&
                (!mIsMultiselectEnabled || isSelected);
        holder.update(mFacingCaptureMode, holder.facing, model.facing, editable);
        // Runs after update, because update has just set the facing capture state from the value.
        // The forced undefined-disabled state must override it for concurrent products.
        if (mFacingCaptureMode != null && mFacingCaptureMode != CaptureModeEnum.NOT_FIX
                && model.isConcurrent) {
            holder.facing.capture.setState(WidgetStateEnum.STATE_UNDEFINED_DISABLED);
        }

        // Applied after all per-field enabled flags, so a disabled adapter overrides whatever was
        // enabled above.
        if (mDisableViews) {
            Utils.disableViews((ViewGroup) view);
        }

        // Only the row whose product matches the numpad selection highlights one field and clears
        // the other two. Every other row clears all three, which removes stale highlights left on
        // recycled views.
        if (mSelectedViewWithId.checkId(model.productId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED))
            {
                holder.dist.edit.setSelected();
                holder.price.resetSelection();
                holder.facing.edit.resetSelection();
            } else if(mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED))
            {
                holder.price.setSelected();
                holder.dist.edit.resetSelection();
                holder.facing.edit.resetSelection();
            } else if(mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED))
            {
                holder.facing.edit.setSelected();
                holder.price.resetSelection();
                holder.dist.edit.resetSelection();
            }
        } else {
            holder.price.resetSelection();
            holder.dist.edit.resetSelection();
            holder.facing.edit.resetSelection();
        }

        // The reason spinner exists only in presence/absence distribution modes with the
        // REASON_OOS preference on. It is then shown only while the distribution capture reads
        // absent; otherwise it is INVISIBLE, so the row keeps its height.
        boolean reasonOOSVisible = (mDistributionCaptureMode == CaptureModeEnum.PRESENCE
                || mDistributionCaptureMode == CaptureModeEnum.ABSENCE)
                && UserPrefs.getObj().REASON_OOS.get();
        holder.reasonOOS.setVisibility(reasonOOSVisible? View.VISIBLE: View.GONE);
        if (reasonOOSVisible) {
            holder.reasonOOS.setVisibility(
                    holder.dist.capture.getState() == WidgetStateEnum.STATE_ABSENT ?
                            View.VISIBLE :
                            View.INVISIBLE);
        }

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.lastSold));
            holder.lastSoldIndicator.setVisibility(model.lastSold > 0 ?
                    View.VISIBLE :
                    View.INVISIBLE);
        } else {
            holder.lastSoldIndicator.setVisibility(View.GONE);
        }

        initReasonOOS(model, holder.reasonOOS);
    }

    /**
     * Does nothing unless bindView left the spinner VISIBLE. The listener is cleared before a
     * fresh adapter and the model's stored reason are set, and is attached only in a posted task,
     * so it is not active while binding sets the selection. Once attached, a pick writes the
     * reason id into the model and saves it through DbDistribution.set.
     */
    private void initReasonOOS(final DistributionModel model, Spinner reasonOOS) {
        if (reasonOOS.getVisibility() != View.VISIBLE) {
            return;
        }

        reasonOOS.setOnItemSelectedListener(null);

        DistributionReasonOOSAdapter adapter =
                new DistributionReasonOOSAdapter(mContext, DbDistribution.getReasonsOOS(), true);
        reasonOOS.setAdapter(adapter);
        if (model.outofStockReason != null) {
            reasonOOS.setSelection(adapter.getItemPosition(model.outofStockReason));
        }
        reasonOOS.post(() -> {
            reasonOOS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    model.outofStockReason = ((DistributionReasonOOSAdapter.ReasonModel) adapter.getItem(pos)).mReasonId;
                    DbDistribution.set(model);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        });
    }

    public void setDisableViews(boolean mDisableViews) {
        this.mDisableViews = mDisableViews;
    }

    /**
     * In TOOLTIP mode exactly one chevron is visible: down when closed, up when open. The tooltip
     * body follows the open flag.
     */
    private void setTooltipVisibility(ViewHolder holder, boolean isOpen) {
        holder.chevronDown.setVisibility(isOpen
                ? View.GONE
                : View.VISIBLE);
        holder.chevronUp.setVisibility(isOpen
                ? View.VISIBLE
                : View.GONE);
        holder.tooltipLayout.setVisibility(isOpen
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * ALWAYS_SHOW_TOOLTIP hides both chevrons but keeps their space and shows the tooltip whenever
     * data exists. Any other mode removes the chevrons and the tooltip entirely.
     */
    private void initTooltipVisibility(ViewHolder holder, boolean isTooltipOpened, boolean isNeedToShow) {
        if (autoFillingMode.equals(EAutoFillingMode.TOOLTIP)) {
            setTooltipVisibility(holder, isTooltipOpened);
        } else if (autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            holder.chevronDown.setVisibility(View.INVISIBLE);
            holder.chevronUp.setVisibility(View.INVISIBLE);
            holder.tooltipLayout.setVisibility(isNeedToShow
                    ? View.VISIBLE
                    : View.GONE);
        }else{
            holder.chevronDown.setVisibility(View.GONE);
            holder.chevronUp.setVisibility(View.GONE);
            holder.tooltipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the views directly through the holder stored on the clicked view, then records the
     * product id. Only closing triggers a full rebind.
     */
    private void changeTooltipVisibility(View v, boolean isTooltipInvisible) {
        setTooltipVisibility((ViewHolder) v.getTag(R.id.distribution_view_container), !isTooltipInvisible);
        final Integer productID = (Integer) v.getTag();
        if (isTooltipInvisible) {
            mOpenedTooltips.remove(productID);
            notifyDataSetChanged();
        } else {
            mOpenedTooltips.add(productID);
        }
    }

    @Override
    public void onClick(View view) {
        // The previous-value icon toggles: if its product is already in mOpenedTooltips, the call
        // passes true and closes it.
        switch (view.getId()) {
            case R.id.svm_distribution_frg_chevron_down:
                changeTooltipVisibility(view, false);
                break;
            case R.id.svm_distribution_frg_chevron_up:
                changeTooltipVisibility(view, true);
                break;
            case R.id.svm_distribution_frg_previous_value:
                changeTooltipVisibility(view, mOpenedTooltips.contains(view.getTag()));
                break;
            // The click lands on the holder, so the capture widget is looked up inside it. A
            // disabled widget ignores the click completely. An enabled but hidden one, as in price
            // or stock modes, still reports the selection without toggling.
            case R.id.svm_distribution_frg_row_dist_holder: {
                CaptureModeWidget widget = view.findViewById(R.id.svm_distribution_frg_row_dist);
                if (widget.isEnabled()) {
                    if (widget.getVisibility() == View.VISIBLE) {
                        widget.toggle(mDistributionCaptureMode);
                    }
                    onItemSelected(view);
                }
                break;
            }
            case R.id.svm_distribution_frg_row_facing_holder: {
                CaptureModeWidget widget = view.findViewById(R.id.svm_distribution_frg_row_facing);
                if (widget.isEnabled()) {
                    if (widget.getVisibility() == View.VISIBLE) {
                        widget.toggle(mFacingCaptureMode);
                    }
                    onItemSelected(view);
                }
                break;
            }
            // Price, the edit buttons, details and the tooltip apply views all end here. Each must
            // carry an Integer position tag, because onItemSelected reads it.
            default:
                onItemSelected(view);
                break;
        }
    }

    /**
     * Without a listener nothing happens, not even the numpad bookkeeping. For CalcButtons the
     * view id chooses the field, so clicking the facing edit of product 42 records FACING_SELECTED
     * for 42. The rebind then moves the highlight to that button.
     */
    private void onItemSelected(View view) {
        if (mListener != null) {
            mListener.onItemSelected(view, (Integer) view.getTag());
            DistributionModel model = getItem((Integer) view.getTag());
            if (view instanceof CalcButton) {
                NumPad.NumPadSelectedData.SelectedField selectedField =
                        NumPad.NumPadSelectedData.SelectedField.NOTHING_SELECTED;
                switch (view.getId()) {
                    case R.id.svm_distribution_frg_row_price_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED;
                        break;
                    case R.id.svm_distribution_frg_row_dist_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED;
                        break;
                    case R.id.svm_distribution_frg_row_facing_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED;
                        break;
                }
                mSelectedViewWithId.setSelection(selectedField, model.productId);
                view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                notifyDataSetChanged();
            }
        }
    }

    private void setupVisibility(ViewHolder holder) {
        holder.setVisibility(mPriceCaptureMode, holder.price);
        holder.setVisibility(mDistributionCaptureMode, holder.dist);
        holder.setVisibility(mFacingCaptureMode, holder.facing);
        holder.setVisibility(mPriceCaptureMode, holder.tooltipPrice);
        holder.setVisibility(mDistributionCaptureMode, holder.tooltipDist);
        holder.setVisibility(mFacingCaptureMode, holder.tooltipFacing);
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemSelected(OnItemSelectedListener fragment) {
        mListener = fragment;
    }

    /**
     * Ids are product ids, so the list sees a stable identity per product even when positions
     * change.
     */
    @Override
    public long getItemId(int position) {
        DistributionModel distribitionModel = getItem(position);
        return distribitionModel.productId;
    }

    /**
     * Leaving multi-select drops every checked row, so re-entering starts empty.
     */
    public void setMultiselectEnabled(boolean isEnabled) {
        mIsMultiselectEnabled = isEnabled;
        if (!mIsMultiselectEnabled)
            mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isMultiselectEnabled() {
        return mIsMultiselectEnabled;
    }

    public SparseIntegerArrayParcelable getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Saves the multi-select flag, the checked positions and the opened tooltips under fixed keys.
     * onRestoreInstanceState replaces the current objects with the restored ones and rebinds.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        outState.putParcelable(KEY_SELECTED_ITEMS, mSelectedItems);
        outState.putSerializable(KEY_OPENED_TOOLTIPS, mOpenedTooltips);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsMultiselectEnabled = savedInstanceState.getBoolean(KEY_MULTI_SELECT_ENABLED, false);
        mSelectedItems = savedInstanceState.getParcelable(KEY_SELECTED_ITEMS);
        mOpenedTooltips = (ArrayList<Integer>)savedInstanceState.getSerializable(KEY_OPENED_TOOLTIPS);
        notifyDataSetChanged();
    }

    /**
     * Always clears first; with selectAll every position from 0 to getCount() - 1 is mapped to its
     * product id. With false the result is an empty selection.
     */
    public void selectItems(boolean selectAll) {
        mSelectedItems.clear();
        if (selectAll)
            for (int i = 0; i < getCount(); i++) {
                mSelectedItems.put(i, getItem(i).productId);
            }
        notifyDataSetChanged();
    }

    /**
     * The position comes from the tag bindView set. Checking stores the product id and unchecking
     * removes the entry; the listener is told before the rows rebind.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton instanceof CheckBox) {
            int position = (int) compoundButton.getTag();
            DistributionModel model = getItem(position);
            if (isChecked)
                mSelectedItems.put(position, model.productId);
            else
                mSelectedItems.remove(position);

            if (mListener != null) {
                mListener.onCheckedChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the hosting screen: onItemSelected receives the clicked view and its row
     * position, and onCheckedChanged fires after each checkbox change has updated the selection.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);

        void onCheckedChanged();
    }
}
