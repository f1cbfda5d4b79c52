package com.solroren.dbProviders.settings.sync;

public class SyncTaskEntity {
}
