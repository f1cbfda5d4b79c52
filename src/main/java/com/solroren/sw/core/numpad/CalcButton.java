package com.solroren.sw.core.numpad;

public class CalcButton extends android.widget.LinearLayout { public CalcButton(android.content.Context c){super(c);} }
