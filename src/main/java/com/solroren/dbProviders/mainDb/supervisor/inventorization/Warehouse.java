/*
 * One warehouse row, holding its String id wId and its name wName.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

public class Warehouse {
    public String wId;
    public String wName;
}
