/*
 * Abstract base for one custom-field widget bound to an outlet: it holds the field's
 * CustomFieldsDataModel, takes a unique view id at construction, and reads the required flag and
 * level from the model. save() first calls saveValue(), so a subclass can copy its view state into
 * mData, and then passes the outlet id and the model to the listener. For this reason
 * setSaveDataListener must run before save(). setError and setErrorIcon also need mError and
 * mErrorIcon to be assigned first.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ViewProvider
{
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    protected final int mViewId;
    protected CustomFieldsDataModel mData;
    protected Context mContext;
    protected LinearLayout mError;
    protected LinearLayout mErrorIcon;
    protected long mOutletId;
    private SaveDataListener mSaveDataListener;
    public ViewProvider(CustomFieldsDataModel data, Context context, Long outletId)
    {
        mData = data;
        mContext = context;
        // The Long parameter is unboxed here, so a null outletId throws NullPointerException.
        mOutletId = outletId;
        mViewId = generateViewId();
    }

    public void save()
    {
        saveValue();
        // Throws NullPointerException if no listener has been set.
        mSaveDataListener.saveCustomFields(mOutletId, mData);
    }

    /**
     * Does nothing by default; subclasses override it to write the widget's current value into
     * mData before save() hands the model on.
     */
    public void saveValue()
    {

    }

    public abstract View getViewToEnabled();

    public abstract View getView(boolean isNeedToShowIcon);

    public CustomFieldsDataModel getModel()
    {
        return mData;
    }

    public abstract boolean isViewEmpty();

    public boolean isViewRequired()
    {
        return mData.isRequired();
    }

    public int getViewLevelRequired()
    {
        return mData.getLevelOfRequired();
    }

    public void setError(boolean isError)
    {
        mError.setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    public void setErrorIcon(boolean isErrorIcon)
    {
        mErrorIcon.setVisibility(isErrorIcon ? View.VISIBLE : View.GONE);
    }

    /* Thread-safe view id generator; ids cycle within 1..0x00FFFFFF */
    public static int generateViewId()
    {

        // Compare-and-set retry loop: if another thread changes the counter between get and
        // compareAndSet, it reads again. For example, when the counter is 0x00FFFFFF, that value
        // is returned and 1 is stored for the next caller.
        for (; ; )
        {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
            {
                newValue = 1;
            }
            if (sNextGeneratedId.compareAndSet(result, newValue))
            {
                return result;
            }
        }
    }

    public void setSaveDataListener(SaveDataListener saveDataListener)
    {
        mSaveDataListener = saveDataListener;
    }

    public interface SaveDataListener
    {
        void saveCustomFields(long outletId, CustomFieldsDataModel data);
    }
}
