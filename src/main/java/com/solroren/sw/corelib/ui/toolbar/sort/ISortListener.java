package com.solroren.sw.corelib.ui.toolbar.sort;

public interface ISortListener {}
