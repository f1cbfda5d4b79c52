package com.solroren.sw.corelib.widget;

public class NestedScrollExpListView extends android.widget.ExpandableListView { public NestedScrollExpListView(android.content.Context c){super(c);} }
