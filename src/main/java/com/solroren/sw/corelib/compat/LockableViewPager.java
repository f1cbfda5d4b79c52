package com.solroren.sw.corelib.compat;

public class LockableViewPager extends androidx.viewpager.widget.ViewPager { public LockableViewPager(android.content.Context c){super(c);} }
