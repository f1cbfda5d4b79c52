package com.solroren.sw.corelib.ui.widgets;

public interface ISpinnerItem {}
