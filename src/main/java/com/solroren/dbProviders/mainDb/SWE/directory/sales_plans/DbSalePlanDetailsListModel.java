/*
 * One product line of a sale plan: item, name and four planned measures.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

public class DbSalePlanDetailsListModel {

    public String product_name;
    public int itemId;
    public double packages;
    public double volume;
    public double weight;
    public double money;

}
