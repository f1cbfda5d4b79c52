/*
 * Shows the outlet's payment forms as a single-choice list loaded by SQL from DbPreOrder, with the
 * row flagged isSelected checked at start. Tapping a row passes that row's id to the target
 * fragment, but only when that fragment implements OnPayFormSelectListener and the dialog is not
 * read-only; the dialog then closes. In read-only mode the rows are shown disabled, and taps
 * neither report nor dismiss.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PayFormDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_OUTLET_ID = "key_outlet_id";
    private static final String KEY_READ_ONLY = "read_only";

    private boolean mReadOnly;

    private Adapter mAdapter;

    public interface OnPayFormSelectListener {
        void onPayFormSelected(int id);
    }

    /**
     * The target fragment receives the selection callback, and readOnly disables the rows and
     * ignores taps.
     */
    public static PayFormDialog newInstance(Fragment target, long outletId, boolean readOnly) {
        PayFormDialog dialog = new PayFormDialog();
        Bundle args = new Bundle();
        args.putLong(KEY_OUTLET_ID, outletId);
        args.putBoolean(KEY_READ_ONLY, readOnly);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long outletId = getArguments().getLong(KEY_OUTLET_ID);
        // The query must return ID, Value and isSelected columns, which Model reads by name.
        List<Model> list = MainDbProvider.queryForList(Model::new, DbPreOrder.getPreOrderPayFormListSql(outletId));

        // Set before the adapter is built, because newView reads it for every row.
        mReadOnly = getArguments().getBoolean(KEY_READ_ONLY);

        mAdapter = new Adapter(getActivity(), list);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_pre_order_filter_pay_form)
                .setSingleChoiceItems(mAdapter, getSelectedPayForm(), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Model model = mAdapter.getItem(which);
        // If the target lacks the interface, the tap is ignored and the dialog stays open.
        if (getTargetFragment() instanceof OnPayFormSelectListener && !mReadOnly) {
            ((OnPayFormSelectListener) getTargetFragment()).onPayFormSelected(model.id);
            dismiss();
        }
    }

    /**
     * Returns the first flagged index, or 0 when none is flagged or the list is empty; for flags
     * false, true, true it returns 1.
     */
    private int getSelectedPayForm() {
        for (int i = 0, size = mAdapter.getCount(); i < size; i++) {
            if (mAdapter.getItem(i).isSelected) {
                return i;
            }
        }
        return 0;
    }

    public static class Model {

        @Column(name = "ID")
        public int id;

        @Column(name = "Value")
        public String name;

        @Column(name = "isSelected")
        public boolean isSelected;

        public Model(Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex("ID"));
            name = cursor.getString(cursor.getColumnIndex("Value"));
            // Any nonzero value counts as selected.
            isSelected = cursor.getInt(cursor.getColumnIndex("isSelected")) != 0;
        }
    }

    // Adapter

    private class Adapter extends EntityListAdapter<Model> {

        protected Adapter(Context context, List<Model> models) {
            super(context, models);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            CheckedTextView view = (CheckedTextView) LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_single_choice, null);
            view.setClickable(mReadOnly);
            view.setTextAppearance(getActivity(), R.style._TextAppearance);
            // Read-only rows are shown disabled.
            view.setEnabled(!mReadOnly);

            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            Model model = getItem(position);
            ((CheckedTextView) view).setText(model.name);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1.
            return -1;
        }
    }
}
