/*
 * Wraps a BaseDialog built from the period layout, exposing an accept button, a message and two
 * date-time widgets for a from/to range. The constructor installs listeners that clamp each date
 * after a change: neither may pass the moment the dialog was created, and from may not exceed to.
 * Callers set labels, texts and the accept handler, call show, then read the range with
 * getDateFrom and getDateTo.
 */
package com.solroren.sw.SWE.print.cr.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.DateTimeButtonWidget;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

import java.util.Calendar;

public class PeriodDialog
{
    private Context mContext;
    private BaseDialog mDialog;
    private Button mAcceptBtn;
    private TextView mMessage;
    private DateTimeButtonWidget mDateFrom, mDateTo;
    /**
     * Captured once at construction, so the upper bound for both dates stays fixed at that moment
     * however long the dialog stays open.
     */
    private Calendar mCurrentDate = Calendar.getInstance();

    public PeriodDialog(Context context)
    {
        mContext = context;

        mDialog = new BaseDialog(mContext);
        mDialog.setContentView(R.layout.dialog_period);

        mAcceptBtn = (Button) mDialog.findViewById(R.id.period_dialog_accept_btn);

        mDateFrom = (DateTimeButtonWidget) mDialog.findViewById(R.id.period_dialog_date_from);
        // The lambda reads mDateTo when it runs, so it relies on mDateTo being assigned below
        // before any change fires.
        mDateFrom.setOnDataChangeListener((sender, data) -> {
            Calendar dateFrom = mDateFrom.getDateTime();
            Calendar dateTo = mDateTo.getDateTime();

            // validation
            if (dateFrom.compareTo(mCurrentDate) > 0)
                mDateFrom.setDateTime(mCurrentDate);
            // Both checks compare the dateFrom read before either clamp, so a pick later than both
            // bounds ends at dateTo: with now on the 10th and to on the 5th, picking the 12th sets
            // from to the 10th and then to the 5th.
            if (dateFrom.compareTo(dateTo) > 0)
                mDateFrom.setDateTime(dateTo);
        });

        mDateTo = (DateTimeButtonWidget) mDialog.findViewById(R.id.period_dialog_date_to);
        mDateTo.setOnDataChangeListener((sender, data) -> {
            Calendar dateFrom = mDateFrom.getDateTime();
            Calendar dateTo = mDateTo.getDateTime();

            // validation
            if (dateTo.compareTo(mCurrentDate) > 0)
                mDateTo.setDateTime(mCurrentDate);
            // Mirrors the from-side rule: to may not precede from, and this check also uses the
            // value read before the clamp to the current date.
            if (dateTo.compareTo(dateFrom) < 0)
                mDateTo.setDateTime(dateFrom);
        });

        mMessage = (TextView) mDialog.findViewById(R.id.period_dialog_message);
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public void show()
    {
        mDialog.show();
    }

    public void setAcceptBtnOnClickListener(View.OnClickListener onClickListener)
    {
        mAcceptBtn.setOnClickListener(onClickListener);
    }

    public void setAcceptBtnText(int resId)
    {
        mAcceptBtn.setText(resId);
    }

    public void setAcceptBtnText(String txt)
    {
        mAcceptBtn.setText(txt);
    }

    public void setMessageText(int resId)
    {
        mMessage.setText(resId);
    }

    public void setMessageText(String txt)
    {
        mMessage.setText(txt);
    }

    public void setDateFrom(Calendar date)
    {
        mDateFrom.setDateTime(date);
    }

    public void setDateFromOnChangeListener(OnDataChangeListener onChangeListener)
    {
        mDateFrom.setOnDataChangeListener(onChangeListener);
    }

    public Calendar getDateFrom()
    {
        return mDateFrom.getDateTime();
    }

    public void setDateFromText(String txt)
    {
        mDateFrom.setLabel(txt);
    }

    public void setDateFromText(int resId)
    {
        // Resolves the string resource through the dialog's context before setting it as the
        // label.
        mDateFrom.setLabel(mContext.getString(resId));
    }

    public void setDateTo(Calendar date)
    {
        mDateTo.setDateTime(date);
    }

    public void setDateToOnChangeListener(OnDataChangeListener onChangeListener)
    {
        mDateTo.setOnDataChangeListener(onChangeListener);
    }

    public Calendar getDateTo()
    {
        return mDateTo.getDateTime();
    }

    public void setDateToText(String txt)
    {
        mDateTo.setLabel(txt);
    }

    public void setDateToText(int resId)
    {
        mDateTo.setLabel(mContext.getString(resId));
    }
}
