package com.solroren.sw.corelib.compat.widgets;

public class SmartOnClickListener {}
