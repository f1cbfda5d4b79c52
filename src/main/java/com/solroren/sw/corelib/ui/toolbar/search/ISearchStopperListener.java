package com.solroren.sw.corelib.ui.toolbar.search;

public interface ISearchStopperListener {}
