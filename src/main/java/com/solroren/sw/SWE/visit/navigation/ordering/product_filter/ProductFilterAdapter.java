/*
 * Shows the product classification filter as an expandable tree in a RecyclerView, backed by one
 * flat list of the rows now visible. Rows come from DbProductFilter, starting at the highest level
 * enabled in Preferences (category, then group, then type). Tapping a chevron splices a row's
 * children in right after it, or removes them again; tapping the row itself passes it to the
 * ProductFilterSelectListener. The flat list and the ids of expanded rows are the state that
 * binding, expanding and collapsing all share. onSaveInstanceState writes both to a Bundle that
 * the constructor can read back.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterAdapter extends RecyclerView.Adapter {

    private static final String BUNDLE_WORK_LIST_ARRAY = "BUNDLE_WORK_LIST_ARRAY";
    private static final String BUNDLE_EXPANDED_ITEMS = "BUNDLE_EXPANDED_ITEMS";

    private Context mContext;
    private ArrayList<ProductTreeListModel> mWorkList;
    private ArrayList<String> mExpandedItems;
    private ProductFilterSelectListener mSelectListener;
    private boolean mHasCategoryLevel;
    private boolean mHasGroupLevel;
    private boolean mHasTypeLevel;

    /**
     * Chevron taps toggle a row. Expanding inserts its children directly after it at pos + 1, so
     * they show as its subtree, and records its id; collapsing goes through collapse. The whole
     * list is refreshed because the number of rows that move varies.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onItemClick(int pos) {
            ProductTreeListModel item = getItem(pos);

            if (isExpanded(item)) {
                collapse(item);
            } else {
                List<ProductTreeListModel> children = getChildren(item);
                mWorkList.addAll(pos + 1, children);
                mExpandedItems.add(item.id);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onItemSelect(int position) {
            mSelectListener.onProductFilterSelect(mWorkList.get(position));
        }
    };

    /**
     * The level flags are read from Preferences only here, so a changed setting only shows in a
     * new adapter. A saved work list is reused as it is. An absent or empty one is rebuilt from
     * the first enabled level, and any expanded ids in the bundle are kept.
     */
    public ProductFilterAdapter(Context context, Bundle previousState, ProductFilterSelectListener listener) {
        mContext = context;
        mSelectListener = listener;
        mHasCategoryLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY.get();
        mHasGroupLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP.get();
        mHasTypeLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE.get();
        if (previousState != null) {
            mWorkList = previousState.getParcelableArrayList(BUNDLE_WORK_LIST_ARRAY);
            mExpandedItems = previousState.getStringArrayList(BUNDLE_EXPANDED_ITEMS);
        } else {
            mWorkList = new ArrayList<>();
            mExpandedItems = new ArrayList<>();
        }
        if (mWorkList.size() == 0) {
            initFirstLevel();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see later expands and
     * collapses.
     */
    public ArrayList<ProductTreeListModel> getWorkList() {
        return mWorkList;
    }

    public ArrayList<String> getExpandedItems() {
        return mExpandedItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_product_filter_list_row, viewGroup, false);
        return new ViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ProductTreeListModel model = getItem(i);
        holder.mName.setText(model.name);
        // Indents by depth at 20 dp per level plus 5, so a level 2 row gets 45 dp. The chevron
        // appears only for rows with a positive childLevel, which are the rows getChildren can
        // expand.
        holder.mRootView.setPadding((int) Commons.getComplexUnitInPixels(mContext, model.level * 20 + 5, TypedValue.COMPLEX_UNIT_DIP), 0, 0, 0);
        holder.mChevron.setVisibility(model.childLevel > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.mChevron.setImageResource(isExpanded(model) ? R.drawable._chevron_up : R.drawable._chevron_down);
        // Level 1 rows, level 2 rows and all deeper rows each get their own row selector.
        holder.mRootView.setBackground(model.level == 1 ? mContext.getResources().getDrawable(R.drawable.c__row_selector)
                : (model.level == 2 ? mContext.getResources().getDrawable(R.drawable.expandable_child_row_selector)
                : mContext.getResources().getDrawable(R.drawable.c__row_selector_grey)));
    }

    @Override
    public int getItemCount() {
        return mWorkList.size();
    }

    protected ProductTreeListModel getItem(int position) {
        return mWorkList.get(position);
    }

    /**
     * Writes under the same keys the constructor reads, so passing this bundle back restores the
     * tree with its expanded rows.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
        outState.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);
    }

    private boolean isExpanded(ProductTreeListModel model) {
        return mExpandedItems.contains(model.id);
    }

    /**
     * Removes the row's descendants depth-first, with the children fetched again from the
     * database. An expanded child is collapsed before it is removed, so its own rows leave the
     * list too. Each collapsed id is dropped from the expanded list, so expanding the row again
     * shows its subtree closed.
     */
    private void collapse(ProductTreeListModel model) {
        List<ProductTreeListModel> children = getChildren(model);
        for (ProductTreeListModel item : children) {
            if (isExpanded(item)) {
                collapse(item);
            }
            mWorkList.remove(item);
        }
        mExpandedItems.remove(model.id);
    }

    /**
     * The top rows come from the highest enabled level. The number passed is the next enabled
     * level below it: 2 for groups, 3 for types, or 0 for none, the same codes getChildren
     * switches on. For example, with categories and types on but groups off, categories expand
     * straight into types. With no level enabled, types are loaded.
     */
    private void initFirstLevel() {
        if (mHasCategoryLevel) {
            mWorkList.addAll(DbProductFilter.getCategories(
                    mHasGroupLevel ? 2 : (mHasTypeLevel ? 3 : 0)));
        } else if (mHasGroupLevel) {
            mWorkList.addAll(DbProductFilter.getGroups(Long.MAX_VALUE,
                    mHasTypeLevel ? 3 : 0));
        } else {
            mWorkList.addAll(DbProductFilter.getTypes(Long.MAX_VALUE, Long.MAX_VALUE));
        }
    }

    /**
     * Chooses the query by the row's childLevel and passes the row's own category and group ids as
     * parents. Groups are also told whether they may expand further into types.
     */
    private List<ProductTreeListModel> getChildren(ProductTreeListModel model) {
        List<ProductTreeListModel> children;
        switch (model.childLevel) {
            case 2:
                children = DbProductFilter.getGroups(model.categoryId, mHasTypeLevel ? 3 : 0);
                break;
            case 3:
                children = DbProductFilter.getTypes(model.categoryId, model.groupId);
                break;
            default:
                children = null;
                break;
        }

        return children;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mRootView;
        public TextView mName;
        ImageView mChevron;
        private ClickListener mClickListener;

        public ViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.item_product_filter_list_row_without_divider);
            mName = itemView.findViewById(R.id.item_product_filter_level_name);
            mChevron = itemView.findViewById(R.id.item_product_filter_chevron);

            mClickListener = clickListener;

            mRootView.setOnClickListener(this);
            mChevron.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 when the holder is no longer tied to a position, for
            // instance while a layout is pending, so such taps are dropped.
            int absolutePosition = getAdapterPosition();
            if (absolutePosition == -1) {
                return;
            }

            if (mClickListener != null) {
                // Both views share this handler: the row body selects the row, and the chevron
                // toggles it.
                switch (view.getId()) {
                    case R.id.item_product_filter_list_row_without_divider:
                        mClickListener.onItemSelect(absolutePosition);
                        break;
                    case R.id.item_product_filter_chevron:
                        mClickListener.onItemClick(absolutePosition);
                        break;
                }
            }
        }
    }

    /**
     * Holders report only positions; the adapter's implementation turns them into list changes or
     * selections.
     */
    interface ClickListener {
        void onItemClick(int pos);

        void onItemSelect(int position);
    }

}
