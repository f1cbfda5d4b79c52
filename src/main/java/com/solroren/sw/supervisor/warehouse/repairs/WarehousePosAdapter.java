package com.solroren.sw.supervisor.warehouse.repairs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehousePosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the warehouse POS equipment that needs repair: name, classification, serial number and
 * technical condition. Outside review mode a row's scan button asks the fragment (by the
 * SCAN_QR_REQUEST broadcast with the POS id) to scan a code for that item. The list is read
 * through the shared list state (search, filters, sort).
 */
public class WarehousePosAdapter extends BaseAdapter {
    private final Context mContext;
    private final DbWarehousePosEquipment.DbPosListCmd mCmd;
    private final String mWarehouseId;
    private final boolean mIsReviewMode;
    private ListStateHolder mListStateHolder;
    private List<WarehousePosEquipmentModel> mItems = new ArrayList<>();
    private int mSelection = -1;

    public WarehousePosAdapter(Context context, DbWarehousePosEquipment.DbPosListCmd cmd, String warehouseId, boolean isReviewMode) {
        mContext = context;
        mCmd = cmd;
        mWarehouseId = warehouseId;
        mIsReviewMode = isReviewMode;
        mItems = cmd.getItems();
    }

    public WarehousePosAdapter setListStateHolder(ListStateHolder listStateHolder) {
        mListStateHolder = listStateHolder;
        return this;
    }

    /**
     * Reloads the rows with the current list state.
     */
    public void update(int posCategoryMode) {
        mCmd.update(mWarehouseId, posCategoryMode, mListStateHolder);
        mItems = mCmd.getItems();
        if (mSelection >= mItems.size())
            mSelection = -1;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        mSelection = position;
        notifyDataSetChanged();
    }

    /**
     * Position of the shown row with this scan code, or -1.
     */
    public int findPositionByScanCode(String scanCode) {
        for (int i = 0; i < mItems.size(); i++) {
            if (scanCode != null && scanCode.equals(mItems.get(i).scanCode))
                return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public WarehousePosEquipmentModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).posId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_warehouse_pos_row, parent, false);
        WarehousePosEquipmentModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_warehouse_pos_name)).setText(item.posName);
        List<String> details = new ArrayList<>();
        for (String part : new String[]{item.posGroupName, item.posTypeName, item.posBrandName, item.serialNum}) {
            if (!TextUtils.isEmpty(part))
                details.add(part);
        }
        ((TextView) view.findViewById(R.id.item_warehouse_pos_details)).setText(TextUtils.join(", ", details));
        ((TextView) view.findViewById(R.id.item_warehouse_pos_condition)).setText(item.tCondition);
        View scan = view.findViewById(R.id.item_warehouse_pos_scan);
        scan.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);
        scan.setOnClickListener(v -> LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent(WarehousePosRepairsFragment.SCAN_QR_REQUEST).putExtra("QR_ID", item.posId)));
        view.setActivated(position == mSelection);
        return view;
    }
}
