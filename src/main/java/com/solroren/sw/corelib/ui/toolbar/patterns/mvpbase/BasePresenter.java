package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

public class BasePresenter<V extends BaseView, M extends BaseModel> {}
