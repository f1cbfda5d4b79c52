/*
 * Shows an optional title, a message and up to two optional buttons, and can close itself after a
 * delay. Every constructor chains to the Context one, which inflates the layout, looks up the
 * views and starts the timer from a show listener; the others add a duration, a message or warning
 * mode. By default the back key does not cancel, but a touch outside or a lift of the finger on
 * the message does. Warning mode, set directly or by adding any button, turns off all three.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

import org.apache.log4j.Logger;

public class MessageDialog extends BaseDialog {
    /**
     * initTimer schedules a close only for positive durations, so 0 or a negative value keeps the
     * dialog open until something closes it.
     */
    public static final int FOREVER = 0;
    public static final int THREE_SECOND = 3000;
    public static final int TEN_SECOND = 10000;
    private static final Logger LOG = Logger.getLogger(MessageDialog.class);

    private TextView mTitleView;
    protected TextView mMessageView;
    private Button mButtonOk;
    private Button mButtonCancel;
    /**
     * Read only when the dialog appears, so assigning it after this(context) still takes effect.
     */
    private int mShowDuration = FOREVER;

    public MessageDialog(Context context) {
        super(context);
        initializeMessageDialog(context);
        initializeDialogFields();
    }

    public MessageDialog(Context context, int pShowDuration) {
        this(context);
        mShowDuration = pShowDuration;
    }

    public MessageDialog(Context ctx, Spanned message, boolean isWarning) {
        this(ctx);
        setMessage(message);
        // Both paths override the defaults from initializeMessageDialog: a warning blocks back and
        // outside touches, while a non-warning allows both.
        setCancelable(!isWarning);
        setCanceledOnTouchOutside(!isWarning);
        if (isWarning) {
            setWarninigDialog();
        }
    }

    public MessageDialog(Context ctx, String message, boolean isWarning) {
        this(ctx);
        setMessage(message);
        setCancelable(!isWarning);
        setCanceledOnTouchOutside(!isWarning);
        if (isWarning) {
            setWarninigDialog();
        }
    }

    public MessageDialog(Context context, int pShowDuration, int messageId) {
        this(context, pShowDuration);
        setMessage(messageId);
    }

    public MessageDialog(Context context, int pShowDuration, String message) {
        this(context, pShowDuration);
        setMessage(message);
    }

    public MessageDialog(Context context, int pShowDuration, Spanned message) {
        this(context, pShowDuration);
        setMessage(message);
    }

    private void initializeMessageDialog(Context context) {
        setContentView(R.layout.dialog_message);
        // Back does not cancel, but an outside touch does, until setWarninigDialog or the message
        // constructors change it.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }

    private void initializeDialogFields() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleView = (TextView) findViewById(R.id.dialog_message_title);

        mMessageView = (TextView) findViewById(R.id.dialog_message_message);
        mMessageView.setOnTouchListener((v, event) -> {
            // Returning true for the down and move events keeps the gesture on the message view,
            // so the up event arrives and cancels the dialog.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancel();
                return false;
            }
            return true;
        });

        mButtonOk = (Button) findViewById(R.id.dialog_message_button_ok);
        mButtonCancel = (Button) findViewById(R.id.dialog_message_button_cancel);

        // The timer starts each time the dialog is shown, not when it is built.
        setOnShowListener(dialog -> {
            LOG.debug("Finalize. onShowDialog " + this.getClass().getName() + " id: " + this.hashCode());
            initTimer();
        });
    }

    public MessageDialog setTitle(String title) {
        // The title view is made visible before the text is set; this overload returns the dialog
        // for chaining, while the int overload returns nothing.
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(titleId);
    }

    public MessageDialog setMessage(int messageId) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(messageId);
        return this;
    }

    public MessageDialog setMessage(String message) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        return this;
    }

    public MessageDialog setMessage(Spanned message) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        return this;
    }

    public void setOnButton(int captionId, View.OnClickListener listener) {
        // Adding a button switches to warning mode, so the buttons become the way out; the
        // listener replaces any earlier one and has to close the dialog itself.
        setWarninigDialog();
        mButtonOk.setVisibility(View.VISIBLE);
        mButtonOk.setText(captionId);
        mButtonOk.setOnClickListener(listener);
    }

    public void setCancelButton(int captionId, View.OnClickListener listener) {
        setWarninigDialog();
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonCancel.setText(captionId);
        mButtonCancel.setOnClickListener(listener);
    }

    public MessageDialog setWarninigDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Also removes the tap-to-cancel listener from the message.
        mMessageView.setOnTouchListener(null);
        return this;
    }

    private void initTimer() {
        // The delay runs from the moment of showing; THREE_SECOND closes the dialog 3000 ms after
        // it appears, on the looper of the thread that showed it.
        if (mShowDuration > 0) {
            new Handler().postDelayed(() -> {
                try {
                    this.dismiss(); // dismiss the alert
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, mShowDuration);
        }
    }
}
