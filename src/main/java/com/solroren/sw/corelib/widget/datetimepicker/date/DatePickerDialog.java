package com.solroren.sw.corelib.widget.datetimepicker.date;

public class DatePickerDialog extends androidx.fragment.app.DialogFragment { public interface OnDateSetListener{} }
