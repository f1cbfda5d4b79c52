package com.solroren.sw.corelib.widget;

public class ListViewEmpty extends android.widget.FrameLayout { public ListViewEmpty(android.content.Context c){super(c);} }
