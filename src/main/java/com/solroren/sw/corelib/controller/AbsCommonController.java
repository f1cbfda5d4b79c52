package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

/**
 * Base of the controllers of data shared by several screens (outlet contracts, content files):
 * they only save and cancel, and are never asked whether they hold data.
 */
public abstract class AbsCommonController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        throw new UnsupportedOperationException("A common controller has no data check");
    }
}
