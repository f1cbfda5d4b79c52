package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class DocumentListModel {
}
