/*
 * Dialog that keeps its own visible state in mIsShowing, so repeated show() calls while it is up
 * do nothing. The constructor installs a dismiss listener that clears the flag one main-loop pass
 * later, hide() clears it at once, and isShowing() reports it. A view set through
 * setOnShowFocudedView gets focus after each successful show. cancel() calls the listener kept
 * here rather than the platform one.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solroren.sw.corelib.R;

public class BaseDialog extends Dialog {

	/**
	 * Set before super.show(), and cleared on hide, on a failed show, or after dismissal.
	 */
	private boolean mIsShowing;
    private DialogInterface.OnCancelListener mOnCancelListener = null;
    private View mFocusedView;
    
    public BaseDialog(Context context, int theme) {
        super(context, theme);

        OnDismissListener onDismissListener = new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared in a posted Runnable, so it stays true until the current
                // message finishes, and a show() in that same pass is ignored.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
	                    Log.d("Finalize", "onDismiss " +  getClass().getName() + " id: " + BaseDialog.this.hashCode());
						mIsShowing = false;
                    }
                });
            }
        };
        setOnDismissListener(onDismissListener);
    }
    
    public BaseDialog(Context context) {
        this(context, R.style.ActivityDialog);
    }
    
    @Override
    public void show() {
    		if(mIsShowing){
    			return;
    		}
  		
    		// Raised before super.show() so a reentrant show() is ignored; the catch lowers it
    		// again if showing throws.
    		mIsShowing = true;
    		try {
    			super.show();

    			if( mFocusedView != null ){
    				mFocusedView.requestFocus();
    				// show the soft keyboard for text input
    				if( mFocusedView instanceof EditText )
    					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			}
    		} catch(Exception ex){
    			mIsShowing = false;
    			ex.printStackTrace();
    		}

    }

    @Override
    public void cancel() {
        // The listener stored by setOnCancelListener runs here directly; the dismiss that follows
        // also triggers the listener that clears mIsShowing.
        if( mOnCancelListener != null )
            mOnCancelListener.onCancel(this);
        super.dismiss();
    }

    @Override
    public void hide() {
        mIsShowing = false;
        super.hide();
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("Finalize", getClass().getName() + " finalized: " + hashCode());
		super.finalize();
    }

    @Override
    public boolean isShowing() {
		return mIsShowing;
	}
  
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Kept only in this field and never passed to the platform, so it fires only from
        // cancel().
        mOnCancelListener = listener;
    }
    
    /**
     * Sets the view that receives focus when the dialog is shown.
     * @param _focusedView specify a control on which do focus
     */
    public void setOnShowFocudedView(View _focusedView) {
    		mFocusedView = _focusedView;
    }

}
