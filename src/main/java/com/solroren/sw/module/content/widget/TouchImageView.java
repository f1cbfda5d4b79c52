/*
 * Zooms and pans an image with three matrices. The base matrix fits the drawable to the view and
 * is rebuilt by fitImage whenever the size or the drawable changes. The zoom matrix collects
 * pinches, double taps and drags. The draw matrix is the base followed by the zoom, and
 * applyMatrix clamps it to the view before setting it. mScale tracks the zoom factor between 1 and
 * 4. When zoomed, the view keeps touches from the parent and reports through canScrollHorizontally
 * whether the image can still pan.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * Image that can be zoomed with two fingers or a double tap and moved while zoomed. At zoom 1 the
 * whole image fits the view. A single tap is handed to the click listener.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    /**
     * A double tap at fit zooms to 2.5 times the fitted size.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getImageRect, so each call overwrites the rectangle the previous call returned.
     */
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Mirrors the total scale held in mZoomMatrix; zoomBy is the only place that changes it apart
     * from resetZoom.
     */
    private float mScale = MIN_SCALE;

    public TouchImageView(Context context)
    {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Fires only after the double-tap timeout passes, so a double tap never also
                // counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // A double tap toggles the zoom: when zoomed it returns to fit, and at fit it
                // zooms in around the tapped point.
                if (mScale > MIN_SCALE)
                {
                    resetZoom();
                }
                else
                {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // At fit the drag is not consumed, which leaves it to the parent.
                if (mScale <= MIN_SCALE)
                {
                    return false;
                }
                // The scroll distances are the old position minus the new one, so they are negated
                // to move the image with the finger.
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Loads a picture (a path, a uri or the bytes of an image) and shows it whole.
     */
    public void setImageWithGlide(Context context, Object model)
    {
        // Resets the zoom first, so the new picture starts at fit; setImageDrawable fits it once
        // Glide delivers it.
        resetZoom();
        Glide.with(context).load(model).into(this);
    }

    public void resetZoom()
    {
        mScale = MIN_SCALE;
        mZoomMatrix.reset();
        applyMatrix();
    }

    public float getCurrentZoom()
    {
        return mScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // The super constructor may set a picture before the matrices exist.
        if (mBaseMatrix != null)
        {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the base matrix is rebuilt here, so any zoom carries over onto the new fit.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, the pager around must not take the drag.
        if (getParent() != null)
        {
            // At fit the parent may take the touches, so horizontal swipes still change pages.
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        if (mScale <= MIN_SCALE || getDrawable() == null)
        {
            return false;
        }
        RectF rect = getImageRect();
        // For a negative direction it asks whether the image reaches past the left edge. With a
        // view 1000 wide and an image spanning -300 to 1700, both directions return true.
        return direction < 0 ? rect.left < 0 : rect.right > getWidth();
    }

    private void zoomBy(float factor, float focusX, float focusY)
    {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        // The factor is recomputed to the change the clamp allows: at scale 3, a factor of 2 gives
        // a new scale of 4 and an applied factor of 4/3.
        factor = newScale / mScale;
        mScale = newScale;
        mZoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * The base matrix fits the drawable into the view, centred.
     */
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // Without a size or a drawable, the base matrix stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            // CENTER keeps the aspect ratio: a 2000×1000 image in a 1000×1000 view is scaled by
            // 0.5 to 1000×500, with 250 of space above and below.
            mBaseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF getImageRect()
    {
        Drawable drawable = getDrawable();
        // The caller must make sure a drawable is set before calling this.
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the zoomed image over the view: no empty border while it is larger than the view, and
     * centred where it is smaller.
     */
    private void applyMatrix()
    {
        mDrawMatrix.set(mBaseMatrix);
        // The zoom is applied after the base, so gestures work in view coordinates.
        mDrawMatrix.postConcat(mZoomMatrix);
        if (getDrawable() != null)
        {
            RectF rect = getImageRect();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= getWidth())
            {
                // An image narrower than the view is centred: with a view 1000 wide and an image
                // 800 wide at left 50, dx is 100 - 50 = 50, which places it from 100 to 900.
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            }
            else if (rect.left > 0)
            {
                // An image wider than the view is pulled back so that no empty band shows at the
                // left or right edge.
                dx = -rect.left;
            }
            else if (rect.right < getWidth())
            {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight())
            {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            }
            else if (rect.top > 0)
            {
                dy = -rect.top;
            }
            else if (rect.bottom < getHeight())
            {
                dy = getHeight() - rect.bottom;
            }
            // The shift is also stored in the zoom matrix, so the next gesture starts from the
            // clamped position.
            mZoomMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }
}
