/*
 * Shows a list of inventory models as rows with equipment details, a result icon, Bluetooth and QR
 * indicators and, for inventory type 3, three attribute checkboxes of which at most one can be
 * ticked. Edits from the checkboxes and from the static result-status helpers go to temporary
 * storage through DbInventorization, keyed by the outlet, card and session ids set on the adapter,
 * so those setters must run before the user can edit. Tapping the QR indicator sends a local scan
 * broadcast, and tapping the result icon opens a popup list backed by
 * InventorizationResultAdapter. A cached list of scanned codes decides which QR icon each row
 * shows; it is refreshed on every notifyDataSetChanged and when forced.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Abstract, so only a concrete subclass can be created; the rows it shows come from the inherited
 * mCollection, exposed through getCollection().
 */
public abstract class InventorizationAdapter extends EntityLoaderAdapter<InventorizationModel> {

    private static final int NEW_INVENTORY = 0;
    /**
     * Marks a position with no match, both for getSelectedPosition() in update() and for the
     * search loop in updatePosResult(int).
     */
    public static final int NOT_SELECTED = -1;

    private long mOutletId;
    private long mOlCardId;
    private String mSessionId;
    private boolean mIsReviewMode;
    /**
     * Matters only when scanned codes exist: a row whose QR code is not in the scanned list then
     * gets the plain QR icon when this is true, and the not-scanned icon when it is false.
     */
    private boolean updateOnlyScannedQRImages;

    private InventorizationActionListener mInventorizationActionListener;
    /**
     * Chooses which columns a row shows: 3 shows the checkboxes and hides the scan code group, 1
     * also hides the scan code group, and 2 hides the QR indicator.
     */
    private short mCurrentInventoryType;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    private PopupWindow mInventorizationResultPopup;
    /**
     * Read once in the constructor; it disables the checkboxes and picks which pair of report
     * activities the scanned-code query uses.
     */
    private boolean mIsSaleWoksModule;

    /**
     * Replaced as a whole on each existsScannedCodes() call; bindView checks each row's scanCode
     * against it.
     */
    private List<String> mScannedItems;
    /**
     * Cached result of the last scanned-code query, so that bindView does not query the database
     * for each row.
     */
    private boolean mExistsScannedCodes;

    public InventorizationAdapter(InventorizationActionListener inventorizationActionListener, short currentInventoryType,
                                  Fragment fragment, View emptyView, boolean existsScannedCodes) {
        super(fragment, emptyView);
        mInventorizationActionListener = inventorizationActionListener;
        mCurrentInventoryType = currentInventoryType;
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mScannedItems = new ArrayList<>();
        mExistsScannedCodes = existsScannedCodes;
        // When the caller passes false, the query runs here. When it passes true, the query is
        // skipped and mScannedItems stays empty until the next notifyDataSetChanged, so until then
        // no row can get the scanned QR icon.
        updateExistsScannedCodes(false);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View itemPosInventoryView = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_inventorization_row, null);

