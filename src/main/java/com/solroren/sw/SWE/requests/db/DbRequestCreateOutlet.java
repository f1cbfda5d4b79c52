/*
 * Manages a request to create an outlet. It is edited in the working table
 * tblOutletCreateRequest_E (with its activity and delivery-type links) and later either committed
 * to tblOutletCreateRequest or discarded, like DbRequestDeleteOutlet does for closures.
 */
package com.solroren.sw.SWE.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;

/**
 * All methods are static. The public ones work on the create table, and the package-level ones
 * take a table name so DbRequestEditOutlet runs the same statements on its own table and working
 * table, which have the same columns.
 */
public class DbRequestCreateOutlet
{
    private static final String TABLE = "tblOutletCreateRequest";

    /**
     * Column order must match the value lists in each seeding SELECT, here and in
     * DbRequestEditOutlet, and both sides of the REPLACE in SAVE_SQL; a new request has 37 values,
     * with NeedFirstLevelValidation 1 and SyncStatus 1.
     */
    static final String REQUEST_COLUMNS = "RequestID, CreationDate, OrgStructureID, Cust_id, OL_id, OL_Code," +
            " OLTradingName, OLDeliveryAddress, KLADR_ID, House, HouseLetter, Block, BlockLetter, Flat, Place," +
            " OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Network_ID, ExternalFormat_ID, Comment," +
            " CommentCanceling, Latitude, Longitude, NeedFirstLevelValidation, NeedSecondLevelValidation," +
            " IncompleteInformation, StatusResult, ReasonsCanceling, RequestSource, HasDuplicates, DLM," +
            " AdditionalInfo, Status, IsNationalAccount, SyncStatus";

    /**
     * A committed request with the id is copied into the working table; otherwise a blank request
     * is made under that id for the given territory (else the user's).
     */
    private static final String CREATE_REQUEST_SQL = "INSERT INTO tblOutletCreateRequest_E (" + REQUEST_COLUMNS + ")" +
            " SELECT " + REQUEST_COLUMNS + " FROM tblOutletCreateRequest WHERE RequestID = ?" +
            " UNION ALL" +
            " SELECT ?, julianday('now', 'localtime'), ifnull(?, u.OrgStructureID), NULL, NULL, NULL," +
            " '', '', NULL, '', '', '', '', '', ''," +
            " 0, 0, 0, 0, NULL, NULL, ''," +
            " NULL, 0, 0, 1, 0," +
            " 0, 0, NULL, 0, 0, julianday('now', 'localtime')," +
            " NULL, 0, 0, 1" +
            " FROM (SELECT (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID) u" +
            " WHERE NOT EXISTS (SELECT 1 FROM tblOutletCreateRequest WHERE RequestID = ?)";

    /**
     * Unset ids (no address, network or format chosen) read as -2147483648.
     */
    static final String GET_SQL = "SELECT d.RequestID RequestId, d.OrgStructureID OrgStructureID," +
            " (SELECT Name FROM tblOrganizationalStructure os WHERE os.OrgStructureID LIKE d.OrgStructureID) mOrgStructureName," +
            " ifnull(d.OLTradingName, '') OLTradingName, ifnull(d.OLDeliveryAddress, '') OLDeliveryAddress," +
            " ifnull(d.KLADR_ID, -2147483648) KLADR_ID, ifnull(d.House, '') House, ifnull(d.Flat, '') Flat," +
            " ifnull(d.HouseLetter, '') HouseLetter, ifnull(d.Block, '') Block, ifnull(d.BlockLetter, '') BlockLetter," +
            " ifnull(d.Place, '') Place, ifnull(d.OLOpenTime, 0) OLOpenTime, ifnull(d.OLCloseTime, 0) OLCloseTime," +
            " ifnull(d.OLBreakTimeFrom, 0) OLBreakTimeFrom, ifnull(d.OLBreakTimeTo, 0) OLBreakTimeTo," +
            " ifnull(d.Network_ID, -2147483648) Network_ID, ifnull(d.ExternalFormat_ID, -2147483648) ExternalFormat_ID," +
            " ifnull(d.Latitude, 0) Latitude, ifnull(d.Longitude, 0) Longitude, -1 CloseReason," +
            " ifnull(d.Comment, '') Comment, d.SyncStatus SyncStatus" +
            " FROM [table_name] d WHERE d.RequestID = ?";

