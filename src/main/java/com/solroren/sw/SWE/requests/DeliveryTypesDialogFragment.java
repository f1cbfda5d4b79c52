/*
 * Shows a multiple-choice list of delivery types for one network and writes the chosen set back
 * through DbNetworks. The types are loaded using the network id stored in the arguments. Each item
 * click rebuilds mCheckedTypes and a newline-joined display string from the ListView's checked
 * positions. OK saves that set and passes the display string to the target fragment, and onPause
 * saves it again. Nothing is saved or reported until at least one item has been clicked, because
 * mCheckedTypes stays null until fillData first runs.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.List;

public class DeliveryTypesDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String BUNDLE_KEY_NETWORK_ID = "BUNDLE_KEY_NETWORK_ID";
    private DeliveryTypesAdapter mAdapter;
    private DeliveryTypesSelectionListener mTypesSelectionListener;
    private String mDisplayValue;
    /**
     * Null until the first item click. Its keys are consecutive indexes 0, 1, 2 and so on, not
     * list positions, and its values are the filterIntId of each checked type.
     */
    private SparseArray mCheckedTypes;
    private ListView mListView;

    /**
     * The network id is kept as a string in the arguments, and onCreateView, onClick and onPause
     * all read it from there, so instances should come from this factory.
     */
    public static DeliveryTypesDialogFragment newInstance(String aNetworkId) {
        DeliveryTypesDialogFragment oDeliveryTypesDialogFragment = new DeliveryTypesDialogFragment();
        Bundle oArg = new Bundle();
        oArg.putString(BUNDLE_KEY_NETWORK_ID, aNetworkId);
        oDeliveryTypesDialogFragment.setArguments(oArg);
        return oDeliveryTypesDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_network_delivery_types, container);

        // The target fragment must implement DeliveryTypesSelectionListener, or this cast throws
        // ClassCastException.
        mTypesSelectionListener = (DeliveryTypesSelectionListener) getTargetFragment();
        rootView.findViewById(R.id.frg_network_delivery_types_button_ok).setOnClickListener(this);

        mAdapter = new DeliveryTypesAdapter(getActivity(),
                DbNetworks.getNetworkDeliveryTypes(getArguments().getString(BUNDLE_KEY_NETWORK_ID)));
        mListView = rootView.findViewById(R.id.frg_network_delivery_types_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);

        // Copies each model's stored mChecked flag into the ListView's checked state, so the first
        // getCheckedItemPositions call in fillData starts from the saved selection.
        int count = mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            CheckBoxListValueModel oDeliveryTypeModel = mAdapter.getItem(position);
            mListView.setItemChecked(position, oDeliveryTypeModel.mChecked);
        }
        // Every click recomputes the whole selection from the list's state rather than toggling a
        // single entry.
        mListView.setOnItemClickListener((parent, view, position, id) -> fillData());

        // The empty view is shown only when the adapter has no delivery types.
        rootView.findViewById(R.id.frg_network_delivery_types_empty_view).setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_network_delivery_types_button_ok:
                // If the user never clicked an item, mCheckedTypes is still null, so OK only
                // dismisses the dialog without saving or notifying the listener.
                if (mCheckedTypes != null) {
                    DbNetworks.setDeliveryTypes(mCheckedTypes, getArguments().getString(BUNDLE_KEY_NETWORK_ID));
                    mTypesSelectionListener.onSelectDeliveryTypes(mDisplayValue);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the latest selection whenever the dialog pauses. After OK, this writes the same
        // set a second time.
        if (mCheckedTypes != null) {
            DbNetworks.setDeliveryTypes(mCheckedTypes, getArguments().getString(BUNDLE_KEY_NETWORK_ID));
        }
    }

    private void fillData() {
        // Starts from an empty string, so the display value holds only the currently checked rows.
        mDisplayValue = "";
        if (mCheckedTypes == null) {
            mCheckedTypes = new SparseArray<Integer>();
        } else {
            mCheckedTypes.clear();
        }
        SparseBooleanArray oCheckedItemPositions = mListView.getCheckedItemPositions();
        int count = mAdapter.getCount(), indexToCheck = 0;
        for (int position = 0; position < count; position++) {
            CheckBoxListValueModel oDeliveryTypeModel = mAdapter.getItem(position);
            // Updates the model flag so that bindView redraws the checkmark after
            // notifyDataSetChanged. Positions that are missing from the SparseBooleanArray read as
            // false.
            oDeliveryTypeModel.mChecked  = oCheckedItemPositions.get(position);
            if (oCheckedItemPositions.get(position)){
                // For example, checking rows "A" and "C" gives "A\nC", with no leading separator.
                mDisplayValue += (mDisplayValue.length() == 0? "" : "\n") + oDeliveryTypeModel.filterValue;
                // indexToCheck advances only for checked rows, so checked positions 1 and 3 are
                // stored under keys 0 and 1.
                mCheckedTypes.put(indexToCheck++, oDeliveryTypeModel.filterIntId);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each CheckBoxListValueModel to a checkmark row through a ViewHolder that is cached in
     * the view's tag.
     */
    private static class DeliveryTypesAdapter extends EntityListAdapter<CheckBoxListValueModel> {

        public DeliveryTypesAdapter(Context context, List<CheckBoxListValueModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View oView = LayoutInflater.from(mContext).inflate(R.layout.row_check_box_list_filter,
                    parent, false);
            final ViewHolder oViewHolder = new ViewHolder();
            oViewHolder.mSelectedRowCheckmark = (CheckedTextView) oView.findViewById(R.id.row_check_box_filter);
            oViewHolder.mSelectedRowTextView = (TextView) oView.findViewById(R.id.row_check_box_filter_text);
            oView.setTag(oViewHolder);
            return oView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder oViewHolder = (ViewHolder) view.getTag();
            oViewHolder.mSelectedRowTextView.setText(getItem(position).filterValue);
            // The checkmark comes from the model's mChecked flag, which fillData keeps in step
            // with the ListView.
            oViewHolder.mSelectedRowCheckmark.setChecked(getItem(position).mChecked);
        }

        static class ViewHolder {
            public CheckedTextView mSelectedRowCheckmark;
            public TextView mSelectedRowTextView;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the delivery type's filterIntId, not the row position.
            return getItem(position).filterIntId;
        }
    }

    /**
     * Implemented by the target fragment, which receives the newline-joined names of the checked
     * types.
     */
    public interface DeliveryTypesSelectionListener {
        void onSelectDeliveryTypes(String displayValue);
    }
}
