/*
 * Builds a one-row SQL command whose ForceSyncMode column is the configured enforce mode when
 * forced synchronization applies, otherwise 0. It applies when the count of unsynced outlet visits
 * reaches the configured visit limit, or when the last sync time plus the timeout in minutes is
 * not later than local now.
 */
package com.solroren.sw.SWE.force_synchronization.db;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

public class ForceSynchronizationSC extends SqlCmd {
    /**
     * nullif turns a zero limit or timeout into NULL, so that WHEN test yields NULL and is
     * skipped; for example, limit 0 with 5 unsynced visits gives 0 unless the timeout test fires.
     * A missing lastSync defaults to 1900, so any set timeout fires.
     */
    private static final String sSqlCmd = "SELECT" +
            " CASE WHEN notSyncedVisitCount >= notSyncedVisitLimit THEN enforceMode" +
            " WHEN julianday(lastSync,'+'||syncTimeout||' minutes') <= julianday('now','localtime') THEN enforceMode ELSE 0 END ForceSyncMode" +
            " FROM" +
            " (SELECT" +
            " (SELECT count(*) FROM tblOutletCardH WHERE " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + ") notSyncedVisitCount," +
            " nullif((SELECT cast(Value AS integer) FROM tblMobileModuleUserOptions WHERE Code='MandatorySyncAfterVisits'), 0) notSyncedVisitLimit," +
            " nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='MandatorySyncTimeInterval'), '0') syncTimeout," +
            " ifnull((SELECT cast(Value AS integer) FROM tblMobileModuleUserOptions WHERE Code='ForceSyncType'), 0) enforceMode," +
            " ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_id=-661), '1900-01-01 00:00:00') lastSync" +
            ")";

    @Override
    public String getSqlCommand() {
        return sSqlCmd;
    }

}
