/*
 * Binds a list of POS equipment rows for one outlet and lets the user edit four quantities per row
 * (installed, removed, ordered, confirmed) through one shared NumPad calculator. A cell click goes
 * to onClickListener, which copies the row model, records the selection and asks showCalc to open
 * the pad or reuse it. Before the pad switches field or row, checkCalcLocked and the reuse
 * branches save the pending input of the field that was open. Each setter stores the values with
 * DbPosEquipment and then calls the refresh listener to reload the list. Changed rows are tracked
 * by POS id and painted with their own background in bindView. Two construction paths choose an
 * outlet-card or a session context, which decides where confirmed quantities are stored and which
 * cells appear.
 */
package com.solroren.sw.general.pos;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.NumPad.LifeCycleCallback;
import com.solroren.sw.core.numpad.NumPad.NumPadSelectedData;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The only abstract method declared here is getSqlFilterExpression; inflation, binding, editing
 * and saving all live in this class, while mCollection, mFragment and refresh are inherited.
 */
public abstract class PosEquipmentAdapter extends EntityLoaderAdapter<PosEquipmentModel> {
    /**
     * Sentinel for "no row selected" in both mSelection and mSelectionCurrentId; update treats it
     * as a request to reload the whole list and scroll to the top.
     */
    public static final int NOT_SELECTED = -1;
    /**
     * Tag key under which a row view and its clickable children keep their adapter position, next
     * to the row model stored as the plain tag.
     */
    private static final int POS_POSITION = -1;

    /**
     * Called after every quantity save to reload the list; in the unconfirmed-reason flow it is
     * also cast to Fragment to be the dialog's target, so it must be a Fragment there.
     */
    private IRefreshListener mRefreshListener;
    private long mOutletId;
    private String mSessionId;
    /**
     * Passed only to the equipment request popup opened from the info indicator.
     */
    private int mOutletEditMode;
    /**
     * In a visit, QR icons reflect scan state and rows with nonzero current or ordered text are
     * marked changed on every bind.
     */
    private boolean mIsVisit;
    /**
     * True only for the session constructor; it hides the removed cell, and together with
     * mIsOldPosEnhanced hides the installed and ordered cells and routes confirmed quantities to
     * the session save.
     */
    private boolean isMKmode;
    /**
     * Set only by the session constructor; when true every calc cell is drawn disabled.
     */
    private boolean mIsReviewMode;
    /**
     * Set only by the outlet-card constructor; passed to every DbPosEquipment.setItemData call and
     * to the reason dialog in outlet-card mode.
     */
    private long mOlCardId;
    /**
     * Its type-filter flag switches rows between the quantity cells and the confirmed checkbox
     * layout, and hides the detail layouts.
     */
    private PosFilterStateHolder mFilterStateHolder;
    /**
     * POS-outlet map ids loaded once for the outlet and passed to UPL for each row's highlight
     * pentagon.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private boolean mIsOldPosEnhanced;
    /**
     * Adapter position of the selected row; update passes it to refresh so the list keeps its
     * place.
     */
    private int mSelection = NOT_SELECTED;
    /**
     * POS id of the highlighted row; bindView compares it with each row's mPosId, so the highlight
     * follows the POS rather than the position.
     */
    private int mSelectionCurrentId = NOT_SELECTED;
    /**
     * Despite the name it holds POS ids, not positions; an id is added at most once, and rows
     * whose id is present get the changed background.
     */
    private ArrayList<Integer> mChangedItemIndexList = new ArrayList<>();
    private OnDetailsClickListener mOnDetailsClickListener;
    private ToolbarActivity mToolbarActivity;
    /**
     * Read once per adapter from preferences; picks the activity and code source that
     * existsScannedCodes queries.
     */
    private boolean mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    /**
     * Sticky flag: once true it stays true, because updateExistsScannedCodes only queries when it
     * is false.
     */
    private boolean mExistsScannedCodes;
    /**
     * In a visit, makes an unrecognized QR-capable row show the plain QR icon instead of the
     * not-scanned one.
     */
    private boolean updateOnlyScannedQRImages;
    /**
     * Copy of the model of the last clicked calc cell; saves from the pad's Done button compare
     * against it to decide whether the row counts as changed.
     */
    private PosEquipmentModel mCurrentModel;
    /**
     * Copy of the model that was current before the latest calc click; saves triggered by
     * switching cells compare against it.
     */
    private PosEquipmentModel mPreviousModel;
    /**
     * The single calculator shared by all rows and fields; its model is the row being edited, and
     * showCalc either rebuilds it or reuses it.
     */
    private NumPad mNumPad;
    /**
     * Parent container handed to the pad each time it is shown.
     */
    private ViewGroup mListRootContainer;
    /**
     * Recomputed on every newView from the current configuration: true for landscape on a large or
     * larger screen.
     */
    private boolean mIsLandOnTablet;

    /**
     * Each flag is true from its pad's onCreate to its onDismiss, marking which field the open pad
     * edits; showCalc and checkCalcLocked read them to choose between building a pad, reusing it,
     * or saving its input first.
     */
    private boolean mNumPadInstalledLocked = false;
    private boolean mNumPadRemovedLocked = false;
    private boolean mNumPadOrderedLocked = false;
    private boolean mNumPadConfirmedLocked = false;
    /**
     * Which row (by POS id) and which field are under edit; set when a pad opens and read in
     * bindView to highlight the matching cell.
     */
    private NumPadSelectedData<Integer> mSelectedViewWithId = new NumPadSelectedData<>();

