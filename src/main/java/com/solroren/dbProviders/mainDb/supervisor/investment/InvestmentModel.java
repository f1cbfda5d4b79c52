/*
 * One investment row: guid, name, an int mOty and a double price.
 */
package com.solroren.dbProviders.mainDb.supervisor.investment;

public class InvestmentModel {
    public String mGuid;
    public String mName;
    public int mOty;
    public double mPrice;
}
