/*
 * Stores visit headers in tblOutletCardH, where a visit being edited is a row with Edit=1 and a
 * saved visit is a row with Edit=0 under the same OLCard_Id. insertVisit creates the edit row from
 * per-column defaults and remembers its start time in memory, and updateVisit changes that row.
 * updateVisitSaveEdit deletes the saved copy, turns the edit row into the saved one and adds the
 * seconds elapsed since insertVisit, while cancelUriVisitEdit drops the edit row instead. Each of
 * these writes fires Notifier.tblOutletCardH.
 */
package com.solroren.sw.SWE.db.units.Visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DbVisits implements BaseColumns {
    private static final String TABLE_NAME = "tblOutletCardH";

    public static final String OLCARD_ID                                     =  "OLCard_Id";
    public static final String OL_ID                                         =  "Ol_Id";
    public static final String ROUTE_ID                                      =  "Route_Id";
    public static final String OLCARD_DATE                                   =  "OLCardDate";
    public static final String BEGINTIME                                     =  "BeginTime";
    public static final String ENDTIME                                       =  "EndTime";
    public static final String DISTRIBUTIONCAPTUREMODE                       =  "DistributionCaptureMode";
    public static final String FACINGCAPTUREMODE                             =  "FacingCaptureMode";
    public static final String VISITTIMESEC                                  =  "VisitTimeSec";
    public static final String CUSTOMER_ID                                   =  "Cust_id";
    public static final String REASON_ID                                     =  "Reason_Id";
    public static final String COMMENTS                                      =  "Comments";
    public static final String COMMENTSDESTINATION                           =  "CommentsDestination";
    public static final String INACCESSIBLE                                  =  "Inaccessible";
    public static final String SYNCSTATUS                                    =  "SyncStatus";
    public static final String EDIT                                          =  "Edit";
    public static final String MERCH_ID                                      =  "Merch_Id";


    public static final String VISIT_TRANSACTIONS                            =  "Transactions";

    public static final String VISIT_TYPE_ID =  "OLCardType";

    public static final int SYNC_STATUS_SKIP = 255;

    public static final long VISITS_ALL = 0;
    public static final long VISITS_ALL_ACTIVE = 1;

    /**
     * Start time in milliseconds per visit id, put by insertVisit and removed by
     * updateVisitSaveEdit. It is held in memory only, so a visit missing from it is saved with
     * zero added seconds.
     */
    private static final ConcurrentHashMap<Long, Long> sVisitTimeInfo = new ConcurrentHashMap<Long, Long>(2);

    /**
     * Each branch yields (cust_id, prio), and ORDER BY prio, cust_id LIMIT 1 picks one row. The
     * module user's customer wins first; next, only when preference 364 has value 1, comes an
     * outlet customer with a base warehouse, then a customer of the outlet's warehouses, and last
     * the outlet's own customer. Within one priority the lowest cust_id wins.
     */
    private static final String sGET_DEFAULT_CUSTOMER_4_VISIT_QUERY =
            "SELECT cust_id, 0 prio FROM tblMobileModuleUser WHERE cust_id IS NOT NULL " +
            "UNION ALL " +
                // customers with a base warehouse and customers of the outlet's warehouses
                "SELECT cust_id, prio FROM (" +
                    "SELECT c.cust_id, 1 prio FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL UNION ALL "+
                    "SELECT w.cust_id, 2 FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id) x WHERE "+
                // checking switch on
                "EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "UNION ALL "+
                // fallback: the outlet's own customer
                "SELECT cust_id, 3 FROM tblOutlets WHERE ol_id=[outletId] " +
            "ORDER BY prio, cust_id LIMIT 1";

    public static int getDefaultCustomerForVisit(long outletId) {
        // outletId replaces every [outletId] as text, and the long result is narrowed to int.
        return (int) MainDbProvider.queryForLong(sGET_DEFAULT_CUSTOMER_4_VISIT_QUERY.replace("[outletId]", Long.toString(outletId)));
    }


    public static int updateVisit(long visitID, ContentValues values){
        // SyncStatus 0 is written into the caller's ContentValues, so that object changes and the
        // SET list is never empty.
        values.put(SYNCSTATUS, 0);
        // Only this visit's edit row is touched; a saved row with the same id is left as it is.
        int res = update(TABLE_NAME, values, "Edit=1 AND "+ OLCARD_ID +"="+ visitID);

        Notifier.tblOutletCardH.fireEvent();
        return res;
    }

    /**
     * Callback that populateRuleKeeper calls once per column with an id, a second value, a
     * default, insert and update rules and a column name; the constants serve as those values.
     */
    private interface RuleKeeper{
        String EMPTY_STR="";
        String JULIANDAY="_Jx8хD:";
        String JULIANTIME="_Jx8хT:";
        String TIME_ZERO="2415018.5"; //julianday(1899/12/30 00:00)
        String ZERO="0";
        String HYPHEN ="-";
        String M1 = "-1";
        String M1_DOUBLE = "-1.0";
        String P1 = "1";
        String P2 = "2";
        String P9 = "9";
        String P7 = "7";

        void add(String columnId, String columnName, String defValue, Rule insertOption, Rule updateOption, String _columnId);
    }

    /**
     * таблица правил для insert/update значений
     */
    enum Rule{
        /**
         * populateRuleKeeper passes only NO_ACTION, REMOVE, ADD_DEF or null as rules.
         */
        NO_ACTION,
        REMOVE,
        UPDATE_WITH_DEF,
        SET_TO_DEF,
        ADD_DEF
    }
    public static void insertVisit(long visitId, ContentValues additionsValues){
        final ContentValues values = new ContentValues();
        // Only the first and third arguments are used, so each column starts with its default:
        // e.g. ROUTE_ID and MERCH_ID get "-1", FACINGCAPTUREMODE gets "2", COMMENTS gets "", and
        // _id, Cust_id and OLCardType get NULL.
        populateRuleKeeper((id, name, defaultValue, insertOption, updateOption, columnId) -> values.put(id, defaultValue));
        // These puts overwrite the defaults, including the JULIANTIME marker set for BEGINTIME.
        values.put(OLCARD_ID, visitId);
        values.put(EDIT, "1");

        Calendar mCalendar = new GregorianCalendar();
        // One reading of now fills date, begin and end, so a new visit starts with zero length.
        double value = JulianDay.dateToJulianDay(mCalendar);
        values.put(OLCARD_DATE, value);
        values.put(BEGINTIME, value);
        values.put(ENDTIME, value);
        // Caller values go in last and override any default or field set above, OLCard_Id
        // included.
        if(additionsValues!=null){
            values.putAll(additionsValues);
        }
        insert(TABLE_NAME, values);
        // Recorded after the insert from the same calendar, so updateVisitSaveEdit can measure the
        // visit length.
        sVisitTimeInfo.put(visitId, mCalendar.getTimeInMillis());
        Notifier.tblOutletCardH.fireEvent();
    }

    private static int update(String table, ContentValues values, String whereQuery) {
        // Builds "UPDATE [table] SET [k1]=?,[k2]=? WHERE ..."; e.g. {Comments, SyncStatus} for
        // visit 5 gives "UPDATE [tblOutletCardH] SET [Comments]=?,[SyncStatus]=? WHERE Edit=1 AND
        // OLCard_Id=5".
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("[").append(table).append("]").append(" SET ");

        String[] keys = values.keySet().toArray(new String[0]);
        Object[] bind_values = new Object[keys.length];
        int i = 0;
        for (String key : keys) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("[").append(key).append("]").append("=?");
            // Filled in the same loop as the names, so the i-th ? binds the i-th key's value.
            bind_values[i] = values.get(key);
            ++i;
        }
        if(whereQuery!=null){
            sb.append(" WHERE ").append(whereQuery);
        }

        // whereQuery is inserted as raw SQL, not bound.
        return MainDbProvider.execSQL(sb.toString(), bind_values);
    }

    private static void insert(String table, ContentValues values){
        // Builds "REPLACE INTO [table]([k1],[k2])values(?,?)" in two builders joined at the end.
        // REPLACE overwrites a row that conflicts on a unique key instead of failing.
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sb1.append("REPLACE INTO ").append("[").append(table).append("]").append("(");
        sb2.append(")values(");

        String[] keys = values.keySet().toArray(new String[0]);
        Object[] bind_values = new Object[keys.length];
        int i = 0;
        for (String key : keys) {
            if (i > 0) {
                sb1.append(",");
                sb2.append(",");
            }
            sb1.append("[").append(key).append("]");
            sb2.append("?");
            bind_values[i] = values.get(key);
            ++i;
        }
        MainDbProvider.execSQL(sb1.append(sb2).append(")").toString(), bind_values);
    }


    /**
     * get visit
     * @param visitId 0 - all visits, 1 - the visit being edited, otherwise OlCard_Id of a saved visit
     */

    public static Cursor getVisit(long visitId){return MainDbProvider.query("SELECT * FROM "+TABLE_NAME + ((VISITS_ALL_ACTIVE == visitId) ? " WHERE "+EDIT+"=1" : (VISITS_ALL != visitId) ? " WHERE "+EDIT+"=0 AND "+OLCARD_ID+"="+visitId : ""), visitId);}


    /**
     * queries that save the changes of the edited visit
     */

    private static final String[] sSAVE_VISIT_QUERIES = {
        "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=0",
        "DELETE FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=0",
        "DELETE FROM tblOutletCardH WHERE OLCard_Id=[visitId] AND Edit=0",
        "UPDATE tblOutletCardH SET Edit = 0,OLCardType = [OLCardType], SyncStatus = 1,VisitTimeSec =ifnull(VisitTimeSec, 0)+[additionalVisitTime],EndTime = [endTime],OrgStructureID = ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1)) WHERE OLCard_Id = [visitId]",
        "UPDATE tblOutletDistribution SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1",
        "UPDATE tblOutletFacing SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1",
        "UPDATE tblOutletOrderHCustomField SET Edit=0 WHERE Edit=1",
        "UPDATE tblOutletOrderH SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit!=0"
    };

    public static int updateVisitSaveEdit(long visitId, ContentValues values) {
        //calculates additionalVisitTime
        final Calendar mCalendar = new GregorianCalendar();
        long endTimeMills = mCalendar.getTimeInMillis();
        Long value = sVisitTimeInfo.get(visitId);
        if(value==null){value = endTimeMills;} // no start time known
        // Elapsed seconds, rounded to the nearest: a start of 10,000 ms and an end of 75,600 ms
        // give 65.6, written as 66. With no start time recorded, the result is 0.
        String additionalVisitTime = Long.toString(Math.round((endTimeMills - value) / 1000D));

        //calculates endTime
        mCalendar.setTimeInMillis(endTimeMills);
        // endTime is the Julian-day text substituted into the header update.
        String endTime = Double.toString(JulianDay.dateToJulianDay(mCalendar));

        // Only OLCardType is read from values; other entries are ignored, and a missing type is
        // saved as 1.
        String visitTypeId = values.getAsString(VISIT_TYPE_ID);
        // The order matters. Saved rows (Edit=0) of distribution, facing and header are deleted
        // first, because the header UPDATE filters only by OLCard_Id and would otherwise hit both
        // copies; the edit rows are then switched to Edit=0. VisitTimeSec adds to any time already
        // stored, and the custom-field update clears Edit on every row, not only this visit's.
        for (String sql : sSAVE_VISIT_QUERIES) {
            MainDbProvider.execSQL(sql.replace("[visitId]", String.valueOf(visitId))
                    .replace("[additionalVisitTime]", additionalVisitTime)
                    .replace("[endTime]", endTime)
                    .replace("[OLCardType]", (visitTypeId==null) ? "1" : visitTypeId)
            );
        }

        // Once the start time is removed, a later save of the same id adds 0 seconds unless
        // insertVisit runs again.
        sVisitTimeInfo.remove(visitId);
        Notifier.tblOutletCardH.fireEvent();

        // Always MAX_VALUE, whatever the row counts.
        return Integer.MAX_VALUE;
    }


    /**
     * cancel visit (while Editing before saving)
     */

    private static final String[] sCANCEL_VISIT_EDITING_QUERIES = new String[]{
            "DELETE FROM tblOutletCardH WHERE OlCard_Id=[visitId] AND Edit!=0",
            "UPDATE tblOutletCardH SET SyncStatus=1 WHERE OlCard_Id=[visitId] AND Edit=0"
    };


    public static int cancelUriVisitEdit(long visitId) {
        // Deletes this visit's edit row and sets SyncStatus=1 on its saved row, if one exists; the
        // return value is always MAX_VALUE.
        for (String sql : sCANCEL_VISIT_EDITING_QUERIES) {
            MainDbProvider.execSQL(sql.replace("[visitId]", String.valueOf(visitId)));
        }

        Notifier.tblOutletCardH.fireEvent();

        return Integer.MAX_VALUE;
    }



    /**
     * Returns the id of the visit being edited for the outlet
     */
    public static long getNewVisitId(long outletId) {
        // Subquery s holds all edit rows plus the saved rows that have no edit copy. The outer
        // filter keeps only Edit=1, so the result is the outlet's edit row.
        final String newVisitQuery = "SELECT OlCard_id FROM(SELECT * FROM tblOutletCardH WHERE Edit!=0 OR ("+
                                          "OlCard_id NOT IN(SELECT OlCard_id FROM tblOutletCardH WHERE Edit!=0) AND Edit=0)) s " +
                                          "WHERE "+OL_ID+"="+outletId+" AND "+EDIT+"=1";
        return MainDbProvider.queryForLong(newVisitQuery);
    }

    private static void populateRuleKeeper(RuleKeeper keeper) {

        // Arguments per column: id, second value, default, insert rule, update rule, name.
        // insertVisit takes only the id and the default, so _id and OLCard_Id start as NULL.
        keeper.add(BaseColumns._ID, null,  null, Rule.REMOVE, Rule.REMOVE, DbVisits.OLCARD_ID);
        keeper.add(OLCARD_ID,       null,  null, Rule.REMOVE, Rule.REMOVE, DbVisits.OLCARD_ID);
        // The BEGINTIME and ENDTIME defaults are the JULIANTIME marker; insertVisit replaces both
        // with the current time.
        keeper.add(BEGINTIME,       RuleKeeper.ZERO,       RuleKeeper.JULIANTIME, Rule.REMOVE, Rule.REMOVE, DbVisits.BEGINTIME);
        keeper.add(OLCARD_DATE,     null,  null, Rule.REMOVE, Rule.REMOVE, DbVisits.OLCARD_DATE);
        keeper.add(ENDTIME,         null,  RuleKeeper.JULIANTIME, Rule.REMOVE, Rule.REMOVE, DbVisits.ENDTIME);

        keeper.add(REASON_ID,       RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, null, DbVisits.REASON_ID);
        keeper.add(CUSTOMER_ID,   null, null, null, null, DbVisits.CUSTOMER_ID);
        keeper.add(COMMENTS,      RuleKeeper.EMPTY_STR,  RuleKeeper.EMPTY_STR, Rule.NO_ACTION, null, DbVisits.COMMENTS);
        keeper.add(COMMENTSDESTINATION,   RuleKeeper.M1, RuleKeeper.M1,   Rule.NO_ACTION, null, DbVisits.COMMENTSDESTINATION);
        // VisitTimeSec starts at "0", and updateVisitSaveEdit adds the elapsed seconds to it.
        keeper.add(VISITTIMESEC,        null,  RuleKeeper.ZERO, Rule.ADD_DEF, Rule.ADD_DEF, DbVisits.VISITTIMESEC);

        keeper.add(ROUTE_ID,       RuleKeeper.M1,  RuleKeeper.M1, Rule.NO_ACTION, null, DbVisits.ROUTE_ID);

        /**
         * Technical (Base Data)
         */
        keeper.add(SYNCSTATUS,   null,       String.valueOf(0), Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.SYNCSTATUS);
        keeper.add(OL_ID,       null,       RuleKeeper.M1,     Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.OL_ID);
        keeper.add(INACCESSIBLE, null,      RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.INACCESSIBLE);
        keeper.add(DISTRIBUTIONCAPTUREMODE, null,    RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.DISTRIBUTIONCAPTUREMODE);
        keeper.add(FACINGCAPTUREMODE, null,      RuleKeeper.P2,   Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.FACINGCAPTUREMODE);
        keeper.add(MERCH_ID, null,               RuleKeeper.M1,   Rule.NO_ACTION, Rule.ADD_DEF, DbVisits.MERCH_ID);

        // Edit's NULL default is replaced by "1" in insertVisit.
        keeper.add(EDIT,            null,      null, Rule.REMOVE, Rule.REMOVE, DbVisits.EDIT);

        // With no default, OLCardType stays NULL until the visit is saved, when it becomes the
        // caller's type or 1.
        keeper.add(VISIT_TYPE_ID,  null,      null, null, null, DbVisits.VISIT_TYPE_ID);
        keeper.add(VISIT_TRANSACTIONS,  null,     null, null, null,  DbVisits.VISIT_TRANSACTIONS);
    }
}
