/*
 * Builds the actions offered in a popup for one inventory record and carries out the one the user
 * taps. initData decides which rows appear, and which are enabled or actionable, from three
 * things: the record's result code, the current inventory type, and whether the record belongs to
 * the current visit or session. getView draws those flags, and one shared click listener picks the
 * action from the row's caption resource. Each action closes the popup and then either changes the
 * record through DbInventorization or InventorizationAdapter, or hands it to the
 * InventorizationActionListener, which is told to refresh. update swaps in a new record and
 * rebuilds the rows.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.List;

public class InventorizationResultAdapter extends BaseAdapter {

    public static final String QR_ID = "QR_ID";
    public static final String INVENTORY_ID = "INVENTORY_ID";
    public static final String SCAN_QR = "Scan_Qr_Inventorization";

    private List<ResultModel> mItemslist;
    private PopupWindow mPopup;
    private Context mContext;
    private InventorizationActionListener mInventorizationActionListener;
    private InventorizationModel mInventoryModel;
    /**
     * Compared with DbInventorization.TYPE_YEAR to decide whether only the delete row is offered.
     */
    private short mCurrentInventoryType;
    private long mOutletId;
    private long mOlCardId;
    private String mSessionId;
    /**
     * Read once from preferences at construction. It selects whether a record counts as the user's
     * own by visit (olCardId) in SalesWorks mode or by session (sessionId) otherwise.
     */
    private boolean mIsSaleWoksModule;

    public InventorizationResultAdapter(Context context,
                                        InventorizationActionListener listener, PopupWindow popup,
                                        InventorizationModel model, short currentInventoryType,
                                        long outletId, long olCardId, String sessionId) {
        mContext = context;
        mInventoryModel = model;
        mInventorizationActionListener = listener;
        mPopup = popup;
        mCurrentInventoryType = currentInventoryType;
        mOutletId = outletId;
        mOlCardId = olCardId;
        mSessionId = sessionId;
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        // initData reads the model, the inventory type and the module flag, so it has to run after
        // every field above is set.
        initData();
    }

    @Override
    public int getCount() {
        return mItemslist.size();
    }

    @Override
    public ResultModel getItem(int position) {
        return mItemslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout setup runs only for freshly inflated views, because recycled views already carry
        // the sizing and the background.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.frg_task_action_spinner_item, parent, false);
            // The icon child is sized to a square whose side is the intrinsic width of the
            // task-done drawable, so every icon gets one common size whatever its own dimensions.
            int itemSize = mContext.getResources().getDrawable(R.drawable._ic_task_done_normal)
                    .getIntrinsicWidth();
            RelativeLayout content = (RelativeLayout) convertView;
            content.getChildAt(0).setLayoutParams(
                    new RelativeLayout.LayoutParams(itemSize, itemSize));
            convertView.setBackgroundResource(R.drawable.c__row_selector_without_check_state);
        }

        ResultModel model = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.frg_task_action_name);
        tvName.setText(model.getCaptionId());
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.frg_task_action_image);
        ivIcon.setImageResource(model.getIconId());
        convertView.setEnabled(model.isEnabled());
        convertView.setClickable(model.hasAction());
        convertView.setOnClickListener(onClickListener);
        tvName.setEnabled(model.isEnabled());
        // mutate gives this view its own drawable state. Without it, lowering the alpha to 127 for
        // a disabled row would also dim the same icon in other rows that share the resource.
        ivIcon.getDrawable().mutate().setAlpha(model.isEnabled() ? 255 : 127);
        // The click listener reads the row's model back from this tag.
        convertView.setTag(model);
        return convertView;
    }

    /**
     * Call this after the record changes, so the enabled and action flags are worked out again
     * from its new result.
     */
    public void update(InventorizationModel model) {
        mInventoryModel = model;
        initData();
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultModel model = (ResultModel) v.getTag();
            // The caption resource id is the action key, so every row in the list must have a
            // distinct caption.
            switch (model.getCaptionId()) {
                case R.string.label_pos_unable_to_scan:
                    // Any earlier absent reason is dropped before the status is written with code
                    // 4.
                    mInventoryModel.clearAbsentReason();

                    InventorizationAdapter.updateInventoryResultStatus(mInventoryModel,
                            mOlCardId, mOutletId, mSessionId, (short) 4);

                    Logger.log(Event.Inventorization, Activity.Set);
                    mPopup.dismiss();
                    mInventorizationActionListener.update();
                    break;
                case R.string.label_pos_absent:
                    // The popup closes before the dialog opens. The dialog is not cancelable, so
                    // it goes away only once a reason is picked.
                    mPopup.dismiss();
                    final AbsentAdapter adapter = new AbsentAdapter(mContext);
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setSingleChoiceItems(adapter,
                            adapter.getItemPositionById(mInventoryModel.mAbsentReason),
                            (dialog, selectedItemPosition) -> {
                                mInventoryModel.result = (short) 0;
                                mInventoryModel.mAbsentReason = (int) adapter.getItemId(selectedItemPosition);
                                // The model is replaced by the record reloaded for result 0 and
                                // the chosen reason. That reloaded copy is what gets saved and
                                // what later clicks work on.
                                mInventoryModel = DbInventorization.getInitialDataForPOS(mInventoryModel.invId,
                                        mInventoryModel.result, mInventoryModel.mAbsentReason, mInventoryModel.posId,
                                        false);

                                DbInventorization.saveTempData(mInventoryModel, mOlCardId, mOutletId, mSessionId);

                                Logger.log(Event.Inventorization, Activity.Set);

                                mInventorizationActionListener.update();
                                dialog.dismiss();
                            });
                    ab.setCancelable(false);
                    AlertDialog ad = ab.create();
                    ad.show();
                    break;
                case R.string.label_pos_edit:
                    mPopup.dismiss();
                    // Result 2 is set on the shared model before it is passed on, so the edit
                    // screen receives the record with that result.
                    mInventoryModel.result = (short) 2;
                    mInventorizationActionListener.startEditOrAddInventoryActivity(mInventoryModel);
                    break;
                case R.string.label_pos_delete:
                    mPopup.dismiss();

                    // The ownership check is repeated at click time with the same rule as
                    // initData. When it fails, no delete dialog is shown.
                    if (mIsSaleWoksModule ?
                            DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId) :
                            DbInventorization.isSameSession(mInventoryModel.invId, mSessionId)) {
                        mInventorizationActionListener.showDeleteDialog(mInventoryModel.invId);
                    }
            }
        }
    };

    /**
     * Rebuilds the rows in the same list object. Example: a non-year inventory with result 1 gives
     * edit (actionable) and delete (disabled). With result 3 on a record of the current visit,
     * unable to scan, absent and edit are shown disabled, and delete is actionable.
     */
    private void initData() {
        if (mItemslist == null) {
            mItemslist = new ArrayList<>();
        }
        mItemslist.clear();

        ResultModel unableToScan = new ResultModel(R.drawable._ic_unable_to_scan,
                R.string.label_pos_unable_to_scan);
        ResultModel absent = new ResultModel(R.drawable._ic_inventory_absent, R.string.label_pos_absent);
        ResultModel edit = new ResultModel(R.drawable._ic_edit_header, R.string.label_pos_edit);
        ResultModel delete = new ResultModel(R.drawable._ic_delete_header, R.string.label_pos_delete);

        // inventory type 2 only allows deleting
        boolean isCompleteInventory = mCurrentInventoryType == DbInventorization.TYPE_YEAR ? true : false;
        // Result 3 locks the record. Outside a year inventory the three editing rows stay visible
        // but disabled, and delete works only for a record from the current visit or session.
        if (mInventoryModel.result == 3) {
            if (!isCompleteInventory) {
                unableToScan.setEnabled(false);
                absent.setEnabled(false);
                edit.setEnabled(false);
            }
            boolean isActualRecord = mIsSaleWoksModule ?
                    DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId) :
                    DbInventorization.isSameSession(mInventoryModel.invId, mSessionId);
            if (isActualRecord) {
                delete.setHasAction(true);
            } else {
                delete.setEnabled(false);
            }
        } else {
            // Any other result makes the three editing rows actionable outside a year inventory,
            // while delete stays disabled.
            if (!isCompleteInventory) {
                unableToScan.setHasAction(true);
                absent.setHasAction(true);
                edit.setHasAction(true);
            }
            delete.setEnabled(false);
        }

        // A year inventory offers only the delete row. Its flags come from the branch above, so it
        // is actionable only for an owned record with result 3.
        if (isCompleteInventory) {
            mItemslist.add(delete);
        } else {
            // Result 1 leaves out the unable-to-scan and absent rows, so only edit and delete
            // remain.
            if (mInventoryModel.result != 1) {
                mItemslist.add(unableToScan);
                mItemslist.add(absent);
            }
            mItemslist.add(edit);
            mItemslist.add(delete);
        }
    }

    /**
     * Flags start as enabled and without action, and initData adjusts them row by row.
     */
    public static class ResultModel {

        private boolean isEnabled;
        private boolean hasAction;
        private int mIconId;
        private int mCaptionId;

        public ResultModel(int iconId, int textId) {
            mIconId = iconId;
            mCaptionId = textId;
            isEnabled = true;
            hasAction = false;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getCaptionId() {
            return mCaptionId;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public boolean hasAction() {
            return hasAction;
        }

        public void setHasAction(boolean hasAction) {
            this.hasAction = hasAction;
        }
    }
}
