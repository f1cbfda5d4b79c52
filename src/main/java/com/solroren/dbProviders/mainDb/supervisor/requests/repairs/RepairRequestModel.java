package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

public class RepairRequestModel {
}
