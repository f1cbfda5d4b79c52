/*
 * A table-cell choice input that shows the chosen item's text in a text view and lists the items
 * in an AlertDialog holding a ListView instead of a native dropdown. setItemSource stores the list
 * and, on its first call only, builds the adapter and the click handler that opens the dialog;
 * later calls just refresh the adapter. Tapping a different row goes through onItemSelected, which
 * updates mSelectedPosition, the shown text and the value-changed listener, and then the dialog is
 * closed with a simulated Back press. Only the selected index is kept in saved instance state.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Build;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

import java.util.ArrayList;

public class TableSpinnerInputWidget extends TableQuestionnaireWidget
        implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    protected CustomErrorTextView mSpinner;
    protected ArrayList<SpinnerListModel> mSpinnerSource;
    protected ActionListener mActionListener;
    /**
     * Index into mSpinnerSource of the chosen item; -1 means nothing is chosen, which getValue
     * turns into an empty string.
     */
    private int mSelectedPosition = -1;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    private Context mContext;
    private SpinnerListAdapter adapter;

    public TableSpinnerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_spinner_widget);

        mContext = context;
        mSpinner = findViewById(R.id.widget_spinner_spinner);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) mSpinner.getLayoutParams();
            lp.rightMargin = 0;
            mSpinner.setLayoutParams(lp);
        }

        mSpinner.setOnTouchListener(this);
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener listener) {
        this.mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    /**
     * The list is kept by reference, and the adapter reads this field on every getCount and
     * getView, so replacing the list here and calling notifyDataSetChanged is enough to show the
     * new items.
     */
    public void setItemSource(ArrayList<SpinnerListModel> source) {
        mSpinnerSource = source;

        // The adapter and the click handler are created once; later calls keep both. Each click
        // builds a fresh ListView and dialog titled with the widget caption, so the rows are bound
        // anew every time it opens.
        if(adapter == null) {
            adapter = new SpinnerListAdapter(mContext);
            mSpinner.setOnClickListener(v -> {
                ListView listView = new ListView(mContext);
                listView.setAdapter(adapter);
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setTitle(getCaption())
                        .setView(listView)
                        .create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);
                alertDialog.show();
            });
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Needs the item source to be set and 0 <= position < size, otherwise get throws. It does not
     * notify the value-changed listener, so a user choice must be reported by the caller, as
     * onItemSelected does.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        mSpinner.setText(mSpinnerSource.get(mSelectedPosition).ruleValue);
    }

    @Override
    public void performClickOnInput() {
        mSpinner.performClick();
    }

    @Override
    public void setErrorText(String text) {
        // An empty string clears the error; text must not be null.
        mSpinner.setError(text.isEmpty() ? null : text);
    }

    @Override
    public Object getValue() {
        return mSelectedPosition == -1 ? "" : mSpinnerSource.get(mSelectedPosition).ruleValue;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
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
        // When an item was chosen, this goes through setSelectedPosition, so the item source must
        // already be set when state is restored.
        if (savedState.mSelectedItem != -1)
            setSelectedPosition(savedState.mSelectedItem);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the current row again is ignored, so the listener fires only on a real change,
        // and setValueChangedListener must have been called before the first change. The
        // AdapterView and View arguments are unused, which lets setItemCheckedChanged pass null.
        if (mSelectedPosition != position) {
            setSelectedPosition(position);
            mActionListener.onValueChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mOnRemoveLastSelectedInputWidgetListener != null) {
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        // Returning false leaves the touch unconsumed, so the click that opens the dialog still
        // happens after the listener is told.
        return false;
    }

    /**
     * Runs when a different row in the dialog is tapped: the choice is applied at once, then after
     * 100 ms a Back key down/up pair is sent to the root view of the list's window, which closes
     * the cancelable dialog.
     */
    private void setItemCheckedChanged(int checkedItemPosition, View view) {
        onItemSelected(null, null, checkedItemPosition, 0);
        final View root = view.getRootView();
        root.postDelayed(() -> {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, 100);
    }

    public static class SpinnerListModel implements Comparable<SpinnerListModel> {
        public String ruleValue;
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        public SpinnerListModel(String ruleValue, MultiValueRuleHolder.Codes codes) {
            this.ruleValue = ruleValue;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
        }

        @Override
        public int compareTo(SpinnerListModel other) {
            // Orders by ascending sortOrder; for example, 3 against 5 gives -2, so the item with 3
            // sorts first.
            return sortOrder - other.sortOrder;
        }
    }

    private class SpinnerListAdapter extends ArrayAdapter<SpinnerListModel> {

        public SpinnerListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, mSpinnerSource);
        }

        @Override
        public int getCount() {
            // Counts the current mSpinnerSource field rather than the list passed to the
            // superclass constructor.
            return mSpinnerSource.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            DropDownViewHolder holder;
            // The selection is read once per bind, and the row's click compares against this
            // captured value, so tapping the row already marked as chosen does nothing.
            final int selectedItem = mSelectedPosition;
            if (convertView != null) {
                holder = (DropDownViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.svm_questionnaire_spiner_widget_list_item_single_choise,
                        parent, false);

                holder = new DropDownViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.mTextContent.setText(mSpinnerSource.get(position).ruleValue);
            // The radio button only mirrors the selection; making it non-clickable lets taps on it
            // reach the row's click listener.
            holder.mCheck.setClickable(false);
            holder.mCheck.setChecked(selectedItem == position);
            convertView.setOnClickListener(v -> {
                if (position != selectedItem)
                    setItemCheckedChanged(position, parent);
            });
            return convertView;
        }
    }

    private static class DropDownViewHolder {
        private TextView mTextContent;
        private RadioButton mCheck;

        public DropDownViewHolder(View convertView) {
            mTextContent = convertView
                    .findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_text);
            mCheck = convertView
                    .findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_selected);
            convertView.setTag(this);
        }
    }

    /**
     * Parcels the selected index after the superclass state. The reading constructor must read the
     * fields in the same order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int mSelectedItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.mSelectedItem);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
