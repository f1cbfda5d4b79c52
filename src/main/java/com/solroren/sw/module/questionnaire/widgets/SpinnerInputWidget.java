/*
 * Questionnaire input that lets the user pick one item from a list in a Spinner, plus an optional
 * hint row. Tapping the hint row selects the item that matches the hint. mSelectedPosition is the
 * widget's own record of the choice: getValue reads it, and it is changed by user selection, by
 * hint taps, by setSelectedPosition and by state restore. mActionListener gets onValueChanged and
 * onLaunchContent without a null check, so setValueChangedListener must be called before the user
 * can interact. The drop-down shows radio-button rows. Tapping a row selects it and closes the
 * popup by sending a back key.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;

import java.util.ArrayList;

/**
 * Displays list of items
 */

public class SpinnerInputWidget extends QuestionnaireWidget implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, View.OnTouchListener {

    protected Spinner mSpinner;
    private final View mHintContainer;
    private final TextView mHintSpinnerText;
    private final ImageView mHintIcon;
    private String mHintExternal;
    /**
     * The adapter's getCount, getView and getDropDownView read this field directly, so a list
     * swapped in by setItemSource is seen on the next notifyDataSetChanged.
     */
    protected ArrayList<SpinnerListModel> mSpinnerSource;
    private SpinnerListAdapter adapter;
    protected ActionListener mActionListener;
    /**
     * INVALID_POSITION means nothing is chosen; getValue then returns "".
     */
    private int mSelectedPosition = AdapterView.INVALID_POSITION;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;
    private Context mContext;

