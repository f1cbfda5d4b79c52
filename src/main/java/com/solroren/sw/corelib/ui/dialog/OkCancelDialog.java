/*
 * Dialog fragment with no title that shows a message and two buttons from an inflated layout, and
 * cannot be cancelled. Subclasses pass the bundle from createArguments, holding three string
 * resource ids, as fragment arguments; onViewCreated reads them back to fill the text view and
 * both buttons. The click listeners are plain fields attached when the view is created. They must
 * be set before then and are not restored after recreation.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;

public class OkCancelDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_OK_BUTTON_MESSAGE = "okButtonMessage";
    private static final String ARG_CANCEL_BUTTON_MESSAGE = "cancelButtonMessage";
    private View.OnClickListener mOnOkListener;
    private View.OnClickListener mOnCancelListener;

    /**
     * Protected so subclasses can write their own factory methods; all three ids reach
     * setText(int) and must name string resources.
     */
    protected static Bundle createArguments(
            @StringRes int message,
            @StringRes int okButtonMessage,
            @StringRes int cancelButtonMessage
    ) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MESSAGE, message);
        bundle.putInt(ARG_OK_BUTTON_MESSAGE, okButtonMessage);
        bundle.putInt(ARG_CANCEL_BUTTON_MESSAGE, cancelButtonMessage);
        return bundle;
    }

    public void setOnOkListener(View.OnClickListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogTheme);
        // Back presses and outside touches cannot close it, and nothing here dismisses on a click,
        // so the listeners must close it themselves.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ok_cancel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments() is null when the fragment was created without a bundle; this stops before
        // any view is filled.
        if (arguments == null) {
            throw new RuntimeException("OkCancelDialog: arguments == null");
        }

        int messageResId = arguments.getInt(ARG_MESSAGE);
        int okButtonMessageResId = arguments.getInt(ARG_OK_BUTTON_MESSAGE);
        int cancelButtonMessageResId = arguments.getInt(ARG_CANCEL_BUTTON_MESSAGE);

        TextView message = view.findViewById(R.id.dialog_ok_cancel_message);
        message.setText(messageResId);

        Button okButton = view.findViewById(R.id.dialog_ok_cancel_button_ok);
        okButton.setText(okButtonMessageResId);
        // A null listener leaves the button with no click action.
        okButton.setOnClickListener(mOnOkListener);

        Button cancelButton = view.findViewById(R.id.dialog_ok_cancel_button_cancel);
        cancelButton.setOnClickListener(mOnCancelListener);
        cancelButton.setText(cancelButtonMessageResId);
    }
}
