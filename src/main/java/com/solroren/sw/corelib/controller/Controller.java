package com.solroren.sw.corelib.controller;

public interface Controller {}
