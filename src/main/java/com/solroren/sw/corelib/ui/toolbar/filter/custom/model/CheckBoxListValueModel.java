package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

public class CheckBoxListValueModel {}
