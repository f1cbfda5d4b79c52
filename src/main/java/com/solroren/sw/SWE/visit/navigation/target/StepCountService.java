/*
 * Estimates steps from the accelerometer in a started, unbound service. Each sample's magnitude is
 * compared with the previous one, and a rise of more than 6 counts one step. Every counted step is
 * saved with the event timestamp to the preference file that StepCountOnVisit also uses.
 * onStartCommand chooses whether to reset or resume the count and registers the listener, and
 * onDestroy unregisters it. On Android O and later the service runs in the foreground with a
 * notification.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import static com.solroren.sw.SWE.visit.navigation.target.StepCountOnVisit.STEP_COUNT;
import static com.solroren.sw.SWE.visit.navigation.target.StepCountOnVisit.STEP_PREFERENCES;
import static com.solroren.sw.SWE.visit.navigation.target.StepCountOnVisit.STEP_TIME_STAMP;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;

/**
 * Данный сервис считает шаги по акселерометру
 */
public class StepCountService extends Service
{
    /**
     * Magnitude of the previous sample, kept between events so each new sample is compared with
     * the one before it.
     */
    private double MagnitudePrevious = 0;
    private int mSteps = 0;
    private SharedPreferences mCountPreferences;

    /**
     * Holds the StepCountFirstStart extra; true means the count starts again from zero.
     */
    private boolean isSavedInstanceState = false;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients can only start this service, not bind to it.
        return  null;
    }

    @Override
    public void onCreate()
    {
        mCountPreferences = getSharedPreferences(STEP_PREFERENCES, 0);

        // Android Oreo Support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int notificationID = 13;

            CoreApplication application = CoreApplication.getApplication();
            Notification notification = application.getServiceNotification(getString(R.string.label_notification_countstep_service_is_running));
            startForeground(notificationID, notification);

            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.notify(100 /*Summary ID*/, CoreApplication.getApplication().getSummaryNotificationInstance() );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing extra defaults to false, which resumes from the stored count, or from 0 if
        // nothing is stored.
        isSavedInstanceState = intent.getBooleanExtra("StepCountFirstStart", false);
        if (isSavedInstanceState)
            mSteps = 0;
        else
            mSteps = mCountPreferences.getInt(STEP_COUNT, 0);

        registerCountStepListener();
        // If the system kills the process, the service is not recreated; it must be started again.
        return START_NOT_STICKY;
    }

    private void registerCountStepListener()
    {
        Log.d("StepCountService: ", " - registerListener");
        // The sensor manager is obtained here rather than in onCreate, so onDestroy depends on
        // onStartCommand having run first.
        mSensorManager = (SensorManager) CoreApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy()
    {
        Log.d("StepCountService: ", " - unregisterListener");
        // Stops accelerometer updates; every counted step has already been saved.
        mSensorManager.unregisterListener(mEventListener);
        super.onDestroy();
    }

    private final SensorEventListener mEventListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                double Magnitude = 0;
                double MagnitudeDelta = 0;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Acceleration magnitude; for example, x=3, y=4, z=12 gives 13.
                Magnitude = Math.sqrt(x * x + y * y + z * z);
                // With a previous magnitude of 6.5 and a current one of 13, the delta is 6.5,
                // which exceeds the threshold. Drops give negative deltas and are never counted.
                MagnitudeDelta = Magnitude - MagnitudePrevious;
                MagnitudePrevious = Magnitude;

                // Threshold in m/s², the units of accelerometer values.
                double mSensitivity = 6;

                if (MagnitudeDelta > mSensitivity) {
                    mSteps++;
                    saveStepCountResult(event.timestamp);
                }
            }
        }
    };


    /**
     * The event timestamp is in nanoseconds and is saved with the count on every step.
     */
    private void saveStepCountResult(long eventTimeStamp)
    {
        Log.d("StepCountService: ", "saveStepCountResult time: " + eventTimeStamp + " | steps: " + mSteps);
        SharedPreferences.Editor ed = mCountPreferences.edit();
        ed.putLong(STEP_TIME_STAMP, eventTimeStamp);
        ed.putInt(STEP_COUNT, mSteps);
        ed.apply();
    }
}
