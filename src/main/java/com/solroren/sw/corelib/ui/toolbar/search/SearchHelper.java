package com.solroren.sw.corelib.ui.toolbar.search;

public class SearchHelper {}
