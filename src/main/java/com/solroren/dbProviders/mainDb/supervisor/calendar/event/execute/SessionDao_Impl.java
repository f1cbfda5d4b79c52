/*
 * Writes and reads the event-execution session tables through the static MainDbProvider helpers.
 * The two start methods fill the editable tables: startNewSessionHEdit writes the header row and
 * startNewSessionDEdit adds a detail row under the same SessionId. getActivitiesForCurrentSession
 * reads those editable tables back to list the activities allowed for the session.
 * getOutletsSessionList reads the non-editable session tables instead. Numbered ?N placeholders
 * bind to the trailing arguments in order, so one argument can be used in several places within a
 * query.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SessionDao_Impl extends SessionDao {

    @Override
    public void startNewSessionHEdit(String sessionId, String eventId, String comment, boolean isInAccessible, Integer reasonId, long olId) {
        MainDbProvider.execSQL("WITH AllOrgstrActivityTypes AS ("
                        + "SELECT at.ActivityType, oo.OrgStructureID "
                        + "FROM tblOutletOwners oo, tblActivityTypes at "
                        + "WHERE OL_Id = ?6 AND oo.ActivityTypes LIKE '%,' || at.ActivityType || ',%' "
                        + ")"
                        + "REPLACE INTO tblEventExecutionSessionH_E(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode) "
                        + "SELECT ?1, ?2, OrgStructureID "
                        + ", julianday('now', 'localtime'), 0, ?3, 2, ?4, ?5, 0"
                        + ", (SELECT aoat.OrgStructureID FROM AllOrgstrActivityTypes aoat WHERE aoat.OrgStructureID <> mmu.OrgStructureID AND aoat.ActivityType NOT IN (SELECT aat.ActivityType FROM AllOrgstrActivityTypes aat WHERE aat.OrgStructureID = mmu.OrgStructureID) LIMIT 1) DelegatedOrgStructureID"
                        + ", 0 "
                        + "FROM tblMobileModuleUser mmu "
                        + "LIMIT 1"
                , sessionId, eventId, comment, isInAccessible, reasonId, olId);
    }

    @Override
    public void startNewSessionDEdit(String sessionId, int itemTypeId, String itemId) {
        MainDbProvider.execSQL("REPLACE INTO tblEventExecutionSessionD_E(SessionId, ItemTypeId, ItemId)"
                        + " SELECT ?1, ?2, ?3"
                , sessionId, itemTypeId, itemId);
    }

    @Override
    public List<Session> getOutletsSessionList(String dateOptionCode, String orId, int olCategory, int posWarehouseCategory) {
        try (Cursor _cursor = MainDbProvider.query(
                "SELECT mn.SessionId SessionId"
                        + ",mn.Comment Comment"
                        + ", mn.BeginDateTime BeginDateTime"
                        + ", mn.Id Item_Id"
                        + ", mn.ItemName ItemName"
                        + ", mn.ItemTypeId  ItemTypeId"
                        + ",mn.Inaccessible Inaccessible"
                        + ",mn.AttendeesNames AttendeesNames"
                        + ",mn.SyncStatus"
                        + ", (esg.Latitude is not null) HasEventGpsData"
                        + ",(oc.Latitude is not null) HasOutletGpsData"
                        + ",esg.Latitude SessionLatitude"
                        + ", esg.Longitude SessionLongitude"
                        + ", CASE WHEN (SELECT CAST(d1-d2 AS int) days_diff FROM (SELECT julianday('now') d1,julianday(date(mn.BeginDateTime)) d2 )) <= ifnull((SELECT value FROM tblMobileModuleUserOptions WHERE code=?1),0) THEN 1 ELSE 0 END canEditSession "
                        + "FROM( "
                        + "SELECT h.SessionId SessionId"
                        + ", h.Comment Comment"
                        + ", datetime(h.BeginDate) BeginDateTime"
                        + ", ifnull(o.OL_Id, w.posw_id) Id"
                        + ", ifnull(o.OLName, w.Name) ItemName"
                        + ", d.ItemTypeId  ItemTypeId"
                        + ",h.Inaccessible, '' AttendeesNames, h.SyncStatus "
                        + "FROM tblEventExecutionSessionH h "
                        + "LEFT JOIN tblEventExecutionSessionD d ON d.SessionId=h.SessionId "
                        + " LEFT JOIN tblOutlets o ON o.OL_Id=d.ItemId AND d.ItemTypeId=?3 "
                        + "LEFT JOIN tblPOSWarehouses w ON w.POSW_Id = d.ItemId AND d.ItemTypeId=?4 "
                        + "WHERE h.EventId=?2 "
                        + "AND h.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) "
                        + "AND h.Status=2 "
                        + "AND (d.ItemTypeId=?3 OR d.ItemTypeId = ?4)  "
                        + "ORDER BY BeginDateTime DESC "
                        + ")mn "
                        + "LEFT JOIN tblEventSessionGPS esg ON esg.SessionId = mn.SessionId "
                        + "LEFT JOIN tblOutletCoordinates oc ON oc.Ol_Id = mn.Id"
                , dateOptionCode, orId, olCategory, posWarehouseCategory)) {
            final List<Session> _result = new ArrayList<>();
            // Columns are resolved by alias, so the aliases in the SQL above must stay in step
            // with these names.
            String[] _columnNames = _cursor.getColumnNames();
            final int _col_idx_sessionId = MainDbProvider.getColumnIndex(_columnNames, "SessionId");
            final int _col_idx_beginDateTime = MainDbProvider.getColumnIndex(_columnNames, "BeginDateTime");
            final int _col_idx_itemId = MainDbProvider.getColumnIndex(_columnNames, "Item_Id");
            final int _col_idx_itemName = MainDbProvider.getColumnIndex(_columnNames, "ItemName");
            final int _col_idx_itemType = MainDbProvider.getColumnIndex(_columnNames, "ItemTypeId");
            final int _col_idx_syncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
            final int _col_idx_sessionLatitude = MainDbProvider.getColumnIndex(_columnNames, "SessionLatitude");
            final int _col_idx_sessionLongitude = MainDbProvider.getColumnIndex(_columnNames, "SessionLongitude");
            final int _col_idx_attendeesNames = MainDbProvider.getColumnIndex(_columnNames, "AttendeesNames");
            final int _col_idx_inaccessible = MainDbProvider.getColumnIndex(_columnNames, "Inaccessible");
            final int _col_idx_hasEventGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasEventGpsData");
            final int _col_idx_hasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
            final int _col_idx_canEditSession = MainDbProvider.getColumnIndex(_columnNames, "canEditSession");
            while (_cursor.moveToNext()) {
                final Session _item = new Session();
                _item.mSessionId = (_cursor.isNull(_col_idx_sessionId) ? null : _cursor.getString(_col_idx_sessionId));
                _item.mBeginDateTime = (_cursor.isNull(_col_idx_beginDateTime) ? null : _cursor.getString(_col_idx_beginDateTime));
                _item.mItemId = (_cursor.isNull(_col_idx_itemId) ? null : _cursor.getString(_col_idx_itemId));
                _item.mItemName = (_cursor.isNull(_col_idx_itemName) ? null : _cursor.getString(_col_idx_itemName));
                // These two columns are read with getInt without a null check, unlike the nullable
                // boxed fields below.
                _item.itemType = _cursor.getInt(_col_idx_itemType);
                _item.mSyncStatus = _cursor.getInt(_col_idx_syncStatus);
                _item.mSessionLatitude = (_cursor.isNull(_col_idx_sessionLatitude) ? null : Double.valueOf(_cursor.getDouble(_col_idx_sessionLatitude)));
                _item.mSessionLongitude = (_cursor.isNull(_col_idx_sessionLongitude) ? null : Double.valueOf(_cursor.getDouble(_col_idx_sessionLongitude)));
                _item.mAttendeesNames = (_cursor.isNull(_col_idx_attendeesNames) ? null : _cursor.getString(_col_idx_attendeesNames));
                _item.mInaccessible = (_cursor.isNull(_col_idx_inaccessible) ? null : Integer.valueOf(_cursor.getInt(_col_idx_inaccessible)));
                // SQLite returns the IS NOT NULL comparisons as 0 or 1 integers, which become
                // Booleans here.
                _item.hasEventGpsData = (_cursor.isNull(_col_idx_hasEventGpsData) ? null : Boolean.valueOf(_cursor.getLong(_col_idx_hasEventGpsData) != 0L));
                _item.hasOutletGpsData = (_cursor.isNull(_col_idx_hasOutletGpsData) ? null : Boolean.valueOf(_cursor.getLong(_col_idx_hasOutletGpsData) != 0L));
                _item.mCanEditSession = (_cursor.isNull(_col_idx_canEditSession) ? null : Boolean.valueOf(_cursor.getLong(_col_idx_canEditSession) != 0L));
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    @Override
    public List<Activity> getActivitiesForCurrentSession(int olCategory) {
        try (Cursor _cursor = MainDbProvider.query(
                "SELECT a.Activity_Id ACT_Id"
                        + ", a.Name ACT_Name"
                        + ", f.ActivityOrder ACT_Order "
                        + "FROM tblActivities a "
                        + "INNER JOIN ( "
                        + "SELECT e.Activity_Id, e.ActivityOrder "
                        + "FROM ( "
                        + "SELECT at.Activity_Id, at.ActivityOrder"
                        + ", (SELECT count(*) "
                        + "FROM tblEventExecutionSessionD_E "
                        + "WHERE SessionId=h.SessionId AND ItemTypeId=?1 ) olCount "
                        + "FROM tblEventExecutionSessionH_E h "
                        + "INNER JOIN tblEvents e ON h.EventId=e.EventId "
                        + "INNER JOIN tblEventTypes et ON e.EventTypeId=et.EventTypeId "
                        + "INNER JOIN vwActivityTemplateDetailSM at ON et.AT_ID=at.AT_ID "
                        + ") e "
                        + "INNER JOIN ( "
                        + "SELECT at.Activity_Id FROM tblMobileModuleUser u "
                        + "INNER JOIN vwActivityTemplateDetailSM at ON u.AT_ID=at.AT_ID "
                        + ") m ON m.Activity_Id=e.Activity_Id "
                        + "LEFT JOIN ( "
                        + "SELECT DISTINCT at.Activity_Id FROM tblEventExecutionSessionD_E d "
                        + "INNER JOIN tblOutlets o ON d.ItemId=o.Ol_id "
                        + "INNER JOIN vwActivityTemplateDetailSM at ON o.AT_ID=at.AT_ID "
                        + "WHERE d.SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E) "
                        + "AND d.ItemTypeId=?1 "
                        + ") o ON o.Activity_Id=e.Activity_Id "
                        + "WHERE e.olCount<>1 OR o.Activity_Id IS NOT NULL "
                        + ") f ON a.Activity_Id=f.Activity_Id "
                        + "ORDER BY ACT_Order "
                , olCategory)) {
            final List<Activity> _result = new ArrayList<>();
            String[] _columnNames = _cursor.getColumnNames();
            final int _col_idx_actId = MainDbProvider.getColumnIndex(_columnNames, "ACT_Id");
            final int _col_idx_actName = MainDbProvider.getColumnIndex(_columnNames, "ACT_Name");
            final int _col_idx_actOrder = MainDbProvider.getColumnIndex(_columnNames, "ACT_Order");
            while (_cursor.moveToNext()) {
                final Activity _item = new Activity();
                _item.mActId = _cursor.getInt(_col_idx_actId);
                _item.mActName = (_cursor.isNull(_col_idx_actName) ? null : _cursor.getString(_col_idx_actName));
                _item.mActOrder = _cursor.getInt(_col_idx_actOrder);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
