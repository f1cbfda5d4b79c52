package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectModel {
}
