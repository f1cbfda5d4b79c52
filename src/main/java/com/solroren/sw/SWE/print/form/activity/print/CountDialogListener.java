package com.solroren.sw.SWE.print.form.activity.print;

/**
 * Gets the numbers of copies and positions chosen in the count dialog.
 */
public interface CountDialogListener {
    void onFinishCountDialog(int copyCount, int positions);
}
