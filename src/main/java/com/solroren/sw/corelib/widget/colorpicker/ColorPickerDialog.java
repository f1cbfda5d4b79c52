package com.solroren.sw.corelib.widget.colorpicker;

public class ColorPickerDialog extends androidx.fragment.app.DialogFragment {}
