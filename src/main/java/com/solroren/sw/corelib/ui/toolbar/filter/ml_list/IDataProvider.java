package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

public interface IDataProvider<T> {}
