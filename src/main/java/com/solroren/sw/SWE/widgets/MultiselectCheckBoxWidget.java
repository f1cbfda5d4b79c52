/*
 * A square checkbox drawn as a FrameLayout holding one centered checkmark ImageView over a
 * background drawable. setChecked updates the state and either shows or hides the checkmark at
 * once, or runs an animation. That animation scales the whole box on the X axis, and its end
 * listener then pops the checkmark in, or scales the box back while hiding the mark. Animation is
 * used for one change only: setChecked clears mEnableAnimation, so callers must call
 * enableAnimation(true) again before each animated change.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class MultiselectCheckBoxWidget extends FrameLayout {
    /**
     * Holds the box animation currently running; the listener also replaces it for the box
     * scale-back after an uncheck.
     */
    private Animation mAnim;
    private Animation mCheckmarkAnimation;
    private ImageView mImageView;
    private boolean isChecked;
    private boolean mEnableAnimation;

    public MultiselectCheckBoxWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MultiselectCheckBoxWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiselectCheckBoxWidget(Context context) {
        super(context);
        init(null);
    }

    public void enableAnimation(boolean enable) {
        this.mEnableAnimation = enable;
    }

    public void setChecked(boolean newChecked) {
        if (newChecked != isChecked) {
            isChecked = newChecked;

            // Animates only when it is enabled and the API level is above 10; otherwise the
            // checkmark visibility changes at once.
            if (mEnableAnimation && Build.VERSION.SDK_INT > 10) {
                mAnim = getAnimation(newChecked);
                mAnim.cancel();
                this.setAnimation(mAnim);
                this.startAnimation(mAnim);

                mAnim.setAnimationListener(mAnimationListener);
                // Clears the flag, so the next setChecked call changes visibility instantly unless
                // animation is enabled again.
                mEnableAnimation = false;
            } else {
                mImageView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void init(AttributeSet attrs) {
        isChecked = false;

        mImageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mImageView.setLayoutParams(layoutParams);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageResource(R.drawable.multiselect_checkbox_button_white);
        mImageView.setVisibility(View.GONE);

        mCheckmarkAnimation = getCheckmarkAnimation();
        mImageView.setAnimation(mCheckmarkAnimation);

        addView(mImageView);
        setBackgroundResource(R.drawable.multiselect_checkbox_background_white);
    }

    /**
     * Checking grows the box along X from 0 to full width in 150 ms. Unchecking shrinks it from
     * full width to 0 in 75 ms, and the height stays unchanged. The pivot comes from getWidth() at
     * call time, so it is 0 before layout.
     */
    private Animation getAnimation(boolean newChecked) {
        long duration;
        float fromX;
        float toX;

        if (newChecked) {
            fromX = 0.0f;
            toX = 1.0f;
            duration = 150;
        } else {
            fromX = 1.0f;
            toX = 0.0f;
            duration = 75;
        }

        float fromY = 1.0f;
        float toY = 1.0f;

        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.ABSOLUTE, getWidth() / 2,
                Animation.ABSOLUTE, getWidth() / 2);
        anim.setDuration(duration);

        return anim;
    }

    /**
     * Scales the checkmark from nothing to full size on both axes in 75 ms, about its own center.
     */
    private Animation getCheckmarkAnimation() {
        long duration = 75;
        float fromX = 0.0f;
        float toX = 1.0f;

        float fromY = 0.0f;
        float toY = 1.0f;

        float pivotX = 0.5f;
        float pivotY = 0.5f;

        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(duration);

        return anim;
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isChecked) {
                mImageView.setVisibility(View.VISIBLE);
                mImageView.startAnimation(mCheckmarkAnimation);
            } else {
                mAnim = getAnimation(true);
                startAnimation(mAnim);
                mImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
