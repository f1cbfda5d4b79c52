/*
 * On-screen numeric keypad for editing a quantity (or price, discount…) in place. A screen builds
 * it with the Builder, gives it the current value (setInput), its limits (input filters checked on
 * every key, result filters checked on Done) and its listeners, and shows it at the bottom of one
 * of its layouts. The first key typed after setInput replaces the value; a key that would break a
 * limit is ignored. Done hands the typed text to the OnDoneListener and closes the pad. Optional
 * parts: a minus sign, a plus key (adds to the current value), the recommended / last / average
 * quantity keys, and a consumer unit list.
 */
package com.solroren.sw.core.numpad;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The pad's whole view tree is built once in the constructor and then moved between parents, so
 * its typed text, flags and listeners survive between shows. The pad counts as shown exactly while
 * that view has a parent.
 */
public class NumPad {

    /**
     * This is both the label of the decimal key and the separator written into the typed text, so
     * the text always uses '.' whatever the device locale.
     */
    private static final String KEY_DOT = ".";

    /**
     * Which value of a row the open pad edits, and for which row (id).
     */
    public static class NumPadSelectedData<T> {

        public enum SelectedField {
            NOTHING_SELECTED,
            ORDER_SELECTED,
            DISTRIBUTION_SELECTED,
            FACING_SELECTED,
            PRICE_SELECTED,
            QTY_SELECTED,
            BONUS_PRODUCT_SELECTED,
            POS_CONFIRMED_SELECTED,
            POS_INSTALLED_SELECTED,
            POS_ORDERED_SELECTED,
            POS_REMOVED_SELECTED,
            PRICE_CUT_INPUT_PRICE_SELECTED,
            PRICE_CUT_OUTPUT_PRICE_SELECTED,
            PRICE_CUT_SAL_OUT_QTY_SELECTED,
            VAN_BALANCE,
            WAREHOUSE_BALANCE
        }

        /**
         * Starts at NOTHING_SELECTED, so checkId is false for every id until setSelection is
         * called.
         */
        private SelectedField mField = SelectedField.NOTHING_SELECTED;
        private T mId;

        public void setSelection(SelectedField field, T id) {
            mField = field;
            mId = id;
        }

        /**
         * Both parts must hold. For example, after setSelection(QTY_SELECTED, 5), checkId(5) is
         * true and checkId(6) is false. After setSelection(NOTHING_SELECTED, 5), checkId(5) is
         * false. Objects.equals lets a null id match a null id.
         */
        public boolean checkId(T id) {
            return mField != SelectedField.NOTHING_SELECTED && Objects.equals(mId, id);
        }

        /**
         * Ignores the id, so it says only which value is edited, not for which row.
         */
        public boolean checkField(SelectedField field) {
            return mField == field;
        }
    }

    /**
     * Told when a pad is shown and when it closes.
     */
    public interface LifeCycleCallback {
        void onCreate();

        void onDismiss();
    }

    /**
     * A screen with a pad: closes it (e.g. on back) and tells whether one was open.
     */
    public interface Calculatable {
        boolean onCalcClose();
    }

    public interface OnDoneListener {
        void onDone(String input);
    }

    public interface OnPlusListener {
        void onPlus(String input);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * A function key (recommended, last or average quantity).
     */
    public interface OnFunctionListener {
        void onFunction();
    }

    public interface OnConsumerUnitListener {
        void onConsumerUnitSelected(int itemId);
    }

    /**
     * context(...) must be called before build(), because the constructor reads resources from the
     * context at once and a missing context fails there.
     */
    public static class Builder {
        private Context mContext;
        private ToolbarActivity mToolbarActivity;
        private int mInputType = InputType.TYPE_CLASS_NUMBER;
        private String mTitle;
        private LifeCycleCallback mLifeCycleCallback;
        private boolean mFunctionsEnabled;
        /**
         * When false, the ± key is hidden, so the pad cannot type a minus sign.
         */
        private boolean mCanBeNegative;

        /**
         * The toolbar activity is only set when the context is one, so a later plain context keeps
         * an activity set by an earlier call.
         */
        public Builder context(Context context) {
            mContext = context;
            if (context instanceof ToolbarActivity) {
                mToolbarActivity = (ToolbarActivity) context;
            }
            return this;
        }

        /**
         * The activity's filter drawer is locked while the pad is shown.
         */
        public Builder context(Context context, ToolbarActivity toolbarActivity) {
            // A null toolbar activity here means the drawer is never locked or unlocked.
            mContext = context;
            mToolbarActivity = toolbarActivity;
            return this;
        }

