/*
 * Builds one of three AlertDialog styles inside a DialogFragment: a confirmation with a fixed OK
 * button, a question with OK and cancel callbacks, or a warning with a message and icon. The
 * static factories write the fields directly rather than through fragment arguments. Two paths
 * keep those fields across recreation: setRetainInstance keeps the same instance, and
 * onSaveInstanceState writes them to the Bundle for onCreateDialog to read back when a fresh
 * instance arrives with dialogType still null. onDestroyView clears the dismiss message so a
 * retained dialog survives rotation.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class SWEDialogFragment extends DialogFragment {

    private enum DialogType {
        CONFIRMATION,
        QUESTION,
        WARNING,
    }

    private interface QuestionInteractionListener {
        void onCancelClick();
        void onOkClick();
    }

    /**
     * Stays null on a freshly recreated instance until onCreateDialog restores it from the saved
     * Bundle.
     */
    private DialogType dialogType;

    private String mTitle = "";
    private String mOkButtonText = "";
    private String mNegativeText = "";
    private String description = "";
    private int icon;
    /**
     * Never written to the Bundle, so a recreated instance has a null listener and its question
     * buttons only dismiss.
     */
    private QuestionInteractionListener mListener;

    public static SWEDialogFragment newConfirmationDialogInstance(String title, String description){
        // Unused text slots are filled with empty strings and the icon with 0, matching the
        // defaults used when restoring.
        return newInstance(title, description, "", "",0, DialogType.CONFIRMATION, null);
    }

    public static SWEDialogFragment newQuestionDialogInstance(String title, String okButtonText,
                                                              String negativeText, QuestionInteractionListener listener){
        return newInstance(title, "", okButtonText, negativeText,0, DialogType.QUESTION, listener);
    }

    public static SWEDialogFragment newWarningDialogInstance(String title, String description, String okButtonText, int icon){
        return newInstance(title, description, okButtonText, "", icon, DialogType.WARNING, null);
    }

    public static SWEDialogFragment newInstance(String title, String description, String okButtonText,
                                                String negativeText, int icon, DialogType dialogType, QuestionInteractionListener listener) {
        SWEDialogFragment swedf = new SWEDialogFragment();

        swedf.mTitle = title;
        swedf.mOkButtonText = okButtonText;
        swedf.mNegativeText = negativeText;
        swedf.mListener = listener;
        swedf.description = description;
        swedf.icon = icon;
        swedf.dialogType = dialogType;

        return swedf;
    }

    @Override
    @CallSuper
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps this object across configuration changes, so the fields set by newInstance survive
        // without going through the Bundle.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("dialogType", dialogType);
        outState.putString("title", mTitle);
        outState.putString("okButtonText", mOkButtonText);
        outState.putString("negativeText", mNegativeText);
        outState.putString("description", description);
        outState.putInt("icon", icon);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A retained instance still has dialogType set and skips this; only a new instance with
        // saved state reloads every field.
        if (dialogType == null && savedInstanceState != null) {
            dialogType = (DialogType) savedInstanceState.getSerializable("dialogType");
            mTitle = savedInstanceState.getString("title", "");
            mOkButtonText = savedInstanceState.getString("okButtonText", "");
            mNegativeText = savedInstanceState.getString("negativeText", "");
            description = savedInstanceState.getString("description", "");
            // getInt falls back to 0 when the key is absent, the same value the confirmation and
            // question factories store.
            icon = savedInstanceState.getInt("icon");
        }
        return getBuilder().create();
    }

    /**
     * Precondition: dialogType must be non-null here, since a switch on a null enum throws
     * NullPointerException.
     */
    private AlertDialog.Builder getBuilder(){
        AlertDialog.Builder builder = null;
        // dialogType is set through newInstance or restored from saved state. Each enum value maps to exactly one builder.
        switch (dialogType){
            case CONFIRMATION:
                builder = getConfirmationDialogBuilder();
                break;
            case WARNING:
                builder = getWarningDialogBuilder();
                break;
            case QUESTION:
                builder = getQuestionDialogBuilder();
                break;
        }

        return builder;
    }

    private AlertDialog.Builder getWarningDialogBuilder(){
        return new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setMessage(description)
                .setPositiveButton(mOkButtonText, (dialog, which) -> dialog.dismiss())
                .setTitle(mTitle)
                .setIcon(icon);
    }

    private AlertDialog.Builder getQuestionDialogBuilder(){
        return new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle(mTitle)
                .setPositiveButton(mOkButtonText, (dialog, which) ->{
                    // The fragment is dismissed before the listener runs, and a null listener just
                    // leaves the dismissal.
                    dismiss();
                    if(mListener != null){
                        mListener.onOkClick();
                    }
                })
                .setNegativeButton(mNegativeText, (dialog, which) -> {
                    dismiss();
                    if(mListener != null){
                        mListener.onCancelClick();
                    }
                });
    }

    private AlertDialog.Builder getConfirmationDialogBuilder(){
        // Uses the platform OK string rather than mOkButtonText, so confirmation dialogs ignore
        // any button text.
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss());
    }

    /**
     * Override for the workaround for save dialog instance after configuration changes
     */
    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Without a dismiss message, destroying the dialog's view during rotation does not
            // call back into the fragment's dismiss handling, so the retained fragment is not
            // removed.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
