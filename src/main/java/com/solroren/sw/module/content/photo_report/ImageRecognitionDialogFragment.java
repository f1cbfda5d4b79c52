/*
 * Shows a non-cancellable warning that content will be sent for image recognition, with a "don't
 * show again" checkbox and send and cancel buttons. The checkbox is bound to the
 * B_DONT_SHOW_IR_DIALOG_AGAIN preference. Pressing send reports back through the listener set with
 * setSendListener.
 */
package com.solroren.sw.module.content.photo_report;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;

public class ImageRecognitionDialogFragment extends DialogFragment {

    /**
     * The listener is held only in this field, not in the fragment arguments. A fragment the
     * system recreates therefore has no listener, and its send button just closes the dialog.
     */
    private OnSendListener mSendListener;

    public static ImageRecognitionDialogFragment getInstance() {
        return new ImageRecognitionDialogFragment();
    }

    public void setSendListener(OnSendListener sendListener) {
        mSendListener = sendListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TextView titleTextView = new TextView(getActivity());
        titleTextView.setTextAppearance(getActivity(), R.style._TextAppearance_TitleBold);
        // Left, top and right use the lr padding, and the bottom uses the tb padding.
        titleTextView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb)
                );
        titleTextView.setText(R.string.label_warning);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        final CheckBox checkBox = new CheckBox(getContext());
        // The box starts from the stored preference, so an earlier choice shows as ticked.
        checkBox.setChecked(Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get());

        // The preference is written on every click, so the choice sticks even if the user then
        // cancels.
        checkBox.setOnClickListener(v -> Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.set(checkBox.isChecked()));

        checkBox.setText(R.string.msg_dont_show_this_dialog_again);
        checkBox.setTextColor(getResources().getColor(com.solroren.sw.module.content.R.color.alert_dialog_text));

        // The send button always passes true to the listener. The neutral button has no listener
        // and only dismisses the dialog.
        builder.setCustomTitle(titleTextView)
                .setMessage(com.solroren.sw.module.content.R.string.content_will_be_send_for_image_recognition)
                .setView(checkBox)
                .setPositiveButton(com.solroren.sw.module.content.R.string.content_button_send_exit_photo_report, (dialog, which) -> {
                    if (mSendListener != null) {
                        mSendListener.onSendClick(true);
                    }
                })
                .setNeutralButton(R.string.label_cancel, null);

        // Set on the fragment, builder and dialog, so Back and outside taps never close it. The
        // user must pick a button.
        setCancelable(false);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The buttons exist only once the dialog is shown, so they are coloured here, and both get
        // the negative-button colour.
        dialog.setOnShowListener(dialogInterface -> {
            final AlertDialog alertDialog = (AlertDialog) dialogInterface;
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getContext(), com.solroren.sw.module.content.R.color.alert_dialog_negative_button));
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                    ContextCompat.getColor(getContext(), com.solroren.sw.module.content.R.color.alert_dialog_negative_button));
        });

        return dialog;
    }
}
