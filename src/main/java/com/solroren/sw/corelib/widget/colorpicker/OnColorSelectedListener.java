package com.solroren.sw.corelib.widget.colorpicker;

public interface OnColorSelectedListener {}
