package com.solroren.dbProviders.mainDb.content;

public class InfoModel {
}