        /**
         * InputType.TYPE_CLASS_NUMBER (2) and the types that include it take decimals, 1 takes
         * whole numbers only.
         */
        public Builder inputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder lifeCycleCallback(LifeCycleCallback callback) {
            mLifeCycleCallback = callback;
            return this;
        }

        /**
         * Shows the recommended / last / average quantity keys (those with a listener).
         */
        public Builder functionsEnabledState(boolean enabled) {
            mFunctionsEnabled = enabled;
            return this;
        }

        public Builder setCanBeNegative(boolean canBeNegative) {
            mCanBeNegative = canBeNegative;
            return this;
        }

        /**
         * Each call builds a separate pad with its own views, from the builder's values at that
         * moment.
         */
        public NumPad build() {
            return new NumPad(this);
        }
    }

    private final Context mContext;
    private final ToolbarActivity mToolbarActivity;
    private final LifeCycleCallback mLifeCycleCallback;
    private final boolean mFunctionsEnabled;
    private final boolean mCanBeNegative;

    /**
     * The root of the pad; whether it has a parent is the pad's only record of being shown.
     */
    private final LinearLayout mView;
    private final TextView mTitleView;
    private final TextView mInputView;
    private final Spinner mUnitSpinner;
    private final LinearLayout mFunctionsRow;
    private final Button mDotButton;
    private final Button mSignButton;
    private final Button mPlusButton;
    private final Button mRecommendedButton;
    private final Button mReminderButton;
    private final Button mAvgButton;

    /**
     * Only the InputType.TYPE_CLASS_NUMBER bit of this value is read, to decide the default state
     * of the decimal key.
     */
    private int mType;
    /**
     * Null means "follow mType"; setDotButtonEnabled sets an override, and setType drops it again.
     */
    private Boolean mDotEnabled;
    /**
     * Never null: setInput maps null to "", and every other writer builds on an existing string.
     */
    private String mInput = "";
    /**
     * True while the shown value came from setInput and has not been touched, so the next digit or
     * dot starts from empty text.
     */
    private boolean mReplaceOnType;
    /**
     * Only stored and returned; the pad itself never reads it.
     */
    private Object mModel;
    /**
     * Empty arrays rather than null, so accept and isResultAccepted loop without null checks and
     * pass everything when no filters are set.
     */
    private InputFilter[] mFilters = new InputFilter[0];
    private InputFilter.ResultFilter[] mResultFilters = new InputFilter.ResultFilter[0];
    private OnDoneListener mOnDoneListener;
    private OnPlusListener mOnPlusListener;
    private OnDismissListener mOnDismissListener;
    private OnFunctionListener mOnRecomendedListener;
    private OnFunctionListener mOnReminderListener;
    private OnFunctionListener mOnAvgListener;
    private OnConsumerUnitListener mOnConsumerUnitListener;
    /**
     * Holds the consumer unit ids in the spinner's item order, so a spinner position maps to an id
     * by index.
     */
    private final List<Integer> mUnitIds = new ArrayList<>();
    /**
     * While true, spinner selections come from setDropdownItems itself and are not passed on to
     * the consumer unit listener.
     */
    private boolean mIsSettingUnits;

