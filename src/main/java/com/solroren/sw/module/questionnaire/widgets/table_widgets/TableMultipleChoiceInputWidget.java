/*
 * A table cell for choosing several options from a list. Tapping the label opens a non-cancelable
 * AlertDialog that shows mMultipleChoiceList through TableMultipleChoiceDialogListAdapter. OK
 * applies the adapter's changes and notifies the value-changed listener; Cancel discards them. The
 * isChecked flags of the list entries hold the selection: getValue joins the checked ruleValue
 * strings with ";", while setValue only changes the displayed text.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

import java.util.ArrayList;
import java.util.Comparator;

public class TableMultipleChoiceInputWidget extends TableQuestionnaireWidget {

    private final CustomErrorTextView mInputLabel;
    protected ActionListener mActionListener;
    protected ArrayList<TableMultipleChoiceModel> mMultipleChoiceList;
    /**
     * The raw semicolon-separated string last passed to setValue; it starts empty.
     */
    private String mInputLabelStr = "";
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    private Context mContext;

    public TableMultipleChoiceInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_multiple_choice_widget);
        mContext = context;
        mInputLabel = findViewById(R.id.widget_multiple_choice);

        // Below API N the label's right margin is set to zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mInputLabel.getLayoutParams();
            params.rightMargin = 0;
            mInputLabel.setLayoutParams(params);
        }

        // Each tap builds a new ListView and adapter over the same model objects, so checked flags
        // persist from one opening to the next.
        mInputLabel.setOnClickListener(v -> {
            if (mOnRemoveLastSelectedInputWidgetListener != null) {
                mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            ListView listView = new ListView(mContext);

            TableMultipleChoiceDialogListAdapter adapter = new TableMultipleChoiceDialogListAdapter(mContext, 0, mMultipleChoiceList);
            listView.setAdapter(adapter);

            AlertDialog choiceListDialog = new AlertDialog.Builder(mContext)
                    .setTitle(getCaption())
                    .setView(listView)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                        adapter.applyChanges();
                        mActionListener.onValueChanged();
                    })
                    .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                        adapter.discardChanges();
                        dialog.dismiss();
                    })
                    .create();

            // With cancelling disabled, back and outside taps do nothing, so the dialog ends only
            // through OK or Cancel.
            choiceListDialog.setCancelable(false);
            choiceListDialog.show();

        });

        if (!TextUtils.isEmpty(mInputLabel.getText())) {
            mMultipleChoiceList = parseListFromString(mInputLabelStr);
        }
    }

    public void setOnRemoveLastSelectedInputWidgetListener(
            OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        this.mOnRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setItemSource(ArrayList<TableMultipleChoiceModel> rulesList) {
        mMultipleChoiceList = rulesList;
    }

    @Override
    public void performClickOnInput() {
        mInputLabel.performClick();
    }

    @Override
    public void setErrorText(String errorText) {
        mInputLabel.setError(errorText.isEmpty() ? null : errorText);
    }

    @Override
    public Object getValue() {
        return getStringValueFromMultipleChoice();
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or the cast throws. Only the label text changes; the
        // isChecked flags are not touched.
        String stringValue = (String) value;
        updateInputValueText(stringValue);
    }

    @Override
    public void setValueChangedListener(ActionListener valueChangedListener) {
        mActionListener = valueChangedListener;
    }

    private ArrayList<TableMultipleChoiceModel> parseListFromString(String st) {
        // Marks as checked the first entry whose ruleValue equals each part, and never unchecks
        // anything. For example, "A;C" with entries A, B and C checks A and C. It returns the same
        // list object.
        String[] variants = st.split(";");
        for (String variant : variants) {
            for (int i = 0; i < mMultipleChoiceList.size(); i++) {
                if (variant.equals(mMultipleChoiceList.get(i).ruleValue)) {
                    mMultipleChoiceList.get(i).isChecked = true;
                    break;
                }
            }
        }
        return mMultipleChoiceList;
    }

    protected void updateInputValueText(String ruleValue) {
        mInputLabelStr = ruleValue;
        // A space is added after each separator for display, so "A;B;" is shown as "A; B; ".
        mInputLabel.setText(mInputLabelStr.replace(";", "; "));
    }

    /**
     * Follows list order and puts ";" after every checked value, including the last. With A and C
     * checked the result is "A;C;", and with none checked it is "".
     */
    private String getStringValueFromMultipleChoice() {
        StringBuilder sb = new StringBuilder();
        for (TableMultipleChoiceModel model : mMultipleChoiceList) {
            if (model.isChecked) {
                sb.append(model.ruleValue);
                sb.append(";");
            }
        }

        return sb.toString();
    }

    /**
     * One selectable option. The parcel constructor reads the fields in the same order
     * writeToParcel writes them.
     */
    public static class TableMultipleChoiceModel implements Parcelable {

        public static final Creator<TableMultipleChoiceModel> CREATOR = new Creator<TableMultipleChoiceModel>() {
            @Override
            public TableMultipleChoiceModel createFromParcel(Parcel in) {
                return new TableMultipleChoiceModel(in);
            }

            @Override
            public TableMultipleChoiceModel[] newArray(int size) {
                return new TableMultipleChoiceModel[size];
            }
        };
        public String ruleValue;
        public boolean isChecked;
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        /**
         * Copies externalCode, internalCode and sortOrder out of codes, so codes must not be null.
         */
        public TableMultipleChoiceModel(String ruleValue,
                                        MultiValueRuleHolder.Codes codes,
                                        boolean isChecked) {
            this.ruleValue = ruleValue;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
            this.isChecked = isChecked;
        }

        protected TableMultipleChoiceModel(Parcel in) {
            ruleValue = in.readString();
            isChecked = in.readByte() != 0;
            externalCode = in.readString();
            internalCode = in.readString();
            sortOrder = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ruleValue);
            // The boolean is written as a byte, 1 or 0, and read back as true for any nonzero
            // byte.
            dest.writeByte((byte) (isChecked ? 1 : 0));
            dest.writeString(externalCode);
            dest.writeString(internalCode);
            dest.writeInt(sortOrder);
        }
    }

    public static class TableMultipleChoiceComparator implements Comparator<TableMultipleChoiceModel> {

        @Override
        public int compare(TableMultipleChoiceModel first, TableMultipleChoiceModel second) {
            // Orders entries by ascending sortOrder; for example, 2 against 5 gives -3, so the
            // first entry sorts before the second.
            return first.sortOrder - second.sortOrder;
        }
    }

}
