/*
 * Manages an outlet-closure request that is edited in the working table tblOutletDeleteRequest_E
 * and later either committed to tblOutletDeleteRequest or discarded. getRequest seeds the working
 * table, together with the request's activity and delivery-type links, and then reads a model
 * back. setRequest writes the edited fields and derives the validation flags from the outlet's
 * network. saveRequest copies working rows into the main table and clears the working tables,
 * while cancelRequest only clears them. SQL is built by replacing bracketed placeholders and
 * binding positional arguments, so the order of "?" marks must match each argument array.
 */
package com.solroren.sw.SWE.requests.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbRequestDeleteOutlet
{
    /**
     * Yields one text fragment per section of the document, shaped as " UNION ALL SELECT 'sid',
     * (expr), 'pid' ". A missing access rule becomes 1 and a missing parent becomes the literal
     * string 'null'. markResponsesForSave appends these fragments after
     * SQL_ACCESSIBLE_SECTION_HEAD to fill the sections CTE.
     */
    private static final String SAL_ACCESSIBLE_SECTION_QUERIES = "SELECT" +
            " ' UNION ALL SELECT '''||Section_Id||''', ('||ifnull(AccessRuleExpr,'1')||'), '''||ifnull(ParentSection_Id,'null')||''' '" +
            " FROM tblDocumentSections" +
            " WHERE Document_Id='[documentId]'";

    /**
     * Returns 1 when any alternative classification of the request outlet's network appears in the
     * comma list held by preference 583, and 0 otherwise. Both sides are wrapped in commas after
     * spaces are removed, so "3, 15" becomes ",3,15," and id 5 does not match inside ",15,".
     */
    private static final String IS_NATINAL_ACCOUNT = "SELECT " +
            " ifnull((sum(instr(',' || replace((SELECT PrefValue from tblPreferences where pref_id = 583), ' ', '') || ',', ',' || nbac.NetworkAltClassificationId || ',')) > 0), 0) isNationalAccount " +
            " FROM tblNetworkByAltClassification nbac, " +
            "      tblOutlets o, " +
            "      tblOutletDeleteRequest_E dr " +
            " WHERE " +
            "  nbac.Network_ID = o.Network_ID" +
            "  AND dr.RequestID = ? " +
            "  AND o.Ol_Id = dr.OL_id";

    /**
     * The seed row ends in WHERE 0, so it yields nothing. It only fixes the column names sid, expr
     * and pid, which keeps the appended UNION ALL fragments valid even when the document has no
     * sections.
     */
    private static final String SQL_ACCESSIBLE_SECTION_HEAD = "UPDATE tmpResponsesSingleD SET Selected = 1 " +
            " WHERE" +
            " Item_Id IN (WITH sections AS (" +
            "   SELECT null sid, null expr, null pid" +
            "   WHERE 0";

    /**
     * acc_sec starts from sections whose parent is 'null'. A child is added only when both its
     * parent's expression and its own expression are true. The Item_Ids of tmpResponsesSingleD
     * that fall in those sections are the rows that get marked.
     */
    private static final String SQL_ACCESSIBLE_SECTION_MAIN = "), acc_sec as (SELECT sid, expr FROM sections" +
            " WHERE pid = 'null'" +
            " UNION ALL" +
            " SELECT s.sid, 1 FROM acc_sec p, sections s" +
            " WHERE p.sid=s.pid AND p.expr AND s.expr" +
            " )," +
            "items as (SELECT i.Section_Id, s.Item_Id FROM tblDocumentItems i" +
            " INNER JOIN tmpResponsesSingleD s ON s.Item_Id=i.Item_Id" +
            " )" +
            " SELECT i.Item_Id FROM acc_sec f" +
            " INNER JOIN tblDocumentSections s ON f.sid=s.Section_ID" +
            " INNER JOIN items i ON i.Section_ID=s.Section_ID" +
            " ORDER BY s.SortOrder)";

    /**
     * The first branch copies a committed request with the same id into the working table. The
     * second branch builds a default row for the outlet under the id from the second argument,
     * with coordinates defaulting to 0. LIMIT 1 keeps at most one row of the union.
     */
    private static final String CREATE_REQUEST_SQL = "INSERT INTO tblOutletDeleteRequest_E" +
            " (RequestID, CreationDate, OrgStructureID, OL_id, CloseReason, CloseReasonComment," +
            " Latitude, Longitude, StatusResult, SyncStatus, Status, NeedFirstLevelValidation," +
            " NeedSecondLevelValidation, IncompleteInformation, RequestSource, DLM, Viewed," +
            " OLTradingName, OLDeliveryAddress)" +
            "SELECT RequestID, CreationDate, OrgStructureID, OL_id, CloseReason, CloseReasonComment," +
            " Latitude, Longitude, StatusResult, SyncStatus, Status,NeedFirstLevelValidation," +
            " NeedSecondLevelValidation, IncompleteInformation, RequestSource," +
            " julianday('now', 'localtime')," +
            " Viewed, ifnull(OLTradingName, '')OLTradingName, ifnull(OLDeliveryAddress, '')OLDeliveryAddress FROM tblOutletDeleteRequest" +
            " WHERE RequestID=?" +
            " UNION" +
            " SELECT ?, julianday('now', 'localtime'), [ORG_STRUCTURE_ID]," +
            " [OUTLET_ID], 0, '', ifnull(coords.Latitude, 0), ifnull(coords.Longitude, 0), 0, 1, 0, 1, 0, 0, 0," +
            " julianday('now', 'localtime'), 0,outlets.OLTradingName, outlets.OLDeliveryAddress" +
            " FROM tblOutlets outlets" +
            " LEFT JOIN tblOutletCoordinates coords ON coords.OL_Id = outlets.Ol_Id" +
            " WHERE outlets.Ol_Id = [OUTLET_ID]" +
                " LIMIT 1";

    /**
     * Close reason, comment and coordinates are spliced in as text. The remaining "?" marks are
     * bound in the order setRequest passes them, ending with the request id.
     */
    private static final String SET_SQL = "UPDATE tblOutletDeleteRequest_E" +
            " SET OrgStructureID = ?," +
            " CloseReason = '[CLOSE_REASON]'," +
            " CloseReasonComment = '[COMMENT]'," +
            " Latitude = [LATITUDE]," +
            " Longitude = [LONGITUDE]," +
            " isNationalAccount = ?," +
            " NeedFirstLevelValidation = ?," +
            " NeedSecondLevelValidation = ?," +
            " StatusResult = ?," +
            " DLM = julianday('now', 'localtime')" +
            " WHERE RequestID = ?";

    /**
     * Live outlet columns take precedence over the name and address stored in the request, so a
     * request still shows them if the outlet row is gone. Appartments is split at its first '_':
     * "12_5" gives House "12" and Flat "5", while a value with no underscore gives the whole value
     * as House and an empty Flat. Null network and format ids become -2147483648.
     */
    private static final String GET_SQL = "SELECT RequestID, d.CreationDate CreationDate, d.OrgStructureID OrgStructureID," +
            " (SELECT Name FROM tblOrganizationalStructure os" +
            " WHERE os.OrgStructureID LIKE d.OrgStructureID) mOrgStructureName," +
            " d.OL_id OL_id, coalesce(outlets.OLTradingName, d.OLTradingName, '')OLTradingName," +
            " coalesce(outlets.OLDeliveryAddress, d.OLDeliveryAddress, '')OLDeliveryAddress, " +
            " outlets.KLADR_ID KLADR_ID," +
            " ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN" +
            " replace(outlets.Appartments, substr(outlets.Appartments, instr(outlets.Appartments, '_')), '')" +
            " ELSE outlets.Appartments END), '') House," +
            " ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN" +
            " replace(outlets.Appartments, substr(outlets.Appartments, 1, instr(outlets.Appartments, '_')), '')" +
            " ELSE '' END), '') Flat," +
            " ifnull(outlets.HouseLetter, '') HouseLetter, ifnull(outlets.Block, '') Block," +
            " ifnull(outlets.BlockLetter, '') BlockLetter, ifnull(outlets.Place, '') Place," +
            " ifnull(outlets.OLOpenTime, 0) OLOpenTime, ifnull(outlets.OLCloseTime, 0) OLCloseTime," +
            " ifnull(outlets.OLBreakTimeFrom, 0) OLBreakTimeFrom, ifnull(outlets.OLBreakTimeTo, 0) OLBreakTimeTo," +
            " ifnull(outlets.Network_Id,-2147483648) Network_Id, ifnull(outlets.ExternalFormat_ID,-2147483648) ExternalFormat_ID," +
            " ifnull(CloseReasonComment, '') Comment, coalesce(coords.Latitude, d.Latitude, 0)Latitude," +
            " coalesce(coords.Longitude, d.Longitude, 0)Longitude, d.CloseReason CloseReason," +
            " d.SyncStatus SyncStatus, d.Status Status" +
            " FROM [table_name] d" +
            " LEFT JOIN tblOutlets outlets ON outlets.OL_Id = d.OL_id" +
            " LEFT JOIN tblOutletCoordinates coords ON d.OL_Id = coords.OL_Id" +
            " WHERE d.OL_Id = [OUTLET_ID]" +
            " [where_clause]";

    /**
     * REPLACE overwrites any committed row with the same key. After the copy, both working tables
     * are emptied.
     */
    private static final String[] SAVE_SQL = {
            "REPLACE INTO tblOutletDeleteRequest(RequestID, CreationDate, OrgStructureID," +
                    " OL_id, CloseReasonComment, CloseReason, Latitude, Longitude," +
                    " StatusResult, SyncStatus, Status, isNationalAccount, NeedFirstLevelValidation" +
                    " , NeedSecondLevelValidation, StatusResult, IncompleteInformation, RequestSource" +
                    " , DLM, Viewed, OLTradingName, OLDeliveryAddress)" +
                    " SELECT RequestID, CreationDate, OrgStructureID," +
                    " OL_id, CloseReasonComment, CloseReason, Latitude, Longitude," +
                    " StatusResult, SyncStatus, Status, isNationalAccount, NeedFirstLevelValidation" +
                    " , NeedSecondLevelValidation, StatusResult, IncompleteInformation, RequestSource" +
                    " , DLM, Viewed, OLTradingName, OLDeliveryAddress" +
                    " FROM tblOutletDeleteRequest_E",
            "DELETE FROM tblOutletDeleteRequest_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "
    };

    /**
     * Each statement is bound to the same request id, removing the committed request and its
     * links.
     */
    private static final String[] DELETE_SQL = {
            "DELETE FROM tblOutletDeleteRequest WHERE RequestId=? ",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestId=? ",
    };

    /**
     * Empties only the working tables and leaves committed requests untouched.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblOutletDeleteRequest_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "
    };

    /**
     * Lookup keys serve as ids, and the rows are sorted by their localized display names.
     */
    private static final String GET_CLOSURE_REASON_SQL = "SELECT LKey ColumnId, LValue ColumnName" +
            " FROM tblGlobalLookup" +
            " WHERE" +
            " TableName='dbo.tblOutletDeleteRequest'" +
            " AND FieldName='CloseReason'" +
            " ORDER BY ColumnName COLLATE LOCALIZED";

    /**
     * With aIsStartedRequest true, the committed row matching both the outlet and the id is read
     * directly. Otherwise the working table is seeded first, unless it already holds this request.
     */
    public static RequestCreationModel getRequest(String aRequestID, long aOutletID, boolean aIsStartedRequest, String aOrgStructureID)
    {
        String table_name = "tblOutletDeleteRequest_E";

        // hasData also deletes every other request from the working table, so it must run before
        // seeding.
        if (!aIsStartedRequest && !hasData(aRequestID))
        {
            if (TextUtils.isEmpty(aRequestID))
            {
                // An empty id means a new request, so a fresh GUID serves both as the id to copy
                // and as the id to create.
                aRequestID = Commons.makeNewGuidForDB();
            }

            // The third argument is present only when "[ORG_STRUCTURE_ID]" is replaced by "?".
            // Without it, the org structure comes from tblMobileModuleUser.
            Object[] createArgs = aOrgStructureID != null
                    ? new Object[]{aRequestID, aRequestID, aOrgStructureID}
                    : new Object[]{aRequestID, aRequestID};
            MainDbProvider.execSQL(CREATE_REQUEST_SQL
                    .replace("[OUTLET_ID]", String.valueOf(aOutletID))
                    .replace("[ORG_STRUCTURE_ID]", aOrgStructureID != null ? "?" : "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)"),
                    createArgs);
            // Copies the saved links for the request. If none exist, it copies the outlet's
            // current links instead, locating the outlet through the working row inserted just
            // above, so that insert must come first. All four "?" marks take the request id.
            MainDbProvider.execSQL(
                    ("REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E " +
                            "(RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
                            "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status FROM tblOutletRequestActivityTypeDeliveryTypeLinks" +
                            " WHERE RequestID = ? " +
                            "[value_from_outlet]")
                            .replace("[value_from_outlet]", ("UNION ALL " +
                                    "SELECT ?, ActivityType, DeliveryType_ID, julianday('now', 'localtime'), Status " +
                                    "FROM tblOutletActivityTypeDeliveryTypeLinks " +
                                    "WHERE OL_id = (SELECT Ol_Id FROM [table_name] WHERE RequestID = ?) " +
                                    "AND NOT EXISTS (SELECT 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks " +
                                    "WHERE RequestID = ?)")
                                    .replace("[table_name]", table_name)),
                    new Object[]{aRequestID, aRequestID, aRequestID, aRequestID});
        }

        // The request id is escaped and quoted into the where clause only for started requests.
        // The working table needs no filter because hasData has left at most this request in it.
        String sql = GET_SQL
                .replace("[OUTLET_ID]", String.valueOf(aOutletID))
                .replace("[table_name]", aIsStartedRequest ? "tblOutletDeleteRequest" : table_name)
                .replace("[where_clause]", aIsStartedRequest ? "AND d.RequestID = '" + Utils.fixField(aRequestID) + "'" : "");
        return RequestsDao.get().getRequestCreationModel(sql);
    }

    /**
     * Expects the request's row to already exist in the working table, since the update matches by
     * RequestID. A national account turns first-level validation off, second-level validation on
     * and sets StatusResult to 1. Otherwise these are reversed. A negative close reason is stored
     * as 0.
     */
    public static void setRequest(RequestCreationModel aRequest)
    {
        boolean isNationalAccount = MainDbProvider.queryForInt(IS_NATINAL_ACCOUNT, new Object[]{aRequest.mRequestId}) == 1;
        MainDbProvider.execSQL(SET_SQL
                .replace("[CLOSE_REASON]", aRequest.mCloseReason < 0 ? "0" : String.valueOf(aRequest.mCloseReason))
                .replace("[COMMENT]", Utils.fixField(aRequest.mComment))
                .replace("[LATITUDE]", String.valueOf(aRequest.mLatitude))
                .replace("[LONGITUDE]", String.valueOf(aRequest.mLongitude)),
                String.valueOf(aRequest.mOrgStructureID),
                isNationalAccount,
                isNationalAccount ? 0 : 1,
                isNationalAccount ? 1 : 0,
                isNationalAccount ? 1 : 0,
                aRequest.mRequestId);
    }

    /**
     * True while any uncommitted request sits in the working table.
     */
    public static boolean isCurrentDeleteRequest()
    {
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletDeleteRequest_E");
    }

    public static void saveRequest()
    {
        MainDbProvider.execBlock(SAVE_SQL);
    }

    public static void cancelRequest()
    {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Deletes the request first and then its links, using the same id for both statements.
     */
    public static void deleteRequest(String mRequestID)
    {
        for (int i = 0; i < DELETE_SQL.length; i++)
        {
            MainDbProvider.execSQL(DELETE_SQL[i], new Object[]{mRequestID});
        }
    }

    public static List<SpinnerItemModel> getClosureReasons()
    {
        return SpinnerDao.get().getSpinnerItemModels(GET_CLOSURE_REASON_SQL);
    }

    /**
     * Builds a single UPDATE statement from the head, then one fragment per section, then the
     * recursive main part, in that order. The statement is executed once.
     */
    public static void markResponsesForSave(String aDocumentID)
    {
        String sql = SQL_ACCESSIBLE_SECTION_HEAD;
        try (Cursor cursor = MainDbProvider.query(SAL_ACCESSIBLE_SECTION_QUERIES
                .replace("[documentId]", Utils.fixField(aDocumentID))))
        {
            while (cursor.moveToNext())
            {
                sql += cursor.getString(0);
            }
        }
        sql += SQL_ACCESSIBLE_SECTION_MAIN;

        MainDbProvider.execSQL(sql);
    }

    /**
     * With a non-empty id, every other working request is deleted, so the table keeps only this
     * one. With an empty id nothing is deleted, and any leftover row counts as data.
     */
    private static boolean hasData(String aRequestID)
    {
        if (!TextUtils.isEmpty(aRequestID))
        {
            MainDbProvider.execSQL("DELETE FROM tblOutletDeleteRequest_E WHERE RequestID != ?", new Object[]{aRequestID});
        }
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletDeleteRequest_E");
    }
}
