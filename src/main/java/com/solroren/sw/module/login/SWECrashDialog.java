/*
 * Shows a title-less dialog whose text is the crash message read from DbUnfinishedData, and closes
 * it when its one button is pressed. The message is fetched in onCreate, so each creation of the
 * dialog reads it again.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.sw.module.login.db.DbUnfinishedData;

public class SWECrashDialog extends Dialog implements View.OnClickListener {

    private Button mContinueBtn;
    private TextView mCrashDialogMsg;

    public SWECrashDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform rejects the
        // request once the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crash_dialog);

        mContinueBtn = findViewById(R.id.crash_dialog_btn);
        mCrashDialogMsg = findViewById(R.id.crash_dialog_msg);

        mContinueBtn.setOnClickListener(this);
        mCrashDialogMsg.setText(DbUnfinishedData.getCrashMassage(getContext()));
    }

    @Override
    public void onClick(View view) {
        // Only the continue button has this listener, so this check only routes that button to
        // dismiss.
        if (view.getId() == R.id.crash_dialog_btn) {
            dismiss();
        }
    }
}
