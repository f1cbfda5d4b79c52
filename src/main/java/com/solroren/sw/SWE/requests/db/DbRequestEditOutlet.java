/*
 * Manages a request to change an outlet's data. A new request starts from the outlet's current
 * data and delivery types; it is edited in tblOutletEditRequest_E and later committed to
 * tblOutletEditRequest or discarded, like DbRequestDeleteOutlet does for closures.
 */
package com.solroren.sw.SWE.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;

public class DbRequestEditOutlet
{
    private static final String TABLE = "tblOutletEditRequest";
    private static final String REQUEST_COLUMNS = DbRequestCreateOutlet.REQUEST_COLUMNS;

    /**
     * The outlet's Appartments value is "house_flat": "12_5" gives House 12 and Flat 5.
     */
    private static final String CREATE_REQUEST_SQL = "INSERT INTO tblOutletEditRequest_E (" + REQUEST_COLUMNS + ")" +
            " SELECT " + REQUEST_COLUMNS + " FROM tblOutletEditRequest WHERE RequestID = ?" +
            " UNION ALL" +
            " SELECT ?, julianday('now', 'localtime'), ifnull(?, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1))," +
            " o.Cust_Id, o.OL_Id, o.OLCode, o.OLTradingName, o.OLDeliveryAddress, o.KLADR_ID," +
            " CASE WHEN instr(o.Appartments, '_') <> 0 THEN substr(o.Appartments, 1, instr(o.Appartments, '_') - 1) ELSE ifnull(o.Appartments, '') END," +
            " ifnull(o.HouseLetter, ''), ifnull(o.Block, ''), ifnull(o.BlockLetter, '')," +
            " CASE WHEN instr(o.Appartments, '_') <> 0 THEN substr(o.Appartments, instr(o.Appartments, '_') + 1) ELSE '' END," +
            " ifnull(o.Place, ''), ifnull(o.OLOpenTime, 0), ifnull(o.OLCloseTime, 0), ifnull(o.OLBreakTimeFrom, 0)," +
            " ifnull(o.OLBreakTimeTo, 0), o.Network_Id, o.ExternalFormat_ID, ''," +
            " NULL, ifnull(c.Latitude, 0), ifnull(c.Longitude, 0), 1, 0," +
            " 0, 0, NULL, 0, 0, julianday('now', 'localtime')," +
            " NULL, 0, 0, 1" +
            " FROM tblOutlets o LEFT JOIN tblOutletCoordinates c ON c.OL_Id = o.OL_Id" +
            " WHERE o.OL_Id = ? AND NOT EXISTS (SELECT 1 FROM tblOutletEditRequest WHERE RequestID = ?)" +
            " LIMIT 1";

    /**
     * A viewed request is read from the committed table. For editing, the working table is seeded
     * from the committed request, or from the outlet for a new one, unless it already holds this
     * request.
     */
    public static RequestCreationModel getRequest(String aRequestID, long aOutletID, boolean aIsStartedRequest, String aOrgStructureID)
    {
        if (!aIsStartedRequest && !DbRequestCreateOutlet.hasData(aRequestID, TABLE))
        {
            if (TextUtils.isEmpty(aRequestID))
                aRequestID = Commons.makeNewGuidForDB();
            MainDbProvider.execSQL(CREATE_REQUEST_SQL, aRequestID, aRequestID, aOrgStructureID, aOutletID, aRequestID);
            MainDbProvider.execSQL(DbNetworks.FILL_DELIVERY_TYPES
                    .replace("[value_from_outlet]", DbNetworks.SQL_DELIVERY_TYPES_FROM_OUTLET)
                    .replace("[table_name]", "tblOutletEditRequest_E")
                    .replace("[REQUEST_ID]", Utils.fixField(aRequestID)));
        }
        else if (!aIsStartedRequest)
        {
            aRequestID = MainDbProvider.queryForString("SELECT RequestID FROM tblOutletEditRequest_E LIMIT 1");
        }
        return RequestsDao.get().getRequestCreationModel(DbRequestCreateOutlet.GET_SQL
                .replace("[table_name]", aIsStartedRequest ? "tblOutletEditRequest" : "tblOutletEditRequest_E")
                .replace("?", "'" + Utils.fixField(aRequestID) + "'"));
    }

    public static void setRequest(RequestCreationModel aRequest)
    {
        DbRequestCreateOutlet.setRequest(aRequest, TABLE);
    }

    public static void saveRequest()
    {
        DbRequestCreateOutlet.saveRequest(TABLE);
    }

    public static void cancelRequest()
    {
        DbRequestCreateOutlet.cancelRequest(TABLE);
    }

    public static void deleteRequest(String aRequestID)
    {
        DbRequestCreateOutlet.deleteRequest(aRequestID, TABLE);
    }
}
