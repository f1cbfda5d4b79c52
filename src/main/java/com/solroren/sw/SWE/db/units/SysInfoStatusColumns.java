package com.solroren.sw.SWE.db.units;

/**
 * Column of the tables that keep the status of their rows.
 */
public interface SysInfoStatusColumns {
    String STATUS = "Status";
}
