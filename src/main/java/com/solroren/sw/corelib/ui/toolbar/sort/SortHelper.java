package com.solroren.sw.corelib.ui.toolbar.sort;

public class SortHelper { public static class SortModel{} }
