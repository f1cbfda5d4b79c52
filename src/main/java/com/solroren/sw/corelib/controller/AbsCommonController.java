package com.solroren.sw.corelib.controller;

public abstract class AbsCommonController extends AbsController {}
