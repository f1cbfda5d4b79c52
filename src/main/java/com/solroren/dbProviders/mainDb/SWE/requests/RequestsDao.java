/*
 * Declares the request queries. Each takes a String named selection; two return lists and one
 * returns a single model.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

import java.util.List;

/**
 * Queries of this DAO; RequestsDao_Impl carries them out.
 */
public abstract class RequestsDao {
    public abstract List<RequestsModel> getRequestsList(String selection);

    public abstract List<RequestsNotificationsModel> getRequestsNotificationsModels(String selection);

    /**
     * Returns one model rather than a list, unlike the two methods above.
     */
    public abstract RequestCreationModel getRequestCreationModel(String selection);

    /**
     * Each call builds a new RequestsDao_Impl.
     */
    public static RequestsDao get() {
        return new RequestsDao_Impl();
    }
}
