/*
 * Shows inventorization records in a list and lets the user change each record's result from a
 * popup. bindView fills a row from an InventorizationModel and tags the result icon with the model
 * and its position. Tapping the icon stores that position as the selection and opens a popup list
 * backed by InventorizationSpinnerAdapter. Its callbacks save or hand off the model through the
 * injected actions, then refresh the list at the selected position and the summary through
 * IRefreshSummaryListener. The setters for actions and listeners should be called before rows are
 * clicked, because a null action or listener is silently skipped.
 */
package com.solroren.sw.supervisor.inventorization;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

abstract class InventorizationAdapter extends EntityLoaderAdapter<InventorizationModel> {

    /**
     * Receives the invId of the record chosen for deletion in the popup.
     */
    private Consumer<String> deleteAction;

    public static final int NOT_SELECTED = -1;
    /**
     * Starts at 0 until a result icon is tapped or onSelectedPositionChanged runs; update and
     * updateModel use it as the row to refresh.
     */
    private int mSelectedPosition;
    private final String mWarehouseId;
    /**
     * Renders Julian-day fields as day-month-year with a fixed US locale, so digits don't depend
     * on the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * In review mode the result icon is dimmed and disabled, so the popup cannot be opened.
     */
    private boolean mIsReviewMode;
    /**
     * Replaced by a new popup on every tap of a result icon.
     */
    private PopupWindow mInventorizationResultPopup;

    private Consumer<InventorizationModel> startDetailsAction;
    private Consumer<InventorizationModel> editAction;
    private Consumer<InventorizationModel> scanQRCodeAction;
    private OnItemClickListener onItemClickListener;
    private ListStateHolder mListStateHolder;
    private IRefreshSummaryListener mRefreshSummaryListener;

