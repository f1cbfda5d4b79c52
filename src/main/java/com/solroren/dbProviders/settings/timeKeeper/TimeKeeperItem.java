package com.solroren.dbProviders.settings.timeKeeper;

public class TimeKeeperItem {
}
