/*
 * Shows a multi-level MLList as ListView rows, each with a check box, an expand or collapse
 * indicator indented by the item's level, and text from getItemValue. Clicks on the check box or
 * selection area are turned into ListView item clicks, so the ListView keeps the single checked
 * row. Clicks on the indicator expand or collapse the item in mList and record the event's
 * position and kind in fields. The later onChanged call refreshes the rows, and handleEvent uses
 * those fields to scroll and re-check the selected row. mListView is only set inside getView, so
 * the listeners, canCollapse and handleEvent need getView to have run first, and a subclass must
 * assign mList before any of these are used.
 */
package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;
import com.solroren.sw.corelib.utils.mlcollection.MLList;

public abstract class MultiLevelSpinnerAdapterAbs extends BaseAdapter implements ISpinnerWidgetAdapter {
    
    protected Context mContext;
    protected MLList mList;
    /**
     * Reads the row position from the tag set in getView and fires it as a ListView item click
     * with a null view and id 0, so the ListView's own click handling and checked state take
     * effect.
     */
    protected View.OnClickListener mSelectionClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mListView.performItemClick(null, position, 0);
        }
    };
    
    /**
     * Expands when mList allows it and flags the event as an expand so handleEvent will scroll.
     * Otherwise it collapses only when canCollapse agrees, first counting the visible descendants
     * that will disappear.
     */
    protected View.OnClickListener mActionClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            mEventPosition = (Integer) v.getTag();

            if (mList.canExpand(mEventPosition)) {
                mEventIsExpandEvent = true;
                mList.expand(mEventPosition);
            }
            else {
                if (canCollapse(mEventPosition)) {
                    MLItem item = mList.get(mEventPosition);
                    int itemLevel = item.getLevel();
                    mEventItemSubItemsCount = 0;
                    // Counts the rows after the item up to the next row at the same or a shallower
                    // level. Those rows are its visible descendants.
                    for (int i = mEventPosition + 1; i < mList.size(); ++i) {
                        item = mList.get(i);
                        if (item.getLevel() <= itemLevel) {
                            break;
                        }
                        else {
                            ++mEventItemSubItemsCount;
                        }
                    }
                    mEventIsExpandEvent = false;
                    // A checked row below the collapsed item moves up by the number of removed
                    // rows. For example, collapsing row 2 with 3 rows removed moves a checked row
                    // 7 to row 4. canCollapse already rules out a checked row inside the collapsed
                    // branch.
                    int oldSelectedItem = mListView.getCheckedItemPosition();
                    int oldEventPosition = mEventPosition;
                    int collapsed = mList.collapse(mEventPosition);
                    if (oldEventPosition < oldSelectedItem) {
                        mListView.setItemChecked(oldSelectedItem - collapsed, true);
                    }
                }
            }
        }
    };
    
    /**
     * Marks that no expand or collapse event is waiting for handleEvent.
     */
    private static final int NOTHING = -1;
    /**
     * Indent per level in pixels, since LayoutParams margins are pixel values.
     */
    private static final int LEFT_MARGIN = 30;
    
    protected Drawable mExpandedDrawable;
    protected Drawable mCollapsedDrawable;
    protected boolean mEventIsExpandEvent;
    protected int mEventItemSubItemsCount;
    protected ListView  mListView = null;
    protected int mEventPosition = NOTHING;

    public MultiLevelSpinnerAdapterAbs(Context context) {
        mContext = context;
        initGroupIndicators();
    }

    /**
     * Notifies first so the ListView sees the new rows, then applies the pending event.
     */
    public void onChanged() {
        notifyDataSetChanged();
        handleEvent();
    }

    /**
     * A list whose only item has no children is reported as empty, so a lone childless root shows
     * no rows.
     */
    public int getCount() {
        int count = mList.size();
        if (1 == count && mList.get(0).getChildCount() == 0) {
            count = 0;
        }
        return count;
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent ListView is cached here because it is needed for the checked state, for
        // performItemClick and for scrolling.
        mListView = (ListView) parent;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pfli_ml_prod_filter, parent, false);
        }
        Integer positionTag = position;
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        CheckBox checkmark = (CheckBox) convertView.findViewById(R.id.checkmark);
        {
            checkmark.setTag(positionTag);
            checkmark.setChecked(mListView.getCheckedItemPosition() == position);
            checkmark.setOnClickListener(mSelectionClickListener);

            View selection = convertView.findViewById(R.id.selection);
            selection.setTag(positionTag);
            selection.setOnClickListener(mSelectionClickListener);
        }
        
        MLItem item = mList.get(position);
        // Recycled views may come from a row with children, so childless rows must clear the
        // listener and image set here.
        if (item.getChildCount() > 0) {
            indicator.setImageDrawable(item.isExpanded() ? mExpandedDrawable : mCollapsedDrawable);
            indicator.setTag(positionTag);
            indicator.setOnClickListener(mActionClickListener);
        }
        else {
            indicator.setTag(positionTag);
            indicator.setOnClickListener(null);
            indicator.setImageDrawable(null);
        }
        
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(indicator.getLayoutParams());
        params.setMargins(item.getLevel() * LEFT_MARGIN, params.topMargin, params.rightMargin, params.bottomMargin);
        indicator.setLayoutParams(params);
        
        String itemValue = this.getItemValue(position);
        itemText.setText(itemValue);
        itemText.setTextColor(Color.BLACK);
        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }
    
    /**
     * Walks up from the checked row's parent through its ancestors. If the item at
     * expandedPosition is one of them, the result is false, so a collapse never hides the checked
     * row. It is also false when mList itself refuses.
     */
    protected boolean canCollapse(int expandedPosition) {
        boolean canCollapse = mList.canCollapse(mEventPosition);
        if (canCollapse) {
            MLItem item = mList.get(expandedPosition);
            MLItem parentItem = (mListView.getCheckedItemPosition() != -1 ?
                    mList.get(mListView.getCheckedItemPosition()).getParent() : null);
            while (null != parentItem) {
                if (parentItem.equals(item)) {
                    canCollapse = false;
                    break;
                }
                parentItem = parentItem.getParent();
            }
        }
        return canCollapse;
    }
    
    /**
     * Runs at most once per recorded event, because mEventPosition is reset to NOTHING at the end.
     */
    protected void handleEvent() {
        if (NOTHING != mEventPosition) {
            int selection = mListView.getCheckedItemPosition();

            // after an expand, scroll the list so that the new children of the expanded item become visible
            if (mEventIsExpandEvent) {
                MLItem item = mList.get(mEventPosition);
                int childCount = item.getChildCount();
                int firstVisibleItem = mListView.getFirstVisiblePosition();
                int lastVisibleItem = mListView.getLastVisiblePosition();
                int listCount = lastVisibleItem - firstVisibleItem + 1;
                // move2Position is how many rows lie below the expanded item on screen. It and
                // listCount shrink by one when the last row is missing or cut off at the bottom.
                int move2Position = lastVisibleItem - mEventPosition;
                
                // NOTE: sometimes last child view is larger then listView height, 
                // so view at lastVisibleItem position can be not displayed
                View lastView = mListView.getChildAt(lastVisibleItem - firstVisibleItem);
                if (null == lastView || lastView.getBottom() > mListView.getHeight()) {
                    --move2Position;
                    --listCount;
                }
                
                int shownCount = (childCount >= listCount ? listCount : childCount);

                // Scrolls only when the children would not fit below the item. For example, with
                // rows 0 to 9 visible, the event at 4 and 8 children: move2Position is 5 and
                // shownCount is 8. That drops to 7 and stays below 10, so the list scrolls to
                // position 11.
                if (shownCount >= move2Position) {
                    shownCount = shownCount + (move2Position > 0 ? -1 : 0);
                    // NOTE: sometimes last child view is larger then listView height, 
                    // so we need to show the element before the last one, by the way we will show as possible more elements
                    shownCount += ((shownCount >= listCount) ? -1 : 0);
                    mListView.smoothScrollToPosition(mEventPosition + shownCount, mList.size() - 1);
                }
                // A checked row below the expanded item shifts down by the item's child count. For
                // example, checked row 6, event at 4 and 8 children gives 14.
                selection += (mEventPosition >= selection ? 0 : childCount);
            }
            
            // With nothing checked (-1), the first row is checked.
            if (selection < 0) {
                selection = 0;
            }
            
            mListView.setItemChecked(selection, true);
            mEventPosition = NOTHING;
        }
    }
    
    /**
     * Takes the group indicator StateListDrawable from the theme's ExpandableListView style and
     * keeps the drawables it shows for the expanded state and for the first state.
     */
    private void initGroupIndicators() {
        Resources.Theme theme = mContext.getTheme();
        TypedValue val = new TypedValue();
        theme.resolveAttribute(android.R.attr.expandableListViewStyle, val, true);
        TypedArray sa = theme.obtainStyledAttributes(val.resourceId, new int [] {android.R.attr.groupIndicator});
        StateListDrawable indicator = (StateListDrawable) sa.getDrawable(0);
        sa.recycle();
        // setState followed by getCurrent picks the drawable matching that state, so the two calls
        // must stay in this order.
        indicator.setState(new int[] { android.R.attr.state_expanded });
        mExpandedDrawable = indicator.getCurrent();
        indicator.setState(new int[] { android.R.attr.state_first });
        mCollapsedDrawable = indicator.getCurrent();
    }
}
