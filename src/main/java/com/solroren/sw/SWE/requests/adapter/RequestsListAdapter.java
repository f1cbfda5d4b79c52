/*
 * Binds request rows for one of two lists, chosen at construction. Processed rows show the result
 * and cancellation lines when those have text; unprocessed rows show a more button instead. Row
 * views are built in newView and filled in bindView. The more button's handler, made once per
 * view, reads the row position from the button's tag, which bindView refreshes on every bind, and
 * passes that position and the button view to the listener.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Outlet requests: kind, outlet, address and creation date; processed requests also show their
 * result and the reason a request was turned down, unprocessed ones a "more" button (edit,
 * delete).
 */
public class RequestsListAdapter extends EntityListAdapter<RequestsModel> {

    public interface OnMoreButtonSelectedListener {
        void onMoreButtonSelected(int position, View view);
    }

    /**
     * Never changes for this adapter, and both newView and bindView branch on it.
     */
    private final boolean mIsProcessed;
    private OnMoreButtonSelectedListener mOnMoreButtonSelectedListener;

    public RequestsListAdapter(Context context, List<RequestsModel> collection, boolean isProcessed) {
        super(context, collection);
        mIsProcessed = isProcessed;
    }

    public void setOnMoreButtonSelectedListener(OnMoreButtonSelectedListener listener) {
        mOnMoreButtonSelectedListener = listener;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_requests_list_row, parent, false);
        View more = view.findViewById(R.id.item_requests_list_row_more);
        // Set only once, at creation, because mIsProcessed is fixed.
        more.setVisibility(mIsProcessed ? View.GONE : View.VISIBLE);
        // The listener is looked up at click time, so it may be set after rows exist. The position
        // comes from the tag, not from the position passed to newView, because bindView updates
        // the tag while this handler is never rebuilt.
        more.setOnClickListener(v -> {
            if (mOnMoreButtonSelectedListener != null)
                mOnMoreButtonSelectedListener.onMoreButtonSelected((int) v.getTag(), v);
        });
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        RequestsModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_requests_list_row_type)).setText(item.mRequestType);
        ((TextView) view.findViewById(R.id.item_requests_list_row_name)).setText(item.mOlTradingName);
        ((TextView) view.findViewById(R.id.item_requests_list_row_address)).setText(item.mAddress);
        ((TextView) view.findViewById(R.id.item_requests_list_row_date)).setText(item.mCreateDate);
        TextView result = view.findViewById(R.id.item_requests_list_row_result);
        // Unprocessed rows always hide the result, whatever the model holds.
        result.setVisibility(mIsProcessed && !TextUtils.isEmpty(item.mStatusResult) ? View.VISIBLE : View.GONE);
        result.setText(item.mStatusResult);
        TextView canceling = view.findViewById(R.id.item_requests_list_row_canceling);
        // Gives the name alone, the comment alone, or "name: comment" when both have text. For
        // example, name "Duplicate" and comment "see outlet 12" give "Duplicate: see outlet 12".
        // If both are empty, the result is the empty or null name, and the line is hidden.
        String reason = TextUtils.isEmpty(item.mCommentCanceling) ? item.mReasonCancelingName
                : TextUtils.isEmpty(item.mReasonCancelingName) ? item.mCommentCanceling
                : item.mReasonCancelingName + ": " + item.mCommentCanceling;
        canceling.setVisibility(mIsProcessed && !TextUtils.isEmpty(reason) ? View.VISIBLE : View.GONE);
        canceling.setText(reason);
        // Has to run on every bind so that the click handler reports the row currently shown.
        view.findViewById(R.id.item_requests_list_row_more).setTag(position);
    }
}
