/*
 * Builds a dialog that can't be cancelled, which either asks for the existing password or for a
 * new password with confirmation, depending on a flag. The OK button is rewired once the dialog is
 * shown, so the registered listener decides whether the dialog closes, while Cancel reports to the
 * target LoginFragment. The mode comes from the arguments on first creation and from the visible
 * area after recreation.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class PasswordDialogFragment extends DialogFragment {

    /**
     * The same key is used in the arguments and in the saved state.
     */
    private static final String KEY_NEED_NEW_CHANGE_PASSWORD = "KEY_NEED_NEW_CHANGE_PASSWORD";

    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mComfirmPassword;

    private View mPasswordArea;
    private View mNewPasswordArea;

    /**
     * The listener receives every field and area, so it can validate the input and change the view
     * before deciding to close.
     */
    public interface IOnPasswordEntered {
        /**
         * @return return true to dismiss dialog, return false to keep dialog opened
         */
        boolean onPasswordEntered(EditText password, View passwordArea, EditText newPassword, EditText confirmPassword, View newPasswordArea);
    }

    IOnPasswordEntered mOnPasswordEnteredListener;

    public static PasswordDialogFragment getInstance(boolean needNewPassword) {
        PasswordDialogFragment instance = new PasswordDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, needNewPassword);
        instance.setArguments(args);

        // Back and outside taps do not dismiss the dialog; only its buttons do.
        instance.setCancelable(false);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state wins over the arguments, so a recreated dialog keeps the mode that was
        // visible.
        boolean needNewChangePassword = savedInstanceState == null
                ? getArguments().getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD)
                : savedInstanceState.getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD);

        AlertDialog.Builder d = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.dialog_db_password, null);

        mPasswordArea = v.findViewById(R.id.dialog_db_password_pass_layout);
        mNewPasswordArea = v.findViewById(R.id.dialog_db_password_new_pass_layout);

        if (needNewChangePassword) {
            mPasswordArea.setVisibility(View.GONE);
            mNewPasswordArea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArea.setVisibility(View.VISIBLE);
            mNewPasswordArea.setVisibility(View.GONE);
        }

        mPassword = v.findViewById(R.id.dialog_db_password_edtext);

        mNewPassword = v.findViewById(R.id.dialog_db_password_new_pass);
        mNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the new-password field moves focus to the confirmation field instead of
                // closing the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mComfirmPassword.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        mComfirmPassword = v.findViewById(R.id.dialog_db_password_comfirm_pass);

        d.setView(v);

        // No listener is set here, because the real handler is attached in the show listener and
        // so skips the default dismiss on click.
        d.setPositiveButton(android.R.string.ok, null);

        d.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            ((LoginFragment) getTargetFragment()).onCancel(dialog);
            hideSoftKeyboard();
        });

        final AlertDialog dialog = d.create();
        dialog.setOnShowListener(dialogInterface -> {

            final AlertDialog d1 = (AlertDialog) dialogInterface;
            final Button b = d1.getButton(AlertDialog.BUTTON_POSITIVE);
            // A listener returning false keeps the dialog open with the keyboard; with no
            // listener, OK simply hides the keyboard and dismisses.
            b.setOnClickListener(v1 -> {

                if (mOnPasswordEnteredListener != null) {
                    if (mOnPasswordEnteredListener.onPasswordEntered(mPassword, mPasswordArea, mNewPassword, mComfirmPassword, mNewPasswordArea)) {
                        hideSoftKeyboard();
                        dialog.dismiss();
                    }
                } else {
                    hideSoftKeyboard();
                    dialog.dismiss();
                }
            });
        });

        return dialog;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the existing-password field's window token, which is set in both modes because the
        // field sits in the same dialog window.
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is saved from what is visible, so it matches the dialog on screen.
        outState.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, mNewPasswordArea.getVisibility() == View.VISIBLE);
    }

    public void setOnPasswordEnteredListener(IOnPasswordEntered listener) {
        mOnPasswordEnteredListener = listener;
    }
}
