/*
 * Holds one outlet as OutletDao_Impl fills it: mostly ready-to-show text, where the SQL gives '-'
 * for missing data, plus an integer canSale.
 */
package com.solroren.dbProviders.mainDb.supervisor.maps;

public class Outlet {
    public long id;
    public String name;
    public String address;
    public String exCode;
    public String subtype;
    public String networkId;
    public String category;
    public String territory;
    public String castName;
    public String formatName;
    public String owner;
    public String routeName;
    public int canSale;
    public String lastVisit;
    public String merchWorkingDay;
}
