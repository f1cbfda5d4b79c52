/*
 * Asks a yes or no question and, on either answer, saves the approved and declined request lists
 * with the given status through DbRequestRelocation. Yes also runs saveChangesNoDocs on the
 * document id list and reports the returned count to the listener; no reports a cancel instead.
 * All inputs travel in the fragment arguments built by newInstance.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.util.ArrayList;

public class InformationDialogFragment extends DialogFragment {

    public static String TAG_MESSAGE = "TAG_MESSAGE";
    public static String TAG_IDS = "TAG_IDS";
    public static String TAG_TYPE = "TAG_TYPE";
    private static final String TAG_STATUS = "STATUS";
    private static final String APPROVED_AND_DECLINED_REQUESTS = "APPROVED_AND_DECLINED_REQUESTS";
    private String mMessage;

    /**
     * Held only in a field and never saved with the arguments; while it is null, both buttons just
     * close the dialog without saving.
     */
    private OnSaveDocsStatusListener mSaveListener;

    /**
     * The nested lists are stored under APPROVED_AND_DECLINED_REQUESTS, and the flat document id
     * list under TAG_IDS.
     */
    public static InformationDialogFragment newInstance(String message, ArrayList<ArrayList<String>> ids, ArrayList<String> arrDocIds, DetailsActivity.RequestType requestType, int statusId) {
        final InformationDialogFragment fragment = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_MESSAGE, message);
        args.putSerializable(TAG_IDS, arrDocIds);
        args.putSerializable(TAG_TYPE, requestType);
        args.putSerializable(APPROVED_AND_DECLINED_REQUESTS, ids);
        args.putInt(TAG_STATUS, statusId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Neither back nor an outside touch cancels the dialog, so the user must pick one of the
        // two buttons.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(TAG_MESSAGE))
                .setCancelable(false)
                .setNegativeButton(R.string.label_no, (dialogInterface, which) -> {
                    if (mSaveListener != null) {
                        DetailsActivity.RequestType requestType = (DetailsActivity.RequestType) getArguments().getSerializable(TAG_TYPE);
                        DbRequestRelocation.saveChanges((ArrayList<ArrayList<String>>) getArguments().getSerializable(APPROVED_AND_DECLINED_REQUESTS), requestType, getArguments().getInt(TAG_STATUS));
                        mSaveListener.cancelDocsChanges();
                    }
                })
                .setPositiveButton(R.string.label_yes, (dialogInterface, which) -> {
                    if (mSaveListener != null) {

                        ArrayList<String> arrStatus = (ArrayList<String>) getArguments().getSerializable(TAG_IDS);
                        DetailsActivity.RequestType requestType = (DetailsActivity.RequestType) getArguments().getSerializable(TAG_TYPE);
                        // The same lists are saved here as on no; then the documents are processed
                        // and their count is passed to saveDocsChanges.
                        DbRequestRelocation.saveChanges((ArrayList<ArrayList<String>>) getArguments().getSerializable(APPROVED_AND_DECLINED_REQUESTS), requestType, getArguments().getInt(TAG_STATUS));
                        int count = DbRequestRelocation.saveChangesNoDocs(arrStatus, requestType);

                        mSaveListener.saveDocsChanges(count);
                    }
                })
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnSaveDocsListener(OnSaveDocsStatusListener listener) {
        mSaveListener = listener;
    }

    public interface OnSaveDocsStatusListener {
        void saveDocsChanges(int total);

        void cancelDocsChanges();
    }
}
