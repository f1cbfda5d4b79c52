package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

public interface ITLWValueModel extends com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel {}
