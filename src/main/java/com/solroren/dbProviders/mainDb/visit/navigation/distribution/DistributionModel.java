package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

public class DistributionModel {
}
