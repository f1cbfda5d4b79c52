/*
 * Builds the SQL that reports one outlet's effective license-usage value and the latest end date
 * of a chain of overlapping approved licenses. The outlet id is spliced into the text by plain
 * string replacement in getSqlCommand, so an id set by the constructor or setQueryParams takes
 * effect on the next call.
 */
package com.solroren.sw.SWE.outlet_licenses.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class OutletLicensesSC extends SqlCmd
{
    /**
     * The recursive part starts from licenses with Status 2 that are active today. It then keeps
     * adding licenses of a different type that start on or before a found end date and end no
     * earlier, chaining contiguous coverage; the outer query keeps the row with the latest
     * EndDate. Usage is forced to 0 when preference 127 is 0, when preference 126 is not positive
     * and usage is not 2, or when more days remain than preference 126. With no active license,
     * EndDate is NULL and the day test is not true.
     */
    final private static String sSqlCmd = "WITH RECURSIVE recursiveTable(OLId, LicenseTypeId, StartDate, EndDate) As " +
            "(SELECT ol.OL_Id, ol.LicenseType_Id, ol.StartDate, ol.EndDate " +
            "FROM tblOutletLicenses ol " +
            "WHERE EndDate >= julianday('now', 'localtime', 'start of day') " +
            "AND StartDate <=julianday('now', 'localtime', 'start of day') " +
            "and OL_Id = [OL_Id] AND ol.Status=2 " +
            "UNION " +
            "SELECT ol.OL_Id, ol.LicenseType_Id, ol.StartDate,ol.EndDate " +
            "FROM  tblOutletLicenses ol, recursiveTable rt " +
            "WHERE ol.EndDate >= rt.EndDate " +
            "AND ol.StartDate <= rt.EndDate " +
            "AND ol.OL_Id = rt.OLId " +
            "AND ol.LicenseType_Id != rt.LicenseTypeId " +
            "ORDER BY ol.StartDate  " +
            ") " +
            "SELECT  " +
            "CASE WHEN CAST(p_lic_usg.PrefValue AS INT)=0 " +
            "OR (CAST(p_rmd_days.PrefValue AS INT)<=0 AND o.LicenseUsage <> 2) " +
            "OR tmp.EndDate -" +
            "julianday('now', 'localtime', 'start of day')>CAST(p_rmd_days.prefValue AS INT) " +
            "THEN 0 ELSE o.LicenseUsage  " +
            "END LicenseUsage, tmp.EndDate AS EndDate  " +
            "FROM tblOutlets o, tblPreferences p_lic_usg, tblPreferences p_rmd_days " +
            "LEFT JOIN " +
            "(SELECT * From recursiveTable ORDER BY EndDate DESC LIMIT 1)  " +
            "tmp WHERE o.OL_Id=[OL_Id] AND p_lic_usg.pref_id=127 AND p_rmd_days.pref_id=126;";

    private long mOL_Id = -1;

    public OutletLicensesSC(long OL_Id) {
        mOL_Id = OL_Id;
    }

    @Override
    public String getSqlCommand() {
        // Both [OL_Id] placeholders are replaced with the decimal text of the stored id.
        return sSqlCmd
                .replace("[OL_Id]", String.valueOf(mOL_Id));
    }

    public void setQueryParams(long OL_Id) {
        mOL_Id = OL_Id;
    }
}
