package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectTypeModel {
}
