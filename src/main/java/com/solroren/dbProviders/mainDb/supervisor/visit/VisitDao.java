/*
 * Declares twelve reads that each take query text and return rows of event, session, outlet, audit
 * and edit-visit models. get() returns a new VisitDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import com.solroren.dbAnnotations.ResultSet;
import java.util.List;

/**
 * Queries of this DAO; VisitDao_Impl carries them out.
 */
public abstract class VisitDao {
    /**
     * Unlike the other reads, this one returns the dbAnnotations ResultSet type rather than a
     * List.
     */
    public abstract ResultSet<EventWithoutOutletsEntity> getEventWithoutOutletsEntitys(String query);

    /**
     * Returns one AnotherEventSessionModel, where getAnotherEventSessionModels returns a List of
     * them.
     */
    public abstract AnotherEventSessionModel getAnotherEventSessionModel(String query);

    public abstract List<AnotherEventSessionModel> getAnotherEventSessionModels(String query);

    public abstract List<AnotherVisitModel> getAnotherVisitModels(String query);

    public abstract List<OutletsModel> getOutletsModels(String query);

    public abstract List<AuditOutletModel> getAuditOutletModels(String query);

    public abstract List<AuditMerchModel> getAuditMerchModels(String query);

    public abstract List<EditVisitOutletSession> getEditVisitOutletSessions(String query);

    public abstract List<EditVisitOutletModel> getEditVisitOutletModels(String query);

    public abstract List<EditMerchAuditChildModel> getEditMerchAuditChildModels(String query);

    public abstract List<EditMerchAuditGroupModel> getEditMerchAuditGroupModels(String query);

    /**
     * The EventModel here is the one in this package, not the one in territory.
     */
    public abstract List<EventModel> getEventModels(String query);

    public static VisitDao get() {
        return new VisitDao_Impl();
    }
}
