/*
 * Dialog listing an outlet's parent companies with their debts, built from the outlet and current
 * parent company ids passed in its arguments. Tapping a row highlights it and records its parent
 * company id. The id then goes to the callback set through setDismissCallback, if one is set, and
 * the dialog closes.
 */
package com.solroren.sw.SWE.directory.debts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;

public class ParentCompaniesChoiceFragmentDialog extends DialogFragment {
    public static final String TAG = "ParentCompaniesChoiceFragmentDialog";
    public static final String BUNDLE_OUTLET_ID_KEY = "BUNDLE_OUTLET_ID_KEY";
    public static final String BUNDLE_PCOMP_ID_KEY = "BUNDLE_PCOMP_ID_KEY";
    private ParentCompaniesChoiceAdapter mAdapter;
    private long mOutletId;
    private String mPcompId = "";
    private String mCurrentPcompId = "";
    private DismissCallback mOnDissmissCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        // Arguments are required, and both ids come only from them.
        mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID_KEY);
        mCurrentPcompId = getArguments().getString(BUNDLE_PCOMP_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_outlet_debts_parent_company_choice, null);
        ListView listView = view.findViewById(R.id.outlet_debts_parent_company_choice_dialog_list_view);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            //Clears the highlight of all rows
            for (int i = 0; i < parent.getChildCount(); i++)
                parent.getChildAt(i).setBackgroundColor(0);
            // Only the rows currently on screen are cleared, since ListView children are just the
            // visible rows; then the tapped row is highlighted.
            view1.setBackgroundColor(getActivity().getResources().getColor(R.color._color_black_75));
            mPcompId = mAdapter.getItem(position).mPcomp_id;

            // The callback is optional; without it the choice is only stored in mPcompId before
            // dismissing.
            if (mOnDissmissCallback != null)
                mOnDissmissCallback.onDialogDismiss(mPcompId);
            dismiss();
        });
        // mAdapter is assigned here, before any click can reach the listener above that reads it.
        listView.setAdapter(mAdapter = new ParentCompaniesChoiceAdapter(getActivity(), DbDebts.getParentCompanies(mOutletId), mCurrentPcompId));


        return view;
    }

    public void setDismissCallback(DismissCallback callback) {
        mOnDissmissCallback = callback;
    }

    public interface DismissCallback {
        /**
         * Receives the chosen parent company id.
         */
        void onDialogDismiss(String currentPComp);
    }

}
