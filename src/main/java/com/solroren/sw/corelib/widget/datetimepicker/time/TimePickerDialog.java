package com.solroren.sw.corelib.widget.datetimepicker.time;

public class TimePickerDialog extends androidx.fragment.app.DialogFragment { public interface OnTimeSetListener{} }
