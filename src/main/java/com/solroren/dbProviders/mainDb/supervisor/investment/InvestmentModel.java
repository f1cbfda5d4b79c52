package com.solroren.dbProviders.mainDb.supervisor.investment;

public class InvestmentModel {
}
