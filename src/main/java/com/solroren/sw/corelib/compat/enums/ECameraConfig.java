package com.solroren.sw.corelib.compat.enums;

public enum ECameraConfig {}
