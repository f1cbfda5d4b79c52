package com.solroren.sw.corelib.ui.toolbar.filter;

public class FilterHelper {}
