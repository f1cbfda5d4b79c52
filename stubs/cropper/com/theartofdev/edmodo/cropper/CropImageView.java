/*
 * Crops a picture: setImageUriAsync decodes it on a worker thread and posts the result to the main
 * looper, which stores the bitmap and a frame kept in picture pixels. Touches move that frame
 * through the inverse of the fit matrix, and saveCroppedImageAsync cuts the frame out and writes a
 * JPEG. Unlike the library's CropImageView, which is a FrameLayout, this one is a plain View that
 * draws everything itself.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo), which
 * Maven Central does not serve. Only the members the app calls are here, and they crop for real:
 * the picture at a uri is shown whole with a crop frame over it, the frame's edges and corners
 * follow the finger (a drag inside moves it), and saving writes the framed part of the picture
 * as a JPEG to a uri. Loading and saving run off the main thread; the listeners are told on it.
 */
public class CropImageView extends View {

    private static final float TOUCH_SLOP_DP = 24f;
    private static final float MIN_FRAME_PX = 32f;
    private static final int JPEG_QUALITY = 90;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Matrix mImageMatrix = new Matrix();
    /**
     * The crop frame in the picture's own pixels.
     */
    private final RectF mCropRect = new RectF();
    private final RectF mImageBounds = new RectF();

    private Bitmap mBitmap;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    private int mDragEdges;
    private float mLastX;
    private float mLastY;

    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE = 16;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        mShadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    /**
     * Loads the picture at the uri; the frame starts around the whole picture.
     */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    error = new IOException("No picture at " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap loaded = bitmap;
            final Exception loadError = error;
            mMainHandler.post(() -> {
                if (loaded != null) {
                    mBitmap = loaded;
                    // The frame starts on the whole picture; the library by default starts it
                    // inset from the picture's edges.
                    mCropRect.set(0, 0, loaded.getWidth(), loaded.getHeight());
                    updateMatrix();
                    invalidate();
                }
                if (mOnSetImageUriCompleteListener != null) {
                    mOnSetImageUriCompleteListener.onSetImageUriComplete(this, uri, loadError);
                }
            });
        }).start();
    }

    /**
     * The framed part of the picture, in the picture's pixels; null before a picture is loaded.
     */
    private Bitmap getCroppedImage() {
        // getCroppedImage is private here, where the library's is public, so a crop can only be
        // had through saveCroppedImageAsync.
        if (mBitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(mCropRect.left));
        int top = Math.max(0, Math.round(mCropRect.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height()));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /**
     * Writes the framed part of the picture as a JPEG to the uri, over what is there.
     */
    public void saveCroppedImageAsync(final Uri saveUri) {
        final Context context = getContext();
        final Bitmap cropped = getCroppedImage();
        new Thread(() -> {
            Exception error = null;
            if (cropped == null) {
                error = new IllegalStateException("No picture loaded");
            } else {
                try (OutputStream out = context.getContentResolver().openOutputStream(saveUri, "wt")) {
                    if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                        error = new IOException("Cannot write " + saveUri);
                    }
                } catch (Exception e) {
                    error = e;
                }
            }
            final CropResult result = new CropResult(error);
            mMainHandler.post(() -> {
                if (mOnCropImageCompleteListener != null) {
                    mOnCropImageCompleteListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The picture is fitted into the view and centred.
     */
    private void updateMatrix() {
        mImageMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mImageMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mImageMatrix, null);
        RectF frame = new RectF();
        mImageMatrix.mapRect(frame, mCropRect);
        mImageMatrix.mapRect(mImageBounds, new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        canvas.drawRect(mImageBounds.left, mImageBounds.top, mImageBounds.right, frame.top, mShadePaint);
        canvas.drawRect(mImageBounds.left, frame.bottom, mImageBounds.right, mImageBounds.bottom, mShadePaint);
        canvas.drawRect(mImageBounds.left, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, mImageBounds.right, frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragEdges = edgesAt(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                return mDragEdges != 0;
            case MotionEvent.ACTION_MOVE:
                float[] delta = {event.getX() - mLastX, event.getY() - mLastY};
                mLastX = event.getX();
                mLastY = event.getY();
                Matrix inverse = new Matrix();
                mImageMatrix.invert(inverse);
                inverse.mapVectors(delta);
                moveFrame(delta[0], delta[1]);
                invalidate();
                return true;
            default:
                mDragEdges = 0;
                return true;
        }
    }

    /**
     * Which edges of the frame lie under the finger, or MOVE inside it.
     */
    private int edgesAt(float x, float y) {
        RectF frame = new RectF();
        mImageMatrix.mapRect(frame, mCropRect);
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        int edges = 0;
        if (y > frame.top - slop && y < frame.bottom + slop) {
            if (Math.abs(x - frame.left) < slop) {
                edges |= EDGE_LEFT;
            } else if (Math.abs(x - frame.right) < slop) {
                edges |= EDGE_RIGHT;
            }
        }
        if (x > frame.left - slop && x < frame.right + slop) {
            if (Math.abs(y - frame.top) < slop) {
                edges |= EDGE_TOP;
            } else if (Math.abs(y - frame.bottom) < slop) {
                edges |= EDGE_BOTTOM;
            }
        }
        if (edges == 0 && frame.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /**
     * Moves the dragged edges, or the whole frame, keeping it inside the picture.
     */
    private void moveFrame(float dx, float dy) {
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        if (mDragEdges == MOVE) {
            dx = Math.max(-mCropRect.left, Math.min(width - mCropRect.right, dx));
            dy = Math.max(-mCropRect.top, Math.min(height - mCropRect.bottom, dy));
            mCropRect.offset(dx, dy);
            return;
        }
        if ((mDragEdges & EDGE_LEFT) != 0) {
            mCropRect.left = Math.max(0, Math.min(mCropRect.right - MIN_FRAME_PX, mCropRect.left + dx));
        }
        if ((mDragEdges & EDGE_RIGHT) != 0) {
            mCropRect.right = Math.min(width, Math.max(mCropRect.left + MIN_FRAME_PX, mCropRect.right + dx));
        }
        if ((mDragEdges & EDGE_TOP) != 0) {
            mCropRect.top = Math.max(0, Math.min(mCropRect.bottom - MIN_FRAME_PX, mCropRect.top + dy));
        }
        if ((mDragEdges & EDGE_BOTTOM) != 0) {
            mCropRect.bottom = Math.min(height, Math.max(mCropRect.top + MIN_FRAME_PX, mCropRect.bottom + dy));
        }
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop: the error if it failed, else null.
     */
    public static class CropResult {
        /**
         * Only the error is kept; the library's CropResult also gives the saved uri, the cropped
         * bitmap and the crop rectangle.
         */
        private final Exception mError;

        CropResult(Exception error) {
            mError = error;
        }

        public Exception getError() {
            return mError;
        }
    }
}
