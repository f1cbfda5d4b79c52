package com.solroren.sw.corelib.logging;

import java.io.Serializable;

/**
 * One log record as {@link Logger} builds it and {@link LogWriter} writes it (it crosses processes
 * inside a Bundle).
 */
public class LogObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String event;
    public String activity;
    public String logLevel;
    public String time;
    public String freeMemory;
    public String freeRam;
    public String batteryCharge;
    public String extras;
}
