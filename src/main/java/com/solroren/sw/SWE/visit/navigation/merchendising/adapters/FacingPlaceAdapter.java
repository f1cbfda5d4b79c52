/*
 * Fills the two row kinds of MerchandisingAdapter: a header per facing place, and an item per
 * standard under it. Header rows show the name and wire the picture and visit photo buttons to the
 * listener. The picture button is hidden when the content flag is 0. Item rows show period,
 * counts, a required mark and the description button. Their tap passes the header's type and id
 * together with the item's id and required flag.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.view.View;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;

/**
 * Facing places, each with its standards. A standard opens with its facing place; the facing
 * place row offers its picture and the photos of the visit.
 */
public class FacingPlaceAdapter extends MerchandisingAdapter {

    public FacingPlaceAdapter(Context context, int filterType) {
        super(context, filterType);
    }

    @Override
    protected void bindHeader(Holder holder, MerchandisingStandardModel header) {
        holder.name.setText(header.mFpStdName);
        holder.photo.setVisibility(header.mFpStdHasContent != 0 ? View.VISIBLE : View.GONE);
        holder.photo.setOnClickListener(v -> mItemClickListener.onFacingPlacePhotoClick(v, header.mFpStdId));
        holder.content.setOnClickListener(v -> mItemClickListener.onFacingPlaceContentClick(v, header.mFpStdId));
        holder.comment.setVisibility(View.GONE);
        // Removes any row click left from an earlier binding of this holder, so tapping a header
        // does nothing.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    protected void bindItem(Holder holder, MerchandisingStandardModel item, MerchandisingStandardModel header) {
        holder.name.setText(item.mFpStdName);
        bindPeriod(holder.period, item);
        bindCounts(holder.counts, item);
        holder.required.setVisibility(item.mStdIsRequired != 0 ? View.VISIBLE : View.GONE);
        // Here the header id is the facing place and the item id is the standard passed to
        // onContentClick.
        holder.content.setOnClickListener(v -> mItemClickListener.onContentClick(header.mFpStdId, item.mFpStdId));
        holder.comment.setVisibility(hasDescription(item) ? View.VISIBLE : View.GONE);
        holder.comment.setOnClickListener(v -> mItemClickListener.onStandardCommentClick(item.mDescription));
        // The required flag is stored as a number, and any nonzero value counts as required.
        holder.itemView.setOnClickListener(v -> mItemClickListener.onFacingPlaceClick(header.mFpTypeId,
                header.mFpStdId, item.mFpStdId, item.mStdIsRequired != 0));
    }
}
