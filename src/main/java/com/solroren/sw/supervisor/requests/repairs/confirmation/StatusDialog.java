/*
 * Shows a dialog listing, as radio buttons, each status that can follow the current status of at
 * least one of the given repair requests, and reports the picked status through a callback on OK.
 * The request-to-status map and a selected count travel in the fragment arguments and are written
 * to saved state so a recreated dialog rebuilds the same list. The callback comes from
 * setSaveCallBack or the BUNDLE_CALLBACK argument, and it is not written to saved state.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Dialog with matrix of available statuses
 */
public class StatusDialog extends DialogFragment {
    private static final String BUNDLE_STATUS_NEW = "BUNDLE_STATUS_NEW";
    private static final String BUNDLE_ALL_SELECTED_COUNT = "BUNDLE_ALL_SELECTED_COUNT";
    private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";

    private SparseArray<String> mStatusModel;
    private RadioGroup mRadioGroup;
    /**
     * Keys are repair request ids and values are their current status ids; the same map is handed
     * back unchanged to the callback.
     */
    private HashMap<Long, Integer> mStatuses;
    /**
     * Stays -1 when the dialog was opened for a single request.
     */
    private int mAllSelectedCount;
    private IOnSaveCallBack mSaveCallBack;

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // With no callback or no checked button (-1), OK only closes the dialog. The
                    // checked id is a status id because buttons take status ids as view ids.
                    if (mSaveCallBack != null && mRadioGroup.getCheckedRadioButtonId() != -1) {
                        Long[] keys = new Long[mStatuses.keySet().size()];
                        mStatuses.keySet().toArray(keys);
                        mSaveCallBack.save(mStatuses, mRadioGroup.getCheckedRadioButtonId(), mAllSelectedCount);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Extends Serializable so an implementation can be stored in a Bundle under BUNDLE_CALLBACK.
     */
    public interface IOnSaveCallBack extends Serializable {
        void save(HashMap<Long, Integer> selectedItems, int statusId, int allSelectedCount);
    }

    public static StatusDialog newInstance(long videoId, int statusesId) {
        HashMap<Long, Integer> prepareStatuses = new HashMap<>();
        prepareStatuses.put(videoId, statusesId);
        // Wraps one request in a map and passes -1 as the selected count.
        return newInstance(prepareStatuses, -1);
    }

    public static StatusDialog newInstance(HashMap<Long, Integer> statuses, int allSelectedCount) {
        StatusDialog dialog = new StatusDialog();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_STATUS_NEW, statuses);
        // The int is boxed and stored as a Serializable; getInt in onCreateDialog still reads it
        // back as an int.
        args.putSerializable(BUNDLE_ALL_SELECTED_COUNT, allSelectedCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StatusMatrix statusMatrix = StatusMatrix.getInstance();
        // Saved state wins over the arguments, so a recreated dialog uses the values written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mStatuses = (HashMap<Long, Integer>) savedInstanceState.getSerializable(BUNDLE_STATUS_NEW);
            mAllSelectedCount = savedInstanceState.getInt(BUNDLE_ALL_SELECTED_COUNT);
        } else {
            Bundle args = getArguments();
            mStatuses = (HashMap<Long, Integer>) args.getSerializable(BUNDLE_STATUS_NEW);
            mAllSelectedCount = args.getInt(BUNDLE_ALL_SELECTED_COUNT);

            IOnSaveCallBack saveCallBack = (IOnSaveCallBack) args.getSerializable(BUNDLE_CALLBACK);
            if (saveCallBack != null) {
                mSaveCallBack = saveCallBack;
            }
        }

        // StatusMatrix returns the union of allowed next statuses over all requests. The
        // SparseArray built from it is keyed by status id and holds the label text.
        mStatusModel = DbRepairsList.getStatusModel(statusMatrix.getAvailableStatuses(mStatuses));

        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mRadioGroup = new RadioGroup(getActivity());
        mRadioGroup.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(mRadioGroup);

        for (int pos = 0; pos < mStatusModel.size(); pos++) {
            RadioButton radioCheck = new RadioButton(getActivity());
            radioCheck.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int defPadding = getResources().getDimensionPixelOffset(R.dimen._base_padding_lr);
            radioCheck.setPadding(defPadding, 0, defPadding, 0);
            // The status id doubles as the view id, so for example picking the status with key 14
            // makes getCheckedRadioButtonId return 14.
            radioCheck.setId(mStatusModel.keyAt(pos));
            // A transparent button and background hide the default radio circle. The c__btn_radio
            // drawable is then drawn at the right end of the text instead.
            radioCheck.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            radioCheck.setBackground(getResources().getDrawable(android.R.color.transparent));
            radioCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.c__btn_radio, 0);
            radioCheck.setText("" + mStatusModel.get(mStatusModel.keyAt(pos)));
            radioCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
            mRadioGroup.addView(radioCheck);
        }

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_request_to_repair_select_status)
                .setNegativeButton(R.string.button_cancel, onClickListener)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setView(mainLayout)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the map and count are saved. After recreation, OK reports nothing unless
        // setSaveCallBack is called again.
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_STATUS_NEW, mStatuses);
        outState.putInt(BUNDLE_ALL_SELECTED_COUNT, mAllSelectedCount);
    }

    /**
     * Must be called before OK is pressed for the selection to be reported.
     */
    public void setSaveCallBack(IOnSaveCallBack saveCallBack) {
        mSaveCallBack = saveCallBack;
    }
}
