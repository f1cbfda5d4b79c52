package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

public interface BaseModel {}
