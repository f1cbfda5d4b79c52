package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

public class MvpActivity<P extends BasePresenter> extends androidx.appcompat.app.AppCompatActivity {}
