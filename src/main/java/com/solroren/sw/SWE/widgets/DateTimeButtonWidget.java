/*
 * A clickable widget that shows a date or time and lets the user change it through a
 * DateTimeDialog. Both constructors store the date and the dialog type, and only then call
 * initViews, which inflates the layout, draws the current value and builds the dialog around the
 * shared mCalendar. When the dialog reports a pick, the value is copied into mCalendar, the text
 * is redrawn and onDataChange is called. updateWidget picks the display format from the dialog
 * type and uses placeholders for a time of zero or below.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.compat.widgets.BaseWidget;
import com.solroren.sw.corelib.compat.widgets.DateTimeWidget;

import java.util.Calendar;
import java.util.Date;

public class DateTimeButtonWidget extends BaseWidget implements View.OnClickListener {

    private final static String XML_TYPE = "dialog_datetime_type";
    private final static String XML_LABEL = "label";
    DateTimeDialog mDateTimeDialog;
    private Calendar mCalendar = Calendar.getInstance();
    private TextView mValue;
    private EDialogType mWidgetType;
    private TextView mLabel;
    private int mLabelResId;

    private DateTimeWidget mDateTimeWidget;

    public DateTimeButtonWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mCalendar.setTime(new Date());
        // The label and type attributes are read from the app namespace; with no label attribute
        // the label is app_name.
        mLabelResId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto",
                XML_LABEL, R.string.app_name);

        String type = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res-auto",
                XML_TYPE);
        // With no type attribute mWidgetType stays null, and updateWidget then falls back to the
        // date format.
        if (type != null) {

            int defaultVal = EDialogType.Date.getId();
            int typeInt = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    XML_TYPE,
                    defaultVal);

            mWidgetType = EDialogType.getEntryById(typeInt);
        }

        initViews(getResources().getString(mLabelResId));
    }

    public DateTimeButtonWidget(Context context, Date date, String label, EDialogType type) {
        super(context);
        mCalendar.setTime(date);
        mWidgetType = type;

        initViews(label);
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    /**
     * Returns the widget's own Calendar, so changes made by the caller change the widget's value
     * without a redraw.
     */
    public Calendar getDateTime() {
        return mCalendar;
    }

    /**
     * Null is stored as -1 milliseconds, which updateWidget shows as "---", unlike 0, which shows
     * "--.--.----".
     */
    public void setDateTime(Calendar dateTime) {
        if (dateTime == null) {
            mCalendar.setTimeInMillis(-1);
        } else {
            mCalendar.setTime(dateTime.getTime());
        }
        updateWidget();
    }

    public void setLabel(CharSequence text) {
        mLabel.setText(text);
    }

    public void setAlternativeBackground() {
        this.setPadding(0, 0, 0, 0);
        this.setBackgroundResource(R.drawable.list_widget_selector_white);
    }

    private void initViews(final String label) {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_fields_widget_datetime_picker,
                this,
                true);
        this.setOnClickListener(this);

        if (this.getBackground() == null) {
            this.setBackgroundResource(R.drawable.spiner_widget_white);
        }

        mValue = (TextView) findViewById(R.id.date_time_picker_value);
        mLabel = (TextView) findViewById(R.id.date_time_picker_label);

        // Runs before the label is set; mValue already exists here, so the first draw has its text
        // view.
        updateWidget();

        mLabel.setText(label);

        mDateTimeDialog = new DateTimeDialog(getContext(),
                mWidgetType,
                mCalendar,
                calendar -> {
                    mCalendar.setTime(calendar.getTime());
                    updateWidget();

                    onDataChange();
                });
        mDateTimeWidget = mDateTimeDialog.getDateTimeWidget();
    }

    @Override
    protected void updateWidget() {
        // Date and any other type use "d MMM yyyy". The type xxxTime uses "k:mm:ss", and ShortTime
        // uses "k:mm", where k is the 1 to 24 hour.
        String format = "d MMM yyyy";
        if (mWidgetType != EDialogType.Date) {
            if (mWidgetType == EDialogType.xxxTime)
                format = "k:mm:ss";
            else if (mWidgetType == EDialogType.ShortTime)
                format = "k:mm";
        }

        if (mCalendar.getTimeInMillis() > 0)
            mValue.setText(DateFormat.format(format, mCalendar));
        else if (mCalendar.getTimeInMillis() == 0) {
            mValue.setText("--.--.----");
        } else {
            mValue.setText("---");
        }
    }

    @Override
    public void onClick(View v) {
        // A time of 0 opens the dialog at the current moment instead of at the epoch. A negative
        // time, as set by setDateTime(null), is passed to the dialog as it is.
        if (mCalendar.getTimeInMillis() == 0)
            mDateTimeDialog.show(Calendar.getInstance());
        else
            mDateTimeDialog.show(mCalendar);
    }

}
