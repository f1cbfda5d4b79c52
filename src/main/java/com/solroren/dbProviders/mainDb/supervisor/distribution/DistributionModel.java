package com.solroren.dbProviders.mainDb.supervisor.distribution;

public class DistributionModel {
}