    /**
     * The four callback instances also act as field identifiers: checkCalcLocked compares the
     * passed callback by identity to skip saving the field being opened.
     */
    private LifeCycleCallback mNumPadInstalledCallback = new LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadInstalledLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadInstalledLocked = false;
        }
    };
    private LifeCycleCallback mNumPadRemovedCallback = new LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadRemovedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadRemovedLocked = false;
        }
    };
    private LifeCycleCallback mNumPadOrderedCallback = new LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadOrderedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOrderedLocked = false;
        }
    };
    private LifeCycleCallback mNumPadConfirmedCallback = new LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadConfirmedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadConfirmedLocked = false;
        }
    };
    /**
     * Holds the popup from the latest info indicator click; each such click creates a new one.
     */
    private EquipmentRequestMenu mNewInventoryMenuPopup;

    /**
     * Outlet-card mode: stores the card id and leaves isMKmode false, so confirmed quantities go
     * through setItemData and the removed cell can show.
     */
    public PosEquipmentAdapter(IRefreshListener refreshListener, long outletId, long olCardId,
                               PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced, int outletEditMode,
                               boolean isVisit, ViewGroup listRootContainer, ToolbarActivity toolbarActivity,
                               OnDetailsClickListener onDetailsClickListener, Fragment fragment, View listRootView,
                               boolean existsScannedCodes) {
        this(refreshListener, outletId, filterStateHolder, isOldPosEnhanced, outletEditMode, isVisit,
                listRootContainer, toolbarActivity, onDetailsClickListener, fragment, listRootView, existsScannedCodes);
        this.mOlCardId = olCardId;
        this.isMKmode = false;
    }

    /**
     * Session mode: stores the session id and sets isMKmode and the review flag; mIsOldPosEnhanced
     * receives the same value the shared constructor already set.
     */
    public PosEquipmentAdapter(IRefreshListener refreshListener, long outletId, String sessionId,
                               PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced, int outletEditMode,
                               boolean isVisit, ViewGroup listRootContainer, ToolbarActivity toolbarActivity,
                               OnDetailsClickListener onDetailsClickListener, boolean isReviewMode,
                               Fragment fragment, View listRootView, boolean existsScannedCodes) {
        this(refreshListener, outletId, filterStateHolder, isOldPosEnhanced, outletEditMode, isVisit,
                listRootContainer, toolbarActivity, onDetailsClickListener, fragment, listRootView, existsScannedCodes);
        this.mSessionId = sessionId;
        this.isMKmode = true;
        this.mIsOldPosEnhanced = isOldPosEnhanced;
        this.mIsReviewMode = isReviewMode;
    }

    /**
     * Shared setup: all fields are assigned before updateExistsScannedCodes runs, and the UPL
     * outlet map is read from the database once per adapter.
     */
    private PosEquipmentAdapter(IRefreshListener refreshListener, long outletId,
                                PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced, int outletEditMode,
                                boolean isVisit, ViewGroup listRootContainer, ToolbarActivity toolbarActivity,
                                OnDetailsClickListener onDetailsClickListener, Fragment fragment,
                                View listRootView, boolean existsScannedCodes) {
        super(fragment, listRootView);
        this.mRefreshListener = refreshListener;
        this.mOutletId = outletId;
        this.mOutletEditMode = outletEditMode;
        this.mIsVisit = isVisit;
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));
        this.mFilterStateHolder = filterStateHolder;
        this.mIsOldPosEnhanced = isOldPosEnhanced;
        this.mListRootContainer = listRootContainer;
        this.mOnDetailsClickListener = onDetailsClickListener;
        this.mToolbarActivity = toolbarActivity;
        this.mExistsScannedCodes = existsScannedCodes;
        // Queries the database only when the caller passed false; a true argument is kept without
        // checking.
        updateExistsScannedCodes();
    }

    public int getSelectionCurrentId() {
        return mSelectionCurrentId;
    }

    public void setSelectionCurrentId(int selectionCurrentId) {
        this.mSelectionCurrentId = selectionCurrentId;
    }

    public abstract String getSqlFilterExpression();

    /**
     * Only stores the flag; rows use it on their next bind.
     */
    public void updateOnlyScannedQRImages(boolean useOnlyScannedQRImage) {
        this.updateOnlyScannedQRImages = useOnlyScannedQRImage;
    }
    /**
     * Returns the adapter's own backing list, so changes made through it show up on the next bind.
     */
    public List<PosEquipmentModel> getCollection() {
        return mCollection;
    }

    /**
     * Returns the live list; callers that modify it change which rows are painted as changed.
     */
    public ArrayList<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }
    /**
     * Return the adapter position of the selected item
     */
    @Override
    public int getSelectedPosition() {
        return mSelection;
    }

    /**
     * get the POS id of the selected item
     */
    public int getSelectedPosId() {
        // Calls getItem twice with the stored position and returns -1 when that yields null.
        if (getItem(mSelection) != null) {
            return getItem(mSelection).mPosId;
        }
        return -1;
    }

    /**
     * Set a new selection
     * @param position adapter position of the item
     */
    public void setSelection(int position) {
        // Stores the position and triggers a full rebind.
        mSelection = position;
        notifyDataSetChanged();
    }

    /**
     * Returns true only when a visible pad was dismissed, after which all rows are rebound; false
     * leaves everything untouched.
     */
    public boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean isExistsScannedCodes() {
        return mExistsScannedCodes;
    }

    /**
     * Replaces the list reference itself, so later additions go into the caller's list.
     */
    public void setChangedItemIndexList(ArrayList<Integer> changedItemIndexList) {
        this.mChangedItemIndexList = changedItemIndexList;
    }

    /**
     * Inflates a row, caches its child views in a ViewHolder kept as the row's tag, and posts the
     * creation of a composite touch delegate over the four calc cells. Inflating with a null
     * parent means the XML root's layout parameters are not applied.
     */
    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View root = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_pos_equipment_row, null);
        holder.mFullListItem = (LinearLayout) root.findViewById(R.id.list_full_item);
        holder.mCurrentQTY = (TextView) root.findViewById(R.id.item_equipment_current_qty);
        holder.mCalcInstalledQTY = (CalcButton) root.findViewById(R.id.holder_item_equipment_installed_qty);
        holder.mCalcRemoved = (CalcButton) root.findViewById(R.id.holder_item_equipment_removed_qty);
        holder.mCalcOrderedQTY = (CalcButton) root.findViewById(R.id.holder_item_equipment_ordered_qty);
        holder.mCalcConfirmed = (CalcButton) root.findViewById(R.id.holder_item_equipment_confirmed_qty);
        holder.mUnconfirmedReasonLayout = (LinearLayout) root.findViewById(R.id.item_equipment_unconfirmed_reason_layout);
        holder.mPosDetailsLayout = (LinearLayout) root.findViewById(R.id.item_equipment_pos_details);
        holder.mPosBrandLayout = (LinearLayout) root.findViewById(R.id.item_equipment_pos_brand_name_layout);
        holder.mBrandName = (TextView) root.findViewById(R.id.item_equipment_pos_brand_name);
        holder.mSetupDate = (TextView) root.findViewById(R.id.item_equipment_install_date);
        holder.mSetupDateLayout = (LinearLayout) root.findViewById(R.id.item_equipment_install_date_layout);
        holder.mCbConfirmedQTY = (CheckedTextView) root.findViewById(R.id.item_equipment_cb_confirmed_qty);
        holder.mUnconfirmedReasonValue = (TextView) root.findViewById(R.id.item_equipment_unconfirmed_reason_value);
        holder.mPosName = (TextView) root.findViewById(R.id.item_equipment_pos_name);
        holder.mUplImage = (ImageView) root.findViewById(R.id.item_equipment_upl_image);
        holder.mNewPosDetail = (LinearLayout) root.findViewById(R.id.item_equipment_new_pos_details);
        holder.mNewPosSerialNo = (TextView) root.findViewById(R.id.item_equipment_new_serial_no);
        holder.mNewPosNfcCode = (TextView) root.findViewById(R.id.item_equipment_new_nfc_code);
        holder.mNewPosWOrderNo = (TextView) root.findViewById(R.id.item_equipment_new_order_no);
        holder.mNewPosInstalledDate = (TextView) root.findViewById(R.id.item_equipment_new_install_date);
        holder.mNewPosType = (TextView) root.findViewById(R.id.item_equipment_new_pos_type);
        holder.mNewPosBrandName = (TextView) root.findViewById(R.id.item_equipment_new_pos_brand_name);
        holder.mnewPosIssueDate = (TextView) root.findViewById(R.id.item_equipment_new_issue_date);
        holder.mNewPosTechnicalCondition = (TextView) root.findViewById(R.id.item_equipment_new_technical_condition);
        holder.mNewPosContractInfo = (TextView) root.findViewById(R.id.item_equipment_new_contract_info);
        holder.mNewContractDateFrom = (TextView) root.findViewById(R.id.item_equipment_new_contract_date_from);
        holder.mNewPosContractDateTo = (TextView) root.findViewById(R.id.item_equipment_new_contract_date_to);
        holder.mRepairStatusIndicator = (ImageView) root.findViewById(R.id.item_equipment_pos_repair_status_indicator);
        holder.mBLEIndicator = (ImageView) root.findViewById(R.id.item_equipment_pos_ble_indicator);
        holder.mQRIndicator = (ImageView) root.findViewById(R.id.item_equipment_pos_qr_indicator);
        holder.mInfoIndicator = (ImageView) root.findViewById(R.id.item_equipment_pos_info_indicator);
        holder.mInfoDetails = (ImageView) root.findViewById(R.id.holder_item_equipment_info);
        holder.mSelectionIndicator = root.findViewById(R.id.item_equipment_selection_indicator);
        root.setTag(holder);
        // Records the position the row was created for; bindView does not rewrite this root tag.
        root.setTag(POS_POSITION, position);
        Configuration configuration = mFragment.getResources().getConfiguration();
        // Example: a large-screen device held in landscape gives true; the same device in
        // portrait, or a normal-size phone in landscape, gives false.
        mIsLandOnTablet = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Posted rather than run inline, so the delegate is built from the view's message queue
        // after inflation; bindTouchDelegate later finds it through getTouchDelegate.
        root.post(() -> {
            //noinspection ConstantConditions,deprecation
            TouchDelegateComposite composite = new TouchDelegateComposite(root);
            composite.setTouchDelegate(holder.mCalcInstalledQTY, root);
            composite.setTouchDelegate(holder.mCalcRemoved, root);
            composite.setTouchDelegate(holder.mCalcOrderedQTY, root);
            composite.setTouchDelegate(holder.mCalcConfirmed, root);
            //noinspection deprecation
            root.setTouchDelegate(composite);
        });
        return root;
    }

    /**
     * Enables the widened touch areas of the row's calc cells as the cells themselves are enabled;
     * run after the row's layout by PosEquipmentBindRunnable.
     */
    void bindTouchDelegate(View root, ViewHolder holder, PosEquipmentModel currentItem, boolean isQTYVisible) {
        //noinspection deprecation
        TouchDelegateComposite touchDelegate = (TouchDelegateComposite) root.getTouchDelegate();
        // A new row gets its composite only when the post from newView has run; until then there
        // is nothing to enable and this call does nothing.
        if (touchDelegate != null) {
            touchDelegate.setEnabled(holder.mCalcRemoved, currentItem.mRemovedEnabled && isQTYVisible);
            touchDelegate.setEnabled(holder.mCalcConfirmed, currentItem.mConfirmedEnabled && isQTYVisible);
            // These conditions follow the enabled rules bindView uses for the same cells, without
            // the review-mode term.
            touchDelegate.setEnabled(holder.mCalcInstalledQTY, !currentItem.mIsNew
                    && currentItem.mInstalledEnabled && !mFilterStateHolder.getPosTypeFilterOn());
            touchDelegate.setEnabled(holder.mCalcOrderedQTY, !currentItem.mIsNew && !currentItem.mIsConcurrent
                    && currentItem.mOrderedEnabled && !mFilterStateHolder.getPosTypeFilterOn());
        }
    }

    /**
     * Redraws one row from its model: background, name, status indicators, the quantity cells for
     * the current filter and mode, the new-POS or existing-POS details, click targets, and the
     * highlight of the cell under edit. Views are reset as well as set in many branches because a
     * recycled row keeps whatever the previous item left.
     */
    @Override
    protected void bindView(View root, int position) {
        ViewHolder holder = (ViewHolder) root.getTag();
        PosEquipmentModel currentItem = getCollection().get(position);

        // In a visit, any row whose current or ordered text is not exactly "0" is marked changed
        // on bind; for example current "3" marks it, while "0" and "0" do not. The check is
        // textual, so "0.0" also counts as nonzero.
        if (mIsVisit && (!currentItem.mCurrentQTY.equals("0") || !currentItem.mOrderedQTY.equals("0"))) {
            addChangedModelToList(currentItem.mPosId);
        }
        // Background priority: the highlighted POS first, then a changed POS, then white.
        if (mSelectionCurrentId == currentItem.mPosId) {
            holder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_selected_item));
        } else if (mChangedItemIndexList.contains(currentItem.mPosId)) {
            holder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_changed_item));
        } else {
            holder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_white));
        }

        holder.mPosName.setText(currentItem.mPosName);
        // Concurrent equipment gets a blue name.
        holder.mPosName.setTextColor(currentItem.mIsConcurrent
                ? mFragment.getResources().getColor(R.color._color_blue)
                : mFragment.getResources().getColor(R.color.c__text_color_950));
        // A null pentagon hides the image and removes its right padding.
        Drawable posUpl = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, String.valueOf(currentItem.mPosId), mUplOLIdFilter);
        holder.mUplImage.setImageDrawable(posUpl);
        holder.mUplImage.setVisibility(posUpl == null ? View.GONE : View.VISIBLE);
        holder.mUplImage.setPadding(0, 0, posUpl == null ? 0 : mFragment.getResources().getDimensionPixelSize(R.dimen._base_padding_lr2), 0);
        
        // Outside a visit the QR icon only reflects availability. In a visit, a QR-capable row
        // shows a scanned, plain or not-scanned icon and loses its click; a row without QR shows
        // the no-QR icon and becomes clickable to request a scan.
        if (!mIsVisit) {
            holder.mQRIndicator.setImageResource(currentItem.mIsQRAvailable ? R.drawable._ic_qr_header : R.drawable._ic_no_qr_header);
        } else {
            if (currentItem.mIsQRAvailable) {
                // Clears a listener a recycled row may still carry from a row without QR.
                holder.mQRIndicator.setOnClickListener(null);
                // Recognition icons are used only when at least one scanned code exists; otherwise
                // the plain QR icon is shown.
                if (mExistsScannedCodes) {
                    holder.mQRIndicator.setImageResource(currentItem.mIsQRRecognized
                            ? R.drawable._ic_qr_scan_header
                            : (updateOnlyScannedQRImages
                                    ? R.drawable._ic_qr_header
                                    : R.drawable._ic_qr_not_scan_header));
                } else {
                    holder.mQRIndicator.setImageResource(R.drawable._ic_qr_header);
                }
            } else {
                holder.mQRIndicator.setImageResource(R.drawable._ic_no_qr_header);
                holder.mQRIndicator.setOnClickListener(onClickListener);
                holder.mQRIndicator.setTag(currentItem);
            }
        }

        // Applied after the icon choice, so non-inventory rows hide the indicator whatever icon
        // was set.
        holder.mQRIndicator.setVisibility(currentItem.mIsInventory ? View.VISIBLE : View.GONE);

        // Tri-state: null hides the Bluetooth icon, true shows the active icon, false the inactive
        // one.
        holder.mBLEIndicator.setVisibility(currentItem.mIsBLERecognized == null ? View.GONE : View.VISIBLE);
        if (currentItem.mIsBLERecognized != null) {
            holder.mBLEIndicator.setImageResource(currentItem.mIsBLERecognized
                    ? R.drawable._ic_bluetooth_active_header
                    : R.drawable._ic_bluetooth_nonactive_header);
        }

        holder.mRepairStatusIndicator.setVisibility(currentItem.mIsInventory ? View.VISIBLE : View.GONE);
        if (currentItem.mIsInventory) {
            // Repair works performed shows the edit icon; confirmed-for-repair, not-confirmed and
            // default statuses show the normal icon; any other status shows the view icon.
            if (currentItem.mPosStatus == DbPosEquipment.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED) {
                holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
            } else if (currentItem.mPosStatus == DbPosEquipment.STATUS_CONFIRMED_FOR_REPAIR_RO || currentItem.mPosStatus == DbPosEquipment.STATUS_NOT_CONFIRMED_M1 || currentItem.mPosStatus == DbPosEquipment.STATUS_DEFAULT) {
                holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
            } else {
                holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
            }
        }

        // Visible only for inventory rows not placed in another outlet that are either new (with
        // the type filter off) or lack QR. Example: an inventory row with QR that is not new stays
        // hidden; the same row without QR shows the indicator.
        holder.mInfoIndicator.setVisibility((!currentItem.mPosInAnotherOutlet &&
                ((!mFilterStateHolder.getPosTypeFilterOn() && currentItem.mIsNew && currentItem.mIsInventory) || !currentItem.mIsQRAvailable) 
                && currentItem.mIsInventory)
                ? View.VISIBLE : View.GONE);
        holder.mInfoIndicator.setOnClickListener(onClickListener);
        holder.mInfoIndicator.setTag(currentItem);
        holder.mInfoIndicator.setTag(POS_POSITION, position);

        // Current, removed and confirmed cells show only in enhanced mode with the type filter
        // off; enhanced mode with the filter on uses the checkbox layout instead.
        boolean isQTYVisible = mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn();
        holder.mCurrentQTY.setVisibility(isQTYVisible ? View.VISIBLE : View.GONE);
        // Removed stays hidden in session mode even when the other quantity cells show.
        holder.mCalcRemoved.setVisibility(isQTYVisible && !isMKmode ? View.VISIBLE : View.GONE);
        holder.mCalcConfirmed.setVisibility(isQTYVisible ? View.VISIBLE : View.GONE);

        if (isQTYVisible) {
            holder.mCurrentQTY.setText(currentItem.mCurrentQTY);
            holder.mCurrentQTY.setOnClickListener(onClickListener);
            holder.mCurrentQTY.setTag(currentItem);
            holder.mCurrentQTY.setTag(POS_POSITION, position);

            holder.mCalcRemoved.setText(currentItem.mRemovedQTY);
            holder.mCalcRemoved.setOnClickListener(onClickListener);
            holder.mCalcRemoved.setTag(currentItem);
            holder.mCalcRemoved.setTag(POS_POSITION, position);
            // Review mode disables both cells in this block and gives them the disabled
            // background, whatever the model's enabled flag says.
            holder.mCalcRemoved.setEnabled(currentItem.mRemovedEnabled && !mIsReviewMode);
            holder.mCalcRemoved.setBackgroundResource(currentItem.mRemovedEnabled && !mIsReviewMode
                    ? R.drawable._ic_edit_calc_o
                    : R.drawable._ic_edit_calc_disabled);

            holder.mCalcConfirmed.setText(currentItem.mConfirmedQTY);
            holder.mCalcConfirmed.setOnClickListener(onClickListener);
            holder.mCalcConfirmed.setTag(currentItem);
            holder.mCalcConfirmed.setTag(POS_POSITION, position);
            holder.mCalcConfirmed.setEnabled(currentItem.mConfirmedEnabled && !mIsReviewMode);
            holder.mCalcConfirmed.setBackgroundResource(currentItem.mConfirmedEnabled && !mIsReviewMode
                    ? R.drawable._ic_edit_calc_o
                    : R.drawable._ic_edit_calc_disabled);
        }

        // Queued behind the delegate creation newView posts for a new row, so the touch areas are
        // updated once the composite exists.
        root.post(new PosEquipmentBindRunnable(this, root, holder, currentItem, isQTYVisible));

        // Installed and ordered show with the type filter off unless the adapter is both enhanced
        // and in session mode.
        holder.mCalcInstalledQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn() && (!mIsOldPosEnhanced || !isMKmode)
                ? View.VISIBLE : View.GONE);
        holder.mCalcOrderedQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn() && (!mIsOldPosEnhanced || !isMKmode)
                ? View.VISIBLE : View.GONE);
        
        if (!mFilterStateHolder.getPosTypeFilterOn() && (!mIsOldPosEnhanced || !isMKmode)) {
            holder.mCalcInstalledQTY.setText(currentItem.mInstalledQTY);
            holder.mCalcInstalledQTY.setOnClickListener(onClickListener);
            holder.mCalcInstalledQTY.setTag(currentItem);
            holder.mCalcInstalledQTY.setTag(POS_POSITION, position);
            // New equipment cannot edit installed and gets a transparent background instead of the
            // disabled look.
            holder.mCalcInstalledQTY.setEnabled(!currentItem.mIsNew && 
                    currentItem.mInstalledEnabled && !mIsReviewMode);
            holder.mCalcInstalledQTY.setBackgroundResource(currentItem.mIsNew
                    ? R.color.transparent
                    : (currentItem.mInstalledEnabled && !mIsReviewMode
                            ? R.drawable._ic_edit_calc_o
                            : R.drawable._ic_edit_calc_disabled));

            holder.mCalcOrderedQTY.setText(currentItem.mOrderedQTY);
            holder.mCalcOrderedQTY.setOnClickListener(onClickListener);
            holder.mCalcOrderedQTY.setTag(currentItem);
            holder.mCalcOrderedQTY.setTag(POS_POSITION, position);
            // Ordered is locked for new and for concurrent equipment; for those the background
            // goes transparent, otherwise it follows the enabled flag and review mode.
            holder.mCalcOrderedQTY.setEnabled(!currentItem.mIsNew && !currentItem.mIsConcurrent 
                    && currentItem.mOrderedEnabled && !mIsReviewMode);
            holder.mCalcOrderedQTY.setBackgroundResource((!currentItem.mIsNew && !currentItem.mIsConcurrent)
                    ? (currentItem.mOrderedEnabled && !mIsReviewMode
                            ? R.drawable._ic_edit_calc_o
                            : R.drawable._ic_edit_calc_disabled)
                    : R.color.transparent);
        }

        // Checkbox mode is the opposite of isQTYVisible within enhanced mode: enhanced with the
        // type filter on.
        boolean isCheckBoxVisible = mIsOldPosEnhanced && mFilterStateHolder.getPosTypeFilterOn();
        holder.mCbConfirmedQTY.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        holder.mUnconfirmedReasonLayout.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        if (isCheckBoxVisible) {
            // Checked only when confirmed parses to exactly 1; the text must be an integer here or
            // Integer.valueOf throws.
            holder.mCbConfirmedQTY.setChecked(Integer.valueOf(currentItem.mConfirmedQTY) == 1);
            holder.mUnconfirmedReasonValue.setOnClickListener(onClickListener);
            holder.mUnconfirmedReasonValue.setTag(currentItem);
            holder.mUnconfirmedReasonValue.setText(currentItem.mUnconfirmedReasonValue);
        }

        // New-POS details appear only outside enhanced mode; in enhanced mode new items use the
        // regular detail layout.
        boolean isNewPos = currentItem.mIsNew && !mIsOldPosEnhanced;
        holder.mNewPosDetail.setVisibility((isNewPos && !mFilterStateHolder.getPosTypeFilterOn()) ? View.VISIBLE : View.GONE);
        holder.mPosDetailsLayout.setVisibility((!isNewPos && !mFilterStateHolder.getPosTypeFilterOn()) ? View.VISIBLE : View.GONE);
        
        if (isNewPos) {
            // Empty values are written as "" so no text from a recycled row remains.
            holder.mNewPosSerialNo.setText(!TextUtils.isEmpty(currentItem.mSerialNo) ? currentItem.mSerialNo : "");
            holder.mNewPosWOrderNo.setText(!TextUtils.isEmpty(currentItem.mWOrderNo) ? currentItem.mWOrderNo : "");
            holder.mNewPosInstalledDate.setText(!TextUtils.isEmpty(currentItem.mInstalledDate) ? currentItem.mInstalledDate : "");
            holder.mNewPosType.setText(!TextUtils.isEmpty(currentItem.mPosType) ? currentItem.mPosType : "");
            holder.mNewPosBrandName.setText(!TextUtils.isEmpty(currentItem.mPosBrandName) ? currentItem.mPosBrandName : "");
            holder.mnewPosIssueDate.setText(!TextUtils.isEmpty(currentItem.mIssueDate) ? currentItem.mIssueDate : "");
            holder.mNewPosTechnicalCondition.setText(!TextUtils.isEmpty(currentItem.mTechnicalCondition) ? currentItem.mTechnicalCondition : "");
            holder.mNewPosContractInfo.setText(!TextUtils.isEmpty(currentItem.mContractNo) ? currentItem.mContractNo : "");
            holder.mNewContractDateFrom.setText(!TextUtils.isEmpty(currentItem.mContractDateFrom) ? currentItem.mContractDateFrom : "");
            holder.mNewPosContractDateTo.setText(!TextUtils.isEmpty(currentItem.mContractDateTo) ? currentItem.mContractDateTo : "");
            holder.mNewPosNfcCode.setText(!TextUtils.isEmpty(currentItem.mNfcCode) ? currentItem.mNfcCode : "");
        } else {
            // Existing equipment shows the install date and brand lines only when they have text.
            boolean installDateExists = !TextUtils.isEmpty(currentItem.mInstalledDate);
            holder.mSetupDateLayout.setVisibility(installDateExists ? View.VISIBLE : View.GONE);
            holder.mSetupDate.setText(installDateExists ? currentItem.mInstalledDate : "");

            boolean brandNameExists = !TextUtils.isEmpty(currentItem.mPosBrandName);
            holder.mPosBrandLayout.setVisibility(brandNameExists ? View.VISIBLE : View.GONE);
            holder.mBrandName.setText(brandNameExists ? currentItem.mPosBrandName : "");
        }

        // Inventory rows give the calc cells content height and take clicks on the whole row;
        // other rows stretch the cells to full height and open details through the info button.
        // All four cells share one params object with width 0, weight 1 and bottom gravity.
        LinearLayout.LayoutParams lLayoutShowDetailsBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        if (currentItem.mIsInventory) {
            lLayoutShowDetailsBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mInfoDetails.setVisibility(View.GONE);
            // Setting a click listener makes the row clickable, so clearing clickable afterwards
            // means only landscape tablets react to row clicks; the tag carries the position for
            // onDetailsClickListener.
            holder.mFullListItem.setOnClickListener(onDetailsClickListener);
            holder.mFullListItem.setTag(position);
            if (!mIsLandOnTablet) {
                holder.mFullListItem.setClickable(false);
            }
        } else {
            // Non-inventory rows drop any row click left by recycling.
            holder.mFullListItem.setOnClickListener(null);
            holder.mFullListItem.setClickable(false);
            holder.mInfoDetails.setVisibility(View.VISIBLE);
            holder.mInfoDetails.setOnClickListener(onDetailsClickListener);
            holder.mInfoDetails.setTag(position);
        }
        lLayoutShowDetailsBtn.weight = 1;
        lLayoutShowDetailsBtn.gravity = Gravity.BOTTOM;
        holder.mCalcInstalledQTY.setLayoutParams(lLayoutShowDetailsBtn);
        holder.mCalcRemoved.setLayoutParams(lLayoutShowDetailsBtn);
        holder.mCalcOrderedQTY.setLayoutParams(lLayoutShowDetailsBtn);
        holder.mCalcConfirmed.setLayoutParams(lLayoutShowDetailsBtn);

        // Only the row whose POS id is under edit highlights one cell, chosen by field, and resets
        // the other three; every other row resets all four so recycled views lose a stale
        // highlight.
        if (mSelectedViewWithId.checkId(currentItem.mPosId)) {
            if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_INSTALLED_SELECTED)) {
                holder.mCalcInstalledQTY.setSelected();
                holder.mCalcRemoved.resetSelection();
                holder.mCalcConfirmed.resetSelection();
                holder.mCalcOrderedQTY.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_REMOVED_SELECTED)) {
                holder.mCalcRemoved.setSelected();
                holder.mCalcInstalledQTY.resetSelection();
                holder.mCalcConfirmed.resetSelection();
                holder.mCalcOrderedQTY.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_ORDERED_SELECTED)) {
                holder.mCalcOrderedQTY.setSelected();
                holder.mCalcInstalledQTY.resetSelection();
                holder.mCalcRemoved.resetSelection();
                holder.mCalcConfirmed.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_CONFIRMED_SELECTED)) {
                holder.mCalcConfirmed.setSelected();
                holder.mCalcInstalledQTY.resetSelection();
                holder.mCalcRemoved.resetSelection();
                holder.mCalcOrderedQTY.resetSelection();
            }
        } else {
            holder.mCalcInstalledQTY.resetSelection();
            holder.mCalcRemoved.resetSelection();
            holder.mCalcConfirmed.resetSelection();
            holder.mCalcOrderedQTY.resetSelection();
        }
    }

    /**
     * Shared click handler for the row's editable views and indicators. On a calc cell click, a
     * copy of the clicked model becomes mCurrentModel, and the former current copy becomes
     * mPreviousModel. These copies are the baselines for the changed-row checks.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Every view wired to this listener carries its row model as the plain tag.
            PosEquipmentModel item = (PosEquipmentModel) v.getTag();
            // Only calc cells rotate the baseline copies, so indicator and text clicks leave the
            // change checks untouched.
            if (v instanceof CalcButton) {
                if (mCurrentModel != null) {
                    mPreviousModel = mCurrentModel.copy();
                }
                mCurrentModel = item.copy();
            }
            // The QR indicator and the reason text carry no position tag, so clicking them keeps
            // the selection; the current-quantity text has no case below and only selects its row.
            Integer position = (Integer) v.getTag(POS_POSITION);
            if (position != null) {
                setSelection(position);
                setSelectionCurrentId(item.mPosId);
            }
            switch (v.getId()) {
                case R.id.holder_item_equipment_installed_qty:
                    // The selection is recorded only when showCalc actually showed a pad; a false
                    // return keeps the previous highlight.
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_INSTALLED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_removed_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_REMOVED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_ordered_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_ORDERED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_confirmed_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_CONFIRMED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.item_equipment_unconfirmed_reason_value:
                    // Reasons apply only while confirmed is exactly "0"; any other value ignores
                    // the click.
                    if (item.mConfirmedQTY.equals("0")) {
                        // With no reasons defined the user gets a notice instead of an empty
                        // picker.
                        if (!DbPosEquipment.isUnconfirmedReasonExists()) {
                            showNotExistReasonDialog();
                            break;
                        }
                        UnconfirmedReasonDialog dialog;
                        // Session mode identifies the context by session id, outlet-card mode by
                        // card id.
                        if (isMKmode) {
                            dialog = UnconfirmedReasonDialog.newInstance(mOutletId, mSessionId, item.mPosId,
                                    item.mNfcCode, item.mUnconfirmedReasonId);
                        } else {
                            dialog = UnconfirmedReasonDialog.newInstance(mOutletId, mOlCardId, item.mPosId,
                                    item.mNfcCode, item.mUnconfirmedReasonId);
                        }
                        dialog.setTargetFragment((Fragment) mRefreshListener, 0);
                        dialog.show(mFragment.getActivity().getSupportFragmentManager(), null);
                    }
                    break;
                case R.id.item_equipment_pos_qr_indicator:
                    // The scan is requested through a local broadcast carrying the POS id under
                    // QR_ID; this adapter does not handle the result.
                    Intent scanQRIntent = new Intent("Scan_Qr_Pos_Equipment");
                    scanQRIntent.putExtra("QR_ID", item.mPosId);
                    LocalBroadcastManager.getInstance(mFragment.getContext()).sendBroadcast(scanQRIntent);
                    break;
                case R.id.item_equipment_pos_info_indicator:
                    // Same inventory test as the indicator's visibility, without the other-outlet
                    // and type-filter terms; the popup opens at the indicator's screen position
                    // shifted left by one base padding.
                    if ((item.mIsNew && item.mIsInventory) || (!item.mIsQRAvailable && item.mIsInventory)) {
                        //show popup menu
                        mNewInventoryMenuPopup = new EquipmentRequestMenu(mFragment.getContext(), item,
                                mOutletId, mOutletEditMode, mIsReviewMode);
                        mNewInventoryMenuPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);

                        mNewInventoryMenuPopup.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0] - (int) mFragment.getResources().getDimension(R.dimen._base_padding_lr2),
                                location[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the adapter position from the row or info-button tag set in bindView and forwards
     * it.
     */
    private View.OnClickListener onDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnDetailsClickListener.onDetailsClick((Integer) v.getTag());
        }
    };

    /**
     * A missing selection forces a full reload to the top. Example: selection 5 with update(false,
     * false) calls refresh(5, false, false); with no selection it calls refresh(-1, true, true).
     */
    public void update(boolean allList, boolean goTop) {
        int selectedPosition = getSelectedPosition();
        refresh(selectedPosition, selectedPosition == NOT_SELECTED || allList, selectedPosition == NOT_SELECTED || goTop);
    }

    /**
     * Returns true once any scanned code has been found; a false result is queried again on each
     * call.
     */
    public boolean updateExistsScannedCodes() {
        if (!mExistsScannedCodes) {
            mExistsScannedCodes = existsScannedCodes();
        }
        return mExistsScannedCodes;
    }

    /**
     * Opens the shared pad for the clicked cell and returns true when it was shown. For each field
     * it refuses a second open on the same POS and field, lets checkCalcLocked save another
     * field's pending input, then either builds a new pad with this field's callback or, if this
     * field's pad is already open for another row, saves that row's input and reuses the pad. It
     * then loads this row's value and a Done handler, and applies the input filter.
     */
    private boolean showCalc(View v) {
        PosEquipmentModel item = (PosEquipmentModel) v.getTag();
        NumPad builder = null;
        switch (v.getId()) {
            case R.id.holder_item_equipment_installed_qty:
                // Clicking the installed cell of the row already being edited in installed does
                // nothing.
                if (mNumPad != null && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId &&
                        mNumPadInstalledLocked) {
                    return false;
                }
                // A false result means a pending removed value failed its limit check.
                if (!checkCalcLocked(item, mNumPadInstalledCallback)) {
                    return false;
                }
                // New equipment opens nothing, though checkCalcLocked may already have saved and
                // closed another field's pad.
                if (item.mIsNew) {
                    break;
                }
                if (!mNumPadInstalledLocked) {
                    builder = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadInstalledCallback)
                            .build();
                    mNumPad = builder;
                } else {
                    // Reuse path: the previous row's input is saved with fromDoneClick false, so
                    // the change check compares against mPreviousModel.
                    setInstalledQty(((PosEquipmentModel) mNumPad.getModel()), mNumPad.getInput(), false);
                    builder = mNumPad;
                    builder.setTitle(item.mPosName);
                    builder.clearInput();
                }
                // The pad's model must be the new row before Done fires, since later clicks read
                // it to find the row under edit.
                mNumPad.setModel(item);
                builder.setInput(item.mInstalledQTY);
                builder.setOnDoneListener(input -> {
                    setInstalledQty(item, input, true);
                    notifyDataSetChanged();
                });
                break;
            case R.id.holder_item_equipment_removed_qty:
                if (mNumPad != null && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId &&
                        mNumPadRemovedLocked) {
                    return false;
                }
                if (!checkCalcLocked(item, mNumPadRemovedCallback)) {
                    return false;
                }

                if (!mNumPadRemovedLocked) {
                    builder = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadRemovedCallback)
                            .build();
                    mNumPad = builder;
                } else {
                    // Reuse path checks the pending input against the previous item's current
                    // plus removed quantity. The input must parse as a number.
                    if (Double.valueOf(mNumPad.getInput())
                            <= Double.valueOf(((PosEquipmentModel) mNumPad.getModel()).mCurrentQTY)
                            + Double.valueOf(((PosEquipmentModel) mNumPad.getModel()).mRemovedQTY)) {
                        setRemovedQty(((PosEquipmentModel) mNumPad.getModel()), mNumPad.getInput(), false);
                    } else {
                        showCantRemoveDialog();
                    }
                    builder = mNumPad;
                    builder.setTitle(item.mPosName);
                    builder.clearInput();
                }
                mNumPad.setModel(item);
                builder.setInput(item.mRemovedQTY);
                builder.setOnDoneListener(input -> {
                    // The limit is the row's current plus already removed quantity; for current
                    // "5" and removed "2", input 7 is saved and 8 brings up the can't-remove
                    // dialog. The rows are rebound either way.
                    if (Double.valueOf(input) <= Double.valueOf(item.mCurrentQTY) + Double.valueOf(item.mRemovedQTY)) {
                        setRemovedQty(item, input, true);
                    } else {
                        showCantRemoveDialog();
                    }
                    notifyDataSetChanged();
                });
                break;
            case R.id.holder_item_equipment_ordered_qty:
                if (mNumPad != null && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId &&
                        mNumPadOrderedLocked) {
                    return false;
                }
                if (!checkCalcLocked(item, mNumPadOrderedCallback)) {
                    return false;
                }

                if (!mNumPadOrderedLocked) {
                    builder = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadOrderedCallback)
                            .build();
                    mNumPad = builder;
                } else {
                    setOrderedQty(((PosEquipmentModel) mNumPad.getModel()), mNumPad.getInput(), false);
                    builder = mNumPad;
                    builder.setTitle(item.mPosName);
                    builder.clearInput();
                }
                mNumPad.setModel(item);
                // For new or concurrent equipment the pad is still shown but gets no starting
                // value or Done handler here.
                if (!item.mIsNew && !item.mIsConcurrent)  {
                    builder.setInput(item.mOrderedQTY);
                    builder.setOnDoneListener(input -> {
                        setOrderedQty(item, input, true);
                        notifyDataSetChanged();
                    });
                }
                break;
            case R.id.holder_item_equipment_confirmed_qty:
                if (mNumPad != null && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId &&
                        mNumPadConfirmedLocked) {
                    return false;
                }
                if (!checkCalcLocked(item, mNumPadConfirmedCallback)) {
                    return false;
                }

                if (!mNumPadConfirmedLocked) {
                    builder = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadConfirmedCallback)
                            .build();
                    mNumPad = builder;
                } else {
                    setConfirmedQty(((PosEquipmentModel) mNumPad.getModel()), mNumPad.getInput(), false);
                    builder = mNumPad;
                    builder.setTitle(item.mPosName);
                    builder.clearInput();
                }
                mNumPad.setModel(item);
                builder.setInput(item.mConfirmedQTY);
                builder.setOnDoneListener(input -> {
                    setConfirmedQty(item, input, true);
                    notifyDataSetChanged();
                });
                break;
        }
        if (builder != null) {
            // The filter is set on every open, whether the pad was just built or reused;
            // showInParent receives the list container and the clicked view.
            builder.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
            builder.showInParent(mListRootContainer, v);
            return true;
        }
        return false;
    }

    /**
     * Keeps each POS id at most once.
     */
    private void addChangedModelToList(int posId) {
        if (!mChangedItemIndexList.contains(posId)) {
            mChangedItemIndexList.add(posId);
        }
    }

    /**
     * Checks for at least one scanned code for this module: SalesWorks mode uses the local-POS
     * activity and the POS transaction name, other modes the outlet-inventory activity and the
     * equipment environment value. Quotes are stripped from the activity value before it is used
     * as a filter.
     */
    private boolean existsScannedCodes() {
        EReportActivity act = mIsSaleWoksModule
                ? EReportActivity.act_LocalPOS
                : EReportActivity.svm_POSOutletInventory;
        String actFilter = act.getActValue().replace("'", "");

        String codesSource = mIsSaleWoksModule
                ? eTransactions.ePOS.getName()
                : EReportActivity.svm_POSEquipment.getEnvValue();

        return DbScannedCodes.createScannedCodesList(
                codesSource,
                actFilter,
                0,
                true,
                false,
                -1L,
                null)
                .hasRows();
    }

    /**
     * Static helper returning the code text of every scanned-code row for the given source and
     * activity value, in list order, or an empty list when none match; its two boolean arguments
     * are swapped relative to existsScannedCodes.
     */
    public static List<String> getScannedCodes(String codesSource, String actValue) {
        List<String> listCodes = new LinkedList<>();
        for (DbScannedCodes.ScannedCodesModel scannedCodesModel : DbScannedCodes.createScannedCodesList(
                codesSource,
                actValue,
                0,
                false,
                true,
                -1L,
                null).getItems()) {
            listCodes.add(scannedCodesModel.scanCode);
        }
        return listCodes;
    }

    /**
     * When the pad is showing for a different field than the one being opened, saves that field's
     * pending input to the pad's row and dismisses the pad; if that row is also the clicked one,
     * the clicked model's fields are updated so the new pad starts from the saved values. Returns
     * false only when a pending removed value exceeds current plus removed, after showing the
     * can't-remove dialog. A pad open for the same field is left to showCalc's reuse branch, and
     * with no pad showing the result is true.
     */
    private boolean checkCalcLocked(PosEquipmentModel model, LifeCycleCallback calledCallback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            boolean showRemoveErrorMsg = false;
            boolean numPadClosed = false;
            PosEquipmentModel numPadClients = (PosEquipmentModel) mNumPad.getModel();
            String numPadInput = mNumPad.getInput();

            if (calledCallback != mNumPadInstalledCallback && mNumPadInstalledLocked) {
                setInstalledQty(numPadClients, numPadInput, false);
                if (numPadClients.mPosId == model.mPosId) {
                    model.mInstalledQTY = numPadInput;
                    // The installed mirror adds the input to current. Example: current "4" and
                    // input "2" give current "6"; both must be integer text.
                    model.mCurrentQTY = String.valueOf(Integer.valueOf(model.mCurrentQTY)
                            + Integer.valueOf(numPadInput));
                }
                numPadClosed = true;
            }
            if (calledCallback != mNumPadRemovedCallback && mNumPadRemovedLocked) {
                if (Double.valueOf(mNumPad.getInput())
                        <= Double.valueOf(numPadClients.mCurrentQTY) + Double.valueOf(numPadClients.mRemovedQTY)) {
                    setRemovedQty(numPadClients, mNumPad.getInput(), false);
                    if (numPadClients.mPosId == model.mPosId) {
                        // The removed mirror is current plus the pad row's removed value minus the
                        // input, rounded. Example: current 5, removed 2, input 3 give 4.
                        model.mCurrentQTY = String.valueOf(Math.round(Double.valueOf(model.mCurrentQTY)
                                + Double.valueOf(numPadClients.mRemovedQTY)
                                - Double.valueOf(numPadInput)));
                        model.mRemovedQTY = numPadInput;
                    }
                    numPadClosed = true;
                } else {
                    showCantRemoveDialog();
                    showRemoveErrorMsg = true;
                }
            }
            if (calledCallback != mNumPadOrderedCallback && mNumPadOrderedLocked) {
                setOrderedQty(numPadClients, numPadInput, false);
                if (numPadClients.mPosId == model.mPosId) {
                    model.mOrderedQTY = numPadInput;
                }
                numPadClosed = true;
            }
            if (calledCallback != mNumPadConfirmedCallback && mNumPadConfirmedLocked) {
                setConfirmedQty(numPadClients, numPadInput, false);
                if (numPadClients.mPosId == model.mPosId) {
                    model.mConfirmedQTY = numPadInput;
                }
                numPadClosed = true;
            }
            // Dismissed only after every pending value has been saved.
            if (numPadClosed) {
                mNumPad.dismiss();
            }
            if (showRemoveErrorMsg) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves a new installed value and recomputes removed and ordered; nothing happens when the
     * text is unchanged. delta = old installed − current + new − 2 × removed. Example: installed
     * 2, current 3, removed 1, ordered 4, new 1: delta = 2 − 3 + 1 − 2 = −2, so removed becomes
     * max(1 − 2, 0) = 0 and ordered becomes 2 + 4 − 1 = 5, written as "5.0".
     */
    private void setInstalledQty(PosEquipmentModel model, String qty, boolean fromDoneClick) {
        if (!model.mInstalledQTY.equals(qty)) {
            // Done saves compare with mCurrentModel; saves forced by switching cells compare with
            // mPreviousModel, which onClick fills before any such save.
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(qty, mCurrentModel.mInstalledQTY);
            } else {
                qtyVerifyChangesFromOtherClick(qty, mPreviousModel.mInstalledQTY);
            }
            double delta = Double.valueOf(model.mInstalledQTY)
                    - Double.valueOf(model.mCurrentQTY)
                    + Double.valueOf(qty)
                    - Double.valueOf(model.mRemovedQTY) * 2;
            double orderedQTY;
            // A new value of 0 keeps ordered; an ordered of 0 stays 0; otherwise ordered takes up
            // the difference from the old installed value, floored at 0.
            if (Double.valueOf(qty).equals(0d)) {
                orderedQTY = Double.valueOf(model.mOrderedQTY);
            } else if (Double.valueOf(model.mOrderedQTY).equals(0d)) {
                orderedQTY = 0;
            } else {
                orderedQTY = Double.valueOf(model.mInstalledQTY)
                        + Double.valueOf(model.mOrderedQTY)
                        - Double.valueOf(qty);
            }
            // A non-negative delta keeps removed; a negative delta is taken off removed, not below
            // 0. Computed values come from doubles, so they are stored as text such as "0.0".
            if (delta >= 0) {
                DbPosEquipment.setItemData(mOutletId, mOlCardId, model.mPosId, null, qty,
                        model.mRemovedQTY, String.valueOf(orderedQTY < 0 ? 0 : orderedQTY), model.mConfirmedQTY, null);
            } else {
                double removeQTY = Double.valueOf(model.mRemovedQTY) + delta > 0
                                ? Double.valueOf(model.mRemovedQTY) + delta
                                : 0;
                DbPosEquipment.setItemData(mOutletId, mOlCardId, model.mPosId, null, qty,
                        String.valueOf(removeQTY), String.valueOf(orderedQTY < 0 ? 0 : orderedQTY), model.mConfirmedQTY, null);
            }
            // Reloads so rows and models reflect the stored values.
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Saves removed with the other three quantities taken unchanged from the model; skipped when
     * the text is equal.
     */
    private void setRemovedQty(PosEquipmentModel model, String qty, boolean fromDoneClick) {
        if (!model.mRemovedQTY.equals(qty)) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(qty, mCurrentModel.mRemovedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(qty, mPreviousModel.mRemovedQTY);
            }
            DbPosEquipment.setItemData(mOutletId, mOlCardId, model.mPosId, null,
                    model.mInstalledQTY, qty, model.mOrderedQTY, model.mConfirmedQTY, null);
            mRefreshListener.onRefreshList();
        }
    }

    private void setOrderedQty(PosEquipmentModel model, String qty, boolean fromDoneClick) {
        if (!model.mOrderedQTY.equals(qty)) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(qty, mCurrentModel.mOrderedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(qty, mPreviousModel.mOrderedQTY);
            }
            DbPosEquipment.setItemData(mOutletId, mOlCardId, model.mPosId, null, model.mInstalledQTY,
                    model.mRemovedQTY, qty, model.mConfirmedQTY, null);
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Unlike the other setters it also saves when the value is "0" and unchanged. Enhanced session
     * mode stores it per session; other modes go through setItemData with the model's other
     * quantities.
     */
    private void setConfirmedQty(PosEquipmentModel model, String qty, boolean fromDoneClick) {
        if (!model.mConfirmedQTY.equals(qty) || qty.equals("0")) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(qty, mCurrentModel.mConfirmedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(qty, mPreviousModel.mConfirmedQTY);
            }
            if (mIsOldPosEnhanced && isMKmode) {
                DbPosEquipment.saveSessionPOSConfirmedQty(mSessionId, model.mPosId, qty, null);
            } else {
                DbPosEquipment.setItemData(mOutletId, mOlCardId, model.mPosId, null,
                        model.mInstalledQTY, model.mRemovedQTY, model.mOrderedQTY, qty, null);
            }
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Compares the new text with the baseline copy's value and, if different, marks that copy's
     * POS id as changed. The comparison is textual: "2" and "2.0" differ.
     */
    private void qtyVerifyChangesFromDoneClick(String qty, String currentQty) {
        if (!currentQty.equals(qty)) {
            addChangedModelToList(mCurrentModel.mPosId);
        }
    }

    /**
     * Same check for saves made while switching cells, against the copy taken before the latest
     * click.
     */
    private void qtyVerifyChangesFromOtherClick(String qty, String currentQty) {
        if (!currentQty.equals(qty)) {
            addChangedModelToList(mPreviousModel.mPosId);
        }
    }

    /**
     * Plain notice with one OK button; no state changes.
     */
    private void showNotExistReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getContext());
        builder.setTitle(R.string.msg_pos_no_unconfirmed_reason);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Shown when a removed value exceeds current plus removed; the value is not saved.
     */
    private void showCantRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getContext());
        builder.setMessage(R.string.msg_cant_remove_equipment);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }
    
    /**
     * Every row reports -1, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Receives the adapter position of the row whose details were requested.
     */
    public interface OnDetailsClickListener {
        void onDetailsClick(int position);
    }

    /**
     * Child views looked up once in newView and kept as the row's tag, so bindView reads them
     * without further lookups.
     */
    class ViewHolder {
        LinearLayout mFullListItem;
        View mSelectionIndicator;
        ImageView mRepairStatusIndicator;
        ImageView mBLEIndicator;
        ImageView mQRIndicator;
        ImageView mInfoIndicator;
        TextView mPosName;
        ImageView mUplImage;
        TextView mCurrentQTY;
        CalcButton mCalcInstalledQTY;
        CalcButton mCalcRemoved;
        CalcButton mCalcOrderedQTY;
        CalcButton mCalcConfirmed;
        LinearLayout mPosDetailsLayout;
        TextView mSetupDate;
        LinearLayout mSetupDateLayout;
        TextView mBrandName;
        LinearLayout mPosBrandLayout;
        CheckedTextView mCbConfirmedQTY;
        LinearLayout mUnconfirmedReasonLayout;
        TextView mUnconfirmedReasonValue;
        LinearLayout mNewPosDetail;
        TextView mNewPosSerialNo;
        TextView mNewPosNfcCode;
        TextView mNewPosWOrderNo;
        TextView mNewPosInstalledDate;
        TextView mNewPosType;
        TextView mNewPosBrandName;
        TextView mnewPosIssueDate;
        TextView mNewPosTechnicalCondition;
        TextView mNewPosContractInfo;
        TextView mNewContractDateFrom;
        TextView mNewPosContractDateTo;
        ImageView mInfoDetails;
    }
}
