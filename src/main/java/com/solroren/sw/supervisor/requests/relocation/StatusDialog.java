/*
 * Lets the user pick a new status for one or more relocation requests. Either factory packs into
 * the fragment arguments a map of request ids to current statuses, per-request flag arrays, the
 * request type and a selected count. onCreateDialog reads these back, or reads saved state after
 * recreation. It asks RelocationStatusMatrix which statuses are allowed and lists them as radio
 * buttons keyed by status id. Pressing OK passes the request ids, the chosen status id, the type
 * and the count to the host activity through IOnSaveCallBack.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.io.Serializable;
import java.util.HashMap;

public class StatusDialog extends DialogFragment {

    /**
     * The same keys serve the arguments bundle and the saved-state bundle, so both restore paths
     * in onCreateDialog read identical values.
     */
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
    private static final String BUNDLE_FRAGS = "BUNDLE_FRAGS";
    private static final String BUNDLE_ALL_SELCTED_COUNT = "BUNDLE_ALL_SELCTED_COUNT";
    /**
     * Passed unchanged to the save callback; the single-request factory sets it to 1.
     */
    private int mAllSelectedCount;
    private DetailsActivity.RequestType mRequestType;
    /**
     * Keys are the request ids that will be saved; values are their current status ids, which the
     * status matrix uses to narrow the allowed choices.
     */
    private HashMap<String, Integer> mRequestIdsToStatuses = new HashMap<>();
    private HashMap<String, boolean[]> mFlags = new HashMap<>();

    /**
     * Maps status id to display label. Each key becomes the id of its radio button, so the checked
     * button's id is the status id that gets saved.
     */
    private SparseArray<String> mStatusModel;

    private RadioGroup mRadioGroup;

    /**
     * Wraps one request into single-entry maps with a count of 1, so single and multi-request
     * editing share one code path.
     */
    public static StatusDialog newInstance(String requestId, int currentStatus, DetailsActivity.RequestType requestType, boolean[] flags) {

        HashMap<String, Integer> tempIdToStatus = new HashMap<>();
        tempIdToStatus.put(requestId, currentStatus);

        int mAllSelectedCount = 1;

        HashMap<String, boolean[]> tempIdFrags = new HashMap<>();
        tempIdFrags.put(requestId, flags);

        return newInstance(tempIdToStatus, requestType, tempIdFrags, mAllSelectedCount);
    }

    /**
     * Stores everything in the arguments bundle rather than in fields, so the values survive the
     * framework recreating the fragment.
     */
    public static StatusDialog newInstance(HashMap<String, Integer> requestIdsToStatuses, DetailsActivity.RequestType requestType, HashMap<String, boolean[]> frags, int mAllSelectedCount) {

        StatusDialog fragment = new StatusDialog();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_REQUEST_ID, requestIdsToStatuses);
        args.putSerializable(BUNDLE_FRAGS, frags);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        args.putInt(BUNDLE_ALL_SELCTED_COUNT, mAllSelectedCount);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        RelocationStatusMatrix relocationStatusMatrix = RelocationStatusMatrix.getInstance();
        // Saved state takes priority after recreation; on first creation the factory arguments are
        // used. Both bundles must hold all four keys, since the casts and lookups assume they
        // exist.
        if (savedInstanceState != null) {
            mRequestIdsToStatuses = (HashMap<String, Integer>) savedInstanceState.getSerializable(BUNDLE_REQUEST_ID);
            mFlags = (HashMap<String, boolean[]>) savedInstanceState.getSerializable(BUNDLE_FRAGS);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
            mAllSelectedCount = savedInstanceState.getInt(BUNDLE_ALL_SELCTED_COUNT);

        } else {
            Bundle dialogArguments = getArguments();
            mRequestIdsToStatuses = (HashMap<String, Integer>) dialogArguments.getSerializable(BUNDLE_REQUEST_ID);
            mFlags = (HashMap<String, boolean[]>) dialogArguments.getSerializable(BUNDLE_FRAGS);
            mRequestType = (DetailsActivity.RequestType) dialogArguments.getSerializable(BUNDLE_REQUEST_TYPE);
            mAllSelectedCount = dialogArguments.getInt(BUNDLE_ALL_SELCTED_COUNT);

        }

        // The allowed statuses depend on the current status of every request in the map, the type
        // and the flags. If the result is empty, no button is created and OK saves nothing,
        // because nothing can be checked.
        mStatusModel = DbRequestRelocation.getStatusModel(mRequestType, relocationStatusMatrix.getAvailableStatuses(mRequestIdsToStatuses, mRequestType, mFlags));

        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mRadioGroup = new RadioGroup(getActivity());
        mRadioGroup.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(mRadioGroup);

        for (int radiobuttonNumber = 0; radiobuttonNumber < mStatusModel.size(); radiobuttonNumber++) {

            RadioButton rbn = new RadioButton(getActivity());
            rbn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int somePadding = getResources().getDimensionPixelOffset(R.dimen._base_padding_lr);
            rbn.setPadding(somePadding, 0, somePadding, 0);

            // Using the status key as the view id lets getCheckedRadioButtonId return the status
            // directly; a model entry with key 3 yields a button whose id is 3.
            rbn.setId(mStatusModel.keyAt(radiobuttonNumber));
            // The default radio circle and the background are made transparent, and the right-hand
            // compound drawable serves as the check indicator instead.
            rbn.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            rbn.setBackground(getResources().getDrawable(android.R.color.transparent));
            rbn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.c__btn_radio, 0);
            rbn.setText(String.valueOf(mStatusModel.get(mStatusModel.keyAt(radiobuttonNumber))));
            rbn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
            mRadioGroup.addView(rbn);
        }

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_request_to_repair_select_status)
                .setNegativeButton(R.string.button_cancel, onClickListener)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setView(mainLayout)
                .create();
    }

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only OK saves, and only when the host activity implements IOnSaveCallBack; Cancel
            // just lets the dialog close.
            if (which == DialogInterface.BUTTON_POSITIVE && getActivity() instanceof IOnSaveCallBack) {

                // -1 means no button is checked, so pressing OK with no selection saves nothing.
                if (mRadioGroup.getCheckedRadioButtonId() == -1) return;

                // Only the map's keys are passed on; the old statuses are not part of the
                // callback.
                String[] saveRequestIdsToStatuses = new String [mRequestIdsToStatuses.keySet().size()];
                mRequestIdsToStatuses.keySet().toArray(saveRequestIdsToStatuses);

                ((IOnSaveCallBack) getActivity()).save(saveRequestIdsToStatuses, mRadioGroup.getCheckedRadioButtonId(), mRequestType, mAllSelectedCount);
            }
        }
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors the argument keys so onCreateDialog can rebuild the same state after recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_REQUEST_ID, mRequestIdsToStatuses);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        outState.putSerializable(BUNDLE_FRAGS, mFlags);
        outState.putInt(BUNDLE_ALL_SELCTED_COUNT, mAllSelectedCount);

    }

    public interface IOnSaveCallBack extends Serializable {
        void save(String[] mRequestIdsToStatuses, int idSelectedStatus, DetailsActivity.RequestType requestType, int mAllSelectedCount);

    }
}
