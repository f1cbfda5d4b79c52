/*
 * Lists routes: bindView fills each row from the RouteListModel at its position. getItemId hands
 * the route's own id to the list, so click handlers receive it as the item id.
 */
package com.solroren.sw.SWE.directory.route;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Routes with their outlet count and day of visit; today's route is shown in bold.
 */
public class RouterListAdapter extends EntityListAdapter<RouteListModel> {

    public RouterListAdapter(Context context, List<RouteListModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_route_list_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        RouteListModel route = getItem(position);
        TextView name = view.findViewById(R.id.item_route_list_row_name);
        name.setText(route.name);
        // Bold marks the route for the current day, and every other route is set to the normal
        // weight.
        name.setTypeface(null, route.isCurrentDay ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.item_route_list_row_outlets)).setText(route.outletsCount);
        TextView date = view.findViewById(R.id.item_route_list_row_date);
        date.setText(route.visitDate);
        // A route without a visit date hides the date view entirely, so the row takes no space for
        // it.
        date.setVisibility(route.visitDate == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }
}
