/*
 * Outlet requests as a whole: the lists of unprocessed (not yet sent) and processed requests of
 * all three kinds, closure notifications not yet viewed, the unfinished request in the working
 * tables, and whether a request has its photos and questionnaire answers.
 */
package com.solroren.sw.SWE.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsNotificationsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * Each query is made from one template, filled per kind by getRequestsSql. The list commands join
 * the three kinds with UNION ALL, which works because every kind yields the same columns in the
 * same order.
 */
public class DbRequests
{
    /**
     * One request of each kind; create requests take the outlet's name and address from the
     * request itself. Status names come from the lookup of each request table.
     */
    private static final String SQL_REQUEST_TEMPLATE = "SELECT r.RequestID RequestID, [name] OLTradingName," +
            " ifnull(r.OL_id, 0) OL_Id, [type_name] RequestType, [type_id] RequestTypeId," +
            " strftime('%d.%m.%Y %H:%M', r.CreationDate) CreateDate, [address] OLDeliveryAddress, ifnull(r.Status, 0) Status," +
            " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName = 'dbo.[table]' AND FieldName = 'StatusResult'" +
            " AND LKey = r.StatusResult), ifnull(r.StatusResult, '')) StatusResult," +
            " ifnull(r.CommentCanceling, '') CommentCanceling," +
            " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName = 'dbo.[table]' AND FieldName = 'ReasonsCanceling'" +
            " AND LKey = r.ReasonsCanceling), '') ReasonsCancelingName, ifnull([viewed], 1) Viewed, r.CreationDate SortDate" +
            " FROM [table] r LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_id WHERE [condition]";

    /**
     * Kinds are 0 create, 1 edit and 2 closure. LIMIT applies to the whole union, so at most one
     * row comes back.
     */
    private static final String SQL_UNSAVED_REQUEST = "SELECT RequestID, ifnull(OL_id, 0), " + 0 + " FROM tblOutletCreateRequest_E" +
            " UNION ALL SELECT RequestID, ifnull(OL_id, 0), 1 FROM tblOutletEditRequest_E" +
            " UNION ALL SELECT RequestID, ifnull(OL_id, 0), 2 FROM tblOutletDeleteRequest_E LIMIT 1";

    /**
     * Processed closure requests the user has not seen yet.
     */
    private static final String SQL_NOT_VIEWED_CONDITION = "ifnull(r.Viewed, 0) = 0 AND ifnull(r.StatusResult, 0) <> 0 AND "
            + SyncStatusFlag.qryIsSynced("r.SyncStatus");

    /**
     * The "r." prefixes are removed so the same condition works on the table itself; it marks
     * exactly the rows that hasNotViewedRequests and the notification list select.
     */
    private static final String SQL_SET_VIEWED = "UPDATE tblOutletDeleteRequest SET Viewed = 1 WHERE " +
            SQL_NOT_VIEWED_CONDITION.replace("r.", "");

    /**
     * Both the content link and its file come from the working tables. Rows with Status 9 are not
     * counted, and a NULL Status counts as 2, so such rows are counted.
     */
    private static final String SQL_HAS_CONTENT = "SELECT 1 FROM tblContentByEntity_E ce" +
            " INNER JOIN tblContentFiles_E cf ON cf.ContentID = ce.ContentID" +
            " WHERE ce.EntityId = ? AND ifnull(ce.Status, 2) <> 9 AND ifnull(cf.Status, 2) <> 9";

    /**
     * Every questionnaire for outlet requests has an answer for the request, in the working set
     * (saved locally) or already committed.
     */
    private static final String SQL_HAS_RESPONSES = "SELECT NOT EXISTS (SELECT 1 FROM tblQuestionnaireOnVisit q" +
            " WHERE q.Destination = 1 AND q.Type = 1" +
            " AND julianday('now','localtime','start of day') BETWEEN q.ValidFromDate AND q.ValidToDate" +
            " AND NOT EXISTS (SELECT 1 FROM tmpQuestionnaireResponse r INNER JOIN tmpResponsesH h ON h.Response_Id = r.Response_Id" +
            " WHERE r.RequestID = ? AND h.Document_Id = q.Document_Id AND ifnull(h.Status, 0) <> 0)" +
            " AND NOT EXISTS (SELECT 1 FROM tblQuestionnaireResponse r INNER JOIN tblResponsesH h ON h.Response_Id = r.Response_Id" +
            " WHERE r.RequestID = ? AND h.Document_Id = q.Document_Id))";

    public static DbRequestsListCmd createRequestsList(boolean isProcessed)
    {
        return new DbRequestsListCmd(isProcessed);
    }

