/*
 * Lets the user pick a date, a time or both, and then reports the confirmed Calendar to a
 * listener. The constructor sets the layout, finds the views, chooses the title pattern and widget
 * modes from EDialogType, wires the buttons, and then loads the start value, or the current time,
 * into the widgets and a backup. Changes in the first widget arrive through onChanged and refresh
 * the title. OK builds the result from the widgets, with date and time coming from separate
 * widgets in DateTime mode, and makes it the new Cancel baseline; Cancel puts the backup back.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.compat.widgets.DateTimeWidget;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateTimeDialog extends Dialog implements View.OnClickListener, DateTimeWidget.OnChangedListener {
    private static final Logger LOG = Logger.getLogger(DateTimeDialog.class);

    private DateTimeWidget mDateTimeWidget;
    private DateTimeWidget mDateTimeSecondWidget;
    private Button mButtonOk;
    private Button mButtonCancel;
    private TextView mDialogTitle;
    /**
     * Value shown in the title; onChanged replaces this reference with the Calendar the widget
     * reports.
     */
    private Calendar mDateTime = Calendar.getInstance();
    /**
     * Value Cancel restores; updateData overwrites it, so every show(Calendar) and every OK moves
     * the baseline.
     */
    private final Calendar mDateTimeBackup = Calendar.getInstance();
    private final IOnDateTimeSetListener mListener;
    private EDialogType mDialogType;

    /**
     * DateTime mode keeps this combined pattern because initDialogType sets no format for it.
     */
    private String mDateTimeFormat = DATE_TIME_FORMAT;

    public static final String DATE_FORMAT = "d MMM yyyy";
    public static final String TIME_FORMAT = "k:mm:ss";
    public static final String SHORT_TIME_FORMAT = "k:mm";
    public static final String DATE_TIME_FORMAT = "d MMM yyyy k:mm:ss";
    public static final String DAY_DATE_FORMAT = "EEEE, d MMMM";

    public interface IOnDateTimeSetListener {
        void onDateTimeSet(Calendar dateTime);
    }

    public DateTimeDialog(final Context context, final EDialogType dialogType, final Calendar dateTime, final IOnDateTimeSetListener listener) {
        super(context, R.style.ActivityDialog);

        // dialogType is dereferenced here first, so a null type throws before any view exists.
        LOG.debug("dialog type: " + dialogType.getLabel());

        mListener = listener;
        mDialogType = dialogType;

        // The layout has to be set before initViews can find any view in it.
        initContentView();

        initViews();

        // Runs after initViews because it configures mDateTimeSecondWidget, which initViews looks
        // up only for DateTime.
        initDialogType();

        initButtons();

        // A null start value means the current time.
        final Calendar tempDateTime = dateTime == null ? Calendar.getInstance() : dateTime;

        // Needs mDialogTitle and the format chosen above, because updateData redraws the title.
        updateData(tempDateTime);

        mDateTimeBackup.setTime(tempDateTime.getTime());

        mDateTimeWidget.setDateTime(tempDateTime);
        // Only the first widget reports changes; edits in the second widget reach nothing until OK
        // reads them.
        mDateTimeWidget.setOnChangeListiner(this);
        if(mDialogType == EDialogType.DateTime) {
            mDateTimeSecondWidget.setDateTime(tempDateTime);
        }
    }

    /**
     * Reloads the fields, widgets and title from calendar before showing, which also makes
     * calendar the value Cancel returns to.
     */
    public void show(Calendar calendar) {
        updateData(calendar);

        super.show();
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    // widget types: 1 - date, 2 - time, 3 - short time
    private void initDialogType() {
        // Date and DayDate differ only in title pattern; DateTime splits date and time over two
        // widgets; any other type keeps DATE_TIME_FORMAT and the widget's own mode.
        if(mDialogType == EDialogType.Date) {
            mDateTimeFormat = DATE_FORMAT;
            mDateTimeWidget.setWidgetType(DateTimeWidget.TYPE_DATE);
        }else if(mDialogType == EDialogType.DayDate) {
            mDateTimeFormat = DAY_DATE_FORMAT;
            mDateTimeWidget.setWidgetType(DateTimeWidget.TYPE_DATE);
        } else if(mDialogType == EDialogType.xxxTime){
            mDateTimeFormat = TIME_FORMAT;
            mDateTimeWidget.setWidgetType(DateTimeWidget.TYPE_TIME);
        }else if(mDialogType == EDialogType.ShortTime){
            mDateTimeFormat = SHORT_TIME_FORMAT;
            mDateTimeWidget.setWidgetType(DateTimeWidget.TYPE_SHORT_TIME);
        }
        else if(mDialogType == EDialogType.DateTime){
            mDateTimeWidget.setWidgetType(DateTimeWidget.TYPE_DATE);
            mDateTimeSecondWidget.setWidgetType(DateTimeWidget.TYPE_TIME);
        }
    }

    private void initViews() {
        mDialogTitle = (TextView) findViewById(R.id.dialog_date_time_title);
        mDateTimeWidget = (DateTimeWidget) findViewById(R.id.dialog_date_time_input_picker);
        mDateTimeWidget.setDateTime(mDateTime);

       // mDateTimeSecondWidget stays null outside DateTime mode, which is why updateData checks it
       // for null.
       if(mDialogType == EDialogType.DateTime) {
           LOG.debug("init second date time widget");
           mDateTimeSecondWidget = (DateTimeWidget)findViewById(R.id.dialog_date_time_second_input_picker);
           mDateTimeSecondWidget.setDateTime(mDateTime);
           mDateTimeSecondWidget.setVisibility(View.VISIBLE);

        }else if(mDialogType == EDialogType.ShortTime) {
           // ShortTime hides the layout's third picker area.
           View thirdArea = findViewById(R.id.widget_datetime_picker_third_area);
           thirdArea.setVisibility(View.GONE);
        }
    }

    private void initButtons() {
        mButtonOk = (Button) findViewById(R.id.dialog_date_time_button_ok);
        mButtonOk.setOnClickListener(this);
        mButtonCancel = (Button) findViewById(R.id.dialog_date_time_button_cancel);
        mButtonCancel.setOnClickListener(this);
    }

    private void initContentView() {
        setContentView(R.layout.dialog_date_time_input);
        Window window = getWindow();
        // Full width and content height, applied after setContentView so the window holds the
        // inflated layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void updateData(final Calendar dateTime) {
        // Both fields copy the instant instead of keeping the argument, so later edits to
        // mDateTime or the backup leave the caller's Calendar alone.
        final Date date = dateTime.getTime();
        mDateTime.setTime(date);
        mDateTimeBackup.setTime(date);

        updateTitle();

        if( mDateTimeWidget != null )
            mDateTimeWidget.setDateTime(dateTime);

        if( mDateTimeSecondWidget != null )
            mDateTimeSecondWidget.setDateTime(dateTime);
    }

    private void updateTitle() {
        mDialogTitle.setText(DateFormat.format(mDateTimeFormat, mDateTime));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.dialog_date_time_button_ok == id) {
            Calendar calendar = Calendar.getInstance();
            Calendar widgetCalendar = mDateTimeWidget.getDateTime();
            // The first widget's full value is the base; in DateTime mode the date fields come
            // from it and the hour, minute and second from the second widget, so day D at 09:00
            // plus 14:30:15 gives day D at 14:30:15.
            calendar.setTime(widgetCalendar.getTime());
            if(mDialogType == EDialogType.DateTime) {
                Calendar secondCal = mDateTimeSecondWidget.getDateTime();
                calendar.set(widgetCalendar.get(Calendar.YEAR), widgetCalendar.get(Calendar.MONTH), widgetCalendar.get(Calendar.DATE),
                        secondCal.get(Calendar.HOUR_OF_DAY), secondCal.get(Calendar.MINUTE), secondCal.get(Calendar.SECOND));
            }

            // This also makes the confirmed value the new Cancel baseline. The listener then
            // receives a copy of mDateTime, which later updateData calls leave unchanged.
            updateData(calendar);

            if (mListener != null) {
                mListener.onDateTimeSet((Calendar) mDateTime.clone());
            }

            dismiss();
        } else if (R.id.dialog_date_time_button_cancel == id) {
            // Writes the baseline back into mDateTime, the widgets and the title, so the next show
            // starts from the last confirmed value.
            updateData(mDateTimeBackup);
            mDateTimeWidget.setDateTime(mDateTime);

            dismiss();
        }
    }

    @Override
    public void onChanged(Calendar calendar) {
        // Keeps the widget's Calendar itself, so the title follows each change without copying.
        mDateTime = calendar;
        updateTitle();
    }
}
