/*
 * Lets the user pick several options from a list. Tapping the label opens a dialog that cannot be
 * cancelled, built over the shared MultipleChoiceModel list. The value is built from the checked
 * items as their rule values, each followed by ";". setValue only sets the label text and does not
 * change any check. A non-null hint shows a tappable container that checks exactly the items
 * matching the hint codes. The OK button and hint taps both report through
 * ActionListener.onValueChanged.
 */
package com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;

import java.util.ArrayList;
import java.util.Comparator;

public class MultipleChoiceInputWidget extends QuestionnaireWidget implements View.OnClickListener {

    /**
     * Must be set through setValueChangedListener before OK, the content indicator or a hint is
     * tapped, because those handlers call it without a null check.
     */
    protected ActionListener mActionListener;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    private Context mContext;
    private TextView mInputLabel;
    /**
     * Holds the caller's list by reference, since setItemSource stores it directly. The dialog
     * adapter and placeDefault change isChecked on these same objects, so the caller sees every
     * change.
     */
    protected ArrayList<MultipleChoiceModel> mMultipleChoiceList;

    private String mHintValue;
    private final ImageView mHintIcon;
    private final TextView mHintLabel;
    private final View mHintContainer;

    private String mHintExtCodes;

    public MultipleChoiceInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_multiple_choice_widget);
        mContext = context;

        mInputLabel = findViewById(R.id.widget_multiple_choice);
        mHintIcon = findViewById(R.id.input_preresponce_icon);
        mHintLabel = findViewById(R.id.widget_hint_text);
        mHintContainer = findViewById(R.id.widget_hint_container);

        // The remove-last listener runs first, then a new ListView and adapter are built over the
        // current list on every tap.
        mInputLabel.setOnClickListener(view -> {
            if (mOnRemoveLastSelectedInputWidgetListener != null) {
                mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }

            ListView listView = new ListView(mContext);
            MultipleChoiceDialogListAdapter adapter = new MultipleChoiceDialogListAdapter(mContext, 0, mMultipleChoiceList);
            listView.setAdapter(adapter);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(getCaption())
                    .setView(listView)
                    .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> mActionListener.onValueChanged());

            AlertDialog alertDialog = dialog.create();
            // Because the dialog cannot be cancelled, OK is the only way to close it, so every
            // opening ends in onValueChanged.
            alertDialog.setCancelable(false);
            alertDialog.show();
        });

        // Restores checks from label text present at construction. For example, the text "A;C"
        // checks the items whose rule values are A and C.
        if (!TextUtils.isEmpty(mInputLabel.getText())) {
            mMultipleChoiceList = parseListFromString(mInputLabel.getText().toString());
        }

        mContentIndicator.setOnClickListener(view -> mActionListener.onLaunchContent());

        mHintIcon.setOnClickListener(this);
        mHintLabel.setOnClickListener(this);
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        mOnRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setItemSource(ArrayList<MultipleChoiceModel> listItems) {
        mMultipleChoiceList = listItems;
    }

    @Override
    public void performClickOnInput() {
        mInputLabel.performClick();
    }

    @Override
    public Object getValue() {
        return getStringValueFromMultipleChoice();
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a String throws ClassCastException. The checks stay as they are, so
        // getValue can differ from the text shown.
        String strValue = (String) value;
        updateInputValueText(strValue);
    }

    @Override
    public void setHint(@Nullable Object hint) {
        // Any non-null hint is shown as its String.valueOf text; null hides the whole container.
        boolean isVisible = hint != null;
        if (isVisible) {
            mHintContainer.setVisibility(View.VISIBLE);
            mHintValue = String.valueOf(hint);
            mHintLabel.setText(mHintValue);
        } else {
            mHintContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Holds external codes separated by ";". placeDefault splits this string, so it must be set
     * before a hint is tapped.
     */
    public void setHintExtCodes(String extCodes) {
        mHintExtCodes = extCodes;
    }

    /**
     * Matches each code against ruleValue and stops at the first match per code. It only sets
     * checks and never clears them; unknown codes are ignored. It returns the same list it
     * changed.
     */
    private ArrayList<MultipleChoiceModel> parseListFromString(String list) {
        ArrayList<MultipleChoiceModel> itemSource = mMultipleChoiceList;
        String[] extCodes = list.split(";");
        for (String extCode : extCodes) {
            for (int j = 0; j < itemSource.size(); j++) {
                if (extCode.equals(itemSource.get(j).ruleValue)) {
                    itemSource.get(j).isChecked = true;
                    break;
                }
            }
        }
        return itemSource;
    }


    protected void updateInputValueText(String newValue) {
        mInputLabel.setText(newValue);
    }

    /**
     * For example, checked items A and C give "A;C;" with a trailing separator; no checked items
     * give "".
     */
    private String getStringValueFromMultipleChoice() {
        StringBuilder extCodes = new StringBuilder();
        for (MultipleChoiceModel value : mMultipleChoiceList) {
            if (value.isChecked) {
                extCodes.append(value.ruleValue).append(";");
            }
        }

        return extCodes.toString();
    }

    @Override
    public void onClick(View v) {
        // The hint icon and the hint text trigger the same action.
        int id = v.getId();

        if (R.id.input_preresponce_icon == id) {
            placeDefault();
        } else if (R.id.widget_hint_text == id) {
            placeDefault();
        }
    }

    // Checks exactly the items whose external code is among the hint codes
    private void placeDefault() {
        // Matches against externalCode rather than ruleValue. For example, codes "X;Y" over items
        // with external codes X and Z leave only the first item checked.
        String[] extCodes = mHintExtCodes.split(";");

        for (int i = 0; i < mMultipleChoiceList.size(); i++) {
            MultipleChoiceModel value = mMultipleChoiceList.get(i);
            value.isChecked = false;
            for (String extCode : extCodes) {
                if (extCode.equals(value.externalCode)) {
                    value.isChecked = true;
                    break;
                }
            }
        }

        // Notifies once after all checks are updated, so the listener sees the final set.
        mActionListener.onValueChanged();
    }

    /**
     * Holds one option: its rule value, its check state and the codes copied from the rule holder.
     * It can be written to a Parcel.
     */
    public static class MultipleChoiceModel implements Parcelable {

        public String ruleValue;
        public boolean isChecked;

        public String externalCode;
        public String internalCode;
        public int sortOrder;

        /**
         * Copies the code fields out of the holder, so this model keeps no reference to it.
         */
        public MultipleChoiceModel(String ruleValue, MultiValueRuleHolder.Codes codes, boolean isChecked) {
            this.ruleValue = ruleValue;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
            this.isChecked = isChecked;
        }

        protected MultipleChoiceModel(Parcel in) {
            this.ruleValue = in.readString();
            // The boolean travels as a byte, and any nonzero byte reads as true. Read order must
            // match the write order in writeToParcel.
            this.isChecked = in.readByte() != 0;
            this.externalCode = in.readString();
            this.internalCode = in.readString();
            this.sortOrder = in.readInt();
        }

        public static final Creator<MultipleChoiceModel> CREATOR = new Creator<MultipleChoiceModel>() {
            @Override
            public MultipleChoiceModel createFromParcel(Parcel in) {
                return new MultipleChoiceModel(in);
            }

            @Override
            public MultipleChoiceModel[] newArray(int size) {
                return new MultipleChoiceModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ruleValue);
            dest.writeByte((byte) (isChecked ? 1 : 0));
            dest.writeString(this.externalCode);
            dest.writeString(this.internalCode);
            dest.writeInt(this.sortOrder);
        }
    }

    public static class MultipleChoiceComparator implements Comparator<MultipleChoiceModel> {

        @Override
        public int compare(MultipleChoiceModel lhs, MultipleChoiceModel rhs) {
            // Orders by ascending sortOrder. For example, 2 against 5 gives -3, so the item with
            // order 2 comes first.
            return lhs.sortOrder - rhs.sortOrder;
        }
    }
}
