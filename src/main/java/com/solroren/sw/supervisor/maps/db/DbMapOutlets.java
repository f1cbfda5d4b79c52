/*
 * Static access to map outlet data: outlet lookup delegated to OutletDao, a raw SQL check through
 * MainDbProvider.hasRows for whether an outlet had a qualifying visit today, and a Serializable
 * model that holds one outlet's route, visit and audit status.
 */
package com.solroren.sw.supervisor.maps.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.maps.Outlet;
import com.solroren.dbProviders.mainDb.supervisor.maps.OutletDao;

import java.io.Serializable;

public class DbMapOutlets {

    /**
     * Yields a row only when the outlet's latest card is dated today in local time and
     * is not an edit, quick order or draft.
     */
    private static String IS_VISITED_TT_TODAY = "SELECT 1 FROM tblOutletCardH WHERE OL_Id = '[OL_Id]' AND (SELECT date('now','localtime')) = (SELECT date((SELECT MAX(OLCardDate) FROM tblOutletCardH where OL_Id = '[OL_Id]')))" +
            "AND OLCardDate = (SELECT MAX(OLCardDate) FROM tblOutletCardH where OL_Id = '[OL_Id]') " +
            "AND Edit <> 1 AND QuickOrder <>1 AND Draft <>1 ";


    public static Outlet getOutletById(long olId) {
        // Convenience overload that passes a null name and 0 for isAuditor.
        return getOutletById(olId, null, 0);
    }

    public static Outlet getOutletById(long olId, String olName, double isAuditor) {
        return OutletDao.get().getOutletById(olId, olName, isAuditor);
    }

    /**
     * Returns true when the query yields at least one row; for example, olId 57 turns every
     * '[OL_Id]' in the query into '57'.
     */
    public static boolean isVisitedTTToday(long olId) {
        // String.replace fills every [OL_Id] placeholder.
        return MainDbProvider.hasRows(IS_VISITED_TT_TODAY.replace("[OL_Id]", String.valueOf(olId)));
    }

    /**
     * Serializable, so the model can be written with Java object serialization; every field is
     * public and set only by the constructor.
     */
    public static class AuditOutletModel implements Serializable {

        public long mOl_Id;
        public String mOutletName;
        public boolean mIsInRoute;
        public boolean mWasVisited;
        public boolean mWasChecked;
        public String mAuditMerch;
        public double mAuditDate;

        public AuditOutletModel(long olId, String outletName, boolean isInRoute, boolean wasVisited,
                                boolean wasChecked, String auditMerch, double auditDate) {
            this.mOl_Id = olId;
            this.mOutletName = outletName;
            this.mIsInRoute = isInRoute;
            this.mWasVisited = wasVisited;
            this.mWasChecked = wasChecked;
            this.mAuditMerch = auditMerch;
            this.mAuditDate = auditDate;
        }
    }
}
