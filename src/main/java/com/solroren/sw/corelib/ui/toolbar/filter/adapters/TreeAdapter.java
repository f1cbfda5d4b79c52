/*
 * Tree of check boxes for tree filters. The work list holds the visible rows, starting with the
 * provider's zero node opened one level; a row's arrow opens or closes its children, which are
 * loaded once from the provider and cached. Checking a node selects its whole subtree: the
 * selection keeps the top-most checked nodes, a node under a checked one shows checked and a node
 * with checked nodes under it shows partly checked. Unchecking a node under a checked ancestor
 * replaces the ancestor by the node's siblings along the way down.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a tree as a flat RecyclerView list: expanding a row inserts its children right after it in
 * the work list, and collapsing removes the following rows that lie under it. Children come from
 * the data provider on first request through getChildren, which caches them and records each
 * child's parent in an identity map; that map drives indentation, checked state and the climb in
 * check and uncheck. The selection list is the shared state every toggle rewrites, after which the
 * whole list is redrawn and the listener is told. Nodes are matched by reference first and equals
 * second, so nodes restored from saved state can stand for loaded ones.
 */
public class TreeAdapter<T extends ITLWValueModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_PARTIAL = 2;

    protected final Context mContext;
    protected final IDataProvider<T> mDataProvider;

    /**
     * Fetched once at construction; a null zero node leaves the list empty.
     */
    private final T mZeroNode;
    private List<T> mWorkList = new ArrayList<>();
    /**
     * Identity maps key on the node objects themselves, so a lookup needs the very instance that
     * was loaded; findLoaded maps an equal but distinct node to it.
     */
    private Map<T, List<T>> mCachedItems = new IdentityHashMap<>();
    private final Map<T, T> mParents = new IdentityHashMap<>();
    /**
     * Holds checked nodes without their checked descendants; check and uncheck keep it so that no
     * entry lies under another.
     */
    private final List<T> mSelected = new ArrayList<>();
    private OnSelectionChangedListener mSelectionListener;

    /**
     * Told after the user checks or unchecks a node.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(TreeAdapter<?> adapter);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mRow;
        public final ImageView mExpandView;
        public final CheckBox mCheckBox;
        public final TextView mName;
        public final TextView mLevelName;
        public final View mDividerView;

        ViewHolder(View itemView, LinearLayout row, ImageView expandView, CheckBox checkBox, TextView name,
                   TextView levelName, View dividerView) {
            super(itemView);
            mRow = row;
            mExpandView = expandView;
            mCheckBox = checkBox;
            mName = name;
            mLevelName = levelName;
            mDividerView = dividerView;
        }
    }

    public TreeAdapter(Context context, IDataProvider<T> dataProvider) {
        this(context, dataProvider, true);
    }

    /**
     * @param expandRoot whether the zero node starts opened
     */
    public TreeAdapter(Context context, IDataProvider<T> dataProvider, boolean expandRoot) {
        mContext = context;
        mDataProvider = dataProvider;
        mZeroNode = dataProvider.getZeroNode(0);
        if (mZeroNode != null) {
            mWorkList.add(mZeroNode);
            if (expandRoot && mZeroNode.getChildCount() > 0) {
                // Opening at start loads the first level at once; a zero node reporting no
                // children stays closed.
                expand(0);
            }
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mSelectionListener = listener;
    }

    public T getItem(int position) {
        return mWorkList.get(position);
    }

    @Override
    public int getItemCount() {
        return mWorkList.size();
    }

    public List<T> getWorkList() {
        return mWorkList;
    }

    public void setWorkList(List<T> workList) {
        if (workList != null) {
            // Replaces the list without checking it against the cache; a null list is ignored.
            mWorkList = workList;
            notifyDataSetChanged();
        }
    }

    public Map<T, List<T>> getCachedItems() {
        return mCachedItems;
    }

    public void setCachedItems(Map<T, List<T>> cachedItems) {
        if (cachedItems != null) {
            // The parent map is rebuilt from the restored cache so depth and checked state work
            // for its nodes; a null map keeps the current cache.
            mCachedItems = cachedItems;
            mParents.clear();
            for (Map.Entry<T, List<T>> entry : cachedItems.entrySet()) {
                for (T child : entry.getValue()) {
                    mParents.put(child, entry.getKey());
                }
            }
        }
    }

    /**
     * Whether the node is a direct child of the parent.
     */
    public boolean isChild(T child, T parent) {
        // Compares ids, not references, so it works for nodes that were never loaded here.
        return child.getParentId() != null && child.getParentId().equals(parent.getId());
    }

    /**
     * The selected nodes: the top-most checked ones, or the first level for a checked "All" node.
     */
    public List<T> getSelectedList() {
        List<T> list = new ArrayList<>();
        for (T item : mSelected) {
            // A checked zero node of level 0 stands for its children, loaded here if needed; any
            // other entry is returned as it is.
            if (item == mZeroNode && mZeroNode.getLevel() == 0) {
                list.addAll(getChildren(mZeroNode));
            } else {
                list.add(item);
            }
        }
        return list;
    }

    public void setSelectedItems(List<T> selectedItems) {
        // Entries are stored as given, without dropping ones that lie under others.
        mSelected.clear();
        if (selectedItems != null) {
            mSelected.addAll(selectedItems);
        }
        notifyDataSetChanged();
    }

    /**
     * The selection as a filter value.
     */
    public TreeListValueModel createValueModel() {
        TreeListValueModel valueModel = new TreeListValueModel();
        valueModel.setSelectedItems(new ArrayList<ITLWValueModel>(getSelectedList()));
        return valueModel;
    }

    /**
     * Clears the selection; silent changes leave redrawing to the caller.
     */
    public void reset(boolean silentChanges) {
        mSelected.clear();
        if (!silentChanges) {
            notifyDataSetChanged();
        }
    }

    public int getSelectedState(T item) {
        // Climbs from the node through its recorded parents: if it or any ancestor is selected it
        // shows checked. An unloaded node has no parent entry, so only the node itself is tested.
        for (T node = item; node != null; node = mParents.get(node)) {
            if (contains(mSelected, node)) {
                return STATE_CHECKED;
            }
        }
        // Otherwise a selected node anywhere under it makes it partly checked.
        for (T selected : mSelected) {
            if (isBelow(selected, item)) {
                return STATE_PARTIAL;
            }
        }
        return STATE_UNCHECKED;
    }

    /**
     * Checks an unchecked or partly checked node, unchecks a checked one.
     */
    public void toggle(T item) {
        if (getSelectedState(item) == STATE_CHECKED) {
            uncheck(item);
        } else {
            check(item);
        }
        notifyDataSetChanged();
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(this);
        }
    }

    private void check(T item) {
        // Drops selected descendants first, since the new node covers them.
        removeBelow(item);
        mSelected.add(item);
        // A parent whose children are all checked becomes the checked node itself.
        T parent = mParents.get(item);
        // Example: group A holds types x and y and x is checked; checking y leaves both in the
        // list, so they are replaced by A, and the climb repeats for A's category, stopping at the
        // first parent with an unchecked child.
        while (parent != null) {
            List<T> children = getChildren(parent);
            for (T child : children) {
                if (!contains(mSelected, child)) {
                    return;
                }
            }
            for (T child : children) {
                remove(mSelected, child);
            }
            mSelected.add(parent);
            parent = mParents.get(parent);
        }
    }

    private void uncheck(T item) {
        // Clears any selected descendant; if the node itself is selected, removing it is enough.
        removeBelow(item);
        if (remove(mSelected, item)) {
            return;
        }
        // Otherwise an ancestor is selected: the path collects the nodes from just under that
        // ancestor down to the item.
        List<T> path = new ArrayList<>();
        T ancestor = item;
        while (ancestor != null && !contains(mSelected, ancestor)) {
            path.add(0, ancestor);
            ancestor = mParents.get(ancestor);
        }
        // No selected ancestor among the recorded parents leaves the selection as it was.
        if (ancestor == null) {
            return;
        }
        // Example: category C is selected and type t of group G is unchecked; C is removed, C's
        // other groups and G's other types are added, so all of C except t stays checked.
        remove(mSelected, ancestor);
        T current = ancestor;
        for (T next : path) {
            for (T child : getChildren(current)) {
                if (child != next) {
                    mSelected.add(child);
                }
            }
            current = next;
        }
    }

    private void removeBelow(T item) {
        // Walks backwards so removing by index does not skip the next entry.
        for (int i = mSelected.size() - 1; i >= 0; i--) {
            if (isBelow(mSelected.get(i), item)) {
                mSelected.remove(i);
            }
        }
    }

    /**
     * Whether the node lies under the ancestor in the loaded tree (or is its direct child).
     */
    private boolean isBelow(T node, T ancestor) {
        // An unloaded node has no chain of parents, so only a direct child link by id can be
        // tested.
        T loaded = findLoaded(node);
        if (loaded == null) {
            return isChild(node, ancestor);
        }
        for (T parent = mParents.get(loaded); parent != null; parent = mParents.get(parent)) {
            // Matches by reference or equals, so a selected node restored from saved state still
            // counts as the ancestor.
            if (parent == ancestor || parent.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private T findLoaded(T node) {
        // The node is the zero node or a loaded instance itself; otherwise a linear scan looks for
        // an equal loaded node.
        if (node == mZeroNode || mParents.containsKey(node)) {
            return node;
        }
        for (T loaded : mParents.keySet()) {
            if (loaded.equals(node)) {
                return loaded;
            }
        }
        return null;
    }

    private List<T> getChildren(T parent) {
        List<T> children = mCachedItems.get(parent);
        if (children == null) {
            children = mDataProvider.getChildren(parent);
            // A null result is cached as an empty list, so the provider is not asked again for
            // that parent.
            if (children == null) {
                children = new ArrayList<>();
            }
            mCachedItems.put(parent, children);
            // Records each child's parent, which is how depth and ancestry are known later.
            for (T child : children) {
                mParents.put(child, parent);
            }
        }
        return children;
    }

    private static <T> boolean contains(List<T> list, T item) {
        for (T element : list) {
            // Tests reference first, then equals.
            if (element == item || element.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match and reports whether one was found.
     */
    private static <T> boolean remove(List<T> list, T item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item || list.get(i).equals(item)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private void expand(int position) {
        T item = mWorkList.get(position);
        List<T> children = getChildren(item);
        // Inserts the cached children right after the row, reusing the same instances on every
        // expand.
        mWorkList.addAll(position + 1, children);
        item.setExpanded(true);
    }

    private void collapse(int position) {
        T item = mWorkList.get(position);
        // Removes the following rows while they lie under the item, which works because all rows
        // under it sit in one run right after it; opened grandchildren go too and are marked
        // closed.
        while (position + 1 < mWorkList.size() && isBelow(mWorkList.get(position + 1), item)) {
            T removed = mWorkList.remove(position + 1);
            removed.setExpanded(false);
        }
        item.setExpanded(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ImageView expandView = new ImageView(mContext);
        expandView.setImageResource(R.drawable._chevron_right);
        row.addView(expandView);
        CheckBox checkBox = new CheckBox(mContext);
        row.addView(checkBox);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(mContext);
        texts.addView(name);
        TextView levelName = new TextView(mContext);
        levelName.setVisibility(View.GONE);
        texts.addView(levelName);
        row.addView(texts);
        root.addView(row);

        View divider = new View(mContext);
        divider.setBackgroundColor(mContext.getResources().getColor(R.color._color_black_150));
        divider.setVisibility(View.GONE);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return new ViewHolder(root, row, expandView, checkBox, name, levelName, divider);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;
        final T item = getItem(position);
        // Each level of depth indents the row by 16 dp; depth is the count of recorded parents, so
        // the zero node gets none and a category one step.
        int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mContext.getResources().getDisplayMetrics());
        int depth = 0;
        for (T parent = mParents.get(item); parent != null; parent = mParents.get(parent)) {
            depth++;
        }
        vh.mRow.setPadding(indent * depth, vh.mRow.getPaddingTop(), vh.mRow.getPaddingRight(), vh.mRow.getPaddingBottom());
        vh.mName.setText(item.getName());

        // The arrow stays INVISIBLE rather than GONE so leaf rows keep the same alignment.
        boolean expandable = item.canExpand() || item.canCollapse();
        vh.mExpandView.setVisibility(expandable ? View.VISIBLE : View.INVISIBLE);
        // A right chevron turned 90 degrees marks an open row.
        vh.mExpandView.setRotation(item.canCollapse() ? 90 : 0);
        vh.mExpandView.setOnClickListener(v -> {
            int pos = vh.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            T node = getItem(pos);
            if (node.canCollapse()) {
                collapse(pos);
            } else if (node.canExpand()) {
                expand(pos);
            }
            // The whole list is redrawn since rows were inserted or removed.
            notifyDataSetChanged();
        });

        int state = getSelectedState(item);
        item.setSelectedState(state);
        // The change listener is cleared before setChecked so reused views fire nothing; clicks,
        // not check changes, drive toggling.
        vh.mCheckBox.setOnCheckedChangeListener(null);
        vh.mCheckBox.setChecked(state != STATE_UNCHECKED);
        // Partly checked shows as a checked box at half opacity.
        vh.mCheckBox.setAlpha(state == STATE_PARTIAL ? 0.5f : 1f);
        vh.mCheckBox.setOnClickListener(v -> {
            // The position is read at click time, since the row may have moved after binding.
            int pos = vh.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                toggle(getItem(pos));
            }
        });
        // Tapping anywhere on the row acts as a tap on its box.
        vh.mRow.setOnClickListener(v -> vh.mCheckBox.performClick());
    }
}
