package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that tells when the back key closes the keyboard while it has focus (so the typed
 * value can be taken); optionally the field then loses focus.
 */
public class EditTextWithBackListener extends AppCompatEditText {

    public interface OnBackPressListener {
        void onBackPress(EditTextWithBackListener view);
    }

    private OnBackPressListener mListener;
    private boolean mKeepFocus;

    public EditTextWithBackListener(Context context) {
        super(context);
    }

    public EditTextWithBackListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithBackListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param keepFocus whether the field keeps its focus after back
     */
    public void setOnBackPressListener(boolean keepFocus, OnBackPressListener listener) {
        mKeepFocus = keepFocus;
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mListener != null) {
                mListener.onBackPress(this);
            }
            if (!mKeepFocus) {
                clearFocus();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
