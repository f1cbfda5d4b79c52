package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

public class TreeAdapter<T extends com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel> {}
