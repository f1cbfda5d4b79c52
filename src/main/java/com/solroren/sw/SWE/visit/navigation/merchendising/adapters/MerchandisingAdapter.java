/*
 * Flattens a list of header models, each holding sub models, into one RecyclerView list of rows,
 * and narrows that list by a search text. setData and filter both rebuild the rows from the stored
 * data and query and then redraw the whole list, so they can be called in any order. Each row
 * remembers its parent header. The parent decides the row's view type and whether onBindViewHolder
 * hands the row to bindHeader or bindItem. Subclasses fill the views and can use bindPeriod,
 * bindCounts and hasDescription as shared helpers.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.OnMerchandisingItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Two-level merchandising list: header rows (level 1) each followed by their sub rows. The search
 * keeps a header with the sub rows whose name matches, or with all of them when the header's own
 * name matches. Subclasses bind the rows of their view (facing places or standards first).
 */
public abstract class MerchandisingAdapter extends RecyclerView.Adapter<MerchandisingAdapter.Holder> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    protected final Context mContext;
    /** MerchendisingFragment.FILTER_TYPE_DAY or FILTER_TYPE_MONTH: the month view shows periods. */
    protected final int mFilterType;
    protected OnMerchandisingItemClickListener mItemClickListener;

    /**
     * The caller's list is kept as it is, not copied, so later changes to it show only after the
     * next setData or filter call.
     */
    private List<MerchandisingStandardModel> mData = new ArrayList<>();
    /**
     * These are the rows actually shown. getItemCount, getItemViewType and onBindViewHolder all
     * index into this list, so it must change only inside buildRows, which ends by notifying the
     * adapter.
     */
    private final List<Row> mRows = new ArrayList<>();
    /**
     * A null or empty query means no filtering.
     */
    private String mQuery;

    protected MerchandisingAdapter(Context context, int filterType) {
        mContext = context;
        mFilterType = filterType;
    }

    public void setItemClickListener(OnMerchandisingItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setData(List<MerchandisingStandardModel> data) {
        mData = data;
        buildRows();
    }

    public void filter(String query) {
        mQuery = query;
        buildRows();
    }

    /**
     * Example: a header named Shelf with sub rows Cola and Juice. Query "co" gives Shelf, Cola.
     * Query "shelf" keeps Shelf, Cola, Juice, because the header itself matches. Query "tea" drops
     * the header and both sub rows.
     */
    private void buildRows() {
        mRows.clear();
        // The query is lowercased once here, with the same default locale that contains applies to
        // each name, so matching ignores case.
        String query = TextUtils.isEmpty(mQuery) ? null : mQuery.toLowerCase(Locale.getDefault());
        for (MerchandisingStandardModel header : mData) {
            // A null query makes every header match, and through it every sub row.
            boolean headerMatches = query == null || contains(header.mFpStdName, query);
            List<Row> items = new ArrayList<>();
            if (header.getSubItems() != null) {
                for (MerchandisingStandardModel item : header.getSubItems()) {
                    if (headerMatches || contains(item.mFpStdName, query)) {
                        items.add(new Row(item, header));
                    }
                }
            }
            // A header with no sub models still shows when its own name matches. A header whose
            // name fails and whose sub rows all fail is dropped.
            if (headerMatches || !items.isEmpty()) {
                mRows.add(new Row(header, null));
                mRows.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null name never matches.
     */
    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null parent marks a header row. Sub rows always carry the header they were listed
        // under.
        return mRows.get(position).header == null ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows and sub rows use different layouts, so a holder is only ever rebound with
        // rows of its own type.
        int layout = viewType == TYPE_HEADER ? R.layout.merch_list_header_item : R.layout.merch_list_child_item;
        return new Holder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Row row = mRows.get(position);
        if (row.header == null) {
            bindHeader(holder, row.model);
        } else {
            bindItem(holder, row.model, row.header);
        }
    }

    protected abstract void bindHeader(Holder holder, MerchandisingStandardModel header);

    protected abstract void bindItem(Holder holder, MerchandisingStandardModel item, MerchandisingStandardModel header);

    /**
     * The period of a standard, shown in the month view only.
     */
    protected void bindPeriod(TextView view, MerchandisingStandardModel model) {
        if (view == null) {
            return;
        }
        // A begin time of zero or below hides the period even in the month view. The view is
        // hidden rather than left alone, so a recycled row does not keep showing an old period.
        if (mFilterType == MerchendisingFragment.FILTER_TYPE_MONTH && model.mStdBeginTime > 0) {
            view.setText(mContext.getString(R.string.label_merchandising_period, model.getStartTimeStr(), model.getEndTimeStr()));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Evaluations done of all ("2/5"), nothing when the row has no counts.
     */
    protected void bindCounts(TextView view, MerchandisingStandardModel model) {
        // Only a negative total hides the counts. A total of zero still shows them.
        if (model.mAllCount >= 0) {
            view.setText(mContext.getString(R.string.label_merchandising_counts, model.mResolvedCount, model.mAllCount));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected static boolean hasDescription(MerchandisingStandardModel model) {
        // A single dash counts as no description, the same as null or empty text.
        return !TextUtils.isEmpty(model.mDescription) && !"-".equals(model.mDescription);
    }

    /**
     * One holder class serves both layouts. findViewById returns null for any id a layout lacks,
     * so subclasses must only touch the views their row's layout has.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView period;
        public final TextView counts;
        public final ImageView photo;
        public final ImageView content;
        public final ImageView comment;
        public final View required;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.merch_row_name);
            period = v.findViewById(R.id.merch_row_period);
            counts = v.findViewById(R.id.merch_row_counts);
            photo = v.findViewById(R.id.merch_row_photo);
            content = v.findViewById(R.id.merch_row_content);
            comment = v.findViewById(R.id.merch_row_comment);
            required = v.findViewById(R.id.merch_row_required);
        }
    }

    private static class Row {
        final MerchandisingStandardModel model;
        final MerchandisingStandardModel header;

        Row(MerchandisingStandardModel model, MerchandisingStandardModel header) {
            this.model = model;
            this.header = header;
        }
    }
}
