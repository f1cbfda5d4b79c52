/*
 * Builds daily plan rows from item_daily_plans_row, each showing a name, an optional detail line
 * and the sales volume. A shared base inflates the row, keeps its three text views in a ViewHolder
 * stored as the view's tag, and fills them. The two public subclasses decide only what the detail
 * line holds: the outlet's trading name or the Object_Id.
 */
package com.solroren.sw.SWE.directory.daily_plans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Rows of the daily plans: the planned object's name and its planned sales volume.
 */
public class PlansAdapters {

    private static abstract class DailyPlansAdapter extends EntityListAdapter<DailyPlanModel> {

        DailyPlansAdapter(Context context, List<DailyPlanModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_daily_plans_row, parent, false);
            // bindView reads the holder back from the tag, so every row it binds must come from
            // this newView.
            view.setTag(new ViewHolder(view));
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            DailyPlanModel model = getItem(position);
            holder.name.setText(model.name);
            String details = getDetails(model);
            holder.details.setText(details);
            // A missing or empty detail is hidden with GONE rather than INVISIBLE, so the row
            // shrinks to the name and the volume.
            holder.details.setVisibility(details == null || details.isEmpty() ? View.GONE : View.VISIBLE);
            holder.volume.setText(model.getSalesVolume());
        }

        protected abstract String getDetails(DailyPlanModel model);
    }

    /**
     * Outlets: the trading name under the outlet's name.
     */
    public static class OutletDailyPlansAdapter extends DailyPlansAdapter {

        public OutletDailyPlansAdapter(Context context, List<DailyPlanModel> collection) {
            super(context, collection);
        }

        @Override
        protected String getDetails(DailyPlanModel model) {
            return model.OLTradingName;
        }
    }

    /**
     * Articles of a UPL: the article code under its name.
     */
    public static class UPLDailyPlansAdapter extends DailyPlansAdapter {

        public UPLDailyPlansAdapter(Context context, List<DailyPlanModel> collection) {
            super(context, collection);
        }

        @Override
        protected String getDetails(DailyPlanModel model) {
            // In the UPL list, Object_Id holds the product combine's HLCode, as DbDailyPlans
            // selects it.
            return model.Object_Id;
        }
    }

    /**
     * Filled once per inflated row, so binding avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        final TextView name;
        final TextView details;
        final TextView volume;

        ViewHolder(View view) {
            name = view.findViewById(R.id.item_daily_plans_row_name);
            details = view.findViewById(R.id.item_daily_plans_row_details);
            volume = view.findViewById(R.id.item_daily_plans_row_volume);
        }
    }
}
