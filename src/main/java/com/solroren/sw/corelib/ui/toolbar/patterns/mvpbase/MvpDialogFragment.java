package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

public class MvpDialogFragment<P extends BasePresenter> extends androidx.fragment.app.DialogFragment {}
