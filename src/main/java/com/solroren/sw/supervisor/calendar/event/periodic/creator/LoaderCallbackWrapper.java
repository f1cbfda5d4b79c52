package com.solroren.sw.supervisor.calendar.event.periodic.creator;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;

import java.util.Calendar;

/**
 * Creates the events of a recurrent event in the background once the edited (mock) event is
 * saved: the old series is cleared and the mock set aside, the recurrence saved, the events generated and given
 * the mock's items, and the mock removed. A progress dialog (tag "tag") shows meanwhile; onDone
 * runs at the end.
 */
public class LoaderCallbackWrapper implements LoaderManager.LoaderCallbacks<Boolean> {

    private final Context mContext;
    private final EventModel mEventModel;
    private final boolean mIsNew;
    private final FragmentManager mFragmentManager;
    private final Runnable mOnDone;

    public LoaderCallbackWrapper(Context context, EventModel eventModel, boolean isNew,
                                 FragmentManager fragmentManager, Runnable onDone) {
        mContext = context.getApplicationContext();
        mEventModel = eventModel;
        mIsNew = isNew;
        mFragmentManager = fragmentManager;
        mOnDone = onDone;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        if (mFragmentManager != null && mFragmentManager.findFragmentByTag("tag") == null)
            VisitProgressDialog.newInstance(R.string.svm_saving_event).show(mFragmentManager, "tag");
        return new RecurrentEventsLoader(mContext, mEventModel, mIsNew);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean data) {
        if (mOnDone != null)
            mOnDone.run();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
    }

    private static class RecurrentEventsLoader extends AsyncTaskLoader<Boolean> {

        private final EventModel mEventModel;
        private final boolean mIsNew;
        private Boolean mResult;

        RecurrentEventsLoader(Context context, EventModel eventModel, boolean isNew) {
            super(context);
            mEventModel = eventModel;
            mIsNew = isNew;
        }

        @Override
        protected void onStartLoading() {
            if (mResult != null)
                deliverResult(mResult);
            else
                forceLoad();
        }

        @Override
        public Boolean loadInBackground() {
            // a new event too: the saved event is only the series' template (mock), set aside
            // here so that the series gets all its events and the mock is removed after
            DbEventRecurrence.deleteRecurrentEventForEdit(mEventModel);
            // a new series starts with the event as saved, whatever start the editor had when the
            // recurrence was chosen, and a monthly one falls on that start's day of the month
            if (mIsNew) {
                mEventModel.getRecurrence().startDate = mEventModel.mDateStart;
                if (mEventModel.getRecurrence().recurrenceType == DbEventRecurrence.ABSOLUTE_MONTHLY) {
                    Calendar start = Calendar.getInstance();
                    start.setTime(JulianDay.julianDayToDate(mEventModel.mDateStart));
                    mEventModel.getRecurrence().dayOfMonth = start.get(Calendar.DAY_OF_MONTH);
                }
            }
            DbEventRecurrence.saveEventRecurrence(mEventModel.getRecurrence());
            DbEventRecurrence.generateRecurrentEvents(mEventModel);
            DbEventRecurrence.fillRecurrentEventsInfo(mEventModel);
            DbEventRecurrence.deleteMockEvent(mEventModel.mEventId);
            mResult = true;
            return mResult;
        }
    }
}
