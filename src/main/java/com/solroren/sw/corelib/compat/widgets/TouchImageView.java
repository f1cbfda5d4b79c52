package com.solroren.sw.corelib.compat.widgets;

public class TouchImageView extends android.widget.ImageView { public TouchImageView(android.content.Context c){super(c);} }
