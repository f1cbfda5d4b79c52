/*
 * A popup list of three request kinds for one POS of the equipment list. Picking a row closes the
 * popup and opens the screen for that request. The constructor stores the POS, the outlet, the
 * edit mode and the review flag, and builds the list. onItemSelected turns the picked row position
 * into an Intent whose extras carry those stored values. Repair opens PosRepairRequestActivity,
 * while uninstall and move share PosRelocationRequestActivity and are told apart by its
 * REQUEST_TYPE extra.
 */
package com.solroren.sw.general.pos;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.general.pos.requests.PosRepairRequestActivity;

/**
 * The requests that can be made for an inventory POS from the equipment list: its repair
 * requests, a request to uninstall it and a request to move it to another outlet.
 */
public class EquipmentRequestMenu extends PopupWindow {

    /**
     * Row positions must follow the order of the strings given to the adapter in the constructor,
     * because onItemSelected compares the clicked position against them.
     */
    private static final int ITEM_REPAIR = 0;
    private static final int ITEM_UNINSTALL = 1;
    private static final int ITEM_MOVE = 2;

    private final Context mContext;
    private final PosEquipmentModel mItem;
    private final long mOutletId;
    private final int mOutletEditMode;
    private final boolean mIsReviewMode;

    public EquipmentRequestMenu(Context context, PosEquipmentModel item, long outletId, int outletEditMode,
                                boolean isReviewMode) {
        super(context);
        mContext = context;
        mItem = item;
        mOutletId = outletId;
        mOutletEditMode = outletEditMode;
        mIsReviewMode = isReviewMode;

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{
                context.getString(R.string.label_pos_repairment_requests_caption),
                context.getString(R.string.label_pos_request_for_deinstall),
                context.getString(R.string.label_pos_request_for_movement)}));
        // The popup is dismissed before the request screen is started, so it is not left showing
        // when the user comes back.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            onItemSelected(position);
        });
        setContentView(listView);
        // The width is half the screen width in pixels, so a 1080 px wide display gives a 540 px
        // popup; the height wraps the three rows.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void onItemSelected(int position) {
        Intent intent;
        if (position == ITEM_REPAIR) {
            intent = new Intent(mContext, PosRepairRequestActivity.class);
            // The repair screen gets only the POS id, the outlet id and the review flag, under
            // plain string keys. The relocation branch also passes the name, the serial number and
            // the edit mode.
            intent.putExtra("pos_id", mItem.mPosId);
            intent.putExtra("outlet_id", mOutletId);
            intent.putExtra("review_mode", mIsReviewMode);
        } else {
            intent = new Intent(mContext, PosRelocationRequestActivity.class);
            intent.putExtra(PosRelocationRequestActivity.REQUEST_TYPE, position == ITEM_UNINSTALL
                    ? PosRelocationRequestActivity.REQUEST_DEINSTALL : PosRelocationRequestActivity.REQUEST_MOVEMENT);
            intent.putExtra(PosRelocationRequestActivity.OUTLET_ID, mOutletId);
            intent.putExtra(PosRelocationRequestActivity.REVIEW_MODE, mIsReviewMode);
            intent.putExtra(PosRelocationRequestActivity.POS_ID, mItem.mPosId);
            intent.putExtra(PosRelocationRequestActivity.POS_NAME, mItem.mPosName);
            intent.putExtra(PosRelocationRequestActivity.POS_SERIAL_NUMBER, mItem.mSerialNo);
            intent.putExtra(PosRelocationRequestActivity.EDIT_MODE, mOutletEditMode);
        }
        mContext.startActivity(intent);
    }
}
