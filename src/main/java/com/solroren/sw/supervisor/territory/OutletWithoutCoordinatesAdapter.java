/*
 * Fills each row of the outlets-without-coordinates list from an OutletModel. newView only
 * inflates the row and keeps no holder. bindView looks the two text views up again on every bind
 * and sets the name and address. Row ids are the outlets' own ids.
 */
package com.solroren.sw.supervisor.territory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * The outlets a map cannot show because they have no coordinates: name and address, listed in the
 * dialog the events map opens before drawing.
 */
public class OutletWithoutCoordinatesAdapter extends EntityListAdapter<OutletModel> {

    public OutletWithoutCoordinatesAdapter(Context context, List<OutletModel> items) {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The row is not attached here (attachToRoot is false); the list view adds it itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_outlet_without_coordinates, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        OutletModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_outlet_without_coordinates_name)).setText(item.mOutletName);
        ((TextView) view.findViewById(R.id.item_outlet_without_coordinates_address)).setText(item.mOutletAddress);
    }

    @Override
    public long getItemId(int position) {
        // The outlet's id serves as the row id, so ids follow the data rather than the position.
        return getItem(position).id;
    }
}
