package com.solroren.sw.corelib.controller;

public abstract class AbsController implements Controller {}
