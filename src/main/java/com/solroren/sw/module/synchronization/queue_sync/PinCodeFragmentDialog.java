/*
 * Asks the user for a numeric PIN of at most ten digits and reports either the entry or the
 * cancellation. getInstance stores a flag saying whether the request is for adding a task, plus a
 * callback key, and onCreate restores both. onCreateDialog looks up an activity-scoped
 * ActionCallback by that key and sends a CallBackStruct from either button. The typed text
 * survives recreation through onSaveInstanceState, which reads mInput, so onCreateDialog must have
 * run before state is saved.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PinCodeFragmentDialog extends DialogFragment {

    private EditText mInput;
    private String mCallBackKey;
    private boolean mAddTask;
    public static final String TAG = "PinCodeFragmentDialog";
    private static final String KEY_TEXT_VALUE = "KEY_TEXT_VALUE";
    private static final String KEY_CALL_BACK_KEY = "KEY_CALL_BACK_KEY";
    private static final String KEY_ADD_TASK = "KEY_ADD_TASK";

    /**
     * Cancelable is turned off on the fragment as well as on the AlertDialog, so a back press
     * cannot close it without an answer.
     */
    public static PinCodeFragmentDialog getInstance(boolean isAddTask, String callBackKey) {
        PinCodeFragmentDialog fragment = new PinCodeFragmentDialog();
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean(KEY_ADD_TASK, isAddTask);
        args.putString(KEY_CALL_BACK_KEY, callBackKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAddTask = savedInstanceState.getBoolean(KEY_ADD_TASK);
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        } else {
            mAddTask = getArguments().getBoolean(KEY_ADD_TASK);
            mCallBackKey = getArguments().getString(KEY_CALL_BACK_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Callers get the same view model with the same key from the same activity to receive
        // answers.
        ActionCallback pinCodeCallback = ViewModelProviders.of(getActivity()).get(mCallBackKey, ActionCallback.class);

        mInput = new EditText(getContext());
        mInput.setId(R.id.enter_pin_input);

        // Restores the digits typed before recreation into the new input.
        if (savedInstanceState != null) {
            mInput.setText(savedInstanceState.getString(KEY_TEXT_VALUE));
            mAddTask = savedInstanceState.getBoolean(KEY_ADD_TASK);
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        }
        // One listener serves both buttons; which decides isPositive and whether the pin is read.
        // addTask and the fragment tag are copied into every answer so the observer knows the
        // context.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            CallBackStruct struct = new CallBackStruct();
            struct.tag = getTag();
            struct.addTask = mAddTask;
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    struct.isPositive = true;
                    struct.pin = mInput.getText().toString();
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    struct.isPositive = false;
                    struct.pin = null;
                    break;
            }
            pinCodeCallback.mCallBack.doAction(struct);
        };

        // The numeric password type hides the digits, and the key listener accepts only 0 to 9.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Existing filters are kept and a length filter is appended, so input is capped at 10
        // characters; for example an 11th digit is rejected.
        ArrayList<InputFilter> filterSet = new ArrayList<>();
        filterSet.addAll(Arrays.asList(mInput.getFilters()));
        filterSet.add(new InputFilter.LengthFilter(10));
        mInput.setFilters(filterSet.toArray(new InputFilter[0]));

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_dialog_pincode)
                .setCancelable(false)
                .setView(mInput)
                .setPositiveButton(R.string.label_yes, listener
                )
                .setNegativeButton(R.string.label_cancel, listener)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_TEXT_VALUE, mInput.getText().toString());
        outState.putString(KEY_CALL_BACK_KEY, mCallBackKey);
        outState.putBoolean(KEY_ADD_TASK, mAddTask);
        super.onSaveInstanceState(outState);
    }

    /**
     * Exposes only observe; the dialog posts through the private field.
     */
    public static class ActionCallback extends ViewModel {
        private ActionLiveData<CallBackStruct> mCallBack = new ActionLiveData<>();

        public void observe(LifecycleOwner owner, Observer<CallBackStruct> observer) {
            mCallBack.observe(owner, observer);
        }
    }

    /**
     * pin holds the text only for a positive answer and is null on cancel; addTask echoes the flag
     * given to getInstance.
     */
    public static class CallBackStruct {
        public boolean isPositive;
        public String pin;
        public String tag;
        public boolean addTask;
    }
}
