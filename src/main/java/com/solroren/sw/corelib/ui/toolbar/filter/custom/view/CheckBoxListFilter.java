package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

public class CheckBoxListFilter extends CustomViewFilter {}
