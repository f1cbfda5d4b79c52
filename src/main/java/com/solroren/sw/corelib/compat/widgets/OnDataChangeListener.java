package com.solroren.sw.corelib.compat.widgets;

public interface OnDataChangeListener {}
