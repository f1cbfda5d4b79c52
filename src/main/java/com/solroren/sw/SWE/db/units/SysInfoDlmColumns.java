package com.solroren.sw.SWE.db.units;

/**
 * Column of the tables that keep the date of their last modification.
 */
public interface SysInfoDlmColumns {
    String DLM = "Dlm";
}
