package com.solroren.sw.corelib.utils.mlcollection;

import java.util.List;

/**
 * Reads the children of one node of a multi-level list.
 */
public interface IMLDataReader {

    /** The children, each attached to the node. */
    List<MLItem> readAll();
}
