/*
 * Keeps the links between calendar events and org-structure units in tblEventByOrgStructure, and
 * reads the org-structure tree used to pick them. As in the audit code, SQL is built from
 * templates whose bracketed placeholders are filled by String.replace after doubling single
 * quotes. Links are written with Status 2 and removed either by a physical DELETE or by setting
 * Status 9, which the assigned-links query filters out. saveOrgStructure walks the model's
 * id-to-state map, saves or removes each link, and then flags the event row's SyncStatus. The tree
 * queries build MLItemModel lists by level, with an optional vacancy label for units without staff
 * when B_MARS_MODE is on.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemDao;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbEventByOrgStructure {

    /**
     * Placeholder for the column holding a unit's level; it appears both in the select list and in
     * the WHERE filter of SQL_GET_ITEM_BY_LVL.
     */
    public static final String ORGSTRUCTURE_CONDITION_BY_LVL = "[ORGSTRUCTURE_CONDITION_BY_LVL]";

    /**
     * Placeholder for the join condition between tblMobileModuleUserByOrgStructure and
     * tblOrganizationalStructure, which the level-one query lists with a comma and no ON clause.
     */
    public static final String ORGSTRUCTURE_WHERE_CONDITION_BY_LEVEL_ONE =
            "[ORGSTRUCTURE_WHERE_CONDITION]";

    private static final String SQL_GET_ASSIGNED_ORG_STRUCTURE =
            "SELECT eo.OrgStructureID " +
            "FROM tblEventByOrgStructure eo " +
            "WHERE eo.Status <> 9 AND eo.EventId = '[eventId]' ";

    /**
     * Upserts one link. The first SELECT copies an existing row and keeps its State, the second
     * supplies State 0 for a missing row, and LIMIT 1 keeps one of them; either way Status becomes
     * 2.
     */
    private static final String SQL_SAVE =
            "REPLACE INTO tblEventByOrgStructure SELECT eo.EventId, eo.OrgStructureID, eo.State, " +
            "2 " +
            "FROM tblEventByOrgStructure eo " +
            "WHERE eo.EventId = '[eventId]' AND eo.OrgStructureID = '[orgStructureId]' " +
            "UNION ALL " +
            "SELECT '[eventId]', '[orgStructureId]', 0, " +
            "2 LIMIT 1";

    private static final String SQL_DELETE_SYNCED =
            "UPDATE tblEventByOrgStructure SET Status = 9" +
            " WHERE EventId = '[EventId]' AND OrgStructureID = '[OrgStructureID]' ";

    private static final String SQL_DELETE_NOT_SYNCED =
            "DELETE FROM tblEventByOrgStructure WHERE EventId = '[EventId]' AND OrgStructureID = '[OrgStructureID]' ";

    private static final String SQL_FULL_DELETE_SYNCED =
            "UPDATE tblEventByOrgStructure SET Status = 9" +
            " WHERE EventId = '[eventId]' ";

    private static final String SQL_FULL_DELETE_NOT_SYNCED =
            "DELETE FROM tblEventByOrgStructure WHERE EventId = '[eventId]' ";

    /**
     * Name is the unit name plus its staff in parentheses (last, first and middle name), falling
     * back to staff.Name and then to the [staffName] text. Unit 'Team' with LName 'L', FName 'F'
     * and no SName gives 'Team (L F)'. GROUP BY Id keeps one row per unit when several staff links
     * join in.
     */
    private static final String SQL_GET_ITEM_BY_LVL =
            "SELECT os.OrgStructureID Id," +
            " os.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')', ' ('||staff.Name||')','[staffName]') as Name," +
            " os.ParentID ParentId," +
            " [ORGSTRUCTURE_CONDITION_BY_LVL] Level," +
            " ifnull(gl.LValue, '') LevelName," +
            " (SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount," +
            " os.Delegated IsDelegated" +
            " FROM tblOrganizationalStructure os" +
            " LEFT JOIN tblStaffOrganizationalStructureLinks link ON os.OrgStructureID = link.OrgStructureID" +
            " LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id" +
            " LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'" +
            " WHERE os.Status <> 9 AND [ORGSTRUCTURE_CONDITION_BY_LVL] = [lvl]" +
            " GROUP BY Id ORDER BY os.Name COLLATE LOCALIZED ";

    /**
     * Top-level units are those listed for the user in tblMobileModuleUserByOrgStructure. They are
     * reported with Level 1 and no parent, only the main staff link is joined, and they keep that
     * table's SortOrder.
     */
    private static final String SQL_GET_ITEM_BY_LVL_ONE =
            "SELECT os.OrgStructureID Id," +
            " os.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')',' ('||staff.Name||')', '[staffName]') as Name," +
            " null ParentId," +
            " 1 Level," +
            " ifnull(gl.LValue, '') LevelName," +
            " (SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount," +
            " os.Delegated IsDelegated" +
            " FROM tblMobileModuleUserByOrgStructure mo," +
            " tblOrganizationalStructure os" +
            " LEFT JOIN tblStaffOrganizationalStructureLinks link ON os.OrgStructureID = link.OrgStructureID AND link.IsMain" +
            " LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id" +
            " LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'" +
            " WHERE [ORGSTRUCTURE_WHERE_CONDITION]" +
            " GROUP BY Id ORDER BY mo.SortOrder ";

    /**
     * Walks upward from the user's own unit through ParentID to the root, then adds the user's
     * non-main units at level 1. UNION drops duplicate rows, and the result is ordered by level
     * ascending.
     */
    private static final String SQL_GET_MY_ORG_STRUCTURE_HIERARCHY =
            "WITH RECURSIVE r (id, parentId, level) AS (" +
                    " SELECT OrgStructureID, ParentID, Level" +
                    " FROM tblOrganizationalStructure WHERE OrgStructureID = " +
                        "(SELECT OrgStructureID FROM  tblMobileModuleUser LIMIT 1)" +
                    " UNION ALL" +
                    " SELECT s.OrgStructureID, s.ParentID, s.Level" +
                    " FROM tblOrganizationalStructure s,r WHERE s.OrgStructureID = r.parentId )" +

            "SELECT id, level FROM r" +
            " UNION" +
            " SELECT OrgStructureID, 1 from tblMobileModuleUserByOrgStructure" +
            " WHERE isMain = 0" +
            " ORDER BY level asc";

    /**
     * Gives the staff type of the staff linked to the unit as main.
     */
    private static final String SQL_GET_STAFF_TYPE_NAME =
            "SELECT s.StaffTypeName FROM tblStaff s WHERE s.Staff_id IN(SELECT Staff_id FROM tblStaffOrganizationalStructureLinks " +
            " WHERE OrgStructureId = '[ItemId]' AND IsMain = 1)";

    public static List<String> getAssignedOrgStructure(String eventId) {
        return MainDbProvider.queryForList(c -> c.getString(0), SQL_GET_ASSIGNED_ORG_STRUCTURE
                .replace("[eventId]", escapeLiteral(eventId)));
    }

    public static void deleteAssigning(String orgStructureId, String eventId,
                                       boolean isNew) {

        // A new event's link row is deleted outright; otherwise it stays with Status 9, which
        // hides it from getAssignedOrgStructure.
        if (isNew) {
            MainDbProvider.execSQL(SQL_DELETE_NOT_SYNCED
                    .replace("[OrgStructureID]", escapeLiteral(orgStructureId))
                    .replace("[EventId]", escapeLiteral(eventId)));
        } else {
            MainDbProvider.execSQL(SQL_DELETE_SYNCED
                    .replace("[OrgStructureID]", escapeLiteral(orgStructureId))
                    .replace("[EventId]", escapeLiteral(eventId)));
        }
    }

    // Map state 1 (or 0 for a copied event) saves the link, state 2 removes it
    public static void saveOrgStructure( EventModel model) {
        boolean shouldUpdateSyncStatus = false;

        for (String orgStructureId : model.getOrgStructureMap().keySet()) {

            // Unboxing throws NullPointerException if the map holds a null state for a key.
            int status = model.getOrgStructureMap().get(orgStructureId);

            // State 0 is otherwise skipped, but a copied event saves those links as well.
            if (status == 1
                    || (model.mIsCopy && status == 0)) {
                MainDbProvider.execSQL(SQL_SAVE
                        .replace("[orgStructureId]", escapeLiteral(orgStructureId))
                        .replace("[eventId]", escapeLiteral(model.mEventId)));
                // mSyncStatus does not change inside the loop, so the flag ends true only when at
                // least one link was saved or removed and the event's sync status is 0.
                shouldUpdateSyncStatus = model.mSyncStatus == 0;
            } else if (status == 2) {
                deleteAssigning(orgStructureId, model.mEventId, SyncStatusFlag.isNew(model.mSyncStatus));
                shouldUpdateSyncStatus = model.mSyncStatus == 0;
            }
        }

        if (shouldUpdateSyncStatus) {
            // A single update after the loop, not one per link, sets the event's SyncStatus to 1.
            MainDbProvider.execSQL("UPDATE tblEvents SET 'SyncStatus'=1 WHERE EventId='[EventId]'"
                    .replace("[EventId]", escapeLiteral(model.mEventId)));
        }
    }

    public static List<MLItemModel> getOrganizationStructure(int lvl) {
        // For example, lvl 2 keeps units whose ListLevel is 2 and reports that ListLevel as Level.
        // The vacancy label is quote-escaped because it lands inside the '[staffName]' literal;
        // without B_MARS_MODE nothing is appended for a unit with no staff.
        return MLItemDao.get().getMLItemModelList(
                SQL_GET_ITEM_BY_LVL
                        .replace("[lvl]", Integer.toString(lvl))
                        .replace(ORGSTRUCTURE_CONDITION_BY_LVL, "os.ListLevel")
                        .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                                ? " (" + SalesWorksApplication.getContext()
                                .getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                                : "")
        );
    }

    public static List<MLItemModel> getOrganizationStructureByLevelOne() {
        // Follows the same naming rules as the level query, with the join condition filled in so
        // that only the user's listed units come back.
        return MLItemDao.get().getMLItemModelList(
                SQL_GET_ITEM_BY_LVL_ONE
                        .replace(ORGSTRUCTURE_WHERE_CONDITION_BY_LEVEL_ONE, "mo.OrgStructureID=os.OrgStructureID")
                        .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                                ? " (" + SalesWorksApplication.getContext()
                                .getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                                : "")
        );
    }

    public static void delete(String eventId, boolean isNew) {

        if (isNew) {
            MainDbProvider.execSQL(SQL_FULL_DELETE_SYNCED
                    .replace("[eventId]", escapeLiteral(eventId)));
        } else {
            MainDbProvider.execSQL(SQL_FULL_DELETE_NOT_SYNCED
                    .replace("[eventId]", escapeLiteral(eventId)));
        }
    }

    /**
     * Returns unit ids only, from the user's own unit up to the root plus the extra level-1 units,
     * ordered by level.
     */
    public static List<String> getMyOrgStructureHierarchy() {
        return MainDbProvider.queryForList(c -> c.getString(0), SQL_GET_MY_ORG_STRUCTURE_HIERARCHY);
    }

    public static String getStaffTypeName(String id) {
        return MainDbProvider.queryForString(SQL_GET_STAFF_TYPE_NAME.replace("[ItemId]", escapeLiteral(id)));
    }

    /**
     * Entries in state 2 are the ones being removed, so only the other ids are named, with the
     * same optional vacancy suffix the tree queries use.
     */
    public static List<OrgStructureName> getOrgStructureName(HashMap<String, Integer> orgStructureMap) {
        List<String> orgStructureIds = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : orgStructureMap.entrySet()) {
            if (entry.getValue() != 2) {
                orgStructureIds.add(entry.getKey());
            }
        }
        return EventDao.get().getOrgStructureName(orgStructureIds,
                Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext()
                        .getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                        : "");
    }

    /**
     * Same quote doubling as the audit code: a'b becomes a''b, and null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
