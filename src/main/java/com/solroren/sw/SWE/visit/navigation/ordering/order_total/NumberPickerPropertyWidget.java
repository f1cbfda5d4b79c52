/*
 * Provides a labelled number input with minus and plus buttons, bounded by a minimum and maximum,
 * shown either as a read-only value or an editable text field. Every value change ends in
 * setCurrentNumber, which rounds to two decimals, redraws the read-only view and updates button
 * enablement and the data-change listener. In editable mode, buttons and steps write text into the
 * EditText, and its watcher parses that text back through setCurrentNumber and then checkWarning,
 * which shows a range warning and reports validity to the callback. Holding a button after a long
 * click starts a RepetitiveUpdater chain on a Handler that steps every 50 ms until a touch up or
 * cancel, or reaching the bound in refreshEnability, clears the auto flags.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.Locale;

public class NumberPickerPropertyWidget extends LinearLayout {

    // constants
    private static final double MINIMUM_NUMBER = 0;
    private static final double MAXIMUM_NUMBER = 100;
    private static final double INCREMENT_INT = 1;
    /**
     * Step used after any call to setFormatDecimal, whether its argument is true or false.
     */
    private static final double INCREMENT_DECIMAL = 0.1;
    private static final boolean FORMAT_DECIMAL = false;

    /**
     * Milliseconds between repeated steps while a button is held.
     */
    private static final long REPEAT_DELAY = 50;

    /**
     * Full pattern: optional minus sign, an integer part of 0 or one to four digits without a
     * leading zero, then a dot and one or two decimals, so "-12.5" matches and "12" alone does
     * not.
     */
    protected static final String FIELD_REGEX = "(^\\-?(0|([1-9](\\d{1,3})?))\\.\\d{1,2})";
    // views
    protected TextView mLabelView;
    protected TextView mValueView;
    /**
     * Its initial layout text is kept as a template with [min] and [max] placeholders.
     */
    protected TextView warning;
    protected Button mButtonMinus;
    protected Button mButtonPlus;
    protected EditText mEditText;

    // layout params
    protected Double mCurrentNumber = (double) 0;
    protected Double mMaxNumber =  (double) 100;
    protected Double mMinNumber =  (double) 0;
    protected Double mIncrement = INCREMENT_INT;
    protected Boolean mFormatDecimal = FORMAT_DECIMAL;

    /**
     * Keep the RepetitiveUpdater chain running; cleared by touch up or cancel, or by
     * refreshEnability once the bound is reached.
     */
    protected boolean mAutoIncrement;
    protected boolean mAutoDecrement;
    /**
     * Created with no arguments, so posted updaters run on the looper of the thread that builds
     * the widget.
     */
    protected Handler mRepeatUpdateHandler = new Handler();
    /**
     * Selects which view shows the value: mEditText when true, mValueView when false.
     */
    protected boolean mIsEditable = false;

    protected OnDataChangeListener mDataChangeListiner;
    protected IOnValidChangeCallback mCallback = null;
    /**
     * Own copy of the enabled flag, used by checkWarning and the button updates.
     */
    protected boolean mEnabled = true;
    private String mWarningTemplate;

    public NumberPickerPropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public interface IOnValidChangeCallback{
        void onValidChange(boolean isValid);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_number_picker_property, this, true);

        // casting layout views
        mLabelView = (TextView) findViewById(R.id.widget_number_picker_property_label);
        mValueView = (TextView) findViewById(R.id.widget_number_picker_property_value);
        mButtonMinus = (Button) findViewById(R.id.widget_number_picker_property_button_minus);
        mButtonPlus = (Button) findViewById(R.id.widget_number_picker_property_button_plus);
        mEditText = (EditText) findViewById(R.id.widget_number_picker_property_edit_text_value);
        warning = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);
        // Captured before checkWarning first replaces the label text, so later warnings still find
        // the placeholders.
        mWarningTemplate = warning.getText().toString();


        mEditText.setFilters(new InputFilter[] { new PartialRegexInputFilter(FIELD_REGEX) });
        // refresh views
        refreshView();

        // resolve layout attributes
        if (attrs != null) {
            // Both attributes are read from the app namespace; -1 marks a missing label resource,
            // and enabled defaults to true.
            Integer labelID = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "label", -1);
            if (labelID != -1) mLabelView.setText(labelID);
            setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "enabled", true));
        }

        // In editable mode this watcher is the only path from text in the field into
        // mCurrentNumber.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // An empty field or a lone minus sign counts as 0, because Double.parseDouble
                // would throw on them.
                if (TextUtils.isEmpty(str) || str.equals("-")) {
                    setCurrentNumber((double) 0);
                }
                else {
                    // Integer mode truncates toward zero, e.g. "7.9" becomes 7.0 and "-2.5"
                    // becomes -2.0.
                    setCurrentNumber(mFormatDecimal ? Double.parseDouble(str) : (double) (int) Double.parseDouble(str));
                }

               checkWarning();
            }
        });

        // setupListeners
        initListiners();

        // refresh enability
        refreshEnability();
    }

    private void initListiners() {
        // setupListeners
        mButtonMinus.setOnClickListener(clickListiner);
        mButtonMinus.setOnLongClickListener(longClickListiner);
        mButtonMinus.setOnTouchListener(touchListiner);
        mButtonPlus.setOnClickListener(clickListiner);
        mButtonPlus.setOnLongClickListener(longClickListiner);
        mButtonPlus.setOnTouchListener(touchListiner);
    }

    /**
     * Shown only while enabled, e.g. with min 0, max 10 and value 12.5 the text gets "0.0" and
     * "10.0" from String.valueOf, and the callback receives false.
     */
    private void checkWarning() {
        if (mEnabled && (mCurrentNumber < mMinNumber || mCurrentNumber > mMaxNumber))
        {
            warning.setVisibility(VISIBLE);
            warning = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);
            final String text = mWarningTemplate.replace("[min]", String.valueOf(mMinNumber)).replace("[max]", String.valueOf(mMaxNumber));
            warning.setText(text);
            if (mCallback != null)
                mCallback.onValidChange(false);
        }
        else
        {
            warning.setVisibility(GONE);
            if (mCallback != null)
                mCallback.onValidChange(true);
        }
    }

    /**
     * Refreshes current view with layout params.
     */
    private void refreshView() {
        // Locale.ENGLISH keeps a dot as separator so the text fits FIELD_REGEX; integer mode casts
        // to long, so 3.7 shows as "3".
        if (mIsEditable)
            mEditText.setText(mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", mCurrentNumber) : String.format(Locale.ENGLISH, "%d", (long) mCurrentNumber.doubleValue()));
        else
            mValueView.setText(mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", mCurrentNumber) : String.format(Locale.ENGLISH, "%d", (long) mCurrentNumber.doubleValue()));
    }

    // Set current number to max/min number, if current number is out of range.
    private Double updateToMinMax(Double number) {
        // The bounds test uses mCurrentNumber; number is returned unchanged whenever the current
        // value lies within the range.
        if (mCurrentNumber < mMinNumber)
            return mMinNumber;
        else
            return mCurrentNumber > mMaxNumber ? mMaxNumber : number;
    }

    /**
     * Gets value of currently selected number.
     *
     * @return Current number parameter.
     */
    public Double getCurrentNumber() {
        return mCurrentNumber;
    }

    /**
     * Sets current number of this widget.
     *
     * @param currentNumber Number to be set as a current value.
     */
    public void setCurrentNumber(Double currentNumber) {
        // The value is rounded but not clamped to the range. In editable mode the field is not
        // rewritten, since setText would fire the watcher, which calls back into this method.
        this.mCurrentNumber = roundNumber(currentNumber);
        if (!mIsEditable) refreshView();
        refreshEnability();
    }

    public void refreshEnability() {
        // While the view is disabled, the buttons keep the state setEnabled gave them and no data
        // change is reported.
        if (isEnabled()) {
            // Integer mode compares against truncated bounds, e.g. max 9.5 disables plus at 9.0.
            boolean isEnableMinus = mCurrentNumber > (mFormatDecimal ? mMinNumber.doubleValue() : mMinNumber.intValue());
            boolean isEnableAdd = mCurrentNumber < (mFormatDecimal ? mMaxNumber.doubleValue() : mMaxNumber.intValue());

            mButtonMinus.setEnabled(mEnabled && isEnableMinus);
            mButtonPlus.setEnabled(mEnabled && isEnableAdd);

            // Dropping an auto flag at the bound ends the running RepetitiveUpdater chain.
            mAutoDecrement = mAutoDecrement && isEnableMinus;
            mAutoIncrement = mAutoIncrement && isEnableAdd;

            // Fires on every call, even when the number did not change.
            onDataChange();
        }
    }

    /**
     * Gets current maximum number.
     *
     * @return Maximum number that can be set as a value.
     */
    public Double getMaxNumber() {
        return mMaxNumber;
    }

    /**
     * Set new maximum number for this widget.
     *
     * @param maxNumber Maximal number to be set.
     */
    public void setMaxNumber(Double maxNumber) {
        this.mMaxNumber = maxNumber;

        // reset wrong currentNumber
        if (mCurrentNumber > mMaxNumber) {
            // setCurrentNumber leaves the text field alone in editable mode, so refreshView pushes
            // the clamped value into it.
            setCurrentNumber(mMaxNumber);
            if (mIsEditable) refreshView();
        }

        // disable input when the range is empty
        if (mMinNumber >= mMaxNumber)
            mEditText.setEnabled(false);
        else
            mEditText.setEnabled(mEnabled);
    }

    /**
     * Gets current minimum number.
     *
     * @return Minimum number that can be set as a value.
     */
    public Double getMinNumber() {
        return mMinNumber;
    }

    /**
     * Set new minimum number for this widget.
     *
     * @param minNumber Minimal number to be set.
     */
    public void setMinNumber(Double minNumber) {
        this.mMinNumber = minNumber;

        // reset wrong currentNumber
        if (mCurrentNumber < mMinNumber) {
            // Same clamping as setMaxNumber, against the lower bound.
            setCurrentNumber(mMinNumber);
            if (mIsEditable) refreshView();
        }

        // disable input when the range is empty
        if (mMinNumber >= mMaxNumber)
            mEditText.setEnabled(false);
        else
            mEditText.setEnabled(mEnabled);
    }

    /**
     * Gets current increment parameter.
     *
     * @return Current increment parameter.
     */
    public Double getIncrement() {
        return mIncrement;
    }

    /**
     * Sets increment of this widget.
     *
     * @param increment Increment to be set.
     */
    public void setIncrement(Double increment) {
        // Used as given by the buttons and by increment and decrement.
        this.mIncrement = increment;
    }

    /**
     * Gets flag if current widget is formated to decimal or integer.
     *
     * @return True, if widget is set to format values to decimal.
     */
    public Boolean getFormatDecimal() {
        return mFormatDecimal;
    }

    /**
     * Sets format type of this widget. The increment is reset to the decimal step.
     *
     * @param formatDecimal If true, current view will be formated to decimal.
     */
    public void setFormatDecimal(Boolean formatDecimal) {
        this.mFormatDecimal = formatDecimal;
        // The step becomes 0.1 whatever formatDecimal is, so call setIncrement afterwards to
        // change it.
        this.mIncrement = INCREMENT_DECIMAL;
    }

    /**
     * Returns if current widget is enabled.
     *
     * @return True, if widget is enabled.
     */
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Sets enability of the buttons, value and input views, then rechecks the range warning.
     *
     * @param enabled If true, current view will be enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Buttons and the field take the flag directly; the range-based button state returns on
        // the next refreshEnability call.
        super.setEnabled(enabled);
        this.mEnabled = enabled;
        mButtonMinus.setEnabled(mEnabled);
        mButtonPlus.setEnabled(mEnabled);
        mValueView.setEnabled(mEnabled);
        mEditText.setEnabled(mEnabled);

        // Rechecking here means disabling hides the warning and reports the value as valid.
        checkWarning();
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * refreshView after the swap writes the number into the now-visible view; in editable mode
     * that fires the text watcher.
     */
    public void setEditable(boolean mIsEditable) {
        this.mIsEditable = mIsEditable;

        if (mIsEditable) {
            mValueView.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mEditText.requestFocus();
        }
        else {
            mValueView.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }

        refreshView();
    }

    // Set label for current widget
    public void setLabel(String label) {
        mLabelView.setText(label);
    }

    public void setLabel(int resId) {
        mLabelView.setText(resId);
    }

    OnClickListener clickListiner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.widget_number_picker_property_button_minus) {

                // The minus step stops at the minimum, e.g. current 0.05, step 0.1 and min 0 give
                // 0; in editable mode the value goes in as text and the watcher applies it.
                Double newCurrentValue = (mCurrentNumber - mIncrement < mMinNumber) ? mMinNumber : (mCurrentNumber - mIncrement);

                if (mIsEditable)
                    mEditText.setText(String.valueOf(roundNumber(updateToMinMax(newCurrentValue))));
                else
                    setCurrentNumber(newCurrentValue);
            }
            if (v.getId() == R.id.widget_number_picker_property_button_plus) {
                // The plus step stops at the maximum the same way, e.g. current 9.95, step 0.1 and
                // max 10 give 10.
                Double newCurrentValue = (mCurrentNumber + mIncrement > mMaxNumber) ? mMaxNumber : (mCurrentNumber + mIncrement);

                if (mIsEditable)
                    mEditText.setText(String.valueOf(roundNumber(updateToMinMax(newCurrentValue))));
                else
                    setCurrentNumber(newCurrentValue);
            }
        }
    };

    /**
     * Sets the matching auto flag and posts the first RepetitiveUpdater at once; returning false
     * leaves the long click unconsumed.
     */
    OnLongClickListener longClickListiner = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.widget_number_picker_property_button_minus) {
                mAutoDecrement = true;
                mRepeatUpdateHandler.post(new RepetitiveUpdater());
            }
            if (v.getId() == R.id.widget_number_picker_property_button_plus) {
                mAutoIncrement = true;
                mRepeatUpdateHandler.post(new RepetitiveUpdater());
            }
            return false;
        }

    };

    /**
     * Only clears the auto flags on up or cancel; returning false lets the button still process
     * the event itself.
     */
    View.OnTouchListener touchListiner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.widget_number_picker_property_button_minus) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement) {
                    mAutoDecrement = false;
                    onDataChange();
                }
            }
            if (v.getId() == R.id.widget_number_picker_property_button_plus) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement) {
                    mAutoIncrement = false;
                    onDataChange();
                }
            }
            return false;
        }
    };


    /**
     * Repeats increment or decrement while a button is held after a long click.
     */
    protected class RepetitiveUpdater implements Runnable {

        @Override
        public void run() {
            // Increment wins if both flags are set; each run posts a fresh updater after
            // REPEAT_DELAY, and the chain ends on the first run that finds both flags false.
            if (mAutoIncrement) {
                increment();
                mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            }
            else if (mAutoDecrement) {
                decrement();
                mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            }
        }
    }

    /**
     * Method called wherever datachange occurs.
     *
     */
    protected void onDataChange() {
        // Passes this widget and null to the listener.
        if (mDataChangeListiner != null)
            mDataChangeListiner.onDataChange(this, null);
        else
            Log.d("NumberPickerPropertyWidget", "DataChangeListener is null");
    }

    public void increment() {
        // Unlike a plus click, a step that would pass the maximum leaves the value unchanged, e.g.
        // 9.95 with step 0.1 and max 10 stays 9.95.
        Double d = (mCurrentNumber + mIncrement <= mMaxNumber) ? (mCurrentNumber + mIncrement) : mCurrentNumber;
        if (mIsEditable)
            mEditText.setText(String.valueOf(roundNumber(d)));
        else
            setCurrentNumber(d);
    }

    public void decrement() {
        // Mirror of increment: a step below the minimum leaves the value unchanged.
        Double d = (mCurrentNumber - mIncrement >= mMinNumber) ? (mCurrentNumber - mIncrement) : mCurrentNumber;
        if (mIsEditable)
            mEditText.setText(String.valueOf(roundNumber(d)));
        else
            setCurrentNumber(d);
    }

    public void setOnDataChangeListiner(OnDataChangeListener listener) {
        this.mDataChangeListiner = listener;
    }

    public void setCallback(IOnValidChangeCallback callback) {
        this.mCallback = callback;
    }

    private Double roundNumber(Double value) {
        // Whatever Round.roundPositive returns is then scaled by 100, rounded with Math.round and
        // divided back, e.g. 3.14159 scales to 314.159, rounds to 314 and becomes 3.14.
        Double doubleValue = Round.roundPositive(value, 2);

        doubleValue *= 100;
        long result = Math.round(doubleValue);
        doubleValue = (double) result;
        doubleValue /= 100;

        return doubleValue;
    }
}
