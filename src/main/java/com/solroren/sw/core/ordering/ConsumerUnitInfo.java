package com.solroren.sw.core.ordering;

public interface ConsumerUnitInfo {}
