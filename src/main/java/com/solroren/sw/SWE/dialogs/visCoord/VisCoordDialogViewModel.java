/*
 * Bridges the VISIT_COORD notifier to a LiveData. The constructor registers a runnable, and each
 * event it receives pushes a fresh object into the LiveData so observers react. onCleared
 * unregisters the runnable.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.Notifier;

public class VisCoordDialogViewModel extends ViewModel {
    public final static Object NULL_COORD_UPDATE_OBJECT = new Object();
    /**
     * Kept in a final field so unobserve receives the same instance that observe registered.
     */
    private final Runnable mVisitCoordinatesUpdate = () -> gpsOutletContentObserver();
    private final MutableLiveData<Object> mCoordUpdateLiveData;

    public VisCoordDialogViewModel() {
        mCoordUpdateLiveData = new MutableLiveData<>();

        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
    }

    private void gpsOutletContentObserver() {
        // LiveData.setValue must run on the main thread, so the notifier has to fire there.
        getCoordUpdateLiveData().setValue(new Object());
    }

    @Override
    protected void onCleared() {
        unRegisterFromCoordUpdate();
        super.onCleared();
    }

    public MutableLiveData<Object> getCoordUpdateLiveData() {
        return mCoordUpdateLiveData;
    }

    public void unRegisterFromCoordUpdate() {
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
    }
}
