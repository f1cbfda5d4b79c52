/*
 * Lists the daily plan types read from DbDailyPlans and opens DailyPlansActivity for the tapped
 * type, passing the type's key as an extra. Taps go through an action wrapped by
 * SpamProtectedAction instead of being handled directly.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.sw.SWE.directory.daily_plans.adapters.DailyPlansTypeAdapter;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

public class DailyPlansTypesFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private DailyPlansTypeAdapter mAdapter;
    /**
     * Built once in the constructor; onItemClick only forwards the row position to it.
     */
    private final Action1<Integer> mOnItemClickAction;

    public DailyPlansTypesFragment() {
        super();

        // The wrapper's action calls doOnItemClick; all click handling goes through it.
        mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) position -> DailyPlansTypesFragment.this.doOnItemClick(position)).getAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.DailyPlansTypes, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DailyPlansTypes, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapter and type list are rebuilt each time the view is created.
        setListAdapter(mAdapter = new DailyPlansTypeAdapter(getActivity(), DbDailyPlans.getDailyPlansTypes()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here, after onCreateView, once the ListView returned by
        // getListView exists.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        mOnItemClickAction.run(position);
    }

    private void doOnItemClick(int position) {
        Logger.log(Event.DailyPlansTypes, Activity.Click);
        final DailyPlansTypesModel item = mAdapter.getItem(position);
        Intent dailyPlansActIntent = new Intent(getActivity(), DailyPlansActivity.class);
        // The extra name is a plain literal here, so any code that reads it must use exactly the
        // same text.
        dailyPlansActIntent.putExtra("DailyPlansActivity.EXTRAS_DAILY_PLAN_TYPE_TAG", item.key);
        requireActivity().startActivity(dailyPlansActIntent);
    }
}
