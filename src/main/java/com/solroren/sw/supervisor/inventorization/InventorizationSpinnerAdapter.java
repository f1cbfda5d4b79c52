/*
 * Builds the action menu for one inventory item and turns a tap into a change of the model or a
 * callback. The constructor and update() both call initData(), which rebuilds the rows from the
 * model's current result and the two visibility flags. getView() renders each ResultModel, greys
 * out the disabled ones, and tags the row with its item so the shared click listener can read it
 * back. A tap either writes a new result code into the model and reports onResultChanged, or
 * passes the model to another callback, and then closes the popup if there is one. The constructor
 * builds the list before any setter can run, so flags changed through the setters only show after
 * update().
 */
package com.solroren.sw.supervisor.inventorization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

public class InventorizationSpinnerAdapter extends BaseAdapter
{

    public static final String SCAN_QR = "Scan Qr";
    public static final String QR_ID = "QR_ID";
    private List<ResultModel> mItemslist;
    private Context mContext;
    private boolean editVisible;
    /**
     * Starts true and editVisible starts false in the constructor, so by default the menu has no
     * edit row and has a QR row.
     */
    private boolean scanQrVisible;
    /**
     * May stay null; every click branch checks it before calling.
     */
    private ResultSpinnerCallback callback;
    /**
     * When null, the wrap row layout is inflated and a tap does not dismiss anything.
     */
    private PopupWindow mPopup;
    /**
     * The click listener writes result into this same instance, so the caller's model object
     * changes before the callback fires.
     */
    private InventorizationModel mInventoryModel;

    public InventorizationSpinnerAdapter setCallback(ResultSpinnerCallback callback)
    {
        this.callback = callback;
        return this;
    }

    public InventorizationSpinnerAdapter(Context mContext, PopupWindow mPopup, InventorizationModel mInventoryModel)
    {
        this.mContext = mContext;
        this.mInventoryModel = mInventoryModel;
        this.mPopup = mPopup;
        scanQrVisible = true;
        editVisible = false;
        initData();
    }

    @Override
    public int getCount()
    {
        return mItemslist.size();
    }

    @Override
    public ResultModel getItem(int position)
    {
        return mItemslist.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they are not stable across a rebuild that adds or removes rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Layout choice and icon sizing happen only on inflation. Everything below runs on every
        // call because a recycled row still carries the previous item's state.
        if (convertView == null)
        {
            int layout = R.layout.frg_task_action_spinner_item_wrap;
            if (mPopup != null)
                layout = R.layout.frg_task_action_spinner_item;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(layout, parent, false);
            // Forces the first child to a square the size of the done icon's intrinsic width. This
            // relies on the layout's root being a RelativeLayout, or the cast below fails.
            int imgSize = mContext.getResources().getDrawable(R.drawable._ic_task_done_normal).getIntrinsicWidth();
            ((RelativeLayout) convertView).getChildAt(0)
                    .setLayoutParams(new RelativeLayout.LayoutParams(imgSize, imgSize));
            convertView.setBackgroundResource(R.drawable.c__row_selector_without_check_state);
        }

        ResultModel item = getItem(position);
        TextView label = convertView.findViewById(R.id.frg_task_action_name);
        label.setText(item.getCaptionId());
        ImageView imageView = convertView.findViewById(R.id.frg_task_action_image);
        imageView.setImageResource(item.getIconId());

        convertView.setEnabled(item.isEnabled());
        convertView.setClickable(item.hasAction());
        convertView.setOnClickListener(onClickListener);
        label.setEnabled(item.isEnabled());
        // mutate() keeps the alpha change from reaching other views that share this drawable's
        // state; 127 is about half of the full 255.
        imageView.getDrawable().mutate().setAlpha(item.isEnabled() ? 255 : 127);
        // The click listener reads this tag to know which row was tapped.
        convertView.setTag(item);

        return convertView;
    }

    public void update(InventorizationModel inventoryModel)
    {
        mInventoryModel = inventoryModel;
        initData();
        this.notifyDataSetChanged();
    }

