package com.solroren.sw.module.global.utils.filter;

public class FilterItem {}
