package com.solroren.dbProviders.mainDb.supervisor.territory;

public class MerchAuditOutletsModel {
}
