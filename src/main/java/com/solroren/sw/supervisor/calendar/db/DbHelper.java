package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Small look-ups shared by the event screens.
 */
public class DbHelper {

    private static final String SQL_GET_MERCH_NAME = "SELECT Name FROM tblOrganizationalStructure WHERE OrgStructureID = ?";

    /** Name of the merchandiser (org structure) audited by an event. */
    public static String getMerchName(String merchId) {
        return MainDbProvider.queryForString(SQL_GET_MERCH_NAME, merchId);
    }
}
