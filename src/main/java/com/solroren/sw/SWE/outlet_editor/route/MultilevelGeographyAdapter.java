/*
 * Drives a drill-down list for choosing one entry from the tblGeography hierarchy inside a dialog.
 * It starts with the level-1 rows. Clicking a row either shows its children under a trail of
 * ancestor rows, or cuts the list back to an ancestor. Picking a row on the deepest level (found
 * by a cached MAX(Level) query) records its id and enables the dialog's OK button. The click
 * listener rebuilds mCurrentItems and mCurrentLevel together, and getView reads both to choose
 * indentation, the up arrow, the chevron or the check mark.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.List;

public class MultilevelGeographyAdapter extends BaseAdapter {

    /**
     * Written into mSelectedGeographyId at the start of every click, so a click that is not on a
     * last-level row leaves nothing selected.
     */
    public static final String ID_NOT_SELECTED = "-2";
    /**
     * The [ID] placeholder is replaced with the id escaped and quoted by
     * DatabaseUtils.sqlEscapeString, while [LEVEL] below takes a plain integer.
     */
    private static final String sGET_ITEMS_BY_PARENT_ID = " SELECT\t GeographyId, ParentId, GeographyName, Level  FROM  \t tblGeography  WHERE  \tParentId =[ID]  ORDER BY    GeographyName ";
    private static final String sGET_ITEMS_BY_LEVEL = " SELECT\t GeographyId, ParentId, GeographyName, Level  FROM  \t tblGeography  WHERE  \tLevel =[LEVEL]  ORDER BY    GeographyName ";
    private static final String sGET_MAX_LEVEL = "select max(Level) as _value from tblGeography";
    private static final int INITIAL_LEVEL = 1;
    private Button dialogButton;
    /**
     * Holds the first mCurrentLevel-1 rows as the ancestor trail with view levels 1, 2, …,
     * followed by the children of the last ancestor at view level mCurrentLevel.
     */
    protected List<? extends Node> mCurrentItems;
    protected Context mContext;
    protected Drawable mUpDrawable;
    protected Drawable mChekedDrawable;
    protected Drawable mInDrawable;
    protected final int mDeffaultItemViewPadding;
    protected int mLeftItemViewPadding;
    protected int mCurrentLevel = INITIAL_LEVEL;
    protected String mSelectedGeographyId = "-1";
    /**
     * Shows a check mark for a preset id before the user picks anything; a click on a last-level
     * row clears it to "".
     */
    protected String mOldeSelectedGeographyId = "-1";
    /**
     * -1 means not yet queried; getMaxLevel fills it on first use.
     */
    private int mMaxLevel = -1;


    /**
     * The dialog must contain a Button with id btn_ok; it stays disabled until a last-level row is
     * chosen.
     */
    public MultilevelGeographyAdapter(Context context, Dialog dialog) {
        mContext = context;
        mCurrentItems = getInitialItems();

        mUpDrawable = ContextCompat.getDrawable(mContext, R.drawable.svm_ic_previous_item);
        mChekedDrawable = ContextCompat.getDrawable(mContext, R.drawable.c__ic_check_normal);
        mInDrawable = ContextCompat.getDrawable(mContext, R.drawable._chevron_right);

        mDeffaultItemViewPadding = (int) context.getResources().getDimension(R.dimen._base_padding_tb);
        // The up arrow's width is the indentation unit for nested rows.
        mLeftItemViewPadding = mUpDrawable.getIntrinsicWidth();
        mCurrentLevel = INITIAL_LEVEL;
        dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }


    /**
     * Only changes which row shows the check mark; getSelectedGeographyId still returns the old
     * value until a click or auto-selection sets it.
     */
    public void setSelectedGeographyId(String geographyId) {
        mOldeSelectedGeographyId = geographyId;
    }


    public String getSelectedGeographyId() {
        return mSelectedGeographyId;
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = (Node) getItem(position);

        TextView item;

        if (convertView == null) {
            item = new TextView(mContext);
        } else {
            item = (TextView) convertView;
        }

        item.setGravity(Gravity.CENTER_VERTICAL);
        // Indent is half the up-arrow width per level below the first; with a 48px arrow, a
        // view-level-3 row gets (48*2)/2 = 48px.
        item.setPadding(((mLeftItemViewPadding * (node.getViewLevel() - 1)) / 2), mDeffaultItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding);
        item.setText(node.getTitle());
        item.setCompoundDrawablesWithIntrinsicBounds(getLeftDrawable(node), null, getRightDrawable(node), null);

        return item;
    }


    /**
     * A check mark appears only on a last-level row whose id is the current or preset selection;
     * otherwise rows on the current view level that still have deeper levels get a chevron, and
     * all other rows get nothing.
     */
    protected Drawable getRightDrawable(Node node) {

        String geographyId = node.getId();
        if ((!mSelectedGeographyId.equals(geographyId)
                && !mOldeSelectedGeographyId.equals(geographyId))
                || node.getRealLevel() != getMaxLevel()) {

            return node.getViewLevel() == mCurrentLevel
                    && node.getRealLevel() < getMaxLevel() ? mInDrawable : null;
        }

        return mChekedDrawable;
    }


    /**
     * Rows above the current view level are trail rows, so they get the up arrow.
     */
    protected Drawable getLeftDrawable(Node node) {
        return node.getViewLevel() >= mCurrentLevel ? null : mUpDrawable;
    }


    protected int getMaxLevel() {
        if (mMaxLevel < 0) {
            mMaxLevel = MainDbProvider.queryForInt(sGET_MAX_LEVEL);
        }

        return mMaxLevel;
    }

    protected List<? extends Node> getInitialItems() {

        String query = sGET_ITEMS_BY_LEVEL.replace("[LEVEL]", String.valueOf(INITIAL_LEVEL));

        List<ItemNode> result = MainDbProvider.queryForList(ItemNode::new, query);
        setItemsViewLevel(result, INITIAL_LEVEL);

        return result;
    }


    private void setItemsViewLevel(List<ItemNode> result, int level) {
        for (ItemNode node : result) {
            node.setViewLevel(level);
        }
    }


    /**
     * Loads the children of id and tags each with view level level, which the caller has already
     * raised to the new current level.
     */
    protected List<? extends Node> getItems(int level, String id) {

        String query = sGET_ITEMS_BY_PARENT_ID.replace("[ID]", DatabaseUtils.sqlEscapeString(id));
        List<ItemNode> result = MainDbProvider.queryForList(ItemNode::new, query);
        setItemsViewLevel(result, level);

        // a single item on the last level is selected automatically
        if (level == getMaxLevel() && result.size() == 1) {
            mSelectedGeographyId = result.get(0).getId();
            dialogButton.setEnabled(true);
        }

        return result;
    }


    protected AdapterView.OnItemClickListener getOnItemClickListener() {

        // Every click first disables OK and clears the selection, so only the last-level branch or
        // auto-selection in getItems can enable OK again.
        return (parent, view, position, id) -> {

            if (dialogButton != null) {
                dialogButton.setEnabled(false);
            }

            Node node = mCurrentItems.get(position);
            int showedLevel = node.getViewLevel();
            int realLevel = node.getRealLevel();
            mSelectedGeographyId = ID_NOT_SELECTED;

            // Clicking the level-1 trail row reloads the top level from the database instead of
            // keeping the trail.
            if (showedLevel < mCurrentLevel && showedLevel == INITIAL_LEVEL) {
                mCurrentItems = getInitialItems();
                mCurrentLevel = INITIAL_LEVEL;

            } else if (realLevel < getMaxLevel()) {

                List<Node> list = new ArrayList<>();
                if (showedLevel == mCurrentLevel) {

                    // Example: with current level 2 and trail [A], clicking child B keeps
                    // subList(0,1) = [A], adds B, then loads B's children at view level 3.
                    list.addAll(mCurrentItems.subList(0, showedLevel - 1));
                    list.add(node);
                    list.addAll(getItems(++mCurrentLevel, node.getId()));

                } else {
                    // Clicking a trail row at view level k keeps the first k rows, so that row
                    // becomes the last shown row at the current level, with its chevron and no
                    // children.
                    list.addAll(mCurrentItems.subList(0, showedLevel));
                    mCurrentLevel = showedLevel;
                }
                mCurrentItems = list;

            } else if (realLevel == getMaxLevel()) {
                // The preset id is cleared so that only the row just clicked shows the check mark.
                mSelectedGeographyId = node.getId();
                mOldeSelectedGeographyId = "";
                if(dialogButton != null){
                    dialogButton.setEnabled(true);
                }
            }

            notifyDataSetChanged();
        };
    }


    public static class ItemNode implements Node {

        @Column(name = "GeographyId")
        public String geographyId;

        @Column(name = "ParentId")
        public String parentID;

        @Column(name = "GeographyName")
        public String geographyName;

        @Column(name = "Level")
        public int level;

        @SuppressWarnings("unused")
        public ItemNode() {
        }


        /**
         * Reads the columns by name, so the query must select GeographyId, ParentId, GeographyName
         * and Level.
         */
        public ItemNode(Cursor c) {
            geographyId = c.getString(c.getColumnIndex("GeographyId"));
            parentID = c.getString(c.getColumnIndex("ParentId"));
            geographyName = c.getString(c.getColumnIndex("GeographyName"));
            level = c.getInt(c.getColumnIndex("Level"));
        }


        @Override
        public int getRealLevel() {
            return level;
        }

        /**
         * The row's depth in the displayed trail, set by setItemsViewLevel; it is separate from
         * the database Level in level.
         */
        private int viewLevel;

        @Override
        public int getViewLevel() {
            return viewLevel;
        }

        @Override
        public void setViewLevel(int level) {
            viewLevel = level;
        }


        @Override
        public String getTitle() {
            return geographyName;
        }


        @Override
        public String getId() {
            return geographyId;
        }

        @Override
        public String getParentId() {
            return parentID;
        }

    }
}
