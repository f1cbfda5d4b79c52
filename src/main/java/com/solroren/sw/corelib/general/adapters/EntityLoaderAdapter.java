/*
 * List adapter that loads its items in the background through the fragment's DataViewModel and
 * renders them through subclass hooks. The constructor subscribes onLoadFinished to the model's
 * LiveData and starts the first queryForItems; each refresh can start another, and a load
 * overtaken by a later one is dropped. onLoadFinished copies the list, notifies the view and can
 * scroll to the top. When the host view is a ListViewEmpty, the adapter shows a progress state
 * during a top-reset reload and attaches itself again when data arrives. Rows come from newView
 * and bindView, and the selected row gets its own view type.
 */
package com.solroren.sw.corelib.general.adapters;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityLoaderAdapter<T> extends BaseAdapter
{
    private static final boolean DEBUG = false;

    private static final int NORMAL_ITEM = 0;
    private static final int SELECTED_ITEM = 1;
    private static final int ITEM_TYPE_COUNT = 2;

    protected final Fragment mFragment;
    protected final View mListView;
    /**
     * Null until the first load finishes; until then getCount reports 0 and getView refuses to
     * run.
     */
    protected ArrayList<T> mCollection;

    private final boolean mIsProgressSupported;
    /**
     * Set by each refresh and left set, so every later load also scrolls to the top until a
     * refresh clears it.
     */
    private boolean mGoTop = false;

    /**
     * @param parentFragment parent fragment of the view
     * @param inView view containing this adapter
     */
    public EntityLoaderAdapter(Fragment parentFragment, View inView) {
        mFragment = parentFragment;
        mListView = inView;
        // Chooses the ListViewEmpty paths for progress display and for attaching the adapter
        // again.
        mIsProgressSupported = inView instanceof ListViewEmpty;
        // Must run after the fragment has created its view, because getViewLifecycleOwner is
        // requested for the observer.
        DataViewModel viewModel = DataViewModel.getViewModel(parentFragment);
        // Observation follows the fragment view lifecycle, so results arrive only while the view is
        // at least started.
        viewModel.getLiveData().observe(parentFragment.getViewLifecycleOwner(), this::onLoadFinished);
        // queryForItems runs off the main thread, so it must not touch views.
        viewModel.update(this::queryForItems);
    }

    @Override
    public int getCount() {
        return (mCollection != null) ? mCollection.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return (mCollection != null && mCollection.size() > position && position >= 0)
                ? mCollection.get(position)
                : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the selected row's recycled view apart from the others, so a
        // highlight background set by updateSelection is never reused for an ordinary row.
        return position == getSelectedPosition() ? SELECTED_ITEM : NORMAL_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCollection == null) {
            throw new IllegalStateException("this should only be called when the collection data is valid");
        }

        if (getItem(position) == null) {
            throw new IllegalStateException("couldn't read data at position " + position);
        }

        // Recycled views are bound again rather than rebuilt; newView runs only when no view is
        // offered.
        if (convertView == null) {
            convertView = newView(parent, position);
        }

        bindView(convertView, position);
        updateSelection(convertView, position);

        return convertView;
    }

    /**
     * This method will be launched only once per async table query.
     */
    public void onLoadFinished(List<T> itemsList) {
        // Copies the list so that later changes to mCollection do not touch the list held in
        // LiveData.
        mCollection = new ArrayList<>(itemsList);
        //set adapter for list
        if (mGoTop && mIsProgressSupported) {
            ((ListViewEmpty) mListView).setAdapter(this);
        }
        notifyDataSetChanged();
        // Resets the selection to the first row, telling the subclass first, and scrolls there.
        if (mGoTop) {
            onSelectedPositionChanged(0);
            if (mIsProgressSupported) {
                ((ListViewEmpty) mListView).setSelection(0);
            } else {
                ((ListView) mListView).setSelection(0);
            }
        }
        if (mIsProgressSupported) {
            //hide progress while list has received data
            ((ListViewEmpty) mListView).setProggresState(false);
        }
    }

    public void onSelectedPositionChanged(int i) {
    }

    public void refresh(int position, boolean allList, boolean goTop) {
        refresh(position, allList, goTop, true);
    }

    public void refresh(int position, boolean allList, boolean goTop, boolean updateModel) {
        mGoTop = goTop;

        // queryForItem returns null by default, so a single-item update takes effect only when a
        // subclass overrides it; the position must lie inside the collection or set throws.
        if (!allList && mCollection != null) {
            final T item = queryForItem(position);

            if (item != null) {
                mCollection.set(position, item);
                notifyDataSetChanged();
            }
        }
        // Detaches the adapter and shows progress until onLoadFinished attaches it again.
        if (goTop && mIsProgressSupported && mListView != null) {
            ((ListViewEmpty) mListView).setAdapter(null);
            ((ListViewEmpty) mListView).setProggresState(true);
        }
        if (updateModel) {
            // Starts a new full load; any older load still running is dropped when it finishes.
            DataViewModel.getViewModel(mFragment).update(this::queryForItems);
        }
    }

    /**
     * Refresh item in position.
     * @param position item position to refresh
     * @param item updated (refreshed) item
     */
    protected void refreshItem(int position, T item) {
        if (mCollection != null) {
            mCollection.set(position, item);
            notifyDataSetChanged();
        }
    }

    protected abstract List<T> queryForItems();

    /**
     * Query for just single item.
     * @param position item position to query
     * @return new or updated item, <code>null</code> if not implemented
     */
    protected T queryForItem(int position) {
        return null;
    }

    /**
     * @return get position of selected list item, default value is <code>AdapterView.INVALID_POSITION</code>
     */
    public int getSelectedPosition() {
        // With this default no row matches, so every row uses the normal view type.
        return AdapterView.INVALID_POSITION;
    }

    public void updateSelection(View view, int position) {
        if (getItemViewType(position) == SELECTED_ITEM) {
            // assume selected position background
            view.setBackground(getSelectedPositionBackground());
        }
    }

    public Drawable getSelectedPositionBackground() {
        // Builds a new drawable from the color resource on each call.
        return new ColorDrawable(mFragment.getResources().getColor(R.color._color_current_item));
    }

    protected abstract View newView(ViewGroup parent, int position);

    protected abstract void bindView(View view, int position);
}
