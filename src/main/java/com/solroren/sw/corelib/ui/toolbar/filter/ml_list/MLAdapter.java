package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

public class MLAdapter<T extends IMLWValueModel> {}
