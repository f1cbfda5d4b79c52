package com.solroren.sw.corelib.widget.colorpicker;

/**
 * Hears the colour picked in a ColorPickerDialog.
 */
public interface OnColorSelectedListener {

    void onColorSelected(int color);
}
