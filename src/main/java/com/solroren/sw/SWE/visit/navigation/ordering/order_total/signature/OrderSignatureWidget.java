/*
 * An ImageView that records finger strokes as a Path drawn in thin black. The strokes are layered
 * over either a loaded signature bitmap or a plain white fill. Touches are turned into strokes
 * only while editing is enabled, and strokes are painted only then too. hasSignature is true when
 * a bitmap is loaded or the path holds anything. getSignature renders the whole view through draw
 * into a new bitmap and returns it as PNG bytes.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Image view for drawing a signature
 */
public class OrderSignatureWidget extends ImageView
{
    /**
     * Minimum movement, in pixels on either axis, before a move event adds a segment; from
     * (10,10), a move to (12,13) is ignored, but a move to (15,11) is kept because dx is 5.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Path mPath;
    private Paint mPaint;
    /**
     * Last accepted touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;

    private boolean mEditEdabled;

    private Bitmap mBitmap;

    public OrderSignatureWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public OrderSignatureWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public byte[] getSignature(int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Runs the normal drawing path, including onDraw, at the view's own coordinates, so
        // anything outside width by height is cut off.
        draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        bitmap.recycle();
        return byteArray;
    }

    public void clear()
    {
        mPath.reset();
        // With the bitmap gone, onDraw falls back to the white fill and hasSignature depends only
        // on the path.
        mBitmap = null;
        invalidate();
    }

    public void setEditEnabled(boolean editable)
    {
        mEditEdabled = editable;
    }

    public boolean hasSignature()
    {
        return (mBitmap != null) || (!mPath.isEmpty());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // Kept separately so hasSignature, onDraw and onSizeChanged can reach the bitmap.
        mBitmap = bitmap;

        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        if (!mEditEdabled)
        {
            // In read-only mode, touches get ImageView's default handling and produce no strokes.
            return super.onTouchEvent(event);
        }

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touch_start(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every action in edit mode keeps the later move and up events of the
        // gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (mBitmap != null)
        {
            // Drawn unscaled at the top-left; onSizeChanged has already stretched it to the view
            // size.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        } else
        {
            canvas.drawColor(Color.WHITE);
        }

        // The path is kept but hidden while editing is disabled.
        if (mEditEdabled)
        {
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void init()
    {
        setBackgroundColor(Color.WHITE);

        mPath = new Path();
        mPath.reset();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);

        // Editable by default until setEditEnabled(false) is called.
        mEditEdabled = true;
    }

    private void touch_start(float x, float y)
    {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y)
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            // Uses the previous point as the control point and the midpoint as the end, which
            // smooths the curve; from (0,0) to (10,4) this adds a curve ending at (5,2) and moves
            // the last point to (10,4).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up()
    {
        // Extends the path from the last midpoint to the last accepted point, finishing the
        // stroke.
        mPath.lineTo(mX, mY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Without an existing image, no bitmap is created, so hasSignature stays false until
        // something is drawn. A loaded image is rescaled to fill the view.
        if (mBitmap != null)
        {
            // Scales to exactly w by h, so the aspect ratio is not preserved.
            mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
        }
    }
}
