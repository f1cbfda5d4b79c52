package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

public class EquipmentFilterAdapter {}
