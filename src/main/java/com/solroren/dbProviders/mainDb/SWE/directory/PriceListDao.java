/*
 * Price list query type whose get factory returns a new PriceListDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

import java.util.List;

public abstract class PriceListDao {

    public static PriceListDao get()
    {
        return new PriceListDao_Impl();
    }

    public abstract List<PriceListModel> getPriceList(String query);
}
