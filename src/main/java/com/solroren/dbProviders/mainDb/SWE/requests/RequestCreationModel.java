package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestCreationModel {
}
