package com.solroren.sw.corelib.compat.dialog;

public interface Node {}
