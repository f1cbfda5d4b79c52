package com.solroren.sw.corelib.compat.dialog;

public enum EDialogType { Date, DateTime, ShortTime, DayDate, xxxTime }
