package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

public class MvpFragment<P extends BasePresenter> extends androidx.fragment.app.Fragment {}