    /**
     * pRefreshSummaryListener is called without null checks in update and in the popup callbacks,
     * so it must not be null.
     */
    InventorizationAdapter(Fragment pFragment, String pWarehouseId, View pEmptyViewLayout, boolean pIsReviewMode, IRefreshSummaryListener pRefreshSummaryListener) {
        super(pFragment, pEmptyViewLayout);
        mWarehouseId = pWarehouseId;
        mIsReviewMode = pIsReviewMode;
        mRefreshSummaryListener = pRefreshSummaryListener;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public InventorizationAdapter setListStateHolder(ListStateHolder pListStateHolder) {
        mListStateHolder = pListStateHolder;
        return this;
    }

    public void setEditAction(Consumer<InventorizationModel> pEditAction) {
        editAction = pEditAction;
    }

    public void setScanQRAction(Consumer<InventorizationModel> pScanQRCodeAction) {
        scanQRCodeAction = pScanQRCodeAction;
    }

    /**
     * Inflates with no parent and stores a ViewHolder as the tag, so bindView looks up the row's
     * children only once per inflated view.
     */
    @Override
    protected View newView(ViewGroup pViewGroup, int pI) {
        View view = LayoutInflater.from(mFragment.getContext())
                .inflate(R.layout.item_inventorization_mk_row, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(final View pView, final int pPosition) {
        // Text fields that may be missing show "-": a null serial, and null recovery or production
        // dates, which are stored as Julian days and converted before formatting.
        final InventorizationModel inventorizationModel = getItem(pPosition);
        ViewHolder tag = (ViewHolder) pView.getTag();
        tag.mNameTextView.setText(inventorizationModel.posName);
        tag.mGroupTextView.setText(inventorizationModel.posGroupName);
        tag.mTypeTextView.setText(inventorizationModel.posTypeName);
        tag.mBrandTextView.setText(inventorizationModel.posBrandName);
        tag.mSerialTextView.setText(inventorizationModel.serial != null ? inventorizationModel.serial : "-");
        tag.QRCodeTextView.setText(inventorizationModel.posScanCode);
        tag.mNfcCodeTextView.setText(inventorizationModel.nfcCode);
        tag.mRecoveryDate.setText(inventorizationModel.recoveryDate != null ?
                mDateFormat.format(JulianDay.julianDayToDate(inventorizationModel.recoveryDate)) : "-");
        tag.mTechnicalCondition.setText(inventorizationModel.techCondValue);
        tag.mYearProductionTextView.setText(inventorizationModel.yearProduction != null ?
                mDateFormat.format(JulianDay.julianDayToDate(inventorizationModel.yearProduction)) : "-");
        // The icon carries two tags, the model as the default tag and the position under
        // R.id.selected_position, so the click handler reads the row's current binding from the
        // view rather than from values captured when the row was first bound.
        tag.mResultImageView.setTag(inventorizationModel);
        tag.mResultImageView.setTag(R.id.selected_position, pPosition);

        tag.mResultImageView.setImageResource(getResultImageResource(inventorizationModel));
        tag.mResultImageView.setImageAlpha(mIsReviewMode ? 170 : 255);
        tag.mResultImageView.setEnabled(!mIsReviewMode);

        tag.mQRImageView.setImageResource(getQRImageResource(inventorizationModel));

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // content exists.
        tag.mContentImageView.setVisibility(inventorizationModel.mHasContent == 1 ? View.VISIBLE : View.INVISIBLE);

        // Bluetooth icon mode: 0 - hidden, 2 - active, otherwise inactive
        if (inventorizationModel.mBTIconMode == 0) {
            tag.mBluetoothImageView.setVisibility(View.INVISIBLE);
        } else {
            tag.mBluetoothImageView.setVisibility(View.VISIBLE);
            tag.mBluetoothImageView.setImageResource(
                    inventorizationModel.mBTIconMode == 2 ?
                    R.drawable._ic_bluetooth_active_header :
                    R.drawable._ic_bluetooth_nonactive_header
            );
        }

        tag.mResultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedPosition = (int) v.getTag(R.id.selected_position);
                // A ListView sized to its widest row. For each item it builds a fresh row view,
                // measures the first two children with an unspecified spec, and keeps the largest
                // sum of their widths. For example, rows of 40+120 and 40+90 pixels give 160, plus
                // twice the base padding, and that width is forced with EXACTLY.
                ListView resultListView = new ListView(mFragment.getContext()) {

                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2;
                        int measuredWidth = measureWidthByChilds() + padding;
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                                measuredWidth,
                                View.MeasureSpec.EXACTLY);
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }

                    public int measureWidthByChilds() {
                        int maxWidth = 0;
                        ViewGroup view = null;
                        for (int i = 0; i < getAdapter().getCount(); i++) {
                            // Each row view from the popup adapter must be a ViewGroup with at
                            // least two children, or the cast or getChildAt fails.
                            view = (ViewGroup) getAdapter().getView(i, null, this);
                            view.getChildAt(0).measure(0, 0);
                            int actualWidth = view.getChildAt(0).getMeasuredWidth();
                            view.getChildAt(1).measure(0, 0);
                            actualWidth += view.getChildAt(1).getMeasuredWidth();
                            if (actualWidth > maxWidth) {
                                maxWidth = actualWidth;
                            }
                        }
                        return maxWidth;
                    }

                };
                // The last argument makes the popup focusable, so it takes input while shown.
                mInventorizationResultPopup = new PopupWindow(resultListView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                mInventorizationResultPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));

                // The spinner adapter gets the popup so it can act on it, and the tapped row's
                // model as the record whose result is being changed.
                InventorizationSpinnerAdapter adapter = new InventorizationSpinnerAdapter(mFragment.getContext(), mInventorizationResultPopup, (InventorizationModel) v.getTag());
                adapter.setScanQRVisible(true);
                adapter.setCallback(new InventorizationSpinnerAdapter.ResultSpinnerCallback() {
                    @Override
                    public void onResultChanged(InventorizationModel inventorizationModel) {
                        // A record that has not been stored yet gets this adapter's warehouse and
                        // a new GUID, so it has ids before it is saved or passed on.
                        if (inventorizationModel.posWarehouseId == null) {
                            inventorizationModel.posWarehouseId = mWarehouseId;
                        }
                        if (inventorizationModel.invId == null) {
                            inventorizationModel.invId = Commons.makeNewGuidForDB();
                        }

                        // Result 4 keeps the model unsaved here and hands it to startDetailsAction
                        // after restoring the original brand and production year.
                        if (inventorizationModel.result == 4) {
                            revertBrandAndYearProduction(inventorizationModel);
                            if (startDetailsAction != null) {
                                startDetailsAction.accept(inventorizationModel);
                            }
                            mRefreshSummaryListener.onRefreshSummary();
                        }
                        // Result 0 is written at once with DbInventorization.saveTempData, and the
                        // list is reloaded at the selected position without changing the scroll.
                        if (inventorizationModel.result == 0) {
                            revertBrandAndYearProduction(inventorizationModel);
                            DbInventorization.saveTempData(inventorizationModel);
                            update(false, false);
                            mRefreshSummaryListener.onRefreshSummary();
                        }
                    }

                    @Override
                    public void onEditSelected(InventorizationModel inventorizationModel) {
                        if (editAction != null) {
                            editAction.accept(inventorizationModel);
                        }
                    }

                    @Override
                    public void onDeleteSelected(InventorizationModel inventorizationModel) {
                        if (deleteAction != null) {
                            deleteAction.accept(inventorizationModel.invId);
                        }
                        // The list is reloaded with refreshScroll set when a model was passed.
                        update(inventorizationModel != null, false);
                    }

                    @Override
                    public void onQRScanSelected(InventorizationModel inventorizationModel) {
                        if (scanQRCodeAction != null) {
                            scanQRCodeAction.accept(inventorizationModel);
                        }
                    }

                });

                resultListView.setAdapter(adapter);
                resultListView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

                // The popup is placed using the icon's on-screen coordinates, filled in by
                // getLocationOnScreen.
                final int[] popupLocation = new int[]{0, 0};
                v.getLocationOnScreen(popupLocation);
                mInventorizationResultPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, popupLocation[0], popupLocation[1]);
            }
        });

        // Clicks on the row body are logged and passed on only when a listener is set. A null
        // listener makes them do nothing, not even logging.
        tag.mClickableZone.setOnClickListener(v -> {
            if (onItemClickListener == null)
                return;

            Logger.log(Event.InventorizationWarehouse, Activity.Click);
            onItemClickListener.onItemClick(pView, inventorizationModel, pPosition);
        });
    }

    /**
     * Method updates only already selected model
     */
    public void updateModel(InventorizationModel model) {
        // Does nothing when the list is empty or not loaded, or when the selection is -1.
        // Otherwise the given model replaces the item at the selected position.
        if (mCollection != null && getSelectedPosition() != -1 && !mCollection.isEmpty()) {
            refreshItem(getSelectedPosition(), model);
        }
    }

    /*
     * Refreshes the list at the selected position, then the summary.
     * Without a selected position both flags are treated as true.
     */
    public void update(boolean refreshScroll, boolean scrollAtTop) {
        // For example, with selection 3, update(false, false) calls refresh(3, false, false),
        // while with selection -1 it calls refresh(-1, true, true).
        final int position = getSelectedPosition();
        refresh(position, position == -1 || refreshScroll, position == -1 || scrollAtTop);
        mRefreshSummaryListener.onRefreshSummary();
    }

    /**
     * Discards any change to the production year and brand by copying back the values the model
     * was loaded with.
     */
    private void revertBrandAndYearProduction(InventorizationModel pInventorizationModel) {
        pInventorizationModel.yearProduction = pInventorizationModel.initYearProduction;
        pInventorizationModel.posBrandId = pInventorizationModel.initPosBrandId;
    }

    /**
     * Maps QR icon modes 0 to 3 to their drawables and returns -1 for any other mode.
     */
    private int getQRImageResource(InventorizationModel pResult) {
        switch (pResult.mQRIconMode) {
            case 0:
                return R.drawable._ic_no_qr_header;
            case 1:
                return R.drawable._ic_qr_header;
            case 2:
                return R.drawable._ic_qr_scan_header;
            case 3:
                return R.drawable._ic_qr_not_scan_header;
            default:
                return -1;
        }

    }

    /**
     * Results 3 and 5 share one icon, and any value outside 0 to 5 gets the unknown icon.
     */
    private int getResultImageResource(InventorizationModel result) {
        switch (result.result) {
            case 0:
                return R.drawable._ic_inventory_absent;
            case 1:
                return R.drawable._ic_task_done;
            case 2:
                return R.drawable._ic_edit_header;
            case 3:
            case 5:
                return R.drawable._ic_inventory_new;
            case 4:
                return R.drawable._ic_unable_to_scan;
            default:
                return R.drawable._ic_inventory_unknown;
        }
    }

    /**
     * Returns the adapter's own list, so changes to it change the adapter's data.
     */
    public List<InventorizationModel> getCollection() {
        return mCollection;
    }

    public void setStartDetailsAction(Consumer<InventorizationModel> startDetailsAction) {
        this.startDetailsAction = startDetailsAction;
    }
    /**
     * Also written by the result-icon click, so whichever runs last decides the selection.
     */
    @Override
    public void onSelectedPositionChanged(int i) {
        this.mSelectedPosition = i;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        // Returns null, so no drawable is supplied for the selected row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1;
    }

    /**
     * Holds the row's child views, found once in newView and reused on every bind.
     */
    private class ViewHolder {
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mRecoveryDate;
        TextView mTechnicalCondition;
        TextView QRCodeTextView;
        TextView mNfcCodeTextView;
        TextView mYearProductionTextView;
        TextView mSerialTextView;
        ImageView mBluetoothImageView;
        ImageView mQRImageView;
        ImageView mResultImageView;
        ImageView mContentImageView;
        View mClickableZone;

        public ViewHolder(View pView) {
            mClickableZone = pView.findViewById(R.id.clickableZoneContainer);
            mNameTextView = pView.findViewById(R.id.item_inventorization_mk_row_name);
            mGroupTextView = pView.findViewById(R.id.item_inventorization_mk_row_group);
            mTypeTextView = pView.findViewById(R.id.item_inventorization_mk_row_type);
            mBrandTextView = pView.findViewById(R.id.item_inventorization_mk_row_brand);
            mSerialTextView = pView.findViewById(R.id.item_inventorization_mk_row_serial_no);
            QRCodeTextView = pView.findViewById(R.id.item_inventorization_mk_row_qr_code);
            mNfcCodeTextView = pView.findViewById(R.id.item_inventorization_mk_row_nfc_code);
            mYearProductionTextView = pView.findViewById(R.id.item_inventorization_mk_row_date_production);
            mBluetoothImageView = pView.findViewById(R.id.item_inventorization_mk_row_ble_indicator);
            mQRImageView = pView.findViewById(R.id.item_inventorization_mk_row_qr_indicator);
            mContentImageView = pView.findViewById(R.id.item_inventorization_mk_row_content);
            mResultImageView = pView.findViewById(R.id.item_inventorization_mk_row_result);
            mTechnicalCondition = pView.findViewById(R.id.item_inventorization_mk_row_technical_condition);
            mRecoveryDate = pView.findViewById(R.id.item_inventorization_mk_row_recovery_date);
        }
    }

    /**
     * Receives the row view, its model and its position when the row body is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, InventorizationModel item, int position);
    }
    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        this.onItemClickListener = pOnItemClickListener;
    }

    /**
     * The consumer receives the record's invId, which onResultChanged assigns for records that
     * lacked one.
     */
    public void setDeleteAction(Consumer<String> deleteAction) {
        this.deleteAction = deleteAction;
    }

}
