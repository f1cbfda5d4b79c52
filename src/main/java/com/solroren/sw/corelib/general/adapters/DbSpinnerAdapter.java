package com.solroren.sw.corelib.general.adapters;

public class DbSpinnerAdapter {}
