/*
 * Shows a tree of Node items one level at a time as plain TextView rows, with subclasses supplying
 * the items, the click listener and the deepest level. The list starts from getInitialItems();
 * setSelectedSpinnerItem swaps it for one chosen node followed by its level-1 children from
 * getItems. getView indents each row by its node's level and picks its icons by comparing that
 * level with mCurrentLevel and getMaxLevel(): an up icon on the left for rows above the current
 * level, and on the right a check for a selected deepest-level node or a chevron for rows that can
 * still be opened.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultilevelAdapter extends BaseAdapter {

    /**
     * Starting value of mSelectedSubtypeId, which nothing in this class changes, so
     * getSelectedSubtypeId returns 0 unless a subclass assigns the field.
     */
    public final static int ID_NOT_SELECTED = 0;

    /**
     * Backing list for getCount, getItem and getItemId; assigning a new list changes what the
     * adapter reports at once.
     */
    protected List<? extends Node> mCurrentItems;
    /**
     * Level being browsed; getLeftDrawable and getRightDrawable compare each node's level against
     * it.
     */
    protected int mCurrentLevel = 0;
    protected Context mContext;
    protected int mSelectedSubtypeId = ID_NOT_SELECTED;
    protected Drawable mUpDrawable;
    protected Drawable mChekedDrawable;
    protected Drawable mInDrawable;

    protected final int mDeffaultItemViewPadding;
    protected int mLeftItemViewPadding;

    /**
     * Written by setSelectedSubtypeId; getRightDrawable treats a match on this id the same as a
     * match on mSelectedSubtypeId.
     */
    protected int mOldSelectedSubtypeId;

    public BaseMultilevelAdapter(Context context) {
        mContext = context;
        mCurrentItems = getInitialItems();
        mUpDrawable = ContextCompat.getDrawable(mContext, R.drawable.svm_ic_previous_item);
        mChekedDrawable = ContextCompat.getDrawable(mContext, R.drawable.c__ic_check_normal);
        mInDrawable = ContextCompat.getDrawable(mContext, R.drawable._chevron_right);
        mDeffaultItemViewPadding = (int) mContext.getResources().getDimension(R.dimen._base_padding_tb);
        // One indent step equals the up icon's width, so a level-2 row with a 24 px icon gets 48
        // px of left padding.
        mLeftItemViewPadding = mUpDrawable.getIntrinsicWidth();
    }

    protected abstract List<? extends Node> getInitialItems();

    /**
     * Returns the children of parentId at the given level; setSelectedSpinnerItem asks for level
     * 1.
     */
    protected abstract List<? extends Node> getItems(int level, long parentId);

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    protected abstract int getMaxLevel();

    /**
     * On the first node whose id matches, the list becomes that node followed by its level-1
     * children and the level becomes 1; if no node matches, both stay unchanged.
     */
    public void setSelectedSpinnerItem(int id) {
        List<Node> listLevelReport = new ArrayList<>();
        for (int i = 0; i < mCurrentItems.size(); i++) {
            if (mCurrentItems.get(i).getId() == id) {
                mCurrentLevel = 1;
                listLevelReport.add(mCurrentItems.get(i));
                listLevelReport.addAll(getItems(mCurrentLevel, mCurrentItems.get(i).getId()));
                mCurrentItems = listLevelReport;
                return;
            }
        }
    }

    /**
     * Sets only mOldSelectedSubtypeId, so getSelectedSubtypeId does not reflect this value; it
     * only adds a check mark in getRightDrawable.
     */
    public void setSelectedSubtypeId(int id) {
        mOldSelectedSubtypeId = id;
    }

    public int getSelectedSubtypeId() {
        return mSelectedSubtypeId;
    }

    @Override
    public int getCount() {
        return mCurrentItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCurrentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Node) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Node node = (Node) getItem(position);
        TextView row;
        // A recycled row is cast back to TextView, which holds because this method creates every
        // row as a TextView.
        if (convertView == null) {
            row = new TextView(mContext);
        } else {
            row = (TextView) convertView;
        }

        row.setGravity(Gravity.CENTER_VERTICAL);
        // Only the left padding grows with depth; the other three sides keep the default padding.
        row.setPadding(mLeftItemViewPadding * node.getLevel(),
                mDeffaultItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding);
        row.setText(node.getTitle());

        row.setCompoundDrawablesWithIntrinsicBounds(
                getLeftDrawable(node), null, getRightDrawable(node), null);
        return row;
    }

    /**
     * A deepest-level node whose id matches either selected id gets the check; otherwise a node on
     * the current level gets the chevron while deeper levels remain. With max level 2 and current
     * level 1, a level-1 row gets the chevron and a matching level-2 row gets the check.
     */
    protected Drawable getRightDrawable(Node node) {
        return (mSelectedSubtypeId == node.getId() || mOldSelectedSubtypeId == node.getId()) && node.getLevel() == getMaxLevel()
                ? mChekedDrawable
                : mCurrentLevel < getMaxLevel() && node.getLevel() == mCurrentLevel
                ? mInDrawable : null;
    }

    /**
     * Rows above the browsed level, such as the parent node that setSelectedSpinnerItem puts at
     * the top, get the up icon.
     */
    protected Drawable getLeftDrawable(Node node) {
        return node.getLevel() < mCurrentLevel
                ? mUpDrawable : null;
    }
}
