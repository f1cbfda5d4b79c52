/*
 * Inflates rows from the platform's one-line list layout and writes the name of each
 * DailyPlansTypesModel into its text1 view.
 */
package com.solroren.sw.SWE.directory.daily_plans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * One row per daily plan type, showing its name.
 */
public class DailyPlansTypeAdapter extends EntityListAdapter<DailyPlansTypesModel> {

    public DailyPlansTypeAdapter(Context context, List<DailyPlansTypesModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * Rows carry no holder tag, so text1 is looked up again on every bind.
     */
    @Override
    protected void bindView(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
    }
}
