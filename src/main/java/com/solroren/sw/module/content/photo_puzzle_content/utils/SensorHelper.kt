/*
 * Turns accelerometer readings into a coarse device rotation code and forwards it to a CanvasView.
 * prepareAccelerometer must run before registerListener, because the manager and sensor stay null
 * until then and the safe calls would register nothing. Each event is scaled to pseudo-angles and
 * classified into mImageRotated. The code and the raw values then go to the view's two handlers.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.solroren.sw.module.content.camera.CanvasView

class SensorHelper(private val anglesView: CanvasView, private val context: Context) :
    SensorEventListener {
    private var mSensorManager: SensorManager? = null
    private var mSensor: Sensor? = null
    private var mOrientation = 0
    /**
     * Rotation code set to 0, 1, 2 or 3 by isPort, isRotate90Left, isRotate90Right and
     * isRotate180. It keeps its last value when no test matches.
     */
    private var mImageRotated = 0

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor == null || event.sensor.type != Sensor.TYPE_ACCELEROMETER) {
            return
        }
        val accelerationX = event.values[0]
        val accelerationY = event.values[1]
        val accelerationZ = event.values[2]
        // Linear scaling rather than trigonometry: 9.8 m/s² maps to 90 and 4.9 to 45, and readings
        // above gravity during motion go past 90.
        val xAngle = accelerationX * (90 / 9.8)
        val yAngle = accelerationY * (90 / 9.8)
        // Hysteresis: entering orientation 1 needs |x| > 70, staying in it needs |x| within 10..90
        val sideways = if (mOrientation == 0) {
            !(xAngle <= 70 && xAngle >= -70)
        } else {
            (xAngle >= 10 && xAngle <= 90) || (xAngle <= -10 && xAngle >= -90)
        }
        mOrientation = if (sideways) 1 else 0

        // Within ±40 on both axes the code is left unchanged. Test order settles overlaps: x=55,
        // y=65 fits both isPort and isRotate90Left and gives 0, while x=-70, y=20 fails the first
        // two and gives 2.
        if (!isNotRotated(xAngle.toInt(), yAngle.toInt())) {
            if (isPort(xAngle.toInt(), yAngle.toInt())) {
                mImageRotated = 0
            } else if (isRotate90Left(xAngle.toInt(), yAngle.toInt())) {
                mImageRotated = 1
            } else if (isRotate90Right(xAngle.toInt(), yAngle.toInt())) {
                mImageRotated = 2
            } else if (isRotate180(xAngle.toInt(), yAngle.toInt())) {
                mImageRotated = 3
            }
        }
        initHandlers(event)
    }

    private fun isNotRotated(xAngle: Int, yAngle: Int): Boolean {
        return xAngle <= 40 && xAngle >= -40 && yAngle <= 40 && yAngle >= -40
    }

    // Проверяет, находится ли устройство в портретном положении
    private fun isPort(xAngle: Int, yAngle: Int): Boolean {
        return xAngle <= 60 && xAngle >= -60 && yAngle >= 60
    }

    //Проверяет, повернуто ли устройство на 180 градусов
    private fun isRotate180(xAngle: Int, yAngle: Int): Boolean {
        // Both branches together reduce to x ≤ 60 with y ≤ -50.
        return (xAngle >= 0 && xAngle <= 60 && yAngle <= 0 && yAngle <= -50) || (xAngle <= 0 && yAngle <= 0 && yAngle <= -50);
    }

    //Проверяет, повернуто ли устройство на 90 градусов влево
    private fun isRotate90Left(xAngle: Int, yAngle: Int): Boolean {
        // Amounts to x in 50..90 and y in 0..90.
        return yAngle >= 0 && yAngle <= 90 && xAngle >= 0 && xAngle <= 90 && xAngle >= 50;
    }

    //Проверяет, повернуто ли устройство на 90 градусов вправо
    private fun isRotate90Right(xAngle: Int, yAngle: Int): Boolean {
        return yAngle >= 0 && yAngle <= 90 && xAngle >= -90 && xAngle <= 0
    }

    fun prepareAccelerometer() {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    fun registerListener() = mSensorManager?.registerListener(
        this,
        mSensor,
        SensorManager.SENSOR_DELAY_NORMAL
    )

    fun unregisterListener() = mSensorManager?.unregisterListener(this)

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /** Передает поворот изображения и значения датчика в обработчики [anglesView] */
    private fun initHandlers(event: SensorEvent) {
        // handleMessage is called directly, so both messages are processed synchronously on the
        // thread delivering the sensor event instead of being queued. What 1 carries the rotation
        // code in arg1, and what 2 carries the values array as obj.
        anglesView.orientationHandler.handleMessage(
            anglesView.orientationHandler.obtainMessage(
                1,
                mImageRotated,
                0
            )
        );

        anglesView.anglesHandler.handleMessage(
            anglesView.anglesHandler.obtainMessage(
                2,
                event.values
            )
        );
    }
}
