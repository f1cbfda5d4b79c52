/*
 * Drill-down list of a multi-level filter. mParentNodes is the path from the zero (root) node to
 * the node whose children are listed. Two header rows go above the list: the zero node (picking it
 * means "all") and the current parent (clicking it goes one level up). Clicking a row picks it;
 * a row with children also opens its level. The picked node is reported to the selection
 * listener, which the filter panel uses to set the filter value.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MLAdapter<T extends IMLWValueModel> extends EntityListAdapter<T> {

    protected final IDataProvider<T> mDataProvider;
    /**
     * Index 0 is the zero node and the last entry is the node whose children are listed. Its size
     * is 1 at the top level, and it is empty when the provider gave no zero node.
     */
    protected final List<T> mParentNodes = new ArrayList<>();

    /**
     * Null means the zero node, that is "all", is picked.
     */
    private T mSelectedItem;
    private ListView mListView;
    private View mHeaderViewZero;
    private View mHeaderViewOne;
    private OnItemPickedListener<T> mOnItemPickedListener;

    /**
     * Told when a node (or the zero node, as null) is picked.
     */
    public interface OnItemPickedListener<T> {
        void onItemPicked(T item);
    }

    public static class ViewHolder {
        public TextView mValue;
        public ImageView mImagePrev;
        public ImageView mImageNext;
        public CheckedTextView mCheckMark;
    }

    public MLAdapter(Context context, IDataProvider<T> dataProvider) {
        super(context, new ArrayList<>());
        mDataProvider = dataProvider;
        // With no zero node, the path stays empty and the list shows no rows.
        T zeroNode = dataProvider.getZeroNode();
        if (zeroNode != null) {
            mParentNodes.add(zeroNode);
            setItems(dataProvider.getItems(zeroNode));
        }
    }

    public T getZeroNode() {
        // Asks the provider on each call instead of reading mParentNodes.get(0).
        return mDataProvider.getZeroNode();
    }

    public T getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Marks the node as picked without reporting it; null picks the zero node.
     */
    public void onSelectedItem(T item) {
        // Only the picked mark changes; the shown level stays the same.
        mSelectedItem = item;
        updateHeaders();
        notifyDataSetChanged();
    }

    public void setOnItemPickedListener(OnItemPickedListener<T> listener) {
        mOnItemPickedListener = listener;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public View getHeaderViewZero() {
        // Each header is built once, on first request, and shares the click listener. It is filled
        // at once so it matches the current path and selection.
        if (mHeaderViewZero == null) {
            mHeaderViewZero = newView(null, 0);
            mHeaderViewZero.setOnClickListener(mOnClickListener);
            updateHeaders();
        }
        return mHeaderViewZero;
    }

    public View getHeaderViewOne() {
        if (mHeaderViewOne == null) {
            mHeaderViewOne = newView(null, 0);
            mHeaderViewOne.setOnClickListener(mOnClickListener);
            updateHeaders();
        }
        return mHeaderViewOne;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Opens the children of the node.
     */
    public void openLevel(T parent) {
        // Appends the node to the path and replaces the rows with its children, with no check that
        // the node is already on the path.
        mParentNodes.add(parent);
        setItems(mDataProvider.getItems(parent));
        updateHeaders();
    }

    /**
     * Goes back to the level above the current one.
     */
    public void levelUp() {
        // At the top level this does nothing. For example, the path [zero, A, B] becomes [zero, A]
        // and the rows become the children of A.
        if (mParentNodes.size() > 1) {
            mParentNodes.remove(mParentNodes.size() - 1);
            setItems(mDataProvider.getItems(mParentNodes.get(mParentNodes.size() - 1)));
            updateHeaders();
        }
    }

    private void pick(T item) {
        // The mark is set before the listener is told, so the listener already sees
        // getSelectedItem return the picked node.
        onSelectedItem(item);
        if (mOnItemPickedListener != null) {
            mOnItemPickedListener.onItemPicked(item);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mHeaderViewZero) {
                // The zero header trims the path back to the zero node, reloads the first level
                // and picks null. The zero header is checked after this.
                while (mParentNodes.size() > 1) {
                    mParentNodes.remove(mParentNodes.size() - 1);
                }
                if (!mParentNodes.isEmpty()) {
                    setItems(mDataProvider.getItems(mParentNodes.get(0)));
                }
                pick(null);
            } else if (v == mHeaderViewOne) {
                // The second header only moves one level up; the selection stays.
                levelUp();
            }
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows of the list come before the adapter rows.
            int headers = parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0;
            // getHeaderViewsCount makes the position relative to the adapter: with both headers
            // added, list position 2 is adapter row 0.
            T item = getItem(position - headers);
            if (item == null) {
                return;
            }
            // The pick is reported before a node with children opens its level. After that, the
            // second header shows the node, with its check mark, and the rows are its children.
            pick(item);
            if (item.getChildCount() > 0) {
                openLevel(item);
            }
        }
    };

    private void updateHeaders() {
        if (mHeaderViewZero != null) {
            // With an empty path, the provider is asked for the zero node; when it has none, the
            // header text is empty.
            T zeroNode = mParentNodes.isEmpty() ? mDataProvider.getZeroNode() : mParentNodes.get(0);
            ViewHolder holder = (ViewHolder) mHeaderViewZero.getTag();
            holder.mValue.setText(zeroNode != null ? zeroNode.getName() : "");
            holder.mImagePrev.setVisibility(View.GONE);
            holder.mImageNext.setVisibility(View.GONE);
            holder.mCheckMark.setVisibility(mSelectedItem == null ? View.VISIBLE : View.INVISIBLE);
            ((CheckableLinearLayout) mHeaderViewZero).setChecked(mSelectedItem == null);
        }
        if (mHeaderViewOne != null) {
            // The second header is shown only below the top level. It shows the current parent
            // with the back arrow, checked when that parent is the picked node.
            boolean nested = mParentNodes.size() > 1;
            mHeaderViewOne.setVisibility(nested ? View.VISIBLE : View.GONE);
            if (nested) {
                T parent = mParentNodes.get(mParentNodes.size() - 1);
                ViewHolder holder = (ViewHolder) mHeaderViewOne.getTag();
                holder.mValue.setText(parent.getName());
                holder.mImagePrev.setVisibility(View.VISIBLE);
                holder.mImageNext.setVisibility(View.GONE);
                holder.mCheckMark.setVisibility(isSelected(parent) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private boolean isSelected(T item) {
        // Nodes match by id, not by instance, so a node fetched again with the same id counts as
        // picked. A picked node whose id is null matches nothing.
        return mSelectedItem != null && item != null && mSelectedItem.getId() != null
                && mSelectedItem.getId().equals(item.getId());
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The ViewHolder kept in the tag is what updateHeaders and bindView read. Headers come
        // from here too, with a null parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mValue = view.findViewById(R.id.spinner_item_value);
        holder.mImagePrev = view.findViewById(R.id.item_ml_row_prev);
        holder.mImageNext = view.findViewById(R.id.item_ml_row_next);
        holder.mCheckMark = view.findViewById(R.id.item_ml_row_checkmark);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        T item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mValue.setText(item.getName());
        holder.mImagePrev.setVisibility(View.GONE);
        // The forward arrow marks nodes whose level can be opened, those with at least one child.
        holder.mImageNext.setVisibility(item.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        boolean selected = isSelected(item);
        holder.mCheckMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ((CheckableLinearLayout) view).setChecked(selected);
    }
}
