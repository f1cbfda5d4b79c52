package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class CopyDocumentModel {
}
