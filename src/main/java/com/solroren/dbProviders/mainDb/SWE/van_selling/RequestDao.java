package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

/**
 * Queries of this DAO; RequestDao_Impl carries them out.
 */
public abstract class RequestDao {
    public abstract List<RequestListModel> getRequestList(String sql);

    public static RequestDao get() {
        return new RequestDao_Impl();
    }
}
