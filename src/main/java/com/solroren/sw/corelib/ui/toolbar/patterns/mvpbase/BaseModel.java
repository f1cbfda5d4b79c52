package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

/**
 * The data side of a screen contract.
 */
public interface BaseModel {
}
