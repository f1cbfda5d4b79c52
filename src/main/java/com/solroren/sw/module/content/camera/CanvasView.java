/*
 * Draws a tilt guide on a transparent SurfaceView placed above other views: a fixed black
 * reference square, a grey outline that skews and turns with the device's tilt, and an approve or
 * decline icon inside the square. Sensor values and orientation codes arrive through two
 * main-looper Handlers, which pass them to the inner DrawThread. Each update rebuilds the paths,
 * rotation angles and icon on a short-lived worker thread, while DrawThread's loop repaints the
 * surface. Both the worker and the loop lock on the SurfaceHolder, so the shapes a frame draws are
 * not rebuilt partway through it. The surface callbacks start the loop when the surface is
 * created, and stop and join it when the surface is destroyed.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Отрисовка графики при помощи Canvas
 */
public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {

    /*
    Отрисовка графики на canvas
     */
    static class DrawThread extends Thread {
        /**
         * Orientation codes 0 to 3, expected in Message.arg1 from the orientation handler; any
         * other value takes the switch default in onUpdate and gets zero base rotation.
         */
        private static final int ORIENTATION_PORTRAIT = 0;
        private static final int ORIENTATION_LANDSCAPE = 1;
        private static final int ORIENTATION_PORTRAIT_REVERSE = 2;
        private static final int ORIENTATION_LANDSCAPE_REVERSE = 3;

        /**
         * Read once, when the thread object is built; it decides both whether the debug paints are
         * created and whether onDraw writes the sensor text.
         */
        private final boolean mShowTestInformation = Preferences.getObj().B_SHOW_ANGLES_ON_SMART_CAMERA.get();

        private final SurfaceHolder mSurfaceHolder;
        /**
         * Written from the main thread by setRunning and polled by run(), so the AtomicBoolean
         * makes a stop request visible to the draw loop.
         */
        private AtomicBoolean mRunFlag = new AtomicBoolean(false);

        private long mPrevTime;
        /**
         * Stays 0x0 until surfaceCreated passes the real width and height through setViewSize.
         */
        private Pair<Float, Float> mViewSize;
        private float mRotateAngle = 0, mRotateOrientationAngle = 0;
        // сохраняем значения x, y, z (углы сотового относительно уровня) в градусах
        private float[] mAngles = new float[]{0, 0, 0};
        private int mOrientation;
        /**
         * Square shared by the reference path, the moving path, the icon bounds and the rotation
         * pivot; it is rewritten only inside onUpdate's locked block.
         */
        Rect mSize = new Rect(0, 0, 0, 0);

        // шаблонное изображение
        private final Paint mEtalonPathPaint;
        private Path mEtalonPath = new Path();

        // реальное изображение
        private final Paint mRealPathPaint;
        private Path mRealPath = new Path();

        // тектовая информация (инструментальные углы)
        private final Paint mTestInfoPaintGreen;
        private final Paint mTestInfoPaintRed;

        private DrawThread(SurfaceHolder surfaceHolder, Context context) {
            mSurfaceHolder = surfaceHolder;
            mPrevTime = System.currentTimeMillis();
            mViewSize = Pair.create(0f, 0f);
            mAngles = new float[]{0, 0, 0};

            mRealPathPaint = new Paint();
            mRealPathPaint.setColor(Color.GRAY);
            mRealPathPaint.setStrokeWidth(10);
            mRealPathPaint.setStyle(Paint.Style.STROKE);

            mEtalonPathPaint = new Paint();
            mEtalonPathPaint.setColor(Color.BLACK);
            mEtalonPathPaint.setStrokeWidth(7);
            mEtalonPathPaint.setStyle(Paint.Style.STROKE);

            if (mShowTestInformation) {
                mTestInfoPaintGreen = new Paint();
                mTestInfoPaintGreen.setColor(Color.GREEN);
                mTestInfoPaintGreen.setStrokeWidth(1);

                mTestInfoPaintRed = new Paint();
                mTestInfoPaintRed.setColor(Color.RED);
                mTestInfoPaintRed.setStrokeWidth(1);
            } else {
                mTestInfoPaintGreen = null;
                mTestInfoPaintRed = null;
            }

            mIconOk = AppCompatResources.getDrawable(context, R.drawable.ic_icon_approved);
            mIconNotOk = AppCompatResources.getDrawable(context, R.drawable.ic_icon_declined);

            // The preference must hold at least two ';'-separated integers, first the X limit and
            // then the Y limit in degrees; otherwise parseInt or the array index throws and the
            // view cannot be built.
            String[] maxAngles = UserPrefs.getObj().PHOTO_MAX_ANGLES_INCLINATION.get().split(";");
            mSettingXAngle = Integer.parseInt(maxAngles[0]);
            mSettingYAngle = Integer.parseInt(maxAngles[1]);
        }

        private void setRunning(boolean run) {
            mRunFlag.set(run);
        }

        private void setViewSize(int width, int height) {
            mViewSize = Pair.create(width * 1f, height * 1f);
            // The sizes arrive as ints and are kept as floats, and onUpdate then recomputes the
            // square for them.
            onUpdate();
        }

        /**
         * Called on the main thread by the angles handler; the array must have at least three
         * entries, and its values are copied into mAngles rather than kept.
         */
        private void setAngles(float[] angles) {
            // нормировка 0-10 на 0-90 (9,8 - максимальная измеренная сенсором сила, 90 - максимальный угол)
            mAngles[0] = (float) (angles[0] * 90 / 9.8);
            // Example: a raw reading of 4.9 becomes 45 and 9.8 becomes 90; a reading beyond 9.8
            // gives more than 90.
            mAngles[1] = (float) (angles[1] * 90 / 9.8);
            mAngles[2] = (float) (angles[2] * 90 / 9.8);

            onUpdate();
        }

        private void setOrientation(int orientation) {
            // While this is false the new code is ignored and the last accepted orientation stays
            // in effect.
            if (canChangeOrientation()) {
                mOrientation = orientation;
                onUpdate();
            }
        }

        /**
         * Иконка изменяет состояния (зеленый или красный) в зависимости от того, на сколько устройство
         * находится в горизонтальном положении. Состояние определяем по углу наклона
         */
        private Drawable mIconStatus;
        private final Drawable mIconOk;
        private final Drawable mIconNotOk;
        private final int mSettingXAngle;
        private final int mSettingYAngle;

        private boolean isGoodAngles() {
            // Both limits must hold; CanvasView.isGoodAngles exposes this result to callers.
            return isGoodAngleX() && isGoodAngleY();
        }

        private boolean isGoodAngleX() {
            boolean isXFirstIndex = mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_LANDSCAPE_REVERSE;
            int xIndex = isXFirstIndex ? 1 : 0;
            // In portrait and reverse landscape xIndex is 1, so xIndex ^ 1 reads mAngles[0]; in
            // the other orientations it reads mAngles[1]. Example: portrait with mAngles[0] = -4
            // and a limit of 5 gives 4 < 5, so the check passes.
            return Math.abs(mAngles[xIndex ^ 1]) < mSettingXAngle;
        }

        private boolean isGoodAngleY() {
            boolean isXFirstIndex = mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_LANDSCAPE_REVERSE;
            int yIndex = isXFirstIndex ? 1 : 0;
            // Measures how far this axis is from 90 degrees: with mAngles[yIndex] = 85 and a limit
            // of 10, 90 - 85 = 5 < 10 passes, while 70 gives 20 and fails.
            return 90 - Math.abs(mAngles[yIndex]) < mSettingYAngle;
        }

        /**
         * Only colours the debug text. The sensor x reading is checked by isGoodAngleX when
         * isXFirstIndex holds, otherwise by isGoodAngleY.
         */
        private boolean isGoodSensorAngleX() {
            boolean isXFirstIndex = mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_LANDSCAPE_REVERSE;
            return isXFirstIndex ? isGoodAngleX() : isGoodAngleY();
        }

        private boolean isGoodSensorAngleY() {
            boolean isXFirstIndex = mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_LANDSCAPE_REVERSE;
            // By Java precedence this reads (isXFirstIndex && isGoodAngleY()) || isGoodAngleX(),
            // so a good X angle alone turns the y text green in any orientation.
            return isXFirstIndex && isGoodAngleY() || isGoodAngleX();
        }

        private boolean canChangeOrientation() {
            // Accepts orientation changes only while z is under 60 in magnitude, which after the
            // scaling in setAngles means a raw reading below about 6.53.
            return (Math.abs(mAngles[2]) < 60f);
        }

        @Override
        public void run() {
            Canvas canvas;
            // Runs until setRunning(false); surfaceDestroyed then waits for this method to return.
            while (mRunFlag.get()) {
                canvas = null;
                long currTime = System.currentTimeMillis();
                // если пришло много обновлений, то на каждый вызов mSurfaceHolder.lockCanvas() уходит временя.
                // ограничиваем отрисовку 60 fps для экономии мощности
                if (currTime - mPrevTime < 16) {
                    // Passes that come within 16 ms of the last frame draw nothing and go straight
                    // back to the loop test, so frames are at least 16 ms apart, about 62 per
                    // second at most.
                    continue;
                }
                mPrevTime = currTime;
                try {
                    // A null canvas skips both drawing and posting for this pass.
                    canvas = mSurfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        // This is the same lock that onUpdate's worker holds, so the paths, mSize,
                        // rotation angles and icon are not rebuilt while a frame is being drawn.
                        synchronized (mSurfaceHolder) {
                            onDraw(canvas);
                        }
                    }
                } finally {
                    // Posting happens in finally, so a locked canvas is released even if onDraw
                    // throws.
                    if (canvas != null) {
                        try {
                            // возможно вылетит IllegalArgumentException
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }

        /**
         * Строит объекты в соответствии с размером View и углами наклона устройства
         */
        private void onUpdate() {
            // Each update starts a new thread that waits for the SurfaceHolder lock, while the
            // calling main thread returns at once. Updates can overlap, and each one recomputes
            // everything from the current field values.
            Thread thread = new Thread(() -> {
              synchronized (mSurfaceHolder) {
                // This is 1 when z is 0 and 0 when |z| is 90; it sets how far the moving outline
                // is skewed below.
                double pathProportion = 1 - (Math.abs(mAngles[2]) / 90f);

                // расчитываем пропорции изображения в зависимости от размера View
                int extraSpace = (int) (Math.min(mViewSize.first, mViewSize.second) * 0.15);
                boolean isLandscape = mViewSize.first > mViewSize.second;

                // сохраняем размеры области изображения
                mSize.left = (mViewSize.first.intValue() - extraSpace) / 2;
                mSize.top = (mViewSize.second.intValue() - extraSpace) / 2;
                mSize.right = (mViewSize.first.intValue() + extraSpace) / 2;
                mSize.bottom = (mViewSize.second.intValue() + extraSpace) / 2;

                // шаблонное изображениее (квадрат)
                mEtalonPath = new Path() {
                    {
                        // Each edge runs 2 px past its corner, so neighbouring strokes overlap at
                        // the corners.
                        moveTo(mSize.left - 2, mSize.top);
                        lineTo(mSize.right + 2, mSize.top);

                        moveTo(mSize.right, mSize.top - 2);
                        lineTo(mSize.right, mSize.bottom + 2);

                        moveTo(mSize.right + 2, mSize.bottom);
                        lineTo(mSize.left - 2, mSize.bottom);

                        moveTo(mSize.left, mSize.bottom + 2);
                        lineTo(mSize.left, mSize.top - 2);
                    }
                };

                // динамическое изображение
                final float contraction = (float) ((mSize.right - mSize.left) / 4f * (1 - pathProportion));
                // The same square with its top and bottom edges tilted by contraction in opposite
                // directions, so the left side shrinks and the right side grows by 2 * contraction
                // each; at z = 0 it matches the reference square.
                mRealPath = new Path() {
                    {
                        moveTo(mSize.left - 2, mSize.top + contraction);
                        lineTo(mSize.right + 2, mSize.top - contraction);

                        moveTo(mSize.right, mSize.top - contraction - 2);
                        lineTo(mSize.right, mSize.bottom + contraction + 2);

                        moveTo(mSize.right + 2, mSize.bottom + contraction);
                        lineTo(mSize.left - 2, mSize.bottom - contraction);

                        moveTo(mSize.left, mSize.bottom - contraction + 2);
                        lineTo(mSize.left, mSize.top + contraction - 2);
                    }
                };

                // mRotateAngle turns the moving outline with the tilt, and mRotateOrientationAngle
                // turns the icon for the current orientation. Example: portrait with mAngles[0] =
                // 20 gives 10 and 270.
                switch (mOrientation) {
                    case ORIENTATION_PORTRAIT:
                        mRotateAngle = mAngles[0] / 2;
                        mRotateOrientationAngle = 270;

                        break;
                    case ORIENTATION_LANDSCAPE:
                        mRotateAngle = (-mAngles[1]) + 90;
                        mRotateOrientationAngle = 0;

                        break;
                    case ORIENTATION_PORTRAIT_REVERSE:
                        mRotateAngle = (mAngles[1]) - 90;
                        mRotateOrientationAngle = 180;

                        break;
                    case ORIENTATION_LANDSCAPE_REVERSE:
                        mRotateAngle = (-mAngles[0] / 2) + 180;
                        mRotateOrientationAngle = 90;

                        break;
                    default:
                        mRotateAngle = 0;
                        mRotateOrientationAngle = 0;

                        break;
                }

                // A view taller than it is wide adds 90 degrees to both, so the portrait example
                // above becomes 100 and 360.
                if (!isLandscape) {
                    // планшет повернут на 90 градусов
                    mRotateAngle += 90;
                    mRotateOrientationAngle += 90;
                }
                // This runs inside the lock, so the icon and its bounds change together with
                // mSize.
                initIconStatus(isGoodAngles());
              }
            });
            thread.start();
        }

        private void onDraw(Canvas canvas) {
            // The surface is transparent and on top, so the previous frame is cleared to full
            // transparency before each redraw.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // The debug paints exist only when this same flag is set, so this branch never uses
            // the null paints.
            if (mShowTestInformation) {
                // отображение информации о сенсорах
                canvas.drawText("orientation=" + mOrientation, 0, 30, mTestInfoPaintGreen);
                canvas.drawText("x=" + mAngles[0], 0, 50, isGoodSensorAngleX() ? mTestInfoPaintGreen : mTestInfoPaintRed);
                canvas.drawText("y=" + mAngles[1], 0, 70, isGoodSensorAngleY() ? mTestInfoPaintGreen : mTestInfoPaintRed);
                canvas.drawText("z=" + mAngles[2], 0, 90, mTestInfoPaintGreen);
            }

            // анимированный квадрат
            canvas.save();
            // The rotation is about the square's centre and is undone by restore, so it does not
            // carry over to the icon or the reference square.
            canvas.rotate(mRotateAngle, mSize.centerX(), mSize.centerY());
            canvas.drawPath(mRealPath, mRealPathPaint);
            canvas.restore();

            // иконка того, что можно снимать
            canvas.save();
            canvas.rotate(mRotateOrientationAngle, mSize.centerX(), mSize.centerY());
            // Covers frames drawn before the first onUpdate worker has chosen the icon.
            if (mIconStatus == null) {
                initIconStatus(isGoodAngles());
            }
            if (mIconStatus != null) {
                mIconStatus.draw(canvas);
            }
            canvas.restore();

            // шаблонное изображение (квадрат)
            canvas.drawPath(mEtalonPath, mEtalonPathPaint);
        }

        private void initIconStatus(boolean isGoodAngles) {
            mIconStatus = isGoodAngles ? mIconOk : mIconNotOk;
            // The chosen drawable's bounds are reset to mSize on every call, so the icon fills the
            // current square.
            mIconStatus.setBounds(mSize.left, mSize.top, mSize.right, mSize.bottom);
        }
    }


    /**
     * Rebuilt in surfaceCreated after surfaceDestroyed has cleared it, since a Thread object can
     * be started only once.
     */
    private DrawThread mDrawThread;
    /**
     * Both handlers run on the main looper, so sensor values and orientation codes can be posted
     * from any thread and are handled on the main thread.
     */
    private final Handler mAnglesHandler;
    private final Handler mOrientationHandler;

    public CanvasView(Context context) {
        super(context);

        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        //  делаем окно прозрачным и располагаем его поверх остальных
        setZOrderOnTop(true);
        // PixelFormat.TRANSPARENT together with setZOrderOnTop lets whatever lies underneath show
        // through the cleared pixels.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        // The first surfaceCreated uses this instance; later ones build a new one.
        mDrawThread = new DrawThread(getHolder(), getContext());

        mAnglesHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages whose obj is not a float[] are dropped, and the null check covers the
                // gap between surfaceDestroyed and the next surfaceCreated.
                if (mDrawThread != null && msg.obj instanceof float[]) {
                    mDrawThread.setAngles((float[]) msg.obj);
                }
            }
        };

        mOrientationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (mDrawThread != null) {
                    // arg1 carries one of the orientation codes 0 to 3.
                    mDrawThread.setOrientation(msg.arg1);
                }
            }
        };
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (mDrawThread == null) {
            mDrawThread = new DrawThread(getHolder(), getContext());
        }
        // The size is passed only here; surfaceChanged does nothing, so the square keeps the size
        // the view had at creation.
        mDrawThread.setViewSize(getWidth(), getHeight());
        mDrawThread.setRunning(true);
        // start() throws IllegalThreadStateException on an instance that was already started,
        // which the reset to null in surfaceDestroyed avoids.
        mDrawThread.start();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        boolean join = true;
        mDrawThread.setRunning(false);
        // Retries join after each interruption until the draw loop has ended, so nothing draws on
        // the surface after this method returns.
        while (join) {
            try {
                mDrawThread.join();
                join = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared so that the next surfaceCreated builds a fresh thread and the handlers skip
        // updates in the meantime.
        mDrawThread = null;
    }

    public boolean isGoodAngles() {
        // With no draw thread, as after surfaceDestroyed, the angles are reported as good.
        return mDrawThread == null || mDrawThread.isGoodAngles();
    }

    public Handler getAnglesHandler() {
        return mAnglesHandler;
    }

    public Handler getOrientationHandler() {
        return mOrientationHandler;
    }
}
