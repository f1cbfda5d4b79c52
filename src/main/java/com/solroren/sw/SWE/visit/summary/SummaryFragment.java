/*
 * Draws a horizontal strip with one cell for each favorite key of its SummaryData, showing the
 * entry's label and its value in bold. refreshViewAndData rebuilds the whole strip. When an entry
 * has no value and the parent fragment is an InventorizationFragment, it first asks the parent to
 * fill that entry. The IOnResizeListener is told only when the favorite list switches between
 * empty and non-empty.
 */
package com.solroren.sw.SWE.visit.summary;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;

/**
 * Summary fragment. Display summary information for visit
 */
public class SummaryFragment extends SWFragment {

    public static final String TAG = "SummaryFragment";

    private LinearLayout mRootView;
    private SummaryData mSummaryData;
    private IOnResizeListener mListener;
    private boolean mIsEmpty = false;

    public static SummaryFragment getInstance(IOnResizeListener listener, SummaryData summaryData) {
        SummaryFragment fragment = new SummaryFragment();
        fragment.mSummaryData = summaryData;
        // Taken as the baseline, so the first refresh calls onResize only if the favorites'
        // emptiness has changed since creation.
        fragment.mIsEmpty = (summaryData.getFavoriteItems().size() == 0);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setBackgroundColor(getResources().getColor(R.color._color_brand));
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not dp.
        rootParams.setMargins(64, 10, 10, 10);
        mRootView.setLayoutParams(rootParams);
        refreshViewAndData();
        return mRootView;
    }

    public void refreshViewAndData() {
        // Calls made before onCreateView do nothing; onCreateView calls this again once the root
        // exists.
        if (mRootView == null) return;
        mRootView.removeAllViews();

        Fragment parentFragment = getParentFragment();

        if (mSummaryData == null) return;
        for (Integer item : mSummaryData.getFavoriteItems()) {
            SummaryDataEntry entry = mSummaryData.getEntryByKey(item);
            // A missing entry or one with no value is skipped unless the parent is an
            // InventorizationFragment.
            if (entry == null || entry.getValue() == null) {
                if (parentFragment != null && parentFragment instanceof InventorizationFragment) {
                    ((InventorizationFragment)parentFragment).reSetSummary(item);
                    // Read again after the parent call, so any entry the parent stored for this
                    // key is the one drawn.
                    entry = mSummaryData.getEntryByKey(item);
                    refreshView(entry);
                }
            } else {
                refreshView(entry);
            }
        }

        boolean newIsEmpty = mSummaryData.getFavoriteItems().size() == 0;

        // For example, when favorites go from [1] to [], onResize fires once and mIsEmpty becomes
        // true, and later refreshes with [] do not fire again. Without a listener the flag is left
        // unchanged.
        if (mListener != null && mIsEmpty != newIsEmpty) {
            mListener.onResize();
            mIsEmpty = newIsEmpty;
        }
    }

    private void refreshView(SummaryDataEntry entry) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_frg_summary, null);
        ((TextView) itemView.findViewById(R.id.item_frg_summary_header)).setText(entry.getLabel());
        ((TextView) itemView.findViewById(R.id.item_frg_summary_value)).setText(Html.fromHtml("<b>"  + entry.getValue() + "</b>"));
        // A weight of 1 on every cell splits the strip's width equally among the favorites.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        mRootView.addView(itemView, itemParams);
    }

    public interface IOnResizeListener {
        abstract public void onResize();
    }

    public void reInitListener(IOnResizeListener listener) {
        mListener = listener;
    }

    /**
     * Only replaces the data; call refreshViewAndData afterwards to redraw.
     */
    public void reSetSummary(SummaryData summaryData) {
        mSummaryData = summaryData;
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }
}
