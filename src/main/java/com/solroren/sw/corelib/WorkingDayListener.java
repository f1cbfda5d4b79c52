/*
 * Declares a callback interface with one method that takes no arguments.
 */
package com.solroren.sw.corelib;

public interface WorkingDayListener {

    void onWorkingDay();
}
