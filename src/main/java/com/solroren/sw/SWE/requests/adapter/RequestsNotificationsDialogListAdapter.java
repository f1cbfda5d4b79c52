/*
 * Binds rows of the dialog listing processed requests the user has not seen. newView only inflates
 * the row, bindView sets all the text, and no clicks are handled.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsNotificationsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Processed requests the user hasn't seen: kind, outlet, address and the reason given when one was
 * turned down.
 */
public class RequestsNotificationsDialogListAdapter extends EntityListAdapter<RequestsNotificationsModel> {

    public RequestsNotificationsDialogListAdapter(Context context, List<RequestsNotificationsModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_requests_notification_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        RequestsNotificationsModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_requests_notification_row_type)).setText(item.mRequestType);
        ((TextView) view.findViewById(R.id.item_requests_notification_row_name)).setText(item.mOlTradingName);
        ((TextView) view.findViewById(R.id.item_requests_notification_row_address)).setText(item.mAddress);
        // Same combining rule as the requests list: the name, the comment, or "name: comment" when
        // both have text. TextUtils.isEmpty counts null as empty, so a missing field never prints
        // as "null".
        String reason = TextUtils.isEmpty(item.mCommentCanceling) ? item.mReasonCancelingName
                : TextUtils.isEmpty(item.mReasonCancelingName) ? item.mCommentCanceling
                : item.mReasonCancelingName + ": " + item.mCommentCanceling;
        TextView canceling = view.findViewById(R.id.item_requests_notification_row_canceling);
        // There is no processed check here, so any row may show a reason. The line is hidden only
        // when the combined text is empty or null, meaning neither field has text.
        canceling.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        canceling.setText(reason);
    }
}
