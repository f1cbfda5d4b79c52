/*
 * Rows of an outlet picker, backed by a selection map the helper owns and this adapter changes in
 * place. A tap updates that map, the selected position, the count listener and the helper's menu,
 * in that order. Outlets are locked when they were executed in the session or, in clone mode, when
 * they belonged to the event at the start. A locked outlet cannot be unpicked and its checkbox is
 * disabled.
 */
package com.solroren.sw.general.outlets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.outlets.OutletListItem;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of an outlet picker. The rows come from queryForItems (run when it is built and by
 * update); a tap picks the outlet into the helper's selection (one outlet, or a set when the
 * helper allows several) and tells the count listener and the helper. Outlets already visited in
 * the session stay picked.
 */
public abstract class OutletsListAdapter extends EntityListAdapter<OutletListItem> {

    /**
     * Receives the size of the helper's selection map.
     */
    public interface OnCountChangeListener {
        void onCountChange(int count);
    }

    private final Fragment mFragment;
    private final IOutletListHelper mHelper;
    private OnCountChangeListener mOnCountChangeListener;
    /**
     * Kept as passed, not copied, so changes the caller makes later count when locking.
     */
    private HashMap<Long, String> mSessionExecutedOutlets;
    /**
     * In clone mode the event's initial outlets are locked too.
     */
    private boolean mIsClone;
    private boolean mLastVisitAllExpanded;
    /**
     * -1 means no row has been tapped.
     */
    private int mSelectedPosition = -1;

    public OutletsListAdapter(Fragment fragment, ListViewEmpty listView, IOutletListHelper helper) {
        super(fragment.getActivity(), new ArrayList<>());
        mFragment = fragment;
        mHelper = helper;
        // The adapter wires the list's taps itself.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        // The rows are there from the start: the supervisor's outlet picker builds its adapter
        // and shows it without asking for an update.
        update();
    }

    /**
     * The outlets to show, read again on every update.
     */
    protected abstract List<OutletModel> queryForItems();

    /**
     * Also called from the constructor, before the subclass's own fields are assigned, so
     * queryForItems must not rely on them at that point. The result is copied into a new list
     * before it is set.
     */
    public void update() {
        setItems(new ArrayList<>(queryForItems()));
        notifyCount();
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        mOnCountChangeListener = listener;
        // Reports the current count right away, so a newly set listener does not wait for the next
        // tap.
        notifyCount();
    }

    public void setSessionExecutedOutlet(HashMap<Long, String> sessionExecutedOutlets) {
        mSessionExecutedOutlets = sessionExecutedOutlets;
    }

    public void setIsClone(boolean isClone) {
        mIsClone = isClone;
    }

    public void setLastVisitAllExpanded(boolean expanded) {
        mLastVisitAllExpanded = expanded;
        notifyDataSetChanged();
    }

    public void onSelectedPositionChanged(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the outlet id, not the position.
        return getItem(position).getOutletId();
    }

    private boolean isLocked(long outletId) {
        // For example, outlet 7 is locked if the session map has key 7, or if isClone is set and
        // the event's initial outlets contain 7. A null map on either side counts as not
        // containing it.
        return (mSessionExecutedOutlets != null && mSessionExecutedOutlets.containsKey(outletId))
                || (mIsClone && mHelper.getInitialOutletsForEvent() != null
                && mHelper.getInitialOutletsForEvent().containsKey(outletId));
    }

    private void onItemClick(int position) {
        // Taps that arrive after the fragment is detached are ignored.
        if (!mFragment.isAdded())
            return;
        OutletListItem item = getItem(position);
        HashMap<Long, String> selected = mHelper.getSelectedItems();
        long id = item.getOutletId();
        // Picking several needs both flags. With isMultiSelect true but isAllowedMultiSelect
        // false, a tap replaces the selection.
        if (mHelper.isMultiSelect() && mHelper.isAllowedMultiSelect()) {
            if (selected.containsKey(id)) {
                // Tapping a locked, picked row leaves the selection as it is, but still moves the
                // selected position and notifies.
                if (!isLocked(id))
                    selected.remove(id);
            } else {
                selected.put(id, item.getOutletName());
            }
        } else {
            // In single mode the tapped outlet becomes the only one, even when it was already
            // picked.
            mHelper.clearSelectedItems();
            selected.put(id, item.getOutletName());
        }
        mSelectedPosition = position;
        notifyDataSetChanged();
        notifyCount();
        mHelper.updateMenu();
    }

    private void notifyCount() {
        // Nothing is reported while the helper has no selection map.
        if (mOnCountChangeListener != null && mHelper.getSelectedItems() != null)
            mOnCountChangeListener.onCountChange(mHelper.getSelectedItems().size());
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_outlets_list, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        OutletListItem item = getItem(position);
        long id = item.getOutletId();
        ((TextView) view.findViewById(R.id.item_outlets_list_name)).setText(item.getOutletName());
        ((TextView) view.findViewById(R.id.item_outlets_list_address)).setText(item.getOutletAddress());

        TextView lastVisit = view.findViewById(R.id.item_outlets_list_last_visit);
        lastVisit.setText(item.getOutletLastVisit());
        // The last visit shows only when all rows are expanded and the text is not empty.
        lastVisit.setVisibility(mLastVisitAllExpanded && !TextUtils.isEmpty(item.getOutletLastVisit())
                ? View.VISIBLE : View.GONE);

        CheckBox check = view.findViewById(R.id.item_outlets_list_check);
        HashMap<Long, String> selected = mHelper.getSelectedItems();
        check.setChecked(selected != null && selected.containsKey(id));
        // A locked outlet's checkbox is disabled, matching the tap rule that keeps it picked.
        check.setEnabled(!isLocked(id));

        List<String> highlighted = mHelper.getHighlightedItems();
        // Highlights are compared as text, so outlet 42 matches "42". Rows that are not
        // highlighted get colour 0, which is fully transparent.
        view.setBackgroundColor(highlighted != null && highlighted.contains(String.valueOf(id))
                ? ContextCompat.getColor(mContext, R.color.outlets_list_highlighted_row) : 0);
    }
}
