package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

/**
 * The view side of a screen contract (the fragment, dialog or activity).
 */
public interface BaseView {
}
