package com.solroren.sw.corelib.ui.settings.adapters;

public class SpinnerAdapterInt {}
