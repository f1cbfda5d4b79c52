/*
 * One outlet: a boxed Long id that may be null, a name and an address.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class OutletModel {
    public Long id;
    public String mOutletAddress;
    public String mOutletName;
}
