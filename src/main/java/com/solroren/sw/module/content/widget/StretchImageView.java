package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square image cell of a file grid: its height follows its width. A thumbnail may stretch to fill
 * the cell (cropped), an icon keeps its own size in the middle. A video is marked with a play
 * triangle over the picture.
 */
public class StretchImageView extends AppCompatImageView
{
    private boolean mAllowStretch = true;
    private boolean mVideoType;
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMark = new Path();

    public StretchImageView(Context context)
    {
        this(context, null);
    }

    public StretchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        setAllowStretch(true);
    }

    public void setAllowStretch(boolean allowStretch)
    {
        mAllowStretch = allowStretch;
        setScaleType(allowStretch ? ScaleType.CENTER_CROP : ScaleType.CENTER_INSIDE);
    }

    public boolean isAllowStretch()
    {
        return mAllowStretch;
    }

    public void setVideoType(boolean videoType)
    {
        if (mVideoType != videoType)
        {
            mVideoType = videoType;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mVideoType)
        {
            // A triangle a quarter of the cell wide, in the middle.
            float size = Math.min(getWidth(), getHeight()) / 4f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mMark.reset();
            mMark.moveTo(cx - size / 2, cy - size / 2);
            mMark.lineTo(cx + size / 2, cy);
            mMark.lineTo(cx - size / 2, cy + size / 2);
            mMark.close();
            canvas.drawPath(mMark, mMarkPaint);
        }
    }
}
