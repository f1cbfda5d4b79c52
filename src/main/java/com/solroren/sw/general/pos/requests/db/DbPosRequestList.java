/*
 * Builds the SQL for the per-outlet lists of install, deinstall and movement requests, and runs
 * any of them through PosRequestsDao. All three queries return the same eleven columns, filling
 * the ones a kind lacks with null, so getPosRequestList maps each into PosRequestListModel rows.
 * Each list keeps only Status 2 rows dated within the last 30 days, oldest DLM first, with
 * ExpectedDate as day.month.year text.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;

import java.util.List;

public class DbPosRequestList {

    /**
     * The warehouse join is INNER, so a request without a matching warehouse is hidden; the type
     * and POS joins are LEFT, which gives null names instead. The date bound is midnight 30 days
     * back, and set stores Date as a start of day, so a request from exactly 30 days ago equals
     * the bound and is excluded, while one from 29 days ago is shown.
     */
    private static final String GET_REQUEST_FOR_INSTALL_SQL = "SELECT i.RequestId, " +
            "null OLName, " +
            "null OL_CodeTo, " +
            "t.POSType_Name , " +
            "w.Name , " +
            "p.POS_Name , " +
            "strftime('%d.%m.%Y', i.ExpectedDate) ExpectedDate, " +
            "i.OutOfStock, " +
            "null Reason, " +
            "i.Comment, " +
            SyncStatusFlag.qryIsNotSynced("i.SyncStatus") +
                    " CanEdit " +
                    "FROM vwPOSRequestForInstall i " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = i.POSW_ID " +
            "LEFT JOIN tblPOSTypes t ON t.POSType_Id = i.POSType_ID " +
            "LEFT JOIN tblPOS p ON p.POS_Id = i.POS_Id " +
            "WHERE i.Status = 2 " +
            "AND i.OL_id = [OL_ID] " +
            "AND i.Date > julianday('now', 'localtime', '-30 days', 'start of day') " +
            "ORDER BY i.DLM ASC ";

    /**
     * Also filtered by POS. The lookup join needs a tblGlobalLookup entry for the reason code or
     * the request is left out, and Reason shows that entry's LValue rather than the code.
     */
    private static final String GET_REQUEST_FOR_DEINSTALL_SQL = "SELECT d.RequestId, " +
            "null OLName, " +
            "null OL_CodeTo, " +
            "null POSType_Name, " +
            "w.Name , " +
            "p.POS_Name , " +
            "strftime('%d.%m.%Y', d.ExpectedDate) ExpectedDate, " +
            "null OutOfStock, " +
            "gl.LValue Reason, " +
            "d.Comment, " +
            SyncStatusFlag.qryIsNotSynced("d.SyncStatus") +
                    " CanEdit " +
                    "FROM vwPOSRequestForDeinstall d " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = d.POSW_ID " +
            "INNER JOIN tblPOS p ON p.POS_Id = d.POS_ID " +
            "INNER JOIN tblGlobalLookup gl " +
                        "ON gl.TableName='pos.tblRequestForDeinstall' " +
                        "AND gl.FieldName='Reason' " +
                        "AND gl.LKey = d.Reason " +
            "WHERE d.POS_ID = [POS_ID] " +
            "AND d.Status = 2 " +
            "AND d.OL_id = [OL_ID] " +
            "AND d.Date > julianday('now', 'localtime', '-30 days', 'start of day') " +
            "ORDER BY d.DLM ASC ";

    /**
     * Filtered by the source outlet OL_IdFrom; the LEFT join on OL_IdTo supplies the target outlet
     * name, or null when no outlet matches.
     */
    private static final String GET_REQUEST_FOR_MOVEMENT_SQL = "SELECT m.RequestId, " +
            "o.OLName, " +
            "m.OL_CodeTo, " +
            "null POSType_Name, " +
            "w.Name , " +
            "p.POS_Name , " +
            "strftime('%d.%m.%Y', m.ExpectedDate) ExpectedDate, " +
            "null OutOfStock, " +
            "gl.LValue Reason, " +
            "m.Comment, " +
            SyncStatusFlag.qryIsNotSynced("m.SyncStatus") +
                    " CanEdit " +
                    "FROM vwPOSRequestForMovement m " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = m.POSW_ID " +
            "INNER JOIN tblPOS p ON p.POS_Id = m.POS_ID " +
            "INNER JOIN tblGlobalLookup gl " +
                        "ON gl.TableName='pos.tblRequestForMovement' " +
                        "AND gl.FieldName='Reason' " +
                        "AND gl.LKey = m.Reason " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = m.OL_IdTo " +
            "WHERE m.POS_ID = [POS_ID] " +
            "AND m.Status = 2 " +
            "AND m.OL_IdFrom = [OL_ID] " +
            "AND m.Date > julianday('now', 'localtime', '-30 days', 'start of day') " +
            "ORDER BY m.DLM ASC ";

    /**
     * The ids are numbers, so they are spliced in without quotes.
     */
    public static String createRequestForInstallList(long olId) {
        return GET_REQUEST_FOR_INSTALL_SQL.replace("[OL_ID]", String.valueOf(olId));
    }

    public static String createRequestForDeinstallList(int posId, long olId) {
        return GET_REQUEST_FOR_DEINSTALL_SQL.replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId));
    }

    public static String createRequestForMovementList(int posId, long olId) {
        return GET_REQUEST_FOR_MOVEMENT_SQL.replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId));
    }

    public static String getOlName(long olId) {
        return MainDbProvider.queryForString("SELECT OLName FROM tblOutlets WHERE OL_Id = " + olId);
    }

    public static List<PosRequestListModel> getPosRequestList(String sql) {
        return PosRequestsDao.get().getPosRequestList(sql);
    }
}
