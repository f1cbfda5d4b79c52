package com.solroren.sw.core.numpad;

public class TouchDelegateComposite extends android.view.TouchDelegate { public TouchDelegateComposite(android.view.View v){super(new android.graphics.Rect(),v);} }
