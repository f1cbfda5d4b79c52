package com.solroren.dbProviders.mainDb.SWE.directory.upl;

public class UplListModel {
}
