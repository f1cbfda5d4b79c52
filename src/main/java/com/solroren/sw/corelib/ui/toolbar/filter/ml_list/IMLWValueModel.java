package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

public interface IMLWValueModel extends com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel {}
