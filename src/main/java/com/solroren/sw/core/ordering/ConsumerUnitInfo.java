package com.solroren.sw.core.ordering;

/**
 * A consumer unit a product can be ordered in: its name and how many basic units it holds.
 */
public interface ConsumerUnitInfo {

    String getName();

    double getBasicUnitQty();
}
