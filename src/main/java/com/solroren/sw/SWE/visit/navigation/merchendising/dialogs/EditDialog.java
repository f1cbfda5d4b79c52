/*
 * Shows a titled alert dialog with a label and an editable text field, configured by optional
 * EditTextParams, and returns the edited text on request. show stores the starting value and any
 * new params. initViews then fills the field and applies filters, an optional line-break stripper
 * and the input type before the dialog is built. The accept listener and params must be set before
 * show, because both are read only while building. getValue later reads the field's current text.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class EditDialog {
    private Context mContext;
    private AlertDialog mDialog;
    protected EditText mEdit;
    private CharSequence mValue;
    private EditTextParams mEditParams;
    private DialogInterface.OnClickListener mOnAcceptListenet;
    protected Button mAcceptBtn;

    public EditDialog(Context context) {
        mContext = context;
    }

    /**
     * Requires an earlier show, because mDialog is only assigned there.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(CharSequence text, CharSequence currentValue, EditTextParams editParams, DialogInterface.OnDismissListener listener) {
        if (mDialog == null || !mDialog.isShowing()) {
            final View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_widget_edit_new, null);
            mValue = currentValue;
            // A null argument keeps params from setEditParams or an earlier show instead of
            // clearing them.
            if (editParams != null)
                mEditParams = editParams;

            initViews(layout, text);

            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, mOnAcceptListenet)
                    .create();

            mDialog.setOnDismissListener(listener);
        }

        mDialog.show();
        return mDialog;
    }

    public void setEditParams(EditTextParams editParams) {
        mEditParams = editParams;
    }

    public CharSequence getValue() {
        mValue = mEdit.getText().toString();
        return mValue;
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        mOnAcceptListenet = listener;
    }

    private void initViews(View v, CharSequence text) {
        ((TextView) (v.findViewById(R.id.id_dialog_widget_edit_label))).setText(text);

        mEdit = (EditText) v.findViewById(R.id.dw_edit_accept_edtxt);
        mEdit.setText(mValue);
        mEdit.setSingleLine(false);
        if (mEditParams != null) {
            // Starts empty, so with neither a regex filter nor a positive length, setFilters
            // removes every filter on the field. When both are given, the regex filter wins over
            // the length limit.
            InputFilter[] filterArray = new InputFilter[0];
            if (mEditParams.mRegexpFilter != null) {
                filterArray = new InputFilter[1];
                filterArray[0] = mEditParams.mRegexpFilter;
            } else if (mEditParams.mMaxLength > 0) {
                filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(mEditParams.mMaxLength);
            }
            mEdit.setFilters(filterArray);

            if (mEditParams.mSingleLine) {
                mEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // strip every line break, walking from the end
                        for (int len = s.length(); len > 0; len--) {
                            // The bound is rechecked because each removal shortens s. Example: for
                            // "a\nb\n", len 4 removes the last character, giving "a\nb"; len 3
                            // sees "b"; len 2 removes the "\n", giving "ab".
                            if (len <= s.length() && s.subSequence(len - 1, len).toString().equals("\n"))
                                s.replace(len - 1, len, "");
                        }
                    }
                });
            }

            mEdit.setInputType(mEditParams.mInputType);
        }
    }

    public static final class EditTextParams {
        private boolean mSingleLine = false;
        /**
         * -1 means no length limit, because initViews adds a LengthFilter only for values above
         * zero.
         */
        private int mMaxLength = -1;
        private int mInputType = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        private PartialRegexInputFilter mRegexpFilter = null;

        public EditTextParams(TypedArray arr) {
            // A null array keeps the defaults; otherwise each setting is read at a fixed index and
            // falls back to the same defaults.
            if (arr != null) {
//                noinspection ResourceType
                mSingleLine = arr.getBoolean(19, false);
//                noinspection ResourceType
                mMaxLength = arr.getInt(13, -1);
//                noinspection ResourceType
                mInputType = arr.getInt(8, mInputType);
            }
        }

        public EditTextParams(boolean singleLine, int maxLength, int inputType, PartialRegexInputFilter regexpFilter) {
            mSingleLine = singleLine;
            mMaxLength = maxLength;
            mInputType = inputType;
            mRegexpFilter = regexpFilter;
        }
    }
}
