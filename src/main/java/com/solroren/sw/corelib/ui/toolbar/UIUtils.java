package com.solroren.sw.corelib.ui.toolbar;

public class UIUtils {}
