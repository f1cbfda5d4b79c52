package com.solroren.dbProviders.settings.storage;

public class Storage {
}
