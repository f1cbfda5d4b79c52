package com.solroren.sw.corelib.utils.mlcollection;

/**
 * Gives the reader of the children of a node; the top nodes are the children of a root node of
 * level -1.
 */
public interface IMLReaderProvider {

    IMLDataReader get(MLItem parentEntry);
}
