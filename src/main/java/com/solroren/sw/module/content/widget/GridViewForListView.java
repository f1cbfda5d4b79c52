/*
 * Is a GridView that reports its full content height, so it can sit inside a scrolling list
 * without its own scrolling. It keeps its own copies of column count and spacings through the
 * setters, computes column width from them, and in onMeasure measures the adapter's first item at
 * that width. It then multiplies that height by the row count. Every row is assumed to be as tall
 * as the first item.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewForListView extends GridView
{

    private int mNumColumns;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public GridViewForListView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    @Override
    public int getColumnWidth()
    {

        // setNumColumns must have been called with a positive count before measuring, since this
        // value is the divisor below.
        int numColumns = mNumColumns;

        int horizontalSpacing = 0;
        if (numColumns > 0)
        {
            horizontalSpacing = (numColumns - 1) * mHorizontalSpacing;
        }

        // Example: width 1000, padding 10 and 10, 3 columns, spacing 5 gives 1000 - 20 - 10 = 970,
        // then 970 / 3 = 323 per column.
        int gridWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - horizontalSpacing;

        int columnWidth = gridWidth / mNumColumns;

        return columnWidth;

    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing)
    {
        super.setHorizontalSpacing(horizontalSpacing);
        mHorizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing)
    {
        super.setVerticalSpacing(verticalSpacing);
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = getMeasuredWidth();

        int columnWidth = getColumnWidth();

        ListAdapter adapter = getAdapter();

        int itemCount = 0;
        int estimatedItemHeight = 0;

        if (adapter != null)
        {
            itemCount = adapter.getCount();
        }

        // An empty or missing adapter collapses the view to 0 by 0.
        if (itemCount == 0)
        {
            setMeasuredDimension(0, 0);
            return;
        }

        // height of all rows is estimated from the first item
        View child = adapter.getView(0, null, GridViewForListView.this);
        if (child != null)
        {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Views inflated without a parent have no layout params, so wrap_content defaults are
            // set before measuring.
            if (lp == null)
            {

                lp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                child.setLayoutParams(lp);
            }

            // Exact column width with unspecified height lets text wrap to the column and report
            // its natural height.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);

            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            child.measure(childWidthSpec, childHeightSpec);

            estimatedItemHeight = child.getMeasuredHeight();
        }

        // Rounded up so a partial last row counts: 7 items in 3 columns gives 3 rows.
        int rowCount = (int) Math.ceil((double) getCount() / (double) getNumColumns());

        int childrenHeight = rowCount * estimatedItemHeight;

        int verticalSpace = 0;

        if (rowCount > 0)
        {
            verticalSpace = (rowCount - 1) * mVerticalSpacing;
        }

        // Example: 3 rows of height 100 with vertical spacing 8 gives 300 + 16 plus top and bottom
        // padding.
        int gridHeight = childrenHeight + +getPaddingTop() + getPaddingBottom() + verticalSpace;

        setMeasuredDimension(getMeasuredWidth(), gridHeight);

    }
}
