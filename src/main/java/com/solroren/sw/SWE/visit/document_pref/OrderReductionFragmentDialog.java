/*
 * Shows a list of reduction items, numbered, in a confirmation dialog and reports the user's
 * answer to the target fragment. The caller builds the dialog through newInstance, which stores
 * the item list and pay form ids in the arguments bundle. onCreateDialog reads those ids into
 * fields so that onClick can pass them on later. Delete calls OnDeleteListener.onDelete with both
 * ids. Cancel, back and taps outside the dialog all call OnCancelListener.onCancel. The target
 * fragment gets each callback only if it implements that interface.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class OrderReductionFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_REDUCTION_ITEM_LIST = "key_reduction_item_list";
    private static final String KEY_PAYFORM_ID = "key_payform_id";
    private static final String KEY_PAYFORM_TYPE_ID = "key_payform_type_id";

    private int mPayFormId;
    private int mPayFormTypeId;


    /**
     * Without a type id, -1 is stored in its place, so onDelete receives -1 as payFormTypeId.
     */
    public static OrderReductionFragmentDialog newInstance(Fragment targetFragment,
                                                           ArrayList<String> reductionItemList, int payFormId) {
        return newInstance(targetFragment, reductionItemList, payFormId, -1);
    }

    public static OrderReductionFragmentDialog newInstance(Fragment targetFragment,
                                                           ArrayList<String> reductionItemList, int payFormId, int payFormTypeId) {
        OrderReductionFragmentDialog fragment = new OrderReductionFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_REDUCTION_ITEM_LIST, reductionItemList);
        bundle.putInt(KEY_PAYFORM_ID, payFormId);
        bundle.putInt(KEY_PAYFORM_TYPE_ID, payFormTypeId);
        fragment.setArguments(bundle);
        // onClick looks the target up again at click time, so callbacks go to whatever fragment is
        // the target then; the request code 0 is not read here.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * Writes into the bundle made by newInstance and returns this for chaining. onCreateDialog
     * reads only the three keys above, so values under any other key are kept but not used by this
     * class.
     */
    public OrderReductionFragmentDialog putKey(String key, int val) {
        getArguments().putInt(key, val);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ids are read from the arguments each time the dialog is built, so they are set again
        // when the dialog is recreated.
        mPayFormId = getArguments().getInt(KEY_PAYFORM_ID);
        mPayFormTypeId = getArguments().getInt(KEY_PAYFORM_TYPE_ID);

        // The list must be present: toArray is called on it directly.
        ArrayList<String> reductionItemList = getArguments().getStringArrayList(KEY_REDUCTION_ITEM_LIST);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, reductionItemList.toArray(new String[reductionItemList.size()])) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // The caption style is applied only to newly inflated rows, because recycled views
                // already have it.
                if (convertView == null) {
                    textView.setTextAppearance(getContext(), R.style._TextAppearance_Caption);
                }
                // Rows are numbered from one. For example, position 0 holding "A" shows "1. A".
                textView.setText(String.format("%d. %s", position + 1, getItem(position)));
                return textView;
            }
        };

        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        LinearLayout linearLayout = new LinearLayout(getContext());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double screenHeight = displayMetrics.heightPixels;
        // The list height is fixed at half the screen, for example 960 px on a 1920 px display, so
        // a long list scrolls inside the dialog.
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.5)));

        linearLayout.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_document_pref_change_payform_title)
                .setMessage(R.string.msg_document_pref_change_payform)
                .setView(linearLayout)
                .setPositiveButton(R.string.label_delete, this)
                .setNegativeButton(R.string.label_cancel, this);
        setCancelable(true);
        return builder.create();
    }

    /**
     * Routes back presses and outside taps through the negative branch, so the target gets the
     * same onCancel as it does from the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog closes before the callback runs. A which value other than positive or
        // negative closes it without calling back.
        dialogInterface.dismiss();
        Fragment targetFragment = getTargetFragment();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (targetFragment instanceof OnCancelListener) {
                    ((OnCancelListener) targetFragment).onCancel();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (targetFragment instanceof OnDeleteListener) {
                    ((OnDeleteListener) targetFragment).onDelete(mPayFormId, mPayFormTypeId);
                }
                break;
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnDeleteListener {
        void onDelete(int payFormId, int payFormTypeId);
    }
}
