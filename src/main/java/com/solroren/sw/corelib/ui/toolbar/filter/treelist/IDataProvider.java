package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

public interface IDataProvider<T> {}
