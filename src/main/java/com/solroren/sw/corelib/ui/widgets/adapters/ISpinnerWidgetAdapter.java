package com.solroren.sw.corelib.ui.widgets.adapters;

public interface ISpinnerWidgetAdapter {}
