/*
 * Hands back already loaded nodes as the children of one parent, attaching each one to it on every
 * read.
 */
package com.solroren.sw.corelib.utils.mlcollection;

import java.util.List;

/**
 * Children already loaded into a list.
 */
public class MLListDataReader implements IMLDataReader {
    private final List<MLItem> mData;
    private final MLItem mParent;

    public MLListDataReader(List<MLItem> data, MLItem parent) {
        mData = data;
        mParent = parent;
    }

    @Override
    public List<MLItem> readAll() {
        for (MLItem item : mData) {
            // A null parent gives level 0; otherwise the level is the parent's plus one.
            item.attach(mParent);
        }
        return mData;
    }
}
