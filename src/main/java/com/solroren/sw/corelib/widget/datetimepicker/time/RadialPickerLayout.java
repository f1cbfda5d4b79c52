package com.solroren.sw.corelib.widget.datetimepicker.time;

public class RadialPickerLayout extends android.widget.FrameLayout { public RadialPickerLayout(android.content.Context c){super(c);} }
