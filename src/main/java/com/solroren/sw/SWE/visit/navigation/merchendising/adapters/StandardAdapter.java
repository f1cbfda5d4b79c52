/*
 * Binds a standards-first list. Headers are standards with an optional content photo and
 * description. Sub rows are facing places that show the standard's period, their own evaluation
 * counts and a required mark, and every click is passed on to mItemClickListener.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.view.View;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;

/**
 * Standards, each with its facing places. A facing place opens with its standard; the standard
 * row offers its picture and description.
 */
public class StandardAdapter extends MerchandisingAdapter {

    public StandardAdapter(Context context, int filterType) {
        super(context, filterType);
    }

    @Override
    protected void bindHeader(Holder holder, MerchandisingStandardModel header) {
        holder.name.setText(header.mFpStdName);
        holder.photo.setVisibility(header.mFpStdHasContent != 0 ? View.VISIBLE : View.GONE);
        // In a header row, mFpStdId holds the standard's id.
        holder.photo.setOnClickListener(v -> mItemClickListener.onStandardContentClick(header.mFpStdId));
        holder.content.setVisibility(View.GONE);
        holder.comment.setVisibility(hasDescription(header) ? View.VISIBLE : View.GONE);
        holder.comment.setOnClickListener(v -> mItemClickListener.onStandardCommentClick(header.mDescription));
        // Header rows themselves open nothing. Only their photo and comment icons react to clicks.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    protected void bindItem(Holder holder, MerchandisingStandardModel item, MerchandisingStandardModel header) {
        holder.name.setText(item.mFpStdName);
        // The period comes from the parent standard, not from the facing place.
        bindPeriod(holder.period, header);
        bindCounts(holder.counts, item);
        holder.required.setVisibility(item.mStdIsRequired != 0 ? View.VISIBLE : View.GONE);
        holder.content.setOnClickListener(v -> mItemClickListener.onFacingPlaceContentClick(v, item.mFpStdId));
        holder.comment.setVisibility(View.GONE);
        // The arguments are the place's type, the place's id, the parent standard's id and the
        // place's required flag, in that order.
        holder.itemView.setOnClickListener(v -> mItemClickListener.onStandardClick(item.mFpTypeId,
                item.mFpStdId, header.mFpStdId, item.mStdIsRequired != 0));
    }
}
