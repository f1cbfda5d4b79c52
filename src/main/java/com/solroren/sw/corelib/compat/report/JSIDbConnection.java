package com.solroren.sw.corelib.compat.report;

public class JSIDbConnection {}
