/*
 * Shows one row per AltClassificationModel with its group name and type name. An info icon appears
 * when the row has a comment, and a marker sits on the selected row. newView inflates the row and
 * caches its child views in a ViewHolder tag, which bindView reads to fill the row.
 * setSelectedItemPos moves the marker and refreshes all rows. getItemId returns -1 for every row.
 */
package com.solroren.sw.general.alt_classification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class AltClassificationAdapter extends EntityListAdapter<AltClassificationModel> {
    /**
     * Index into mCollection of the row that shows the selection marker. A value outside the list
     * marks no row.
     */
    private int mSelectedItemPos;

    protected AltClassificationAdapter(Context context, List<AltClassificationModel> collection, int selecterItemPos) {
        super(context, collection);
        mSelectedItemPos = selecterItemPos;
    }

    @Override
    protected View newView(ViewGroup p_ViewGroup, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_alt_classification, null);
        ViewHolder holder = new ViewHolder();
        holder.mGroupName = (TextView) view.findViewById(R.id.item_alt_classification_group_label);
        holder.mTypeName = (TextView) view.findViewById(R.id.item_alt_classification_type_label);
        holder.mCommentInfo = (ImageView) view.findViewById(R.id.item_alt_classification_info_icon);
        holder.mSelectesItem = view.findViewById(R.id.item_alt_classification_selected);
        holder.mHolder = (LinearLayout) view.findViewById(R.id.item_alt_classification_holder);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View p_View, int position) {
        // Relies on newView having stored the ViewHolder as the view's tag.
        ViewHolder holder = (ViewHolder) p_View.getTag();
        AltClassificationModel model = mCollection.get(position);
        holder.mGroupName.setText(model.groupName);
        holder.mTypeName.setText(model.typeName);
        // trim is called before the emptiness check, so model.comments must not be null. A comment
        // of only whitespace hides the icon.
        holder.mCommentInfo.setVisibility(TextUtils.isEmpty(model.comments.trim())? View.GONE: View.VISIBLE);
        if (holder.mCommentInfo.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mHolder.getLayoutParams();
            // With the icon hidden, the text holder is anchored to the parent's right edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            holder.mHolder.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mHolder.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.mHolder.setLayoutParams(params);
        }
        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
        // have the same layout.
        holder.mSelectesItem.setVisibility(position != mSelectedItemPos? View.INVISIBLE: View.VISIBLE);
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    public void setSelectedItemPos(int mSelectedItemPos) {
        this.mSelectedItemPos = mSelectedItemPos;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return -1L;
    }

    private static class ViewHolder {
        TextView mGroupName;
        TextView mTypeName;
        ImageView mCommentInfo;
        View mSelectesItem;
        LinearLayout mHolder;
    }
}
