package com.solroren.sw.corelib.widget;

public class EmptyViewUtil {}
