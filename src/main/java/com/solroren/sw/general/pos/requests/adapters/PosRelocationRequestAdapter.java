/*
 * Builds and fills list rows for relocation requests, one row per PosRequestListModel. newView
 * inflates a row, caches its child views in a ViewHolder stored as the view's tag, and sets the
 * reason label once from the request type fixed at construction. bindView reads that tag back,
 * writes the model's text, and then shows or hides each optional section. A row must come from
 * newView before bindView can bind it, since bindView relies on the tag.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;

import java.util.List;

public class PosRelocationRequestAdapter extends EntityListAdapter<PosRequestListModel> {
    /**
     * Fixed for the adapter's lifetime; it only decides which reason label every row gets.
     */
    private int mRequestType;

    public PosRelocationRequestAdapter(Context context, List<PosRequestListModel> list, int requestType) {
        super(context, list);
        this.mRequestType = requestType;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_relocation_request_row, null);
        v.setTag(holder);
        holder.contextMenuIcon = (ImageView) v.findViewById(R.id.item_pos_relocation_request_row_menu);
        holder.warehouseName = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_warehous_name);
        holder.outletTo = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_outlet_name);
        holder.equipmentName = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_equipment_name);
        holder.type = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_equipment_type);
        holder.expectedDate = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_expected_date);
        holder.reason = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_reason);
        holder.comment = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_comment);
        holder.expectedOutletCode = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_expected_outlet);
        holder.outletNameVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_outlet_name_visibility);
        holder.equipmentNameVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_equipment_name_visibility);
        holder.equipmentTypeVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_equipment_type_visibility);
        holder.reasonVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_reason_visibility);
        holder.commentVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_comment_visibility);
        holder.expectedOutletVisibility = (LinearLayout) v.findViewById(R.id.item_pos_relocation_request_row_expected_outlet_visibility);
        // The label depends only on mRequestType, not on the row's model, so it is set once at
        // inflation rather than on every bind.
        TextView reasonLabel = (TextView) v.findViewById(R.id.item_pos_relocation_request_row_reason_label);
        // request type 1 is a deinstall request, anything else is a movement
        reasonLabel.setText((mRequestType == PosRelocationRequestActivity.REQUEST_DEINSTALL) ? R.string.label_pos_deinstall_reason : R.string.label_pos_movement_reason);
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PosRequestListModel model = mCollection.get(position);

        holder.warehouseName.setText(model.warehouseName);
        holder.expectedDate.setText(model.expectedDate);

        // TextUtils.isEmpty is true for both null and "", so each optional field gets an empty
        // string instead of a null value. Whether its section is visible is decided separately in
        // updateVisibility.
        holder.outletTo.setText(!TextUtils.isEmpty(model.outletName) ? model.outletName : "");
        holder.equipmentName.setText(!TextUtils.isEmpty(model.euqipmentName) ? model.euqipmentName : "");
        holder.type.setText(!TextUtils.isEmpty(model.posTypeName) ? model.posTypeName : "");
        holder.reason.setText(!TextUtils.isEmpty(model.reason) ? model.reason : "");
        holder.comment.setText(!TextUtils.isEmpty(model.comment) ? model.comment : "");
        holder.expectedOutletCode.setText(!TextUtils.isEmpty(model.olCodeTo) ? model.olCodeTo : "");
        updateVisibility(holder, model);
    }

    /**
     * The equipment name and type sections never show together: the type section appears only when
     * there is a type and no equipment name. For example, an equipment name of "" with a non-empty
     * type shows the equipment section with blank text and hides the type, because those checks
     * test for null rather than emptiness. The outlet name also tests for null, while comment,
     * reason and expected outlet test emptiness, so they hide for both null and "".
     */
    private void updateVisibility(ViewHolder holder, PosRequestListModel model) {
        holder.equipmentNameVisibility.setVisibility(model.euqipmentName != null ? View.VISIBLE : View.GONE);
        holder.equipmentTypeVisibility.setVisibility(model.posTypeName != null && (model.euqipmentName == null) ? View.VISIBLE : View.GONE);
        holder.outletNameVisibility.setVisibility(model.outletName != null ? View.VISIBLE : View.GONE);
        holder.commentVisibility.setVisibility(TextUtils.isEmpty(model.comment) ? View.GONE : View.VISIBLE);
        holder.reasonVisibility.setVisibility(TextUtils.isEmpty(model.reason) ? View.GONE : View.VISIBLE);
        holder.expectedOutletVisibility.setVisibility(TextUtils.isEmpty(model.olCodeTo) ? View.GONE : View.VISIBLE);
    }

    /**
     * Every row reports the same id of -1, so rows cannot be told apart by item id.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Holds the child views looked up once in newView, so bindView can reach them on recycled rows
     * without calling findViewById again.
     */
    private class ViewHolder {
        ImageView contextMenuIcon;
        TextView warehouseName;
        TextView outletTo;
        TextView equipmentName;
        TextView type;
        TextView expectedDate;
        TextView reason;
        TextView comment;
        TextView expectedOutletCode;

        /**
         * These are the containers whose visibility updateVisibility toggles; the TextViews above
         * are filled whether or not their container is shown.
         */
        LinearLayout equipmentNameVisibility;
        LinearLayout equipmentTypeVisibility;
        LinearLayout outletNameVisibility;
        LinearLayout commentVisibility;
        LinearLayout reasonVisibility;
        LinearLayout expectedOutletVisibility;
    }
}