    public SpinnerInputWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_spinner_widget);
        mContext = context;
        mSpinner = (Spinner) findViewById(R.id.widget_spinner_spinner);
        mSpinner.setOnTouchListener(this);
        mHintContainer = findViewById(R.id.widget_hint_container);
        mHintSpinnerText = (TextView) findViewById(R.id.widget_hint_text);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);

        // The content indicator forwards straight to the listener.
        mContentIndicator.setOnClickListener(content -> mActionListener.onLaunchContent());
        mHintSpinnerText.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
    }

    /**
     * Linear search comparing the value with each item's ruleValue; returns the first match or
     * INVALID_POSITION, including when no list is set. The value must be non-null once a list is
     * set, since equals is called on it.
     */
    private int findByExternal(final String value) {
        if (null == mSpinnerSource) return AdapterView.INVALID_POSITION;
        final int count = mSpinnerSource.size();
        int res = AdapterView.INVALID_POSITION;
        for (int i = 0; i < count; i++) {
            if (value.equals(mSpinnerSource.get(i).ruleValue)) {
                res = i;
                break;
            }
        }
        return res;
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        mOnRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    /**
     * One list entry: ruleValue is the text shown and returned, and the codes and sort order are
     * copied from a MultiValueRuleHolder.Codes.
     */
    public static class SpinnerListModel implements Comparable<SpinnerListModel> {
        public String ruleValue;
        public String internalCode;
        public String externalCode;
        public int sortOrder;

        public SpinnerListModel(final String ruleValue, final MultiValueRuleHolder.Codes oldModel) {
            this.ruleValue = ruleValue;
            this.externalCode = oldModel.externalCode;
            this.internalCode = oldModel.internalCode;
            this.sortOrder = oldModel.sortOrder;
        }

        @Override
        public int compareTo(final SpinnerListModel another) {
            // Orders ascending by sortOrder; for example 3 compared with 5 gives -2, so the item
            // with 3 sorts first.
            return sortOrder - another.sortOrder;
        }
    }

    /**
     * The adapter, prompt and selection listener are set up only on the first call; later calls
     * only swap the list and refresh.
     */
    public void setItemSource(final ArrayList<SpinnerListModel> source) {
        mSpinnerSource = source;

        if (null == adapter) {
            adapter = new SpinnerListAdapter(mContext);
            mSpinner.setPrompt(getCaption());
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(this);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * mSelectedPosition is updated before the spinner, so the onItemSelected that follows sees no
     * change and does not fire onValueChanged.
     */
    public void setSelectedPosition(final int position) {
        mSelectedPosition = position;
        mSpinner.setSelection(position);
    }

    @Override
    public void performClickOnInput() {
        mSpinner.performClick();
    }

    @Override
    public Object getValue() {
        return (AdapterView.INVALID_POSITION == mSelectedPosition) ? "" :
                mSpinnerSource.get(mSelectedPosition).ruleValue;
    }

    @Override
    public void setValue(final Object value) {
    }

    /**
     * A null hint hides the row. Otherwise the hint text must match an item's ruleValue, or the
     * row is hidden again. For example, hint "Yes" with an item "Yes" at index 2 shows "Yes".
     * Calling this before setItemSource always hides the row, because no list is there to search.
     */
    @Override
    public void setHint(final Object hint) {
        if (hint == null) {
            mHintContainer.setVisibility(View.GONE);
            return;
        }

        mHintContainer.setVisibility(View.VISIBLE);
        // Kept even when no item matches, so placeDefault later finds nothing and does nothing.
        mHintExternal = String.valueOf(hint);
        int position = findByExternal(mHintExternal);
        if (position != AdapterView.INVALID_POSITION) {
            mHintSpinnerText.setText(mSpinnerSource.get(position).ruleValue);
        } else mHintContainer.setVisibility(View.GONE);
    }

    @Override
    public void setValueChangedListener(final ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mSelectedItem = mSelectedPosition;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setSelectedPosition(savedState.mSelectedItem);
    }

    @Override
    public void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
        // Notifies only on a real change of position, so re-selecting the same item stays silent.
        if (R.id.widget_spinner_spinner == parent.getId()) {
            if (mSelectedPosition != position) {
                mSelectedPosition = position;
                mActionListener.onValueChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView parent) {

    }

    /**
     * The hint icon and the hint text both apply the hint.
     */
    @Override
    public void onClick(final View v) {
        int _id = v.getId();

        if (R.id.input_preresponce_icon == _id) {
            placeDefault();
        }

        if (R.id.widget_hint_text == _id) {
            placeDefault();
        }

    }

    /**
     * Selects the hint's matching item and notifies unconditionally, even if that item was already
     * selected.
     */
    private void placeDefault() {
        int position = findByExternal(mHintExternal);
        if (position != AdapterView.INVALID_POSITION) {
            mSpinner.setSelection(position);
            mSelectedPosition = position;
            mActionListener.onValueChanged();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mOnRemoveLastSelectedInputWidgetListener != null) {
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        return false;
    }

    private class SpinnerListAdapter extends ArrayAdapter<SpinnerListModel> {

        public SpinnerListAdapter(final Context context) {
            // The list passed to super is the one present at construction; the overrides below
            // read the field instead.
            super(context, android.R.layout.simple_list_item_1, mSpinnerSource);
        }

        @Override
        public int getCount() {
            return mSpinnerSource.size();
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(R.layout.svm_questionnaire_spinner_widget_list_item, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(mSpinnerSource.get(position).ruleValue);
            return view;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            final int selectedPosition = mSpinner.getSelectedItemPosition();

            DropDownViewHolder holder;
            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
                holder = new DropDownViewHolder(view);
            } else {
                // Reused rows carry their holder as a tag, which DropDownViewHolder sets.
                holder = (DropDownViewHolder) view.getTag();
            }

            holder.mTextContent.setText(mSpinnerSource.get(position).ruleValue);
            // The radio button ignores taps so that the row's own click listener handles the
            // choice.
            holder.mCheck.setClickable(false);
            holder.mCheck.setChecked(selectedPosition == position);

            view.setOnClickListener(v -> {
                // A tap on the row that is already selected does nothing.
                if (position != selectedPosition) {
                    setItemCheckedChanged(position, parent);
                }
            });

            return view;
        }
    }

    /**
     * After moving the selection, which also reaches onItemSelected and so updates
     * mSelectedPosition and notifies, a back key down/up pair is sent to the root view 100 ms
     * later to dismiss the popup.
     */
    private void setItemCheckedChanged(final int position, final ViewGroup listView) {
        mSpinner.setSelection(position); // hack for check selected item

        final View rootView = listView.getRootView();
        rootView.postDelayed(() -> {
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, 100);
    }

    /**
     * Parcel layout is the super state followed by one int; the Parcel constructor reads them back
     * in that order.
     */
    static class SavedState extends BaseSavedState {
        int mSelectedItem;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedItem);
        }

        /**
         * Parcelable requires this CREATOR so the framework can rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Caches the text and radio views of a drop-down row and attaches itself to the row as its
     * tag.
     */
    private static class DropDownViewHolder {
        private TextView mTextContent;
        private RadioButton mCheck;

        public DropDownViewHolder(final View view) {
            mTextContent = (TextView) view.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_text);
            mCheck = (RadioButton) view.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_selected);
            view.setTag(this);
        }
    }

}
