/*
 * Counts the steps taken during a visit with the device's step counter sensor. It keeps the
 * running count under StepCount in the StepCountPreferences file, which StepCountService also
 * writes. startStepCountListener registers the listener and sets the starting count, either zero
 * or the saved value. Each sensor event turns the sensor's total into steps relative to a baseline
 * and saves the result. startStepCountService starts the accelerometer-based service instead,
 * passing the same fresh-or-restored choice.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.solroren.sw.corelib.CoreApplication;

public class StepCountOnVisit implements SensorEventListener
{
    /**
     * These keys are shared with StepCountService through static imports, so both classes read and
     * write the same preference file.
     */
    public final static String STEP_PREFERENCES = "StepCountPreferences";
    public final static String STEP_COUNT = "StepCount";
    public  final static String STEP_TIME_STAMP = "TimeStamp";
    private static final String TAG = "StepCountOnVisit: ";

    private Context mContext;
    private SharedPreferences mCountSharedPreferences;
    private SensorManager sensorManager;
    private Sensor sensorStepCount;
    /**
     * Baseline taken from the sensor total; a value below 1 means that no baseline has been set
     * yet.
     */
    private int mCounterSteps = 0;
    private int mSteps;
    private boolean mIsSavedInstanceState = false;

    public StepCountOnVisit(Context context)
    {
        mContext = CoreApplication.getContext();
        // Mode 0 is MODE_PRIVATE; the file name is the same one StepCountService opens.
        mCountSharedPreferences = context.getSharedPreferences(STEP_PREFERENCES, 0);
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices that have no step counter.
        sensorStepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    /**
     * записываем шаги пользователя...
     * @param isSavedInstanceState если false то устанавливаем шаги =0
     */
    public void startStepCountListener(boolean isSavedInstanceState)
    {
        mIsSavedInstanceState = isSavedInstanceState;
        sensorManager.registerListener(this, sensorStepCount, SensorManager.SENSOR_DELAY_NORMAL);
        // On restore the saved count is reused, and onSensorChanged subtracts it when it sets the
        // baseline. For example, with 40 saved and a first event of 5230, the baseline becomes
        // 5190 and the count stays at 40. If the key is absent, mSteps keeps its current value.
        if (!mIsSavedInstanceState)
            mSteps = 0;
        else
            if (mCountSharedPreferences.contains(STEP_COUNT))
                mSteps = mCountSharedPreferences.getInt(STEP_COUNT, 0);
    }

    /**
     * Only stops sensor updates; the last count stays in the preferences.
     */
    public void stopStepCountListenerOnVisit()
    {
        unregisterStepCount();
    }

    private void unregisterStepCount()
    {
        Log.d(TAG, "unregisterStepCount: ");
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The step counter sensor reports a running total, so the first value, less any restored
        // count, becomes the baseline. Example on a fresh start: first event 5230 sets baseline
        // 5230 and steps 0; a later 5250 gives 20. A first value of 0 keeps the baseline below 1,
        // so the next event sets it again.
        if (mCounterSteps < 1)
                mCounterSteps = (int) event.values[0] - mSteps;

            mSteps = ((int) event.values[0] - mCounterSteps);

        Log.d(TAG, "onSensorChanged: Steps - " + mSteps + " | eventValue - " + event.values[0]);
        // Every event writes the count asynchronously with apply, so readers of the file see the
        // latest value without blocking here.
        SharedPreferences.Editor ed = mCountSharedPreferences.edit();
        ed.putInt(STEP_COUNT, mSteps);
        ed.apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    /**
     * The extra is the inverse of isSavedInstanceState: a fresh start sends true, and the service
     * then resets to zero instead of reloading the saved count.
     */
    public void startStepCountService(boolean isSavedInstanceState)
    {
        Intent stepCountServiceIntent = new Intent(mContext, StepCountService.class);
        stepCountServiceIntent.putExtra("StepCountFirstStart", !isSavedInstanceState);
        mContext.startService(stepCountServiceIntent);
    }
}
