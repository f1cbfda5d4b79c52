/*
 * Builds a side bar from a horizontal scroll view that holds one row: a transparent placeholder as
 * wide as the widget, an inflated divider, then the content container. The controls are built
 * lazily on the first layout pass, once the measured width is known, and any view given to setView
 * before then is attached at that point. Only scroll() moves the row. It brings the content in
 * from the right or sends it back, shows or hides the placeholder and, on closing, notifies the
 * callback.
 */
package com.solroren.sw.SWE.widgets.side_bar_widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.IOnDataChangeCallback;

/**
 * Side bar that slides its content in and out horizontally. The content is set with
 * setView(View). The controls are created on the first onLayout call.
 */

public class SideBarWidget extends FrameLayout {
    protected boolean isMenuDisplayed = false;
    protected HorizontalScrollView mHorScrollView;
    protected LinearLayout mSlideContentContainer;
    protected TextView mPlaceholder;
    protected IOnDataChangeCallback mCallback;
    private static final double DEF_MARGIN_COEF = 1.0D;
    private double mLeftMarginCoef = DEF_MARGIN_COEF;
    /**
     * Captured once when the controls are built. Later size changes update neither this value nor
     * the child widths derived from it.
     */
    protected int mWidth;
    private View viewToSet;

    public SideBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The scroll view doubles as the "already built" flag, so the controls are created once.
        // They are built here because getMeasuredWidth only holds a real value after the measure
        // pass.
        if (mHorScrollView == null) {
            initControll();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void initControll() {
        mWidth = getMeasuredWidth();
        initHorScrView();
        initHorScrViewBody();
        addView(mHorScrollView);
    }

    /**
     * Sets the width of the content container relative to the widget width.
     * It is applied when the controls are created.
     *
     * @param coeficient width coefficient of the content container
     */

    public void setMarginCoef(double coeficient) {
        // Despite the name, this scales the content width: a 1000 px widget with coefficient 0.6
        // gets a 600 px container, and the int cast truncates, so 0.333 gives 333 px.
        mLeftMarginCoef = coeficient;
    }

    /**
     * Sets the content view of the side bar. If the controls are not created yet,
     * the view is kept and added when they are.
     */

    public void setView(View view) {
        if (mSlideContentContainer != null) {
            if (mSlideContentContainer.getChildCount() > 0)
                mSlideContentContainer.removeAllViews();
            mSlideContentContainer.addView(view);
        } else {
            // layout isn't initialized yet, the view is added in initHorScrViewBody
            viewToSet = view;
        }
    }

    /**
     * Must only be called after the first layout, because it uses the scroll view directly. The
     * work is posted to the scroll view's queue, and the flag flips inside the runnable, so two
     * quick calls queue two toggles.
     */
    public void scroll() {
        mHorScrollView.post(() -> {
                    // Closing: offset 0 shows only the placeholder, which is made invisible so it
                    // no longer receives taps.
                    if (isMenuDisplayed) {
                        mHorScrollView.smoothScrollTo(0, 0);
                        mPlaceholder.setVisibility(View.INVISIBLE);
                        if (mCallback != null)
                            mCallback.onDataChange();
                    } else {
                        // The scroll view clamps the target to its largest offset. With a 1000 px
                        // widget and coefficient 0.8, it stops near 800 px plus the divider width,
                        // so a strip of about 200 px minus the divider width of placeholder stays
                        // at the left and closes the bar when tapped. With coefficient 1 no strip
                        // remains.
                        mHorScrollView.smoothScrollTo(mWidth, 0);
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                    isMenuDisplayed ^= true;
                }
        );
    }

    public boolean handleOnBackPressed() {
        if (isMenuDisplayed) {
            scroll();
            return true;
        }
        return false;
    }

    public void setCallback(IOnDataChangeCallback callback) {
        mCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initHorScrView() {
        Log.i("fr diag", "initHorScrView");
        // Touches are never taken from children. Touches that reach the scroll view itself are
        // swallowed while open and never passed to the base class, so the user cannot drag it.
        mHorScrollView = new HorizontalScrollView(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (isMenuDisplayed)
                    return true;
                return false;
            }
        };

        mHorScrollView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        mHorScrollView.setBackgroundColor(Color.TRANSPARENT);
        mHorScrollView.setHorizontalFadingEdgeEnabled(false);
        mHorScrollView.setVerticalFadingEdgeEnabled(false);
        mHorScrollView.setHorizontalScrollBarEnabled(false);
        mHorScrollView.setVerticalScrollBarEnabled(false);
    }

    protected void initHorScrViewBody() {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setLayoutParams(
                new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        parent.setBackgroundColor(Color.TRANSPARENT);
        mPlaceholder = new TextView(getContext());
        mPlaceholder.setTextColor(Color.TRANSPARENT);
        // Exactly one widget width wide, so at offset 0 it fills the view and keeps the content
        // off-screen to its right.
        mPlaceholder.setLayoutParams(
                new FrameLayout.LayoutParams(
                        mWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        mPlaceholder.setVisibility(INVISIBLE);
        mPlaceholder.setOnClickListener(v -> scroll());
        parent.addView(mPlaceholder);
        mSlideContentContainer = new LinearLayout(getContext());
        mSlideContentContainer.setLayoutParams(
                new FrameLayout.LayoutParams(
                        (int) ((double) mWidth * mLeftMarginCoef),
                        LinearLayout.LayoutParams.MATCH_PARENT));
        mSlideContentContainer.setOrientation(LinearLayout.VERTICAL);
        mSlideContentContainer.setBackgroundColor(Color.CYAN);
        if (viewToSet != null) {
            mSlideContentContainer.addView(viewToSet);
        }

        // vertical divider between the placeholder and the content
        LayoutInflater.from(getContext()).inflate(R.layout.z_vertical_divider, parent);
        parent.addView(mSlideContentContainer);
        mHorScrollView.addView(parent);
    }
}
