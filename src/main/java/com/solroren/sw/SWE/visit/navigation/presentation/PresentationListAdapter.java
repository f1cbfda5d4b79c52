/*
 * Fills the rows of the presentation list through EntityListAdapter's newView/bindView pair.
 * newView inflates a row and stores its two text views in a ViewHolder kept as the row's tag.
 * bindView reads that tag back to fill the row for any position, including a recycled row.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Rows of the visit's presentation list: the name (obligatory ones emphasised) and the comment.
 */
public class PresentationListAdapter extends EntityListAdapter<PresentationListModel> {

    public PresentationListAdapter(Context context, List<PresentationListModel> items) {
        super(context, items);
    }

    /**
     * Cached as the row tag, so bindView does not have to search the row's views again each time
     * the row is rebound.
     */
    private static class ViewHolder {
        TextView mName;
        TextView mComment;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_presentations_child, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mName = v.findViewById(R.id.tvPresentationName);
        holder.mComment = v.findViewById(R.id.tvPresentationData);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PresentationListModel model = getItem(position);
        holder.mName.setText(model.name);
        // The colour is set in both cases because rows are reused. Otherwise a row that once
        // showed an obligatory item would keep the emphasis colour.
        holder.mName.setTextColor(model.isObligatory ? mColorEmphasis : mColorBlack);
        holder.mComment.setText(model.comment);
        // A null or empty comment hides the second line. Visibility is also set both ways so that
        // recycled rows show it again when needed.
        holder.mComment.setVisibility(TextUtils.isEmpty(model.comment) ? View.GONE : View.VISIBLE);
    }
}
