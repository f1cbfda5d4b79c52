/*
 * Is a ViewPager for the photo slider that puts a black margin between pages and resets zoom on
 * the page the user leaves. It keeps previousPosition in step with selection; on each page change
 * it notifies an optional listener first, then finds the old page's TouchImageView by its position
 * tag and resets it.
 */
package com.solroren.sw.module.content.photo_slider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.TouchImageView;

public class TouchImageViewSlidePager extends ViewPager 
{
    public interface OnPageSelectedListener
    {
        void onPageSelected(int pos);
    }


    private OnPageSelectedListener onPageSelectedListener;
    /**
     * Position whose image gets its zoom reset at the next page change; starts as getCurrentItem()
     * at construction.
     */
    private int previousPosition;

    public TouchImageViewSlidePager(Context context)
    {
        super(context);
        init(context);
    }

    public TouchImageViewSlidePager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener)
    {
        this.onPageSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int item)
    {
        // Recorded before super.setCurrentItem, which can fire onPageSelected during the call.
        previousPosition = item;
        super.setCurrentItem(item);
    }

    private void init(Context context)
    {
        previousPosition = getCurrentItem();

        // Margin width comes from the pager_slide_padding dimension resource and is drawn in
        // black.
        int width = context.getResources().getDimensionPixelSize(R.dimen.pager_slide_padding);
        setPageMargin(width);
        setPageMarginDrawable(android.R.color.black);
        addOnPageChangeListener(new SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int pos)
            {
                if (onPageSelectedListener != null)
                    onPageSelectedListener.onPageSelected(pos);

                // reset zoom on the page that was left
                TouchImageView imageView = findViewWithTag(previousPosition);
                if (imageView != null)
                    imageView.resetZoom();
                // Updated last, so the reset above uses the page being left.
                previousPosition = pos;
            }
        });
    }
}