    /**
     * The constructor adds rows to the root in this order, top to bottom: header, input line,
     * function row, then the four key rows.
     */
    private NumPad(Builder builder) {
        mContext = builder.mContext;
        mToolbarActivity = builder.mToolbarActivity;
        mLifeCycleCallback = builder.mLifeCycleCallback;
        mFunctionsEnabled = builder.mFunctionsEnabled;
        mCanBeNegative = builder.mCanBeNegative;
        mType = builder.mInputType;

        int padding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
        mView = new LinearLayout(mContext);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(mContext.getResources().getColor(R.color._color_black_75));
        mView.setPadding(padding, padding, padding, padding);
        mView.setClickable(true);

        LinearLayout header = new LinearLayout(mContext);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(mContext);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setText(builder.mTitle);
        // With width 0 and weight 1, the title takes all the space left over, so the spinner sits
        // at the right end of the header.
        header.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mUnitSpinner = new Spinner(mContext);
        // The spinner stays hidden until setDropdownItems gives it more than one unit.
        mUnitSpinner.setVisibility(View.GONE);
        header.addView(mUnitSpinner);
        mView.addView(header);

        mInputView = new TextView(mContext);
        mInputView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mInputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mInputView.setPadding(padding, padding, padding, padding);
        mView.addView(mInputView);

        mFunctionsRow = new LinearLayout(mContext);
        // Each lambda reads its listener field when the key is clicked, so listeners set after
        // build are the ones called.
        mRecommendedButton = addKey(mFunctionsRow, mContext.getString(R.string.numpad_recommended), v -> onFunction(mOnRecomendedListener));
        mReminderButton = addKey(mFunctionsRow, mContext.getString(R.string.numpad_last), v -> onFunction(mOnReminderListener));
        mAvgButton = addKey(mFunctionsRow, mContext.getString(R.string.numpad_average), v -> onFunction(mOnAvgListener));
        mView.addView(mFunctionsRow);

        LinearLayout row = newRow();
        addDigit(row, "7");
        addDigit(row, "8");
        addDigit(row, "9");
        addKey(row, mContext.getString(R.string.numpad_backspace), v -> onBackspace());
        row = newRow();
        addDigit(row, "4");
        addDigit(row, "5");
        addDigit(row, "6");
        addKey(row, mContext.getString(R.string.numpad_clear), v -> clearInput());
        row = newRow();
        addDigit(row, "1");
        addDigit(row, "2");
        addDigit(row, "3");
        // The ± and + keys share the 1–3 row. When updateKeys hides them, the remaining keys
        // widen, because every key has weight 1.
        mSignButton = addKey(row, "\u00b1", v -> onSign());
        mPlusButton = addKey(row, "+", v -> onPlus());
        row = newRow();
        mDotButton = addKey(row, KEY_DOT, v -> onKey(KEY_DOT));
        addDigit(row, "0");
        // The Done key's weight is raised to 2 after it is added, so it is twice as wide as the
        // '.' and '0' keys beside it.
        Button done = addKey(row, mContext.getString(R.string.numpad_done), v -> onDone());
        ((LinearLayout.LayoutParams) done.getLayoutParams()).weight = 2;

        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into mUnitIds, which setDropdownItems fills in the same
                // order as the adapter's names.
                if (!mIsSettingUnits && mOnConsumerUnitListener != null) {
                    mOnConsumerUnitListener.onConsumerUnitSelected(mUnitIds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Run once here so that the builder's flags take effect at once: with no listeners set
        // yet, the ± key (unless allowed), the + key and the whole function row start hidden.
        updateKeys();
        updateInputView();
    }

    /**
     * Each new row is appended to the root, so the order of the calls fixes the order of the rows
     * on screen.
     */
    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Width 0 with weight 1 splits a row's width equally among its visible keys.
     */
    private Button addKey(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void addDigit(LinearLayout row, String digit) {
        addKey(row, digit, v -> onKey(digit));
    }

    // Keys

    private boolean accept(String input) {
        // The candidate is kept only when every input filter accepts it.
        for (InputFilter filter : mFilters) {
            if (!filter.accept(input)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The candidate text is built from an empty base when the shown value is to be replaced, and
     * from the typed text otherwise. A candidate rejected by a filter changes nothing: the old
     * text stays, and so does the replace mark.
     */
    private void onKey(String key) {
        String base = mReplaceOnType ? "" : mInput;
        String candidate;
        if (KEY_DOT.equals(key)) {
            // A second dot is refused, so the text holds at most one separator.
            if (!isDotEnabled() || base.contains(KEY_DOT)) {
                return;
            }
            // A bare separator is padded with a zero: "" becomes "0." and "-" becomes "-0.", while
            // "12" becomes "12.".
            candidate = (base.isEmpty() || base.equals("-")) ? base + "0." : base + KEY_DOT;
        } else if (base.equals("0")) {
            candidate = key;
        } else if (base.equals("-0")) {
            // The same rule applied after a minus sign: "-0" then "7" gives "-7".
            candidate = "-" + key;
        } else {
            candidate = base + key;
        }
        if (accept(candidate)) {
            mInput = candidate;
            mReplaceOnType = false;
            updateInputView();
        }
    }

    /**
     * Backspace always ends the replace state, so pressing it on a value given by setInput edits
     * that value. It is not run through the input filters, so deleting from "-5" leaves "-".
     */
    private void onBackspace() {
        mReplaceOnType = false;
        if (!mInput.isEmpty()) {
            mInput = mInput.substring(0, mInput.length() - 1);
        }
        updateInputView();
    }

    private void onSign() {
        // Toggles a leading minus: "12" becomes "-12" and back again, and "" becomes "-". It works
        // on the shown value even in the replace state, then ends that state.
        String candidate = mInput.startsWith("-") ? mInput.substring(1) : "-" + mInput;
        if (accept(candidate)) {
            mInput = candidate;
            mReplaceOnType = false;
            updateInputView();
        }
    }

    private boolean isResultAccepted() {
        // The first filter that rejects the text shows one toast and stops the loop, so the pad
        // stays open with the text unchanged.
        for (InputFilter.ResultFilter filter : mResultFilters) {
            if (!filter.accept(mInput)) {
                Toast.makeText(mContext, R.string.numpad_value_out_of_range, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void onDone() {
        if (!isResultAccepted()) {
            return;
        }
        // The text and the listener are read before dismiss, because dismiss runs the lifecycle
        // and dismiss callbacks, which could reset the pad. The listener is then called with the
        // pad already removed, so it may show the pad again.
        String input = mInput;
        OnDoneListener listener = mOnDoneListener;
        dismiss();
        if (listener != null) {
            listener.onDone(input);
        }
    }

    private void onPlus() {
        if (!isResultAccepted()) {
            return;
        }
        // Works like onDone, but hands the text to the plus listener. The + key is visible only
        // while that listener is set.
        String input = mInput;
        OnPlusListener listener = mOnPlusListener;
        dismiss();
        if (listener != null) {
            listener.onPlus(input);
        }
    }

    private void onFunction(OnFunctionListener listener) {
        // The pad stays shown. A null listener does nothing, and its key is hidden in that case
        // anyway.
        if (listener != null) {
            listener.onFunction();
        }
    }

    private boolean isDotEnabled() {
        // Without an override, the decimal key is on when the type has the TYPE_CLASS_NUMBER bit
        // (value 2). Type 1 gives 1 & 2 = 0, so whole numbers only; types 2 and 3 both enable the
        // key.
        return mDotEnabled != null ? mDotEnabled : (mType & InputType.TYPE_CLASS_NUMBER) != 0;
    }

    /**
     * Called after each change of type, dot override or key listener, so the visible keys always
     * follow the current settings.
     */
    private void updateKeys() {
        mDotButton.setEnabled(isDotEnabled());
        mSignButton.setVisibility(mCanBeNegative ? View.VISIBLE : View.GONE);
        mPlusButton.setVisibility(mOnPlusListener != null ? View.VISIBLE : View.GONE);
        mRecommendedButton.setVisibility(mOnRecomendedListener != null ? View.VISIBLE : View.GONE);
        mReminderButton.setVisibility(mOnReminderListener != null ? View.VISIBLE : View.GONE);
        mAvgButton.setVisibility(mOnAvgListener != null ? View.VISIBLE : View.GONE);
        // The function row needs both the builder flag and at least one of the three function
        // listeners.
        mFunctionsRow.setVisibility(mFunctionsEnabled
                && (mOnRecomendedListener != null || mOnReminderListener != null || mOnAvgListener != null)
                ? View.VISIBLE : View.GONE);
    }

    private void updateInputView() {
        // Shows the raw typed text, including a trailing "." or a lone "-".
        mInputView.setText(mInput);
        // A value that the next key replaces is shown marked.
        mInputView.setBackgroundColor(mReplaceOnType
                ? mContext.getResources().getColor(R.color._color_black_150) : 0);
    }

    // State

    public String getInput() {
        return mInput;
    }

    /**
     * Shows the value; the next key typed replaces it.
     */
    public void setInput(String input) {
        mInput = input == null ? "" : input;
        // Empty text is not marked for replacing, though typing into it gives the same result
        // either way.
        mReplaceOnType = !mInput.isEmpty();
        updateInputView();
    }

    public void clearInput() {
        // Also used by the clear key. It ends the replace state, so the next keys start a new
        // value.
        mInput = "";
        mReplaceOnType = false;
        updateInputView();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public Object getModel() {
        return mModel;
    }

    /**
     * The row the pad edits, kept for the screen.
     */
    public void setModel(Object model) {
        mModel = model;
    }

    public void setType(int type) {
        // Resetting the override makes the decimal key follow the new type again, even after
        // setDotButtonEnabled.
        mType = type;
        mDotEnabled = null;
        updateKeys();
    }

    public void setDotButtonEnabled(boolean enabled) {
        mDotEnabled = enabled;
        updateKeys();
    }

    public void setFilters(InputFilter[] filters) {
        mFilters = filters != null ? filters : new InputFilter[0];
    }

    public void setResultFilters(InputFilter.ResultFilter[] resultFilters) {
        mResultFilters = resultFilters != null ? resultFilters : new InputFilter.ResultFilter[0];
    }

    /**
     * The consumer units to pick from, by id, with the selected one.
     */
    public void setDropdownItems(LinkedHashMap<Integer, ConsumerUnitInfo> items, int selectedId) {
        // The unit list is rebuilt from scratch each call. Ids and names are collected in the
        // map's insertion order, and the selected position is the index where the key equals
        // selectedId. For example, {3: Box, 7: Pack} with selectedId 7 gives ids [3, 7] and
        // position 1. An id not found leaves position 0, and null items give an empty, hidden
        // list.
        mUnitIds.clear();
        List<String> names = new ArrayList<>();
        int selected = 0;
        if (items != null) {
            for (Map.Entry<Integer, ConsumerUnitInfo> entry : items.entrySet()) {
                if (entry.getKey() == selectedId) {
                    selected = mUnitIds.size();
                }
                mUnitIds.add(entry.getKey());
                names.add(entry.getValue().getName());
            }
        }
        // The guard is raised before the adapter and selection change and lowered in a task posted
        // to the spinner, so selection callbacks caused by this call are not reported as a pick.
        mIsSettingUnits = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUnitSpinner.setAdapter(adapter);
        if (!names.isEmpty()) {
            mUnitSpinner.setSelection(selected, false);
        }
        // A single unit offers no choice, so the spinner is shown only for two or more.
        mUnitSpinner.setVisibility(names.size() > 1 ? View.VISIBLE : View.GONE);
        mUnitSpinner.post(() -> mIsSettingUnits = false);
    }

    /**
     * Id of the consumer unit picked in the list, -1 when there is none.
     */
    public int getPopupSelItemId() {
        int position = mUnitSpinner.getSelectedItemPosition();
        // The bounds check turns an empty spinner, whose position is -1, or a stale position into
        // -1.
        return (position >= 0 && position < mUnitIds.size()) ? mUnitIds.get(position) : -1;
    }

    public void setOnConsumerUnitListener(OnConsumerUnitListener listener) {
        mOnConsumerUnitListener = listener;
    }

    public void setOnDoneListener(OnDoneListener listener) {
        mOnDoneListener = listener;
    }

    public void setOnPlusListener(OnPlusListener listener) {
        mOnPlusListener = listener;
        updateKeys();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setOnRecomendedListener(OnFunctionListener listener) {
        mOnRecomendedListener = listener;
        updateKeys();
    }

    public void setOnReminderListener(OnFunctionListener listener) {
        mOnReminderListener = listener;
        updateKeys();
    }

    public void setOnAvgListener(OnFunctionListener listener) {
        mOnAvgListener = listener;
        updateKeys();
    }

    // Showing

    public boolean isShowing() {
        return mView.getParent() != null;
    }

    public void showInParent(View parent) {
        showInParent(parent, null);
    }

    /**
     * Adds the pad at the bottom of the parent; the anchor (the edited value) is kept in view.
     */
    public void showInParent(View parent, View anchor) {
        // A view can have only one parent, so a shown pad is first taken out of its old parent. No
        // dismiss callbacks fire for this move, but onCreate below fires again.
        if (isShowing()) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // The parent must be a ViewGroup, or this cast throws.
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams params;
        // The pad is pinned to the bottom of a RelativeLayout or FrameLayout. Any other ViewGroup
        // gets LinearLayout parameters and the pad is simply added as its last child.
        if (group instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = relativeParams;
        } else if (group instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        group.addView(mView, params);
        if (mToolbarActivity != null) {
            mToolbarActivity.setDrawerLocked(true);
        }
        if (mLifeCycleCallback != null) {
            mLifeCycleCallback.onCreate();
        }
        // Posted so that the anchor is scrolled into view after the pad is added and the screen is
        // laid out again.
        if (anchor != null) {
            anchor.post(() -> anchor.requestRectangleOnScreen(
                    new android.graphics.Rect(0, 0, anchor.getWidth(), anchor.getHeight())));
        }
    }

    public void dismiss() {
        // Returning early when not shown keeps the drawer unlock and the callbacks to one run per
        // close.
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) mView.getParent()).removeView(mView);
        if (mToolbarActivity != null) {
            mToolbarActivity.setDrawerLocked(false);
        }
        if (mLifeCycleCallback != null) {
            mLifeCycleCallback.onDismiss();
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }
}
