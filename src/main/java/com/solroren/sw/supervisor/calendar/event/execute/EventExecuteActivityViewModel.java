/*
 * Holds the pending save-session task for the execute screen and runs a visit-duration counter.
 * Once started, a runnable on the main looper fires every second. While the running flag is true,
 * it recomputes the elapsed seconds since the session's begin date in DbSession, publishes the
 * value and schedules itself again. Stopping only clears the flag, so the next tick ends the loop.
 * onCleared stops it when the ViewModel is discarded.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class EventExecuteActivityViewModel extends ViewModel {

    MutableLiveData<EventExecuteActivity.SaveSessionTask> saveSessionLiveData = new MutableLiveData<>();

    private MutableLiveData<Long> mVisitDuration = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsRunning = new MutableLiveData<Boolean>(false);

    void setSaveSessionTask(EventExecuteActivity.SaveSessionTask saveSessionTask) {
        saveSessionLiveData.setValue(saveSessionTask);
    }

    LiveData<EventExecuteActivity.SaveSessionTask> getSaveSessionTask() {
        return saveSessionLiveData;
    }

    public MutableLiveData<Boolean> getIsRunning() {
        return mIsRunning;
    }

    public void startVisitDurationCounter(long visitDuration) {
        // setValue must run on the main thread, so start and stop are meant to be called from it.
        mIsRunning.setValue(true);
        mVisitDuration.setValue(visitDuration);
        Log.d("ViewModel", "startVisitDurationCounter");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("ViewModel", "run mVisitDuration = " + (mVisitDuration.getValue() + 1));
                    // The flag is checked on each tick, so a stop takes effect within one second,
                    // and a tick after the stop reschedules nothing.
                    if (mIsRunning.getValue()) {
                        double sesBeginDay = DbSession.getSessionBeginDate();
                        // The session begin date is stored as a Julian day and converted to epoch
                        // milliseconds. The difference is turned into whole seconds and clamped at
                        // zero, so a begin time 90,500 ms ago gives 90 and a future begin time
                        // gives 0.
                        long visitDuration = Math.max((System.currentTimeMillis() - JulianDay.julianDayToDate(sesBeginDay).getTime()) / 1000, 0);
                        mVisitDuration.postValue(visitDuration);
                        handler.postDelayed(this, 1000);
                    }
                }
        } , 1000);
    }

    public void stopVisitDurationCounter() {
        mIsRunning.setValue(false);
        Log.d("ViewModel", "stopVisitDurationCounter ");
    }

    public MutableLiveData<Long> getVisitDuration() {
        return mVisitDuration;
    }

    @Override
    protected void onCleared() {
        Log.d("ViewModel", "onCleared ");
        // Clearing the flag here stops the main-looper runnable from rescheduling after the
        // ViewModel is gone.
        stopVisitDurationCounter();
        super.onCleared();
    }
}
