package com.solroren.sw.core.numpad;

public interface IRefreshListener {}