        ViewHolder holder = new ViewHolder();
        holder.mNameTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_name);
        holder.mGroupTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_group);
        holder.mTypeTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_type);
        holder.mBrandTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_brand);
        holder.mSerialTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_serial_no);
        holder.mScanCodeTextViewGroup = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_scan_code_group);
        holder.mScanCodeTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_scan_code);
        holder.mNfcCodeTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_nfc_code);
        holder.mYearProductionTextView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_date_production);
        holder.mTechnicalCondition = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_technical_condition);
        holder.mBluetoothImageView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_ble_indicator);
        holder.mQRImageView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_qr_indicator);
        holder.mContentImageView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_content);
        holder.mResultImageView = itemPosInventoryView.findViewById(R.id.item_pos_inventorization_row_result);

        holder.mDiamondCheckBox = itemPosInventoryView.findViewById(R.id.checkbox_diamond);
        holder.mCategoryCheckBox = itemPosInventoryView.findViewById(R.id.checkbox_category_xo);
        holder.mNeedTTCheckBox = itemPosInventoryView.findViewById(R.id.checkbox_need_tt);
        // The checkboxes are hidden once, when the row is created, because bindView only touches
        // them for type 3 and never shows them again.
        if (mCurrentInventoryType != DbInventorization.TYPE_EVERY_VISIT) {
            holder.mDiamondCheckBox.setVisibility(View.GONE);
            holder.mCategoryCheckBox.setVisibility(View.GONE);
            holder.mNeedTTCheckBox.setVisibility(View.GONE);
        }


        // fix squeezeable result icon
        int defWidth = mFragment.getResources().getDrawable(R.drawable._ic_inventory_unknown).getIntrinsicWidth();
        holder.mResultImageView.setMinimumWidth(defWidth);

        // The holder is kept in the view's tag so bindView can reach the child views of a reused
        // row without searching for them again.
        itemPosInventoryView.setTag(holder);

        return itemPosInventoryView;
    }

    public void setOutletId(long outletId) {
        mOutletId = outletId;
    }

    public void setOlCardId(long olCardId) {
        mOlCardId = olCardId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setReviewMode(boolean isReviewMode) {
        mIsReviewMode = isReviewMode;
    }

    public void updateOnlyScannedQRImages(boolean updateOnlyScannedQR) {
        updateOnlyScannedQRImages = updateOnlyScannedQR;
    }

    public boolean isUpdateOnlyScannedQRImages() {
        return updateOnlyScannedQRImages;
    }

    @Override
    protected void bindView(View itemPosInventoryView, int i) {
        // Row index i is used directly as the index into the collection, so rows map one to one
        // onto the models.
        InventorizationModel inventorizationModel = getCollection().get(i);
        ViewHolder holder = (ViewHolder) itemPosInventoryView.getTag();
        holder.mNameTextView.setText(inventorizationModel.posName);
        holder.mGroupTextView.setText(inventorizationModel.posGroupName);
        holder.mTypeTextView.setText(inventorizationModel.posTypeName);
        holder.mBrandTextView.setText(inventorizationModel.posBrandName);
        holder.mSerialTextView.setText(inventorizationModel.serial != null? inventorizationModel.serial : "-");
        holder.mTechnicalCondition.setText(inventorizationModel.technicalCondition);
        // yearProduction is held as a Julian day number and is turned into a date before
        // formatting as dd-MM-yyyy; a null value shows "-".
        holder.mYearProductionTextView.setText(inventorizationModel.yearProduction != null ? mDateFormat.format(JulianDay.julianDayToDate(inventorizationModel.yearProduction.doubleValue())) : "-");
        // In review mode the result icon has no listener, so the popup cannot open. The tag
        // carries this row's model, which the listener reads back.
        holder.mResultImageView.setOnClickListener(mIsReviewMode ? null : mOnClickListener);
        holder.mResultImageView.setTag(inventorizationModel);

        if (mCurrentInventoryType == DbInventorization.TYPE_EVERY_VISIT) {
            // Listeners are removed before setChecked, because on a reused row the old lambda
            // would otherwise fire and save the previous row's model with this row's state.
            holder.mDiamondCheckBox.setOnCheckedChangeListener(null);
            holder.mCategoryCheckBox.setOnCheckedChangeListener(null);
            holder.mNeedTTCheckBox.setOnCheckedChangeListener(null);
            holder.mDiamondCheckBox.setChecked(inventorizationModel.mIsDiamond == 1);
            holder.mCategoryCheckBox.setChecked(inventorizationModel.mIsCategoryXX == 1);
            holder.mNeedTTCheckBox.setChecked(inventorizationModel.mIsForNeeds == 1);
            // The boxes can be changed only outside the SalesWorks mode and only for rows whose
            // posCategoryId is 2.
            boolean isEnabled = !mIsSaleWoksModule && inventorizationModel.posCategoryId == 2;
            holder.mDiamondCheckBox.setEnabled(isEnabled);
            holder.mCategoryCheckBox.setEnabled(isEnabled);
            holder.mNeedTTCheckBox.setEnabled(isEnabled);

            // Ticking a box clears the other two flags, while unticking clears only its own flag.
            // For example, with Diamond=1, ticking Category gives Category=1, Diamond=0 and
            // ForNeeds=0, and the rebind that follows unticks the diamond box. A missing invId
            // gets a new GUID before the first save so the temporary row has a key. The super call
            // skips this class's override, so ticking does not run the scanned-code query again.
            holder.mDiamondCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationModel.mIsDiamond = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationModel.mIsCategoryXX = 0;
                    inventorizationModel.mIsForNeeds = 0;
                }
                if (inventorizationModel.invId == null) {
                    inventorizationModel.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationModel, mOlCardId, mOutletId, mSessionId);
                InventorizationAdapter.super.notifyDataSetChanged();
            });

            // Follows the same rules as the diamond box, with the category flag as the one that
            // stays set.
            holder.mCategoryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationModel.mIsCategoryXX = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationModel.mIsDiamond = 0;
                    inventorizationModel.mIsForNeeds = 0;
                }
                if (inventorizationModel.invId == null) {
                    inventorizationModel.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationModel, mOlCardId, mOutletId, mSessionId);
                InventorizationAdapter.super.notifyDataSetChanged();
            });

            // Follows the same rules as the diamond box, with the for-needs flag as the one that
            // stays set.
            holder.mNeedTTCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationModel.mIsForNeeds = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationModel.mIsDiamond = 0;
                    inventorizationModel.mIsCategoryXX = 0;
                }
                if (inventorizationModel.invId == null) {
                    inventorizationModel.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationModel, mOlCardId, mOutletId, mSessionId);
                InventorizationAdapter.super.notifyDataSetChanged();
            });
        }

        // Picks the result icon. Result -1 and any value outside 0 to 4 both show the unknown
        // icon.
        switch (inventorizationModel.result) {
            case -1:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                break;
            case 0:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_absent);
                break;
            case 1:
                holder.mResultImageView.setImageResource(R.drawable._ic_task_done);
                break;
            case 2:
                holder.mResultImageView.setImageResource(R.drawable._ic_edit_header);
                break;
            case 3:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                break;
            case 4:
                holder.mResultImageView.setImageResource(R.drawable._ic_unable_to_scan);
                break;
            default:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the columns stay lined up across
        // rows.
        holder.mContentImageView.setVisibility(inventorizationModel.isContentExisting
                ? View.VISIBLE : View.INVISIBLE);

        // mIsBLERecognized has three states: null hides the icon, and true or false picks the
        // active or inactive Bluetooth icon.
        if (inventorizationModel.mIsBLERecognized == null) {
            holder.mBluetoothImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.mBluetoothImageView.setImageResource(
                    inventorizationModel.mIsBLERecognized.booleanValue() ? R.drawable._ic_bluetooth_active_header
                            : R.drawable._ic_bluetooth_nonactive_header);
            holder.mBluetoothImageView.setVisibility(View.VISIBLE);
        }

        // A row with a QR code is not clickable; its icon shows scanned only when it is recognized
        // and its scanCode is in the cached scanned list. A row without a QR code shows the no-QR
        // icon and becomes clickable so a scan can be started for it.
        if (inventorizationModel.mIsQRAvailable) {
            holder.mQRImageView.setOnClickListener(null);
            if (mExistsScannedCodes) {
                holder.mQRImageView.setImageResource(inventorizationModel.mIsQRRecognized && mScannedItems
                        .contains(inventorizationModel.scanCode) ? R.drawable._ic_qr_scan_header : updateOnlyScannedQRImages ? R.drawable._ic_qr_header : R.drawable._ic_qr_not_scan_header);
            } else {
                holder.mQRImageView.setImageResource(R.drawable._ic_qr_header);
            }
        } else {
            holder.mQRImageView.setImageResource(R.drawable._ic_no_qr_header);
            holder.mQRImageView.setOnClickListener(mOnClickListener);
            holder.mQRImageView.setTag(inventorizationModel);
        }

        // Type 2 hides the QR indicator, even though the icon and listener were set just above.
        holder.mQRImageView.setVisibility(mCurrentInventoryType == DbInventorization.TYPE_YEAR ? View.GONE : View.VISIBLE);

        if (mCurrentInventoryType == DbInventorization.TYPE_EVERY_VISIT || mCurrentInventoryType == DbInventorization.TYPE_CURRENT) {
            holder.mScanCodeTextViewGroup.setVisibility(View.GONE);
        } else{
            holder.mScanCodeTextView.setText(TextUtils.isEmpty(inventorizationModel.scanCode) ? "" : inventorizationModel.scanCode);
        }

        holder.mNfcCodeTextView.setText(TextUtils.isEmpty(inventorizationModel.nfcCode) ? "" : inventorizationModel.nfcCode);
    }

    /**
     * Shared by the QR indicator and the result icon; it tells them apart by view id and reads the
     * row's model from the view's tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_pos_inventorization_row_qr_indicator:
                    Logger.log(Event.InventorizationScan, Activity.Click);
                    // Sends a local broadcast carrying the row's posId and invId; invId is still
                    // null if the row has never been saved.
                    Intent intent = new Intent("Scan_Qr_Inventorization");
                    intent.putExtra("QR_ID", ((InventorizationModel) v.getTag()).posId);
                    intent.putExtra("INVENTORY_ID", ((InventorizationModel) v.getTag()).invId);
                    LocalBroadcastManager.getInstance(mFragment.getContext()).sendBroadcast(intent);
                    break;

                case R.id.item_pos_inventorization_row_result:
                    // The popup's ListView sets its own width to fit the widest row. Each row's
                    // first two children are measured without limits and their widths added, and
                    // the largest sum plus padding on both sides becomes an exact width spec. For
                    // example, rows of 40+100 and 60+90 give 150 plus twice the padding. Every row
                    // view from the adapter must be a ViewGroup with at least two children.
                    ListView listView = new ListView(mFragment.getContext()) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidthByChilds() + getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2, MeasureSpec.EXACTLY);
                            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        }

                        public int measureWidthByChilds() {
                            int maxWidth = 0;
                            for (int i = 0; i < getAdapter().getCount(); i++) {
                                ViewGroup view = (ViewGroup) getAdapter().getView(i, null, this);
                                view.getChildAt(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                                int firstChildWidth = view.getChildAt(0).getMeasuredWidth();
                                view.getChildAt(1).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                                int secondChildWidth = view.getChildAt(1).getMeasuredWidth();
                                if ((firstChildWidth + secondChildWidth) > maxWidth)
                                    maxWidth = firstChildWidth + secondChildWidth;
                            }
                            return maxWidth;
                        }
                    };
                    // The popup is focusable and gets a background drawable, which lets it be
                    // dismissed by an outside touch.
                    mInventorizationResultPopup = new PopupWindow(listView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    mInventorizationResultPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));
                    // The result adapter receives the popup, the tapped row's model and the same
                    // outlet, card and session ids that are used for temporary saves.
                    InventorizationResultAdapter inventorizationResultAdapter = new InventorizationResultAdapter(mFragment.getContext(), mInventorizationActionListener, mInventorizationResultPopup, (InventorizationModel) v.getTag(), mCurrentInventoryType, mOutletId, mOlCardId, mSessionId);
                    listView.setAdapter(inventorizationResultAdapter);
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The popup opens at the tapped icon's position on screen, with TOP and LEFT gravity.
                    int[] location = {0, 0};
                    v.getLocationOnScreen(location);
                    mInventorizationResultPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
                    break;
            }
        }
    };

    /**
     * When no row is selected, both refresh flags are forced to true; otherwise the caller's flags
     * are passed on for the selected position.
     */
    public void update(boolean isResult, boolean isContent) {
        int position = getSelectedPosition();
        refresh(position, position == InventorizationAdapter.NOT_SELECTED || isResult, position == InventorizationAdapter.NOT_SELECTED || isContent);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so no row has an id of its own.
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // The scanned-code list is queried again before every rebind, which keeps the QR icons in
        // step with the stored scans.
        mExistsScannedCodes = existsScannedCodes();
        super.notifyDataSetChanged();
    }

    /**
     * Once the flag is true it stays cached and is not queried again unless isForce is set or
     * notifyDataSetChanged runs.
     */
    public void updateExistsScannedCodes(boolean isForce) {
        if (!mExistsScannedCodes || isForce) {
            mExistsScannedCodes = existsScannedCodes();
        }
    }

    /**
     * Searches the rows in order and returns the first whose posId equals the argument. The null
     * check is needed because comparing a null Integer with an int would throw. Returns null when
     * the collection is null or nothing matches.
     */
    public InventorizationModel getItemByPosId(int posId) {
        if (getCollection() != null) {
            for (InventorizationModel inventorizationModel : getCollection()) {
                if (inventorizationModel.posId != null && inventorizationModel.posId == posId) {
                    return inventorizationModel;
                }
            }
        }
        return null;
    }

    public List<InventorizationModel> getCollection() {
        return mCollection;
    }

    /**
     * Rebuilds initial data, with result status 1, for every row that has a recognized QR code and
     * a positive posId, then saves them in one batch and forces the scanned-code query. It returns
     * true only when no row qualified. For example, with three rows of which one qualifies, one
     * record is saved and false is returned.
     */
    public boolean updatePosResult() {
        List<InventorizationModel> list = new ArrayList<>();
        if (getCollection() != null) {
            for (int i = 0; i < getCollection().size(); i++) {
                InventorizationModel inventorizationModel = getCollection().get(i);
                if (inventorizationModel.mIsQRAvailable && inventorizationModel.mIsQRRecognized && inventorizationModel.posId != null
                        && inventorizationModel.posId > 0) {
                    list.add(DbInventorization.getInitialDataForPOS(inventorizationModel.invId, Short.valueOf((short) 1), -1, inventorizationModel.posId.intValue(), true));
                }
            }
        }

        if (list.size() > 0) {
            DbInventorization.saveMultiTempData(list, mOlCardId, mOutletId, mSessionId);
            updateExistsScannedCodes(true);
        }

        return list.size() == 0;
    }

    /**
     * Expects a loaded collection. If no row has this posId, currentPosition stays NOT_SELECTED
     * and nothing is saved. If a row matches, it is saved with result 1 only when the database
     * reports its QR code as recognized.
     */
    public void updatePosResult(int posId) {
        InventorizationModel inventorizationModel = null;
        int currentPosition = NOT_SELECTED;
        for (int i = 0; i < getCollection().size(); i++) {
            inventorizationModel = getCollection().get(i);
            if (inventorizationModel.posId != null && inventorizationModel.posId == posId) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition > NOT_SELECTED) {
            if (DbInventorization.isPOSQRRecognized(posId, mOlCardId, mSessionId)) {
                DbInventorization.saveTempData(DbInventorization.getInitialDataForPOS(inventorizationModel.invId, (short) 1, -1, inventorizationModel.posId, true), mOlCardId, mOutletId, mSessionId);
                updateExistsScannedCodes(true);
            }
        }
    }

    /**
     * Asks for scanned codes for one of two pairs of report-activity values, chosen by module
     * mode, with single quotes removed. It replaces mScannedItems and returns true when the list
     * is not empty.
     */
    private boolean existsScannedCodes() {
        mScannedItems = PosEquipmentAdapter.getScannedCodes((mIsSaleWoksModule ? EReportActivity.act_LocalPOS :
                EReportActivity.svm_POSOutletInventory).getActValue().replace("'", ""), (mIsSaleWoksModule ?
                EReportActivity.act_POS : EReportActivity.svm_POSEquipment).getActValue().replace("'", ""));
        return !mScannedItems.isEmpty();
    }

    /**
     * Uses result status 1 by default.
     */
    public static boolean updateInventoryResultStatus(InventorizationModel inventorizationModel, long mOlCardId, long mOutletId, String mSessionId) {
        return updateInventoryResultStatus(inventorizationModel, mOlCardId, mOutletId, mSessionId, (short) 1);
    }

    /**
     * Sets the result, gives the model a new GUID if it has no invId, and saves it to temporary
     * storage. It returns false, saving nothing, only for a null model.
     */
    public static boolean updateInventoryResultStatus(InventorizationModel inventorizationModel, long mOlCardId, long mOutletId, String mSessionId, short resultStatus) {
        if (inventorizationModel != null) {
            inventorizationModel.result = resultStatus;
            if (inventorizationModel.invId == null) {
                inventorizationModel.invId = Commons.makeNewGuidForDB();
            }
            DbInventorization.saveTempData(inventorizationModel, mOlCardId, mOutletId, mSessionId);
            return true;
        }
        return false;
    }

    /**
     * Holds the three attribute flags read from the current row of a cursor by column name; each
     * getter returns 0 for a null field.
     */
    public static class AttributeCheck {
        @Column(name = "Diamond")
        private Integer mDiamond;
        @Column(name = "CategoryRE")
        private Integer mCategory;
        @Column(name = "NeedForOutlets")
        private Integer mForNeeds;

        public AttributeCheck(Cursor cursor) {
            mDiamond = cursor.getInt(cursor.getColumnIndex("Diamond"));
            mCategory = cursor.getInt(cursor.getColumnIndex("CategoryRE"));
            mForNeeds = cursor.getInt(cursor.getColumnIndex("NeedForOutlets"));
        }

        public int getDiamond() {
            return mDiamond == null ? 0 : mDiamond;
        }

        public int getCategory() {
            return mCategory == null ? 0 : mCategory;
        }

        public int getForNeeds() {
            return mForNeeds == null ? 0 : mForNeeds;
        }
    }

    /**
     * Caches a row's child views; it is stored in the row's tag by newView and read back in
     * bindView.
     */
    private class ViewHolder {
        ImageView mResultImageView;
        ImageView mBluetoothImageView;
        ImageView mQRImageView;
        ImageView mContentImageView;
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mSerialTextView;
        LinearLayout mScanCodeTextViewGroup;
        TextView mScanCodeTextView;
        TextView mNfcCodeTextView;
        TextView mYearProductionTextView;
        TextView mTechnicalCondition;

        CheckBox mDiamondCheckBox;
        CheckBox mCategoryCheckBox;
        CheckBox mNeedTTCheckBox;
    }
}
