/*
 * Shows a popup listing the UPL info records that DbPriceCut.getUPLInfo returns for one outlet,
 * each as a formatted HTML paragraph. onCreate builds the text once into a SparseArray keyed by
 * TextView id, and onCreateView copies it into the inflated layout. show(FragmentManager) arms a
 * ten-second auto-dismiss on the Handler, and onDestroy clears it. Any touch on the content also
 * closes the popup.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.List;

public class InfoDialog extends DialogFragment
{

    private final static int TEN_SECOND = 10 * 1000;
    private final Handler mHandler = new Handler();
    private SparseArray<String> mInfoArray;

    private long mOutletId;


    static InfoDialog getInstance(long outletId) {
        InfoDialog dialog = new InfoDialog();
        dialog.mOutletId = outletId;
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mOutletId and the built text across configuration changes,
        // so the query is not rerun.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style._DialogTheme);

        mInfoArray = new SparseArray<>();
        List<DbPriceCut.UPLInfoModel> uplInfoModels = DbPriceCut.getUPLInfo(mOutletId);

        for (DbPriceCut.UPLInfoModel model : uplInfoModels) {
            addRow(model.uplName, EUplObjectType.getStrValue(getActivity(), model.objectType), model.beginTime, model.endTime);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pricecut_product_details, null, false);

        // Returning false leaves the touch unconsumed, and the first touch still dismisses the
        // popup.
        view.setOnTouchListener((v, event) -> {
            dismiss();
            return false;
        });

        for (int i = 0; i < mInfoArray.size(); i++) {
            int key = mInfoArray.keyAt(i);
            TextView textView = view.findViewById(key);
            textView.setText(Html.fromHtml(mInfoArray.get(key)));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from dismissing itself when its
        // view is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops a pending auto-dismiss so it cannot fire after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    void show(FragmentManager fm) {
        initTimer();
        show(fm, InfoDialog.class.getSimpleName());
    }

    private void addRow(String uplName, String uplObjectType, String begTime, String endTime) {
        String text = mInfoArray.get(R.id.dialog_pricecut_product_details_info);
        if (!TextUtils.isEmpty(text)) {
            // Rows after the first are separated by a blank line, while the first row starts from
            // an empty string.
            text = text + "<br><br>";
        } else {
            text = "";
        }
        text += String.format(getActivity().getString(R.string.msg_price_cut_info), uplName, uplObjectType, begTime, endTime);
        mInfoArray.put(R.id.dialog_pricecut_product_details_info, text);
    }

    // Closes the dialog automatically after ten seconds
    private void initTimer() {
        // dismissAllowingStateLoss lets the timer close the dialog even after the host state has
        // been saved, where dismiss would throw.
        Runnable runnable = () -> dismissAllowingStateLoss();
        mHandler.postDelayed(runnable, TEN_SECOND);
    }

}