    public static DbRequestsNotificationsListCmd createRequestsNotificationsList()
    {
        return new DbRequestsNotificationsListCmd();
    }

    /**
     * Id, outlet id and kind of the request left in the working tables, if any.
     */
    public static String getUnsavedRequestSql()
    {
        return SQL_UNSAVED_REQUEST;
    }

    public static boolean hasNotViewedRequests()
    {
        // Only closure requests can be unviewed; the other kinds read Viewed as 1.
        return MainDbProvider.hasRows(getRequestsSql(ERequestType.OutletDelete, SQL_NOT_VIEWED_CONDITION));
    }

    public static void setRequestsViewed()
    {
        MainDbProvider.execSQL(SQL_SET_VIEWED);
    }

    public static boolean requestHasContent(String requestId)
    {
        return MainDbProvider.hasRows(SQL_HAS_CONTENT, requestId);
    }

    public static boolean requestHasResponses(String requestId)
    {
        // Both placeholders take the same id. The query returns 1 when no questionnaire valid
        // today lacks an answer, so it also returns 1 when there are no such questionnaires. A
        // working answer counts only when its header Status is set and not 0.
        return MainDbProvider.queryForInt(0, SQL_HAS_RESPONSES, requestId, requestId) == 1;
    }

    private static String getRequestsSql(ERequestType type, String condition)
    {
        // Any kind other than edit or closure, including creation, uses the create table.
        String table;
        int typeName;
        switch (type)
        {
            case OutletEdit:
                table = "tblOutletEditRequest";
                typeName = R.string.label_outlet_request_edit;
                break;
            case OutletDelete:
                table = "tblOutletDeleteRequest";
                typeName = R.string.label_outlet_request_delete;
                break;
            default:
                table = "tblOutletCreateRequest";
                typeName = R.string.label_outlet_request_create;
                break;
        }
        boolean isCreation = type == ERequestType.OutletCreation;
        // Creation rows take name and address from the request. Edit and closure rows prefer the
        // outlet's current values and fall back to the request's copy when the LEFT JOIN finds no
        // outlet. The localized kind label is quoted after Utils.fixField, and every "[table]",
        // including in 'dbo.[table]', becomes the request table.
        return SQL_REQUEST_TEMPLATE
                .replace("[name]", isCreation ? "ifnull(r.OLTradingName, '')" : "coalesce(o.OLTradingName, r.OLTradingName, '')")
                .replace("[address]", isCreation ? "ifnull(r.OLDeliveryAddress, '')" : "coalesce(o.OLDeliveryAddress, r.OLDeliveryAddress, '')")
                .replace("[viewed]", type == ERequestType.OutletDelete ? "r.Viewed" : "NULL")
                .replace("[type_name]", "'" + Utils.fixField(SalesWorksApplication.getContext().getString(typeName)) + "'")
                .replace("[type_id]", String.valueOf(type.getId()))
                .replace("[table]", table)
                .replace("[condition]", condition);
    }

    /**
     * Unprocessed requests still wait to be sent; processed ones have been sent.
     */
    public static class DbRequestsListCmd extends SqlCmd
    {
        DbRequestsListCmd(boolean isProcessed)
        {
            // The request row's SyncStatus alone decides which list it belongs to.
            String condition = isProcessed ? SyncStatusFlag.qryIsSynced("r.SyncStatus") : SyncStatusFlag.qryIsNotSynced("r.SyncStatus");
            // ORDER BY sorts the whole union on SortDate, the raw CreationDate, newest first. The
            // formatted CreateDate is not used for sorting because "day.month.year" text would
            // sort by day first.
            mSqlCmd = getRequestsSql(ERequestType.OutletCreation, condition)
                    + " UNION ALL " + getRequestsSql(ERequestType.OutletEdit, condition)
                    + " UNION ALL " + getRequestsSql(ERequestType.OutletDelete, condition)
                    + " ORDER BY SortDate DESC";
        }

        public List<RequestsModel> getItems()
        {
            return RequestsDao.get().getRequestsList(mSqlCmd);
        }
    }

    public static class DbRequestsNotificationsListCmd extends SqlCmd
    {
        DbRequestsNotificationsListCmd()
        {
            // Notifications are only the closure requests that match the not-viewed condition.
            mSqlCmd = getRequestsSql(ERequestType.OutletDelete, SQL_NOT_VIEWED_CONDITION) + " ORDER BY SortDate DESC";
        }

        public List<RequestsNotificationsModel> getItems()
        {
            return RequestsDao.get().getRequestsNotificationsModels(mSqlCmd);
        }
    }
}
