package com.solroren.sw.corelib.compat.filter.sort;

public enum eSortType { eOff, eAsc, eDesc }