    /**
     * 1 when an alternative classification of the network is listed in preference 583 (national
     * accounts, see DbRequestDeleteOutlet).
     */
    static final String IS_NATIONAL_ACCOUNT = "SELECT ifnull((sum(instr(',' || replace((SELECT PrefValue FROM tblPreferences" +
            " WHERE pref_id = 583), ' ', '') || ',', ',' || NetworkAltClassificationId || ',')) > 0), 0)" +
            " FROM tblNetworkByAltClassification WHERE Network_ID = ?";

    /**
     * "[table_name]_E" names the working table. The 24 placeholders are filled by getSetArgs in
     * the same order, with the request id last.
     */
    private static final String SET_SQL = "UPDATE [table_name]_E SET OrgStructureID = ?, OLTradingName = ?," +
            " OLDeliveryAddress = ?, KLADR_ID = ?, House = ?, HouseLetter = ?, Block = ?, BlockLetter = ?, Flat = ?," +
            " Place = ?, OLOpenTime = ?, OLCloseTime = ?, OLBreakTimeFrom = ?, OLBreakTimeTo = ?, Network_ID = ?," +
            " ExternalFormat_ID = ?, Comment = ?, Latitude = ?, Longitude = ?, IsNationalAccount = ?," +
            " NeedFirstLevelValidation = ?, NeedSecondLevelValidation = ?, StatusResult = ?," +
            " DLM = julianday('now', 'localtime') WHERE RequestID = ?";

    /**
     * Links of the saved request are deleted and copied back from the working link table, marked
     * with SyncStatus 1. This must run before the working tables are cleared, because the link
     * DELETE finds its ids in the working request table.
     */
    private static final String[] SAVE_SQL = {
            "REPLACE INTO [table_name] (" + REQUEST_COLUMNS + ") SELECT " + REQUEST_COLUMNS +
                    " FROM [table_name]_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID IN (SELECT RequestID FROM [table_name]_E)",
            "INSERT INTO tblOutletRequestActivityTypeDeliveryTypeLinks (RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus)" +
                    " SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status, 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E",
            "DELETE FROM [table_name]_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E"
    };

    /**
     * Only the working tables are emptied; a committed request stays as it was.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM [table_name]_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E"
    };

    /**
     * Each statement is run on its own with the same request id; the working tables are not
     * touched.
     */
    private static final String[] DELETE_SQL = {
            "DELETE FROM [table_name] WHERE RequestID = ?",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = ?"
    };

    /**
     * A viewed request is read from the committed table. For editing, the working table is seeded
     * (a new request when the id is empty) unless it already holds this request.
     */
    public static RequestCreationModel getRequest(String aRequestID, boolean aIsStartedRequest, String aOrgStructureID)
    {
        // Through && short-circuiting, view mode never calls hasData, so opening a request for
        // viewing does not prune the working table.
        if (!aIsStartedRequest && !hasData(aRequestID, TABLE))
        {
            // A new id matches no committed request, so only the blank-row branch of the insert
            // adds a row.
            if (TextUtils.isEmpty(aRequestID))
                aRequestID = Commons.makeNewGuidForDB();
            // The id is bound three times: for the committed copy, as the new row's RequestID, and
            // in the NOT EXISTS guard; the territory comes third and falls back to the user's when
            // null. Exactly one branch inserts a row.
            MainDbProvider.execSQL(CREATE_REQUEST_SQL, aRequestID, aRequestID, aOrgStructureID, aRequestID);
            // A new request has no outlet to take delivery types from, so that part of the fill is
            // left empty; the request id is written into the text after Utils.fixField.
            MainDbProvider.execSQL(DbNetworks.FILL_DELIVERY_TYPES
                    .replace("[value_from_outlet]", "")
                    .replace("[REQUEST_ID]", Utils.fixField(aRequestID)));
        }
        else if (!aIsStartedRequest)
        {
            // With a non-empty id, hasData has already left only that request, so this reads that
            // id. With an empty id, an unfinished request in the working table is reopened instead
            // of starting a new one.
            aRequestID = MainDbProvider.queryForString("SELECT RequestID FROM tblOutletCreateRequest_E LIMIT 1");
        }
        // The single ? of GET_SQL is replaced in the text by the quoted id, not bound as an
        // argument.
        return RequestsDao.get().getRequestCreationModel(GET_SQL
                .replace("[table_name]", aIsStartedRequest ? "tblOutletCreateRequest" : "tblOutletCreateRequest_E")
                .replace("?", "'" + Utils.fixField(aRequestID) + "'"));
    }

