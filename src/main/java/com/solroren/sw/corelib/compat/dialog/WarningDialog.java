/*
 * A yes/no MessageDialog with an attention title, in which subclasses supply onOK and may override
 * onCancel; each button runs its hook and then hides the dialog, which adding the buttons has
 * already made non-cancelable.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;

import com.solroren.sw.corelib.R;

public abstract class WarningDialog extends MessageDialog {

    public WarningDialog(Context context, int messageId) {
        super(context);
        setTitle(R.string.c_msg_attention);
        setMessage(messageId);
        setCancelable(false);
        mMessageView.setOnTouchListener(null);
        setOnButton(R.string.label_yes, v -> {
            onOK();
            hide();
        });
        setCancelButton(R.string.label_no, v -> {
            onCancel();
            hide();
        });
    }

    public abstract void onOK();
    public void onCancel() {}
}
