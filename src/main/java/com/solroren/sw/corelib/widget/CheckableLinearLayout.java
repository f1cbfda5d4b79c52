package com.solroren.sw.corelib.widget;

public class CheckableLinearLayout extends android.widget.LinearLayout { public CheckableLinearLayout(android.content.Context c){super(c);} }