    private void initData()
    {
        // Reuses the same list instance on rebuild, so getCount() never sees null after
        // construction.
        if (mItemslist == null)
            mItemslist = new ArrayList<>();
        else
            mItemslist.clear();

        ResultModel unableToScan = new ResultModel(R.drawable._ic_unable_to_scan, R.string.label_pos_unable_to_scan);
        ResultModel absent = new ResultModel(R.drawable._ic_inventory_absent, R.string.label_pos_absent);
        ResultModel edit = new ResultModel(R.drawable._ic_edit_header, R.string.label_pos_edit);
        ResultModel delete = new ResultModel(R.drawable._ic_delete_header, R.string.label_pos_delete);
        ResultModel scanQr = new ResultModel(R.drawable._ic_qr_header, R.string.label_local_pos_add_scan_code);

        // Results 3 and 5 can only be deleted
        if (mInventoryModel.result == 3
                || mInventoryModel.result == 5)
        {
            unableToScan.setEnabled(false);
            absent.setEnabled(false);
            edit.setEnabled(false);
            scanQr.setEnabled(false);
        } else
            delete.setEnabled(false);

        // Result 0 is not 3 or 5, so delete is already disabled above; this also disables edit and
        // scan, leaving unable-to-scan and absent enabled.
        if (mInventoryModel.result == 0)
        {
            edit.setEnabled(false);
            scanQr.setEnabled(false);
        }

        // With result 1 these two rows are left out entirely rather than greyed. For example,
        // result 1 with the default flags gives just delete (disabled) and the QR row.
        if (mInventoryModel.result != 1)
        {
            mItemslist.add(unableToScan);
            mItemslist.add(absent);
        }

        if (editVisible)
            mItemslist.add(edit);

        // Delete is always present, enabled only for results 3 and 5.
        mItemslist.add(delete);

        if (scanQrVisible)
        {
            // Keeps any disabled state chosen above, and also requires mQRIconMode to be 0.
            scanQr.setEnabled(scanQr.isEnabled() && mInventoryModel.mQRIconMode == 0);
            mItemslist.add(scanQr);
        }
    }

    public InventorizationSpinnerAdapter setScanQRVisible(boolean mScanQRVisible)
    {
        this.scanQrVisible = mScanQRVisible;
        return this;
    }

    public InventorizationSpinnerAdapter setEditButtonVisible(boolean mEditVisible)
    {
        this.editVisible = mEditVisible;
        return this;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ResultModel selected = (ResultModel) v.getTag();

            // Dispatch is keyed on the caption string id, so every action in the list needs a
            // distinct caption.
            switch (selected.getCaptionId())
            {
                case R.string.label_pos_edit:
                    if (callback != null)
                        callback.onEditSelected(mInventoryModel);
                    break;
                case R.string.label_pos_unable_to_scan:
                    // The three result rows write 4, 0 and 1 respectively, then report the same
                    // model object.
                    mInventoryModel.result = (short) 4;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_pos_absent:
                    mInventoryModel.result = (short) 0;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_pos_present:
                    mInventoryModel.result = (short) 1;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_pos_delete:
                    if (callback != null)
                        callback.onDeleteSelected(mInventoryModel);
                    break;
                case R.string.label_local_pos_add_scan_code:
                    if (callback != null)
                        callback.onQRScanSelected(mInventoryModel);
                    break;

                default:
                    break;
            }
            if (mPopup != null)
                mPopup.dismiss();
        }
    };

    /**
     * Describes one menu row: icon, caption, and enabled and action flags. It is created enabled
     * with hasAction false, and nothing in the adapter sets hasAction.
     */
    public static class ResultModel
    {
        private int mIconId;
        private int mCaptionId;
        private boolean isEnabled;
        private boolean hasAction;

        public ResultModel(int iconId, int captionId)
        {
            mIconId = iconId;
            mCaptionId = captionId;
            isEnabled = true;
            hasAction = false;
        }

        public int getIconId()
        {
            return mIconId;
        }

        public int getCaptionId()
        {
            return mCaptionId;
        }

        public boolean isEnabled()
        {
            return isEnabled;
        }

        public void setEnabled(boolean enabled)
        {
            isEnabled = enabled;
        }

        public boolean hasAction()
        {
            return hasAction;
        }

        public void setHasAction(boolean hasAction)
        {
            this.hasAction = hasAction;
        }
    }

    /**
     * Every method receives the model instance the adapter currently holds.
     */
    public interface ResultSpinnerCallback
    {
        void onEditSelected(InventorizationModel inventoryModel);

        void onResultChanged(InventorizationModel inventoryModel);

        void onDeleteSelected(InventorizationModel inventoryModel);

        void onQRScanSelected(InventorizationModel inventoryModel);
    }
}
