/*
 * A dialog that lists the summary values of a SummaryData through SummaryAdapter, either as a
 * read-only view or, when isSetup is true, as a screen for choosing favorites. getInstance passes
 * the data, mode and resize listener in through fields, not through fragment arguments. Pressing
 * OK hands the adapter's result to the SummaryFragment registered under SummaryFragment.TAG, has
 * it redraw, and closes the dialog.
 */
package com.solroren.sw.SWE.visit.summary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;

public class SummaryDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String BUNDLE_SUMMARY_FAVORITE_ITEMS = "summary_favorite_items";
    public static final String BUNDLE_SETUP_VALUE = "BUNDLE_SETUP_VALUE";

    private SummaryData mSummaryData;
    private boolean mIsSetup;
    private SummaryAdapter mAdapter;
    private SummaryFragment.IOnResizeListener mListener;

    public static SummaryDialogFragment getInstance(SummaryData summaryData, boolean isSetup,
                                                    SummaryFragment.IOnResizeListener listener)
    {
        SummaryDialogFragment dialogFragment = new SummaryDialogFragment();
        dialogFragment.init(summaryData, isSetup, listener);
        return dialogFragment;
    }

    public void init(SummaryData summaryData, boolean isSetup,
                                   SummaryFragment.IOnResizeListener listener)
    {
        mSummaryData = summaryData;
        mIsSetup = isSetup;
        mListener = listener;
    }

    public void setSummaryData(SummaryData summaryData) {
        mSummaryData = summaryData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom theme must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style._DialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window title is removed because the layout has its own title view, filled in
        // onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the mode and the favorite list are restored; mSummaryData is not saved in the
        // bundle and must already be set through setSummaryData. Restoring goes through
        // reSetNewFavoriteItem, which also writes the list to the preference.
        if (savedInstanceState != null) {
            //restore dialog instance
            mIsSetup = savedInstanceState.getBoolean(BUNDLE_SETUP_VALUE);
            mSummaryData.reSetNewFavoriteItem(savedInstanceState.getIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS));
        }

        mAdapter = new SummaryAdapter(getActivity(), mSummaryData, mIsSetup);
        View view = inflater.inflate(R.layout.frg_summary_dialog, container, false);
        ((ListView) view.findViewById(R.id.frg_summary_dialog_list)).setAdapter(mAdapter);
        view.findViewById(R.id.frg_summary_dialog_ok).setOnClickListener(this);

        TextView title = view.findViewById(R.id.frg_summary_dialog_title);
        title.setText(getString(mIsSetup? R.string.label_sw_actionbar_v5_total_setup : R.string.label_sw_actionbar_v5_total));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save dialog instance
        outState.putBoolean(BUNDLE_SETUP_VALUE, mIsSetup);
        // The adapter's current selection is saved, so unconfirmed edits in setup mode survive
        // recreation.
        outState.putIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS, mAdapter.getFavoriteItems());
    }

    @Override
    public void onClick(View v) {
        // If no SummaryFragment is found under the tag, nothing is applied and the dialog just
        // closes.
        Fragment fragment = getFragmentManager().findFragmentByTag(SummaryFragment.TAG);
        if (fragment != null && fragment instanceof SummaryFragment) {
            SummaryFragment summaryFragment = (SummaryFragment) fragment;
            // The data is replaced and the listener is set again before the refresh, so the redraw
            // uses the new favorites and can report a resize.
            summaryFragment.reSetSummary(mAdapter.reSetFavoriteItems());
            summaryFragment.reInitListener(mListener);
            summaryFragment.refreshViewAndData();
        }
        dismiss();
    }

    public void setListener(SummaryFragment.IOnResizeListener listener) {
        mListener = listener;
    }
}