    public static void setRequest(RequestCreationModel aRequest)
    {
        setRequest(aRequest, TABLE);
    }

    public static void saveRequest()
    {
        saveRequest(TABLE);
    }

    public static void cancelRequest()
    {
        cancelRequest(TABLE);
    }

    public static void deleteRequest(String aRequestID)
    {
        deleteRequest(aRequestID, TABLE);
    }

    /**
     * Writes the edited fields into the working row of the table's request; a national-account
     * network goes to the second validation level only.
     */
    static void setRequest(RequestCreationModel aRequest, String aTable)
    {
        // An unset network (Integer.MIN_VALUE) matches no row in tblNetworkByAltClassification,
        // the sum is NULL, and the query gives 0, so the request is not a national account.
        boolean isNationalAccount = isNationalAccount(aRequest.mNetworkId);
        MainDbProvider.execSQL(SET_SQL.replace("[table_name]", aTable), getSetArgs(aRequest, isNationalAccount));
    }

    static void saveRequest(String aTable)
    {
        // The five statements run in the order listed.
        MainDbProvider.execBlock(forTable(SAVE_SQL, aTable));
    }

    static void cancelRequest(String aTable)
    {
        MainDbProvider.execBlock(forTable(CANCEL_SQL, aTable));
    }

    static void deleteRequest(String aRequestID, String aTable)
    {
        for (String sql : forTable(DELETE_SQL, aTable))
            MainDbProvider.execSQL(sql, aRequestID);
    }

    private static String[] forTable(String[] aSql, String aTable)
    {
        // A copy is built so the static arrays keep their placeholder; for example, "DELETE FROM
        // [table_name]_E" with tblOutletEditRequest becomes "DELETE FROM tblOutletEditRequest_E".
        String[] sql = new String[aSql.length];
        for (int i = 0; i < aSql.length; i++)
            sql[i] = aSql[i].replace("[table_name]", aTable);
        return sql;
    }

    private static boolean isNationalAccount(int networkId)
    {
        // Spaces are stripped from the preference value and each list and id is wrapped in commas,
        // so only whole items match: with "5, 12" the list is ",5,12,"; id 12 finds ",12," but id
        // 2 finds no ",2,".
        return MainDbProvider.queryForInt(0, IS_NATIONAL_ACCOUNT, networkId) == 1;
    }

    private static Object[] getSetArgs(RequestCreationModel r, boolean isNationalAccount)
    {
        // A national account gives IsNationalAccount 1, first level 0, second level 1 and
        // StatusResult 1; any other network gives 0, 1, 0 and 0.
        return new Object[]{r.mOrgStructureID, r.mOlName, r.mOlAddress, nullIfUnset(r.mKladrId), r.mHouse,
                r.mHouseLetter, r.mBlock, r.mBlockLetter, r.mFlat, r.mPlace, r.mOpenTime, r.mCloseTime,
                r.mBreakFrom, r.mBreakTo, nullIfUnset(r.mNetworkId), nullIfUnset(r.mExternalFormatId), r.mComment,
                r.mLatitude, r.mLongitude, isNationalAccount ? 1 : 0, isNationalAccount ? 0 : 1,
                isNationalAccount ? 1 : 0, isNationalAccount ? 1 : 0, r.mRequestId};
    }

    private static Integer nullIfUnset(int id)
    {
        // Integer.MIN_VALUE is the value GET_SQL reads for a NULL id, so an untouched id is
        // written back as NULL.
        return id == Integer.MIN_VALUE ? null : id;
    }

    /**
     * With an id, other working requests are dropped first, so at most this one stays.
     */
    static boolean hasData(String aRequestID, String aTable)
    {
        // With an empty id nothing is pruned, so any request left in the working table counts.
        if (!TextUtils.isEmpty(aRequestID))
            MainDbProvider.execSQL("DELETE FROM " + aTable + "_E WHERE RequestID != ?", aRequestID);
        return MainDbProvider.hasRows("SELECT 1 FROM " + aTable + "_E");
    }
}
