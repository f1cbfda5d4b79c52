/*
 * Holds drawer state for a visit screen as LiveData: the list of available activities, the checked
 * position, a saved visit type and a running visit-duration counter. startVisitDurationCounter
 * posts a one-second repeating task on the main looper that recomputes the duration from the
 * database. stopVisitDurationCounter ends that task by clearing the shared mIsRunning flag, which
 * the task checks before each tick. onCleared drops any pending tick.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.util.List;

public class DrawerViewModel extends ViewModel {
    private MutableLiveData<List<BizNavigator.ActivityModel>> mActivityAvailableList = new MutableLiveData<>();
    private MutableLiveData<Integer> mCurrentCheckedPosition = new MutableLiveData<>();
    private MutableLiveData<Long> mVisitDuration = new MutableLiveData<>();
    private Integer saveVisitType;

    private Handler mHandler;

    private MutableLiveData<Boolean> mIsRunning = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getIsRunning() {
        return mIsRunning;
    }

    /**
     * Uses setValue, so it must be called on the main thread. The elapsedTime passed in is shown
     * only until the first tick, one second later, replaces it with the value read from the
     * database.
     */
    public void startVisitDurationCounter(long elapsedTime) {
        mIsRunning.setValue(true);
        mVisitDuration.setValue(elapsedTime);
        Log.d("ViewModel", "startVisitDurationCounter, handler == null " + (mHandler == null));
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("ViewModel", "run mVisitDuration = " + (mVisitDuration.getValue() + 1));

                // Once mIsRunning is false the task neither updates nor reposts itself, so the
                // loop ends at the next tick.
                if(mIsRunning.getValue()) {
                    String sql = "SELECT " +
                            "och.OLCardDate " +
                            "FROM tblOutletCardH och " +
                            "WHERE och.Edit = 1 ";

                    double from = MainDbProvider.queryForDouble(sql);
                    // The stored date is a Julian day number, converted to a Date before
                    // subtracting. For example, 65,400 ms elapsed gives 65 seconds, and a date in
                    // the future gives a negative difference that is clamped to 0.
                    long diff = System.currentTimeMillis() - JulianDay.julianDayToDate(from).getTime();
                    long seconds = (diff / 1000);
                    seconds = seconds < 0 ? 0 : seconds;
                        mVisitDuration.postValue(seconds);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    public void stopVisitDurationCounter() {
        mIsRunning.setValue(false);
        Log.d("ViewModel" , "stopVisitDurationCounter ");
    }

    @Override
    protected void onCleared() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onCleared();
    }

    public MutableLiveData<Long> getVisitDuration() {
        return mVisitDuration;
    }

    public void setActivityAvailableList(List<BizNavigator.ActivityModel> activityAvailableList) {
        this.mActivityAvailableList.setValue(activityAvailableList);
    }

    public MutableLiveData<List<BizNavigator.ActivityModel>> getActivityAvailableList() {
        return mActivityAvailableList;
    }

    public MutableLiveData<Integer> getCurrentCheckedPosition() {
        return mCurrentCheckedPosition;
    }

    public Integer getSaveVisitType() {
        return saveVisitType;
    }

    public void setSaveVisitType(Integer saveStatus) {
        this.saveVisitType = saveStatus;
    }
}
