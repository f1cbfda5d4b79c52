/*
 * Binds each product row of a visit's distribution list, showing distribution, facing and price
 * cells whose widgets depend on three CaptureModeEnum modes fixed at construction, plus an
 * optional panel of last recorded values and an out-of-stock reason spinner. newView inflates a
 * row, wraps it in a ViewHolder and wires listeners once through setupView; bindView then fills
 * that holder from the DistributionModel at each position. Clicks and checkbox changes come back
 * through onClick and onCheckedChanged, which read the row position from the view tag set in
 * bindView and forward actions to the OnItemActionListener. Selection, multiselect checks, opened
 * panels and the numpad-selected field live in adapter fields, and changing them is followed by
 * notifyDataSetChanged so rows are rebound; onSaveInstanceState and onRestoreInstanceState carry
 * part of that state across recreation.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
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
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class DistributionAdapter extends EntityLoaderAdapter<DistributionModel> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Outlet card id written to the database together with each out-of-stock reason chosen in
     * initReasonOOS.
     */
    private final long mOlCardId;
    private static final String KEY_MULTI_SELECT_ENABLED = "DistributionAdapter.KEY_MULTI_SELECT_ENABLED";
    private static final String KEY_SELECTED_ITEMS = "DistributionAdapter.KEY_SELECTED_ITEMS";
    private static final String KEY_SELECTED_ID = "DistributionAdapter.KEY_SELECTED_ID";
    private static final String KEY_OPENED_TOOLTIPS = "DistributionAdapter.KEY_OPENED_TOOLTIPS";
    /**
     * Marks a value that was never entered: STOCK cells display it as DISTRIBUTION_DEFAULT_VALUE,
     * initBackgroundColor treats it as untouched, and bindView treats it as not distributed.
     */
    private static final String DEFAULT_VALUE = "-1";
    /**
     * Loaded once in the constructor and shared by the reason spinner adapter of every row.
     */
    private final List<DistributionReasonOOSAdapter.ReasonModel> mReasonOOSList;

    /**
     * Caches the views of one inflated row and knows how to show each cell for a capture mode;
     * newView stores it as the row's tag so bindView can reuse it when the row is recycled.
     */
    private static class ViewHolder {
        ImageView openDetails;
        RelativeLayout mFullListItem;
        ImageView UPLImageView;
        TextView name;
        CheckBox multiSelect;
        ItemHolderCalc dist;
        ItemHolderCalc facing;
        ItemHolder lastDist;
        ItemHolder lastFacing;
        View allTooltipApply;
        View distrTooltipApply;
        View facingTooltipApply;
        CalcButton priceCalcBtn;
        ItemHolder lastPrice;
        View priceTooltipApply;
        View selectedIndicator;
        View tooltipContainer;
        View tooltipImage;
        View chevronContainer;
        ImageView btnExpand;
        /**
         * Text shown in a STOCK cell when its value is null or DEFAULT_VALUE, so an unset count
         * reads as 0.
         */
        String DISTRIBUTION_DEFAULT_VALUE = "0";
        ImageView lastSoldIndicator;
        Spinner reasonOOS;

        public ViewHolder(View view) {
            mFullListItem = (RelativeLayout) view.findViewById(R.id.full_item_distribution);
            UPLImageView = (ImageView) view.findViewById(R.id.distribution_frg_row_upl_image);
            name = (TextView) view.findViewById(R.id.distribution_frg_row_name);
            multiSelect = (CheckBox) view.findViewById(R.id.distribution_frg_row_multiselect);
            priceCalcBtn = (CalcButton) view.findViewById(R.id.distribution_frg_row_price_holder);
            dist = new ItemHolderCalc(view,
                    R.id.distribution_frg_row_dist_holder,
                    R.id.distribution_frg_row_dist_edit,
                    R.id.distribution_frg_row_dist);
            facing = new ItemHolderCalc(view,
                    R.id.distribution_frg_row_facing_holder,
                    R.id.distribution_frg_row_facing_edit,
                    R.id.distribution_frg_row_facing);
            // The last price gets 0 instead of a capture widget id; in STOCK and PRICE modes the
            // capture field is only touched behind null checks.
            lastPrice = new ItemHolder(view,
                    R.id.distribution_frg_row_tooltip_last_price_holder,
                    R.id.distribution_frg_row_tooltip_last_price_edit,
                    0);
            lastDist = new ItemHolder(view,
                    R.id.distribution_frg_row_tooltip_last_dist_holder,
                    R.id.distribution_frg_row_tooltip_last_dist_edit,
                    R.id.distribution_frg_row_tooltip_last_dist);
            lastFacing = new ItemHolder(view,
                    R.id.distribution_frg_row_tooltip_last_facing_holder,
                    R.id.distribution_frg_row_tooltip_last_facing_edit,
                    R.id.distribution_frg_row_tooltip_last_facing);
            tooltipContainer = view.findViewById(R.id.distribution_frg_row_tooltip_container);
            allTooltipApply = view.findViewById(R.id.distribution_frg_row_tooltip_last_all_values);
            distrTooltipApply = view.findViewById(R.id.distribution_frg_row_tooltip_last_dist_holder);
            facingTooltipApply = view.findViewById(R.id.distribution_frg_row_tooltip_last_facing_holder);
            priceTooltipApply = view.findViewById(R.id.distribution_frg_row_tooltip_last_price_holder);
            selectedIndicator = view.findViewById(R.id.distribution_frg_row_selected_indicator);
            tooltipImage = view.findViewById(R.id.distribution_frg_previous_value);
            chevronContainer = view.findViewById(R.id.distribution_frg_chevron_container);
            btnExpand = view.findViewById(R.id.btnExpand);
            openDetails = view.findViewById(R.id.row_frg_distribution_details);
            lastSoldIndicator = view.findViewById(R.id.item_today_outlet_task_last_sold_indicator);
            reasonOOS = view.findViewById(R.id.svm_distribution_frg_reason_oos);
        }

        /**
         * Counts the visible interactive cells: facing, distribution, price, tooltip image and
         * details button. bindView hides the reason spinner once the count reaches 4 and reports
         * it once to the clickable-zones listener. Example: distribution, price and details
         * visible with facing and tooltip image gone gives 3, so the spinner may show. The details
         * button is INVISIBLE in multiselect mode and then not counted.
         */
        public int getClickableZonesCount() {
            int count = facing.holder.getVisibility() == View.VISIBLE ? 1 : 0;
            if (dist.holder.getVisibility() == View.VISIBLE)
                count++;
            if (priceCalcBtn.getVisibility() == View.VISIBLE)
                count++;
            if (tooltipImage.getVisibility() == View.VISIBLE)
                count++;
            if (openDetails.getVisibility() == View.VISIBLE)
                count++;

            return count;
        }

        /**
         * Hides the whole cell when the mode is null or NOT_FIX, then shows the tap widget for
         * PRESENCE and ABSENCE or the text field for STOCK and PRICE. A null mode returns right
         * after hiding, leaving the inner views as they were.
         */
        public void setVisibility(CaptureModeEnum type, ItemHolder holder) {
            holder.holder.setVisibility(type == null || type == CaptureModeEnum.NOT_FIX ? View.GONE
                    : View.VISIBLE);
            if (type == null)
                return;
            switch (type) {
                case PRESENCE:
                case ABSENCE:
                    holder.capture.setVisibility(View.VISIBLE);
                    holder.edit.setVisibility(View.GONE);
                    break;
                case STOCK:
                case PRICE:
                    if (holder.capture != null)
                        holder.capture.setVisibility(View.GONE);
                    holder.edit.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Same rules as the ItemHolder overload, applied to a cell whose text part is a
         * CalcButton.
         */
        public void setVisibility(CaptureModeEnum type, ItemHolderCalc holder) {
            holder.holder.setVisibility(type == null || type == CaptureModeEnum.NOT_FIX ? View.GONE
                    : View.VISIBLE);
            if (type == null)
                return;
            switch (type) {
                case PRESENCE:
                case ABSENCE:
                    holder.capture.setVisibility(View.VISIBLE);
                    holder.edit.setVisibility(View.GONE);
                    break;
                case STOCK:
                case PRICE:
                    if (holder.capture != null)
                        holder.capture.setVisibility(View.GONE);
                    holder.edit.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * The price button shows only in STOCK and PRICE modes; PRESENCE and ABSENCE hide it just
         * like NOT_FIX and null, because a button has no tap widget to fall back on.
         */
        public void setVisibility(CaptureModeEnum type, CalcButton button) {
            button.setVisibility(type == null || type == CaptureModeEnum.NOT_FIX ? View.GONE :
                    View.VISIBLE);
            if (type == null)
                return;
            switch (type) {
                case PRESENCE:
                case ABSENCE:
                    button.setVisibility(View.GONE);
                    break;
                case STOCK:
                case PRICE:
                    button.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Writes a value into a last-values cell by mode: PRESENCE and ABSENCE map the string to a
         * widget state, STOCK shows "0" for null or "-1", PRICE shows the text unchanged. The
         * enabled flag is applied even when the mode is null.
         */
        public void update(CaptureModeEnum type, ItemHolder holder, String value, boolean isEnabled) {
            if (type != null) {
                switch (type) {
                    case PRESENCE:
                    case ABSENCE:
                        holder.capture.setState(WidgetStateEnum.getStateByValueStandard(value));
                        break;
                    case STOCK:
                        holder.edit.setText(value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value);
                        break;
                    case PRICE:
                        holder.edit.setText(value);
                        break;
                }
            }
            holder.setEnabled(isEnabled);
        }

        /**
         * In PRESENCE and ABSENCE the value sets both the widget state and the text of the
         * CalcButton behind it, so the button keeps the raw value as well; otherwise it matches
         * the ItemHolder overload.
         */
        public void update(CaptureModeEnum type, ItemHolderCalc holder, String value, boolean isEnabled) {
            if (type != null) {
                switch (type) {
                    case PRESENCE:
                    case ABSENCE:
                        holder.capture.setState(WidgetStateEnum.getStateByValueStandard(value));
                        holder.edit.setText(value == null
                                // "3" is not shown as a value
                                || value.equals("3") ? "" : value);
                        break;
                    case STOCK:
                        holder.edit.setText(value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value);
                        break;
                    case PRICE:
                        holder.edit.setText(value);
                        break;
                }
            }
            holder.setEnabled(isEnabled);
        }

        /**
         * Only STOCK and PRICE write text, because setVisibility keeps the price button hidden in
         * every other mode; the enabled flag is still applied.
         */
        public void update(CaptureModeEnum type, CalcButton button, String value, boolean isEnabled) {
            if (type != null) {
                switch (type) {
                    case STOCK:
                        button.setText(value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value);
                        break;
                    case PRICE:
                        button.setText(value);
                        break;
                }
            }
            button.setEnabled(isEnabled);
        }
    }

    /**
     * Groups one cell's container, its text view and its optional capture widget, all looked up by
     * id under the same row.
     */
    private static class ItemHolder {
        View holder;
        TextView edit;
        CaptureModeWidget capture;


        public ItemHolder(View container, int holder, int textView, int capture) {
            this.holder = container.findViewById(holder);
            edit = (TextView) container.findViewById(textView);
            this.capture = container.findViewById(capture);
            if (this.capture != null) {
                this.capture.setNeedPressedState(false);
            }
        }

        public void setEnabled(boolean isEnabled) {
            edit.setEnabled(isEnabled);
            if (capture != null) {
                capture.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Like ItemHolder, but the text part is a CalcButton that opens the numpad.
     */
    private static class ItemHolderCalc {
        View holder;
        CalcButton edit;
        CaptureModeWidget capture;

        public ItemHolderCalc(View container, int holder, int editButton, int capture) {
            this.holder = container.findViewById(holder);
            this.edit = container.findViewById(editButton);
            this.capture = container.findViewById(capture);
            edit.setLongClickable(true);
            this.capture.setLongClickable(true);
            if (this.capture != null) {
                this.capture.setNeedPressedState(false);
            }
        }

        public void setEnabled(boolean isEnabled) {
            edit.setEnabled(isEnabled);
            if (capture != null)
                capture.setEnabled(isEnabled);
        }


        /**
         * The listener and the position tag go to all three views, so a tap anywhere in the cell
         * reaches onClick with the row position.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            edit.setOnClickListener(onClickListener);
            capture.setOnClickListener(onClickListener);
            holder.setOnClickListener(onClickListener);
        }

        public void setTag(int tag) {
            edit.setTag(tag);
            capture.setTag(tag);
            holder.setTag(tag);
        }
    }

    private OnItemActionListener mListener;
    private boolean mIsMultiselectEnabled;

    /**
     * Outlet map ids for the UPL id given to the constructor; passed to UPL when drawing each
     * product's highlight pentagon.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * Product ids, not positions, of rows whose last-values panel is expanded in TOOLTIP mode;
     * saved and restored with the instance state.
     */
    private ArrayList<Integer> mOpenedTooltips = new ArrayList<>();
    /**
     * Remembers which field (distribution, price or facing) of which product holds the numpad, so
     * bindView can redraw that selection on recycled rows.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    private ArrayList<Integer> mChangedItemIndexList = new ArrayList<>();
    // standard selection
    private int mSelection = -1;
    private CaptureModeEnum mPriceCaptureMode;
    private CaptureModeEnum mDistributionCaptureMode;
    private CaptureModeEnum mFacingCaptureMode;
    private EAutoFillingMode fillingMode;

    /**
     * Position of the row that shows the selection indicator, -1 until the first click; onClick
     * and setSelectedPosition update it.
     */
    private int mSelectedPosition;
    /**
     * View id of the CalcButton last used to open the numpad, 0 when none.
     */
    private int mSelectedCalcBtnId;
    private int mColorNormal;
    private int mColorConcurrent;
    /**
     * Checked rows in multiselect mode, keyed by position with the product id as value.
     */
    private SparseIntegerArrayParcelable mSelectedItems;
    private boolean mIsFacingEnabled;
    private boolean mIsOneLineProdName;
    /**
     * One-shot callback: bindView hands it the clickable-zone count of the first row it binds and
     * then clears it.
     */
    private Consumer<Integer> mClickableZonesListener;

    /**
     * The three capture modes and the filling mode stay fixed for the adapter's life; setupView
     * applies the capture modes to each newly inflated row. Colors, the UPL outlet map, the name
     * preference and the reason list are all read here once.
     */
    protected DistributionAdapter(Fragment fragment, View view, long uplId,
                                  CaptureModeEnum priceCaptureMode, CaptureModeEnum distributionCaptureMode, CaptureModeEnum facingCaptureMode,
                                  EAutoFillingMode fillingMode, boolean isFacingEnabled, long olCardId) {
        super(fragment, view);
        mPriceCaptureMode = priceCaptureMode;
        mDistributionCaptureMode = distributionCaptureMode;
        mFacingCaptureMode = facingCaptureMode;
        this.fillingMode = fillingMode;
        mOlCardId = olCardId;
        mSelectedPosition = -1;
        mSelectedCalcBtnId = 0;
        mColorNormal = mFragment.getResources().getColor(R.color._color_black_950);
        mColorConcurrent = mFragment.getResources().getColor(R.color._color_blue);
        mSelectedItems = new SparseIntegerArrayParcelable();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(uplId));
        mIsFacingEnabled = isFacingEnabled;

        // When this preference is true, bindView clips product names to one ellipsized line.
        mIsOneLineProdName = Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get();
        mReasonOOSList = DbDistribution.getReasonsOOS();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mFragment.getResources().getColor(R.color._color_white));
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        final View currentView = LayoutInflater.from(mFragment.getContext())
                .inflate(R.layout.item_frg_distribution_row, parent, false);
        final ViewHolder viewHolder = new ViewHolder(currentView);
        currentView.setTag(viewHolder);
        setupView(viewHolder);

        // Expand the touch areas of the row's controls
        currentView.post(() -> {
            // Deferred with post rather than run during inflation, the combined delegate lets taps
            // near the distribution, facing, price and checkbox views reach them; bindView later
            // switches the checkbox area on or off.
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(currentView);
            touchDelegateComposite.setTouchDelegate(viewHolder.dist.holder, currentView);
            touchDelegateComposite.setTouchDelegate(viewHolder.facing.holder, currentView);
            touchDelegateComposite.setTouchDelegate(viewHolder.priceCalcBtn, currentView);
            touchDelegateComposite.setTouchDelegate(viewHolder.multiSelect, currentView);
            currentView.setTouchDelegate(touchDelegateComposite);
        });

        return currentView;
    }

    @Override
    protected void bindView(View v, int position) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        DistributionModel model = getItem(position);

        // Each clickable view carries the row position, so onClick and onCheckedChanged can fetch
        // the current model even after the view is recycled.
        holder.priceCalcBtn.setTag(position);
        holder.dist.setTag(position);
        holder.facing.setTag(position);
        holder.multiSelect.setTag(position);
        holder.allTooltipApply.setTag(position);
        holder.distrTooltipApply.setTag(position);
        holder.facingTooltipApply.setTag(position);
        holder.priceTooltipApply.setTag(position);
        holder.openDetails.setTag(position);

        // UPL highlight pentagon for the product
        Drawable uplPentagon = UPL.getUPLProdsHilightPentagon(model.mProductId, false, mUplOLIdFilter);

        initBackgroundColor(holder, model);

        if (uplPentagon != null) {
            holder.UPLImageView.setVisibility(View.VISIBLE);
            holder.UPLImageView.setImageDrawable(uplPentagon);
        } else {
            holder.UPLImageView.setVisibility(View.GONE);
        }

        holder.name.setText(model.mName);
        holder.name.setTextColor(model.mIsConcurrent ? mColorConcurrent : mColorNormal);
        if (mIsOneLineProdName) {
            holder.name.setSingleLine(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.name.setSingleLine(false);
            holder.name.setEllipsize(null);
        }
        // The attachment icon marks products with content but is dropped in multiselect mode.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.name,
                model.mHasContent && !mIsMultiselectEnabled ? R.drawable._ic_attachment : 0, 0, 0, 0);

        // The multiselect touch area works only in multiselect mode
        v.post(() -> {
            TouchDelegateComposite touchDelegateComposite = (TouchDelegateComposite) v.getTouchDelegate();
            if (touchDelegateComposite != null) {
                touchDelegateComposite.setEnabled(holder.multiSelect, mIsMultiselectEnabled);
            }
        });

        boolean isChecked = false;
        if (mIsMultiselectEnabled) {
            // A row counts as checked only if the product id stored at this position equals the
            // model's. Example: position 3 stored for product 120 but now showing product 87 reads
            // as unchecked.
            isChecked = mSelectedItems.get(position, -1) == model.mProductId; // isChecked
            holder.multiSelect.setVisibility(View.VISIBLE);
            holder.openDetails.setVisibility(View.INVISIBLE);
            holder.multiSelect.setChecked(isChecked);
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        } else {
            holder.multiSelect.setVisibility(View.INVISIBLE);
            holder.openDetails.setVisibility(View.VISIBLE);
            holder.selectedIndicator.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        }

        // The price cell is active only for distributed products (and only for checked ones in multiselect mode)
        boolean isActive = mDistributionCaptureMode == CaptureModeEnum.PRESENCE
                || mDistributionCaptureMode == CaptureModeEnum.ABSENCE
                ? !model.mDistributionValue.equals(WidgetStateEnum.STATE_ABSENT.getStandardValue())
                && !model.mDistributionValue.equals(DEFAULT_VALUE)
                && !model.mDistributionValue.equals("0")
                : mDistributionCaptureMode == CaptureModeEnum.STOCK
                ? !model.mDistributionValue.equals("0")
                && !model.mDistributionValue.equals(DEFAULT_VALUE)
                : true;
        if (mIsMultiselectEnabled) isActive = isActive && isChecked;

        //initialize last value binding
        boolean isAbleShowLastValue = (fillingMode.equals(EAutoFillingMode.TOOLTIP)
                || fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP))
                && model.hasLastValues();
        // Last values are filled only in a tooltip mode and only when the model has them. The
        // extra tag on btnExpand and tooltipImage holds the ViewHolder that
        // changeTooltipVisibility reads back. Last distribution is always enabled, last facing
        // follows the facing flag and last price follows isActive.
        if (isAbleShowLastValue) {
            holder.update(mPriceCaptureMode, holder.lastPrice, model.getLastPrice(), isActive);
            holder.update(mDistributionCaptureMode, holder.lastDist, model.mLastDistributionValue, true);
            holder.update(mFacingCaptureMode, holder.lastFacing, model.mLastFacingValue, mIsFacingEnabled);
            holder.facingTooltipApply.setEnabled(mIsFacingEnabled);
            holder.priceTooltipApply.setEnabled(isActive);
            holder.btnExpand.setTag(position);
            holder.btnExpand.setTag(R.id.distribution_view_container, holder);
            holder.tooltipImage.setTag(position);
            holder.tooltipImage.setTag(R.id.distribution_view_container, holder);

        }

        // The tooltip image appears only in TOOLTIP mode and is disabled when there is nothing to
        // show.
        holder.tooltipImage.setVisibility(fillingMode.equals(EAutoFillingMode.TOOLTIP) ? View.VISIBLE : View.GONE);
        holder.tooltipImage.setEnabled(isAbleShowLastValue);

        // The chevron area is GONE outside the tooltip modes; inside them it is INVISIBLE rather
        // than GONE when no last values exist, so it keeps its space in the layout.
        int chevronContainerVisibilityFlag = View.GONE;
        if (fillingMode.equals(EAutoFillingMode.TOOLTIP) || fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            chevronContainerVisibilityFlag = isAbleShowLastValue ? View.VISIBLE : View.INVISIBLE;
        }
        holder.chevronContainer.setVisibility(chevronContainerVisibilityFlag);

        // The opened state is looked up by product id, matching what onClick stores.
        initTooltipVisibility(holder, mOpenedTooltips.contains(model.mProductId), isAbleShowLastValue);


        // Price is enabled only when active and, in multiselect mode, checked; distribution is
        // enabled for every row outside multiselect and only for checked rows inside it.
        holder.update(mPriceCaptureMode, holder.priceCalcBtn, model.getPrice(), mIsMultiselectEnabled ? isActive && isChecked : isActive);
        holder.update(mDistributionCaptureMode, holder.dist, model.mDistributionValue, mIsMultiselectEnabled ? isChecked : true);

        // For products with mIsConcurrent set and a facing mode other than null or NOT_FIX, the
        // facing cell is drawn as a PRESENCE widget in the undefined-disabled state instead of
        // showing its value.
        boolean isConcurrentFacing = mFacingCaptureMode != null && mFacingCaptureMode != CaptureModeEnum.NOT_FIX && model.mIsConcurrent;
        holder.update(isConcurrentFacing
                        ? CaptureModeEnum.PRESENCE
                        : mFacingCaptureMode, holder.facing,
                isConcurrentFacing
                        ? WidgetStateEnum.STATE_UNDEFINED_DISABLED.getStandardValue()
                        : model.mFacingValue,
                mIsMultiselectEnabled ? isChecked && mIsFacingEnabled : mIsFacingEnabled);

        // Restore the numpad selection of this row
        if (mSelectedViewWithId.checkId(model.mProductId)) {
            // One cell is marked and the other two are reset, because a recycled row may still
            // show another product's numpad selection.
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED)) {
                holder.dist.edit.setSelected();
                holder.priceCalcBtn.resetSelection();
                holder.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED)) {
                holder.priceCalcBtn.setSelected();
                holder.dist.edit.resetSelection();
                holder.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED)) {
                holder.facing.edit.setSelected();
                holder.priceCalcBtn.resetSelection();
                holder.dist.edit.resetSelection();
            }
        } else {
            // Rows that are not the numpad's product clear all three cells.
            holder.priceCalcBtn.resetSelection();
            holder.dist.edit.resetSelection();
            holder.facing.edit.resetSelection();
        }
        // The zone count runs after the multiselect block, so the details button's visibility for
        // the current mode is already counted.
        boolean showReasonOOS = mDistributionCaptureMode != CaptureModeEnum.STOCK
                && mDistributionCaptureMode != CaptureModeEnum.NOT_FIX
                // If Reason OOS = False => then don't show the reason field
                && UserPrefs.getObj().REASON_OOS.get()
                // If there are four or more clickable zones => then don't show the reason field
                && holder.getClickableZonesCount() < 4;
        holder.reasonOOS.setVisibility(showReasonOOS ? View.VISIBLE : View.GONE);
        // When allowed, the spinner is VISIBLE only for products marked absent and INVISIBLE
        // otherwise, so the layout stays the same across rows.
        if (showReasonOOS) {
            holder.reasonOOS.setVisibility(holder.dist.capture.getState() == WidgetStateEnum.STATE_ABSENT
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }
        // Cleared after the first call, so the listener hears one count per registration.
        if (mClickableZonesListener != null) {
            mClickableZonesListener.accept(holder.getClickableZonesCount());
            mClickableZonesListener = null;
        }
        holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold));
        holder.lastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);

        // Runs after the spinner's visibility is final, since initReasonOOS returns early for
        // spinners that are not VISIBLE.
        initReasonOOS(model, holder.reasonOOS);
    }

    /**
     * Picks the row color: selected product first, then white when distribution and facing are
     * both "-1" and the price is null or 0, otherwise the changed color. Example: a product with
     * distribution "1" and no price, not selected, gets the changed color.
     */
    private void initBackgroundColor(ViewHolder holder, DistributionModel model) {
        int drawableBackgroundIdRes = mSelection == model.mProductId
                ? R.color._color_selected_item
                : model.mDistributionValue.equals("-1") && model.mFacingValue.equals("-1") && (model.mPrice == null || model.mPrice.equals(0d))
                ? R.color._color_white
                : R.color._color_changed_item;

        int drawableBackgroundColor = mListView.getContext().getResources().getColor(drawableBackgroundIdRes);
        holder.mFullListItem.setBackgroundColor(drawableBackgroundColor);
        holder.tooltipContainer.setBackgroundColor(drawableBackgroundColor);
    }

    public void setClickableZonesListener(Consumer<Integer> listener){
        mClickableZonesListener = listener;
    }

    /**
     * Builds a new reason adapter for the spinner on every bind and preselects the model's stored
     * reason when there is one.
     */
    private void initReasonOOS(DistributionModel model, Spinner spinner) {
        if (!(spinner.getVisibility() == View.VISIBLE)) return;

        // The listener is detached before setAdapter and setSelection and reattached only in a
        // posted runnable, so the callback of the row's previous binding, which holds the previous
        // model, cannot fire while this model's reason is restored.
        spinner.setOnItemSelectedListener(null);
        DistributionReasonOOSAdapter adapter = new DistributionReasonOOSAdapter(mFragment.getContext(), mReasonOOSList, true);
        spinner.setAdapter(adapter);
        if (model.mOutOfStockReason != null) {
            spinner.setSelection(adapter.getItemPosition(model.mOutOfStockReason));
        }
        spinner.post(() -> spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the reason id in the model and writes it at once with the model's
                // distribution value and price.
                model.mOutOfStockReason = ((DistributionReasonOOSAdapter.ReasonModel) adapter.getItem(position)).mReasonId;
                com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution.setDistribution(mOlCardId,
                        String.valueOf(model.mProductId),
                        model.mDistributionValue,
                        String.valueOf(model.mPrice),
                        model.mOutOfStockReason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));
    }

    public void resetSelectedCalcView() {
        mSelectedCalcBtnId = 0;
    }

    @Override
    public long getItemId(int position) {
        // The product id serves as the stable row id.
        return getItem(position).mProductId;
    }

    /**
     * TOOLTIP follows the user-toggled open state; ALWAYS_SHOW_TOOLTIP hides the expand button and
     * shows the panel whenever last values exist; every other mode hides both.
     */
    private void initTooltipVisibility(final ViewHolder holder, boolean isOpened, boolean isAbleShowLastValue) {
        int chevronImageVisibilityFlag;
        if (fillingMode.equals(EAutoFillingMode.TOOLTIP)) {
            setTooltipVisibility(holder, isOpened);
        } else {
            if (fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
                holder.btnExpand.setVisibility(View.GONE);
                chevronImageVisibilityFlag = isAbleShowLastValue ? View.VISIBLE : View.GONE;
                holder.tooltipContainer.setVisibility(chevronImageVisibilityFlag);
            } else {
                holder.btnExpand.setVisibility(View.GONE);
                holder.tooltipContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setTooltipVisibility(final ViewHolder holder, boolean isOpened) {
        holder.btnExpand.setImageResource(isOpened ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        holder.tooltipContainer.setVisibility(isOpened ? View.VISIBLE : View.GONE);
    }

    /**
     * isOpened is the state before the tap and the panel flips to the opposite. The position
     * argument receives a product id from onClick, and remove with an Integer removes that value
     * rather than an index. Closing rebinds the list; opening only changes this row until the next
     * bind.
     */
    private void changeTooltipVisibility(View view, boolean isOpened, int position) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.distribution_view_container);
        setTooltipVisibility(holder, !isOpened);
        if (isOpened) {
            mOpenedTooltips.remove(((Integer) position));
            notifyDataSetChanged();
        } else {
            mOpenedTooltips.add((Integer) position);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view with this listener gets a position tag in bindView. Selection is set before
        // dispatch, and onSelectedPositionChanged at the end rebinds the list and notifies the
        // listener.
        int position = (int) v.getTag();
        DistributionModel model = getItem(position);
        setSelection(model.mProductId);
        mSelectedPosition = position;
        switch (v.getId()) {
            case R.id.distribution_frg_row_dist_holder:
            case R.id.distribution_frg_row_dist_edit:
            case R.id.distribution_frg_row_dist:
                // In tap modes the widget is found under v (v itself or a child), cycled to its
                // next state and handed to the listener; in calc modes only CalcButton taps open
                // the numpad, record the selection and tag the button with it.
                if (mDistributionCaptureMode == CaptureModeEnum.ABSENCE
                        || mDistributionCaptureMode == CaptureModeEnum.PRESENCE) {
                    ((CaptureModeWidget) v.findViewById(R.id.distribution_frg_row_dist)).toggle(mDistributionCaptureMode);
                    mListener.onShowDistributionCalc(v.findViewById(R.id.distribution_frg_row_dist), model);
                } else {
                    if (v instanceof CalcButton) {
                        mListener.onShowDistributionCalc(v, model);
                        mSelectedCalcBtnId = v.getId();
                        mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED, model.mProductId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                    }
                }
                break;
            case R.id.distribution_frg_row_price_holder:
                mSelectedCalcBtnId = v.getId();
                mListener.onShowPriceCalc(v, model);
                mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED, model.mProductId);
                v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                break;
            case R.id.distribution_frg_row_facing_edit:
            case R.id.distribution_frg_row_facing_holder:
            case R.id.distribution_frg_row_facing:
                // Facing follows the distribution rules, except that products with mIsConcurrent
                // set never open the numpad in calc modes.
                if (mFacingCaptureMode == CaptureModeEnum.ABSENCE
                        || mFacingCaptureMode == CaptureModeEnum.PRESENCE) {
                    ((CaptureModeWidget) v.findViewById(R.id.distribution_frg_row_facing)).toggle(mFacingCaptureMode).getStandardValue();
                    mListener.onShowFacingCalc(v.findViewById(R.id.distribution_frg_row_facing), model);
                } else {
                    if (v instanceof CalcButton) {
                        if (!model.mIsConcurrent) {
                            mListener.onShowFacingCalc(v, model);
                            mSelectedCalcBtnId = v.getId();
                            mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED, model.mProductId);
                            v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        }
                    }
                }
                break;
            case R.id.distribution_frg_row_tooltip_last_price_holder:
                mListener.onPriceTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_dist:
            case R.id.distribution_frg_row_tooltip_last_dist_edit:
            case R.id.distribution_frg_row_tooltip_last_dist_holder:
                mListener.onDistributionTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_facing:
            case R.id.distribution_frg_row_tooltip_last_facing_edit:
            case R.id.distribution_frg_row_tooltip_last_facing_holder:
                mListener.onFacingTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_all_values:
                mListener.onAllTooltipClick(model);
                break;
            case R.id.distribution_frg_previous_value:
            // The tooltip image and the chevron both toggle the panel, keyed by product id.
            case R.id.btnExpand:
                changeTooltipVisibility(v, mOpenedTooltips.contains((Integer) model.mProductId), model.mProductId);
                break;
            case R.id.row_frg_distribution_details:
                mListener.onDetailsClick(position);
                break;
                default:
                    break;
        }
        onSelectedPositionChanged(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the multiselect checkbox reports here; its position tag maps to the model, and
        // rebinding updates which cells of the checked rows are enabled.
        if (button instanceof CheckBox) {
            int position = (int) button.getTag();
            DistributionModel item = getItem(position);

            if (isChecked)
                mSelectedItems.put(position, item.mProductId);
            else
                mSelectedItems.remove(position);

            if (mListener != null) {
                mListener.onItemSelected();
            }

            notifyDataSetChanged();
        }
    }

    public ArrayList<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    /**
     * Runs once per inflated row: the capture-mode visibility and the listeners do not depend on
     * row data, so bindView does not repeat them. The facing cell gets a click listener only when
     * facing is enabled.
     */
    private void setupView(final ViewHolder holder) {
        holder.setVisibility(mPriceCaptureMode, holder.priceCalcBtn);
        holder.setVisibility(mDistributionCaptureMode, holder.dist);
        holder.setVisibility(mFacingCaptureMode, holder.facing);
        holder.priceCalcBtn.setOnClickListener(this);
        holder.openDetails.setOnClickListener(this);
        holder.dist.setOnClickListener(this);
        holder.facing.setOnClickListener(mIsFacingEnabled ? this : null);
        holder.multiSelect.setOnCheckedChangeListener(this);
        int colorTransparent = ContextCompat.getColor(mFragment.getContext(), R.color.transparent);
        holder.dist.holder.setBackgroundColor(colorTransparent);
        holder.facing.holder.setBackgroundColor(colorTransparent);

        holder.allTooltipApply.setOnClickListener(this);
        holder.distrTooltipApply.setOnClickListener(this);
        holder.facingTooltipApply.setOnClickListener(this);
        holder.priceTooltipApply.setOnClickListener(this);

        holder.setVisibility(mPriceCaptureMode, holder.lastPrice);
        holder.setVisibility(mDistributionCaptureMode, holder.lastDist);
        holder.setVisibility(mFacingCaptureMode, holder.lastFacing);
        holder.btnExpand.setOnClickListener(this);
        holder.tooltipImage.setOnClickListener(this);
    }

    /**
     * Saves the multiselect flag, checked rows, selected position and opened panels; mSelection
     * and the numpad selection are not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        outState.putParcelable(KEY_SELECTED_ITEMS, mSelectedItems);
        outState.putInt(KEY_SELECTED_ID, mSelectedPosition);
        outState.putSerializable(KEY_OPENED_TOOLTIPS, mOpenedTooltips);
    }

    /**
     * Restores the saved fields and rebinds; a missing selected position falls back to 0.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsMultiselectEnabled = savedInstanceState.getBoolean(KEY_MULTI_SELECT_ENABLED, false);
        mSelectedItems = savedInstanceState.getParcelable(KEY_SELECTED_ITEMS);
        mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_ID, 0);
        mOpenedTooltips = ((ArrayList<Integer>) savedInstanceState.getSerializable(KEY_OPENED_TOOLTIPS));
        notifyDataSetChanged();
    }

    /**
     * Clears all checks, then, when asked, checks every current row by position; the listener
     * hears of it after the rebind.
     */
    public void selectItems(boolean doSelection) {
        mSelectedItems.clear();

        if (doSelection) {
            for (int i = 0; i < getCount(); i++) {
                DistributionModel item = getItem(i);
                mSelectedItems.put(i, item.mProductId);
            }
        }

        notifyDataSetChanged();

        if (mListener != null) {
            mListener.onItemSelected();
        }
    }

    /**
     * Rebinds all rows so only the new position shows the selection indicator.
     */
    public void setSelectedPosition(int selectedId) {
        mSelectedPosition = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public void onSelectedPositionChanged(int position) {
        setSelectedPosition(position);

        if (mListener != null) {
            mListener.onItemSelected();
        }
    }

    public DistributionAdapter setActionListener(OnItemActionListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Turning multiselect off drops all checked rows; the rebind swaps the checkboxes back for the
     * details buttons.
     */
    public void setMultiselectEnabled(boolean isEnabled) {
        mIsMultiselectEnabled = isEnabled;

        if (!isEnabled) {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isMultiselectEnabled() {
        return mIsMultiselectEnabled;
    }

    public SparseIntegerArrayParcelable getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Callbacks for the hosting screen. The calc callbacks receive the tapped view, which is the
     * capture widget in tap modes and the CalcButton in calc modes.
     */
    public interface OnItemActionListener {
        void onAllTooltipClick(DistributionModel item);

        void onDetailsClick(int position);

        void onDistributionTooltipClick(DistributionModel item);

        void onFacingTooltipClick(DistributionModel item);

        void onItemSelected();

        void onPriceTooltipClick(DistributionModel item);

        void onShowDistributionCalc(View view, DistributionModel item);

        void onShowFacingCalc(View view, DistributionModel item);

        void onShowPriceCalc(View view, DistributionModel item);
    }
}
