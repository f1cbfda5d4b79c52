/*
 * Fills one row per RequestListModel. bindView converts the Julian-day creation date to a numeric
 * date, and looks up the names of the type and status codes through RequestNamesFromGL.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Van selling requests: number, creation date, kind and status; a request already turned into a
 * document says so.
 */
public class RequestAdapter extends EntityListAdapter<RequestListModel> {

    public RequestAdapter(Context context, List<RequestListModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // attachToRoot is false because the list attaches the returned row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_van_selling_request_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        // The number is shown as stored. Type and status are codes, turned into display names by
        // the RequestNamesFromGL singleton.
        RequestListModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_van_selling_request_row_number)).setText(item.requestNumber);
        ((TextView) view.findViewById(R.id.item_van_selling_request_row_date)).setText(DateUtils.formatDateTime(mContext,
                JulianDay.julianDayToDate(item.createdDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
        ((TextView) view.findViewById(R.id.item_van_selling_request_row_type)).setText(RequestNamesFromGL.getInstance().getTypeName(item.type));
        ((TextView) view.findViewById(R.id.item_van_selling_request_row_status)).setText(RequestNamesFromGL.getInstance().getStatusName(item.status));
        // Visibility is set in both cases because rows are reused; GONE also frees the badge's
        // space when the request has no document.
        view.findViewById(R.id.item_van_selling_request_row_has_document).setVisibility(item.hasDocument ? View.VISIBLE : View.GONE);
    }
}
