package com.solroren.sw.core.numpad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.solroren.sw.corelib.R;

/**
 * A value that opens the NumPad when tapped. It is drawn as a framed button, highlighted while its
 * pad is open (setSelected / resetSelection), or as plain text when the value cannot be edited.
 */
public class CalcButton extends AppCompatTextView {

    public CalcButton(Context context) {
        super(context);
        init();
    }

    public CalcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setClickable(true);
        resetSelection();
    }

    public void setTittleGravity(int gravity) {
        setGravity(gravity);
    }

    /**
     * Marks the button as the one being edited.
     */
    public void setSelected() {
        setSelected(true);
        setBackgroundResource(R.drawable.c_calc_button_selected);
    }

    public void resetSelection() {
        setSelected(false);
        setBackgroundResource(R.drawable.c_calc_button);
    }

    /**
     * Shows the value as plain text.
     */
    public void applyTextViewAppearance() {
        setSelected(false);
        setBackground(null);
        setClickable(false);
        setTypeface(Typeface.DEFAULT);
    }
}
