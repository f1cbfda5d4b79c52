/*
 * Dialog that lists the outlet's documents and lets the user choose which parts (distribution,
 * order, facing) to copy into the current order. getInstance packs its inputs into arguments,
 * which onCreate reads back. A row selection in the adapter calls notifyChecked, which asks
 * CopyDocumentHelper what is allowed and presets the checkboxes. The copy button passes the
 * selected item and the checkbox states to the target fragment when it implements
 * OnCopyDocumentClickListener, then closes the dialog.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.R;

public class CopyVisitDetailsDialog extends DialogFragment implements CopyDocumentListAdapter.CallBack {
    /**
     * Argument bundle keys.
     */
    private static final String OUTLET_ID = "outlet_id";
    private static final String ORDER_NO = "order_no";
    private static final String DISTRIBUTION_ENABLE = "DISTRIBUTION_ENABLE";

    private long mOutletId;
    private long mOrderNo;
    private boolean mDistributionEnable;

    private CopyDocumentListAdapter mAdapter;

    /**
     * Values go through arguments rather than fields, so the fragment framework restores them when
     * it recreates the dialog.
     */
    public static CopyVisitDetailsDialog getInstance(long outletId, long orderNo, boolean distributionEnable) {
        CopyVisitDetailsDialog dialog = new CopyVisitDetailsDialog();
        Bundle args = new Bundle();
        args.putLong(OUTLET_ID, outletId);
        args.putLong(ORDER_NO, orderNo);
        args.putBoolean(DISTRIBUTION_ENABLE, distributionEnable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built through getInstance; otherwise getArguments returns null.
        mOutletId = getArguments().getLong(OUTLET_ID);
        mOrderNo = getArguments().getLong(ORDER_NO);
        mDistributionEnable = getArguments().getBoolean(DISTRIBUTION_ENABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.frg_copy_visit_details, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        ListView listView = (ListView) view.findViewById(R.id.fa_copy_visit_list_view);
        // The adapter loads the document list for mOutletId as it is constructed.
        mAdapter = new CopyDocumentListAdapter(getActivity(), mOutletId);
        mAdapter.setCallBack(this);
        listView.setAdapter(mAdapter);
        // The checkboxes start disabled until a row is picked.
        initCheckboxesArea(view);
    }

    /**
     * The flags arrive in the order facing, distribution, order.
     */
    public interface OnCopyDocumentClickListener {
        void onCopyDocumentClick(CopyDocumentModel item, boolean isCheckedFacing, boolean isCheckedDistribution, boolean isCheckedOrder);
    }

    @Override
    public void notifyChecked(boolean hasOrder, boolean hasDistribution, boolean hasFacing) {
        CopyDocumentModel item = mAdapter.getCheckedElement();
        if(item != null)
            chk_area.setMaxPossibleAllowing(
                    mDistributionEnable
                            && CopyDocumentHelper.allowCopyDistribution(item.olCardId, mOrderNo),
                    item.orderSum > 0
                            && CopyDocumentHelper.allowCopyOrder(item.id, mOrderNo),
                    mDistributionEnable
                            && CopyDocumentHelper.allowCopyFacing(item.olCardId, mOrderNo)
            );
        else
            chk_area.setEnabled(false);
    }

    private CheckboxesArea chk_area;
    private void initCheckboxesArea(View owner){
        chk_area = new CheckboxesArea(owner);
        // Without a selection the button does nothing. With one, the dialog is dismissed even when
        // the target fragment does not implement the listener.
        chk_area.setOnCopyListener(v -> {
            CopyDocumentModel item = mAdapter.getCheckedElement();
            if (item != null) {
                if (getTargetFragment() instanceof OnCopyDocumentClickListener)
                    ((OnCopyDocumentClickListener) getTargetFragment()).onCopyDocumentClick(
                            item,
                            chk_area.isCheckedFacing(),
                            chk_area.isCheckedDistribution(),
                            chk_area.isCheckedOrder()
                    );
                dismiss();
            }
        });
    }

    /**
     * Groups the copy button with the three checkboxes and the clickable areas around them.
     */
    private static final class CheckboxesArea{
        private View owner;
        private Button btn_copy;
        private CheckBox chb_distr;
        private CheckBox chb_order;
        private CheckBox chb_facing;
        private View area_chb_distr;
        private View area_chb_order;
        private View area_chb_facing;

        CheckboxesArea(View owner){
            this.owner = owner;
            init();
        }

        private void init(){
            btn_copy = (Button) owner.findViewById(R.id.btn_visit_details_copy);
            chb_distr = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_distribution);
            chb_order = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_order);
            chb_facing = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_facing);

            area_chb_distr = owner.findViewById(R.id.fa_copy_visit_distribution_area);
            // Tapping the area toggles its checkbox and recomputes whether copy is possible.
            area_chb_distr.setOnClickListener(view -> {
                chb_distr.setChecked(!chb_distr.isChecked());
                enableCopyButton();
            });

            area_chb_order = owner.findViewById(R.id.fa_copy_visit_order_area);
            area_chb_order.setOnClickListener(view -> {
                chb_order.setChecked(!chb_order.isChecked());
                enableCopyButton();
            });

            area_chb_facing = owner.findViewById(R.id.fa_copy_visit_facing_area);
            area_chb_facing.setOnClickListener(view -> {
                chb_facing.setChecked(!chb_facing.isChecked());
                enableCopyButton();
            });

            // Everything starts disabled until notifyChecked supplies permissions.
            setEnabled(false);
        }
        /**
         * The button needs at least one checked box; whether each box is enabled is not
         * considered.
         */
        private void enableCopyButton(){
            btn_copy.setEnabled(
                    chb_distr.isChecked()
                    || chb_order.isChecked()
                    || chb_facing.isChecked()
            );
        }
        void setOnCopyListener(View.OnClickListener listener){
            btn_copy.setOnClickListener(listener);
        }
        /**
         * Applies one state to every control without touching the check marks.
         */
        void setEnabled(boolean isEnabled){
            btn_copy.setEnabled(isEnabled);
            chb_distr.setEnabled(isEnabled);
            chb_order.setEnabled(isEnabled);
            chb_facing.setEnabled(isEnabled);
            area_chb_distr.setEnabled(isEnabled);
            area_chb_order.setEnabled(isEnabled);
            area_chb_facing.setEnabled(isEnabled);
        }
        boolean isCheckedDistribution(){
            return chb_distr.isChecked();
        }
        boolean isCheckedOrder(){
            return chb_order.isChecked();
        }
        boolean isCheckedFacing(){
            return chb_facing.isChecked();
        }
        /**
         * Each allowed part becomes enabled and checked, and the others disabled and unchecked.
         * For example, (true, false, true) checks distribution and facing, clears order and
         * enables the button.
         */
        void setMaxPossibleAllowing(boolean allowCopyDistr, boolean allowCopyOrder, boolean allowCopyFcng){
            chb_distr.setEnabled(allowCopyDistr);
            chb_order.setEnabled(allowCopyOrder);
            chb_facing.setEnabled(allowCopyFcng);
            chb_distr.setChecked(allowCopyDistr);
            chb_order.setChecked(allowCopyOrder);
            chb_facing.setChecked(allowCopyFcng);
            area_chb_distr.setEnabled(allowCopyDistr);
            area_chb_order.setEnabled(allowCopyOrder);
            area_chb_facing.setEnabled(allowCopyFcng);

            btn_copy.setEnabled(
                    allowCopyDistr
                            || allowCopyOrder
                            || allowCopyFcng
            );
        }
    }
}
