/*
 * Shows a non-cancelable horizontal progress bar while several items are added or removed in one
 * go. The caller creates it with newInstance giving the total, then reports each step through
 * update. The total and current progress are kept in fields and written to the saved state, so a
 * recreated dialog resumes at the same point.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * used for show progress when add / delete multiple items
 */
public class MultiSelectProgressDialog extends DialogFragment
{
    private static final String KEY_COUNT = "KEY_COUNT";
    private static final String KEY_PROGRESS = "KEY_PROGRESS";

    private ProgressDialog mProgressDialog;
    private int         mCount;
    private int         mProgress;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the count
     * arrives later through setCount or the saved state.
     */
    public MultiSelectProgressDialog()
    {
    }

    public static MultiSelectProgressDialog newInstance(int count) {
        MultiSelectProgressDialog progressDialog = new MultiSelectProgressDialog();
        progressDialog.setCount(count);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public void setCount(int count)
    {
        mCount = count;
        mProgress = 0;
    }

    /**
     * Unlike setCount, this leaves the progress untouched and only affects a bar built by a later
     * onCreateDialog.
     */
    public void setMax(int max){
        mCount = max;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_COUNT, mCount);
        outState.putInt(KEY_PROGRESS, mProgress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            mCount = savedInstanceState.getInt(KEY_COUNT);
            mProgress = savedInstanceState.getInt(KEY_PROGRESS);
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(mCount);
        mProgressDialog.setProgress(mProgress);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    /**
     * Call only after onCreateDialog has built the dialog, because mProgressDialog is null before
     * that.
     */
    public void update(int progress){
        mProgress = progress;
        mProgressDialog.setProgress(progress);
    }
}
