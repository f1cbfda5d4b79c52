/*
 * Lets the user set the responsible person for a customer card. The dialog shows a text field
 * prefilled with the current name and a radio list of names loaded from the database by card id.
 * Tapping a row checks it and copies its name into the field. OK passes the field's text, whether
 * picked or typed, to the listener given through setCallBack, then closes the dialog. The card id
 * and the current text are saved across recreation, but the listener is not, so it must be set
 * again afterwards.
 */
package com.solroren.sw.SWE.visit.document_pref.customers_choice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomersChoiceDialogFragment extends DialogFragment {

    private static final String OL_CARD_ID = "ol_card_id";
    private static final String RESPONSIBLE_PERSONA = "responsible_persona";
    private static final String SAVE_STATE_OL_CARD_ID = "save_state_ol_card_id";
    private static final String SAVE_STATE_RESPONSIBLE_PERSON = "save_state_responsible_person";

    private Button mOkButton;
    private Button mCancelButton;
    private EditText mEditText;
    private ListView mListView;

    private long mOlCardId;
    private String mResponsiblePersona;

    private OnCustomerChoiceSelected mOnCustomerChoiceSelected;

    public static CustomersChoiceDialogFragment getInstance(long olCardId, String responsiblePersona) {
        CustomersChoiceDialogFragment dialog = new CustomersChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putLong(OL_CARD_ID, olCardId);
        args.putString(RESPONSIBLE_PERSONA, responsiblePersona);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from the arguments. After recreation they come from
        // the saved state, so text the user typed is restored instead of the original name.
        if (savedInstanceState == null) {
            mOlCardId = getArguments().getLong(OL_CARD_ID);
            mResponsiblePersona = getArguments().getString(RESPONSIBLE_PERSONA);
        } else {
            mOlCardId = savedInstanceState.getLong(SAVE_STATE_OL_CARD_ID);
            mResponsiblePersona = savedInstanceState.getString(SAVE_STATE_RESPONSIBLE_PERSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_document_pref_cutomer_choice, container, true);

        mEditText = layout.findViewById(R.id.dialog_document_pref_customer_choice_edit_text);
        mOkButton = layout.findViewById(R.id.dialog_document_pref_customer_choice_ok);
        mCancelButton = layout.findViewById(R.id.dialog_document_pref_customer_choice_cancel);
        mListView = layout.findViewById(R.id.dialog_document_pref_customer_choice_list_view);
        mEditText.setText(mResponsiblePersona);

        new EditTextSecureHelper().secureEditText(mEditText);

        // The customer list is queried again each time the view is created.
        Adapter adapter = new Adapter(getActivity(), DbDocumentPref.getCustomerList(mOlCardId));
        mListView.setAdapter(adapter);

        // OK reports the text field, not the checked row, so a name typed by hand wins over the
        // list. With no listener set, OK only dismisses.
        mOkButton.setOnClickListener(view -> {
            if (mOnCustomerChoiceSelected != null) {
                mOnCustomerChoiceSelected.setCallBack(mEditText.getText().toString());
            }

            dismiss();
        });

        mCancelButton.setOnClickListener(view -> dismiss());

        // The title bar is removed, and outside taps do not close the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field's current text under the key onCreate reads back.
        outState.putString(SAVE_STATE_RESPONSIBLE_PERSON, mEditText.getText().toString());
        outState.putLong(SAVE_STATE_OL_CARD_ID, mOlCardId);
    }

    public void setCallBack(OnCustomerChoiceSelected onCustomerChoiceSelected) {
        mOnCustomerChoiceSelected = onCustomerChoiceSelected;
    }

    /**
     * Set as a row's tag so the shared click listener knows which position and name the tapped row
     * holds.
     */
    private class ParamsHolder {
        public int mPosition;
        public String mValue;
    }

    private class Adapter extends EntityListAdapter<CustomerChoiceModel> {
        private ArrayList<RadioButton> mCheckedViews = new ArrayList<>();
        /**
         * mCheckedPosition stays -1 until a row is picked, or until a row's name matches the
         * current name during binding. mCheckedViews holds the row views shown as checked so a
         * click can clear them.
         */
        private int mCheckedPosition = -1;

        protected Adapter(Context context, List<CustomerChoiceModel> list) {
            super(context, list);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_document_pref_customer_choice_radio_button, null);
            view.setTag(new ParamsHolder());
            return view;
        }

        @Override
        protected void bindView(View convertView, int position) {
            CustomerChoiceModel model = mCollection.get(position);
            ParamsHolder paramsHolder = (ParamsHolder) convertView.getTag();
            paramsHolder.mPosition = position;
            paramsHolder.mValue = model.mName;

            RadioButton radioButton = (RadioButton) convertView;

            radioButton.setText(model.mName);
            // While nothing is checked, the row whose name equals the starting name gets checked.
            // For example, with the name "B" and rows [A, B, C], binding B sets mCheckedPosition
            // to 1, and A and C stay unchecked.
            if (mCheckedPosition == position || (mCheckedPosition < 0 && TextUtils.equals(model.mName, mResponsiblePersona))) {
                mCheckedPosition = position;

                mCheckedViews.add(radioButton);
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            convertView.setOnClickListener(mOnClickListener);
            convertView.setTag(paramsHolder);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                ParamsHolder paramsHolder = (ParamsHolder) v.getTag();

                // Clears every tracked checked view before checking the tapped one, so only one
                // radio button appears checked even across recycled views. Going backwards lets
                // removal by index work safely.
                for (int i = mCheckedViews.size() - 1; i >= 0; i--) {
                    mCheckedViews.get(i).setChecked(false);
                    mCheckedViews.remove(i);
                }

                mCheckedPosition = paramsHolder.mPosition;
                // Picking a row replaces any text already typed in the field.
                mEditText.setText(paramsHolder.mValue);
                mCheckedViews.add(radioButton);
                radioButton.setChecked(true);
            }
        };
    }

    public interface OnCustomerChoiceSelected {
        void setCallBack(String userChoice);
    }
}
