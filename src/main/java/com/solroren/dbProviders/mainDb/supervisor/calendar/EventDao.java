/*
 * Declares the read-only SQL behind the supervisor calendar: event categories filtered by which
 * item types they contain, event types, an event with its linked outlets, sessions and
 * inaccessible reasons, and the user's organisational-structure tree. Each abstract method carries
 * its query in a @Getter or @QueryWrapper annotation, with placeholders such as :eventId: in the
 * text, and callers get an implementation through get(). The only query logic with a body is the
 * public getOrgStructureName, which fills the [items] and [staffName] tokens of
 * SQL_GET_ORGSTRUCTURE_NAMES by text replacement before passing the SQL to its protected overload.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import com.solroren.dbAnnotations.Dao;
import com.solroren.dbAnnotations.Getter;
import com.solroren.dbAnnotations.QueryWrapper;
import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;

import java.util.List;

@Dao
public abstract class EventDao {

    /**
     * Lists categories that have no audit-merch or audit-date item, at least one event type and at
     * least one category item, sorted by Name with the LOCALIZED collation. A stored DefaultColor
     * of 0 is returned as -30107; every category query built from these constants does the same,
     * so their rows never carry 0 as DefaultColor.
     */
    private static final String GET_CATEGORIES_SQL =
            "SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END " +
                    "DefaultColor, c.IsPrivate, c.Status " +
                    "FROM tblEventCategories c " +
                    "WHERE NOT EXISTS ( " +
                    "SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId " +
                    "AND i.ItemTypeId IN (:item_type_audit_merch:, :item_type_audit_date:) ) " +
                    "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
                    "AND EXISTS (SELECT 1 from tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId) " +
                    "[FILTER_WAREHOUSES_AND_OTHERS] " +
                    "ORDER BY c.Name COLLATE LOCALIZED ASC";

    /**
     * Keeps categories whose item set is exactly types 0, 2 and 3. The inner query keeps only rows
     * of those types, needs exactly three item rows in the category, and needs three distinct
     * types among the kept rows. Items {0,2,3} pass, {0,2,3,4} fail on the total of 4, and {0,2,2}
     * fail with only 2 distinct types.
     */
    private static final String GET_CATEGORIES_AUDIT_TA_SQL =
            "SELECT EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor " +
                    "END DefaultColor, IsPrivate, Status FROM tblEventCategories c WHERE " +
                    "EXISTS ( " +
                    "SELECT i.EventCategoryId FROM tblEventCategoryItems i WHERE " +
                    "i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId " +
                    "IN (0, 2, 3) AND (SELECT count(*) FROM tblEventCategoryItems WHERE " +
                    "EventCategoryId = c.EventCategoryId)=3 GROUP BY i.EventCategoryId HAVING " +
                    "COUNT(DISTINCT ItemTypeId) = 3 " +
                    ") AND EXISTS " +
                    "(SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
                    "ORDER BY c.Name COLLATE LOCALIZED ASC";

    /**
     * The inner join requires a mandatory (IsOptional = 0) item of the outlets type bound to
     * :item_type_outlets_id:; audit-merch and audit-date categories are excluded, and the category
     * needs an event type.
     */
    private static final String GET_CATEGORIES_AUDIT_TERRITORY_SQL = "SELECT c.EventCategoryId EventCategoryId, " +
            "Name, " +
            "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
            "IsPrivate, " +
            "c.Status Status " +
            "FROM tblEventCategories c " +
            "INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId " +
            "WHERE ci.ItemTypeId = :item_type_outlets_id: " +
            "AND ci.IsOptional = 0 " +
            "AND NOT EXISTS " +
            "(SELECT 1 " +
            "FROM tblEventCategoryItems i " +
            "WHERE i.EventCategoryId = c.EventCategoryId " +
            "AND i.ItemTypeId IN (:item_type_audit_merch:, :item_type_audit_date:) ) " +
            "AND EXISTS " +
            "(SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
            "[FILTER_WAREHOUSES_AND_OTHERS] " +
            "ORDER BY c.Name COLLATE LOCALIZED ASC";

    /**
     * The join requires at least one item, and the filters reject any mandatory type-0 item or any
     * item of type 2 or 3; DISTINCT folds the join's one row per item into one row per category.
     */
    private static final String GET_CATEGORIES_VISIT_WITHOUT_TT =
            "SELECT DISTINCT c.EventCategoryId, c.Name, " +
                    "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor," +
                    " c.IsPrivate, " +
                    "c.Status " +
                    "FROM tblEventCategories c " +
                    "INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId " +
                    "WHERE NOT EXISTS( SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND " +
                    "ItemTypeId = 0 AND " +
                    "IsOptional = 0) " +
                    "AND i.EventCategoryId NOT IN( SELECT EventCategoryId FROM tblEventCategoryItems WHERE " +
                    "ItemTypeId = 2 OR " +
                    "ItemTypeId = 3) [FILTER_WAREHOUSES_AND_OTHERS] ORDER BY c.Name COLLATE LOCALIZED ASC";

    private static final String GET_CATEGORY_SQL =
            "SELECT EventCategoryId,Name," +
                    "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor," +
                    "IsPrivate,Status " +
                    "FROM tblEventCategories " +
                    "WHERE EventCategoryId=:categoryId:";


    /**
     * The CTE builds a signature per category by concatenating ItemTypeId and IsMultiSelect for
     * each item and joining them with group_concat, so items (0, multi 1) and (2, multi 0) give
     * '01,20'. Categories whose signature equals that of :categoryId: are returned, the given
     * category included. If it has no items, the subquery yields NULL, the comparison is never
     * true and the list is empty.
     */
    private static final String GET_CATEGORIES_VISIT_FOR_CLONE =
            "WITH EventCharacteristics AS ( " +
                    "SELECT " +
                    "eci.EventCategoryId, " +
                    "group_concat( eci.ItemTypeId || eci.IsMultiSelect ) characteristics " +
                    "FROM tblEventCategoryItems eci " +
                    "GROUP BY eci.EventCategoryId " +
                    ") " +
                    "SELECT c.EventCategoryId, c.Name, " +
                    "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
                    "c.IsPrivate, " +
                    "c.Status " +
                    "FROM tblEventCategories c " +
                    "INNER JOIN EventCharacteristics ec ON c.EventCategoryId = ec.EventCategoryId " +
                    "WHERE ec.characteristics == " +
                    "( " +
                    "SELECT characteristics " +
                    "FROM EventCharacteristics " +
                    "WHERE EventCategoryId = :categoryId:" +
                    ")";
    private static final String FILTER_WAREHOUSES_AND_OTHERS =
            " AND NOT EXISTS " +
                    "( " +
                    "SELECT 1 " +
                    "FROM ( " +
                    "SELECT count(ItemTypeId) others, " +
                    "1 = ( " +
                    "SELECT inn.ItemTypeId " +
                    "FROM tblEventCategoryItems inn " +
                    "WHERE inn.EventCategoryId = c.EventCategoryId " +
                    "AND inn.ItemTypeId = 4 " +
                    ") warehouses " +
                    "FROM tblEventCategoryItems " +
                    "WHERE EventCategoryId = c.EventCategoryId " +
                    "AND (ItemTypeId = 0 " +
                    "OR ItemTypeId = 1) " +
                    ") i " +
                    "WHERE i.others > 0 " +
                    "AND i.warehouses IS NOT NULL " +
                    ") ";

    /**
     * For each node assigned in tblMobileModuleUserByOrgStructure, o ranges over every node whose
     * TreeNodeHierarchy starts with that node's hierarchy: the node and its whole subtree.
     * ChildCount counts direct children only. CheckEnabled is 1 when MMMode is 0 or 2 and the row
     * is not the assigned node itself; ifnull turns a NULL result into 0. Sorting by SortOrder,
     * then hierarchy, puts each node ahead of the nodes whose path extends it.
     */
    private static final String SQL_GET_MY_ORGSTRUCTURE_TREE = "SELECT " +
            "o.OrgStructureID Id," +
            "o.ParentId," +
            "o.ListLevel Level," +
            "o.Name," +
            "gl.LValue LevelName, " +
            "(SELECT count(*) FROM tblOrganizationalStructure co WHERE co.ParentID=o.OrgStructureID) ChildCount," +
            "ifnull(o.MMMode IN(0,2) AND m.OrgStructureID!=o.OrgStructureID, 0) CheckEnabled," +
            "o.Delegated " +
            "FROM tblMobileModuleUserByOrgStructure m, tblOrganizationalStructure mo, tblOrganizationalStructure o" +
            " LEFT JOIN tblGlobalLookup gl ON gl.LKey=o.Level AND gl.TableName='tblOrganizationalStructure' AND gl.FieldName='Level'" +
            " WHERE m.OrgStructureID=mo.OrgStructureID" +
            " AND o.TreeNodeHierarchy LIKE mo.TreeNodeHierarchy||'%'" +
            " ORDER BY m.SortOrder, o.TreeNodeHierarchy";

    /**
     * The suffix is ' (LName FName SName)' when the main staff link has a last name, else '
     * (Name)', else the [staffName] text. In SQLite, || yields NULL when any part is NULL, which
     * is what makes coalesce fall through; FName and SName are wrapped in ifnull, so only a
     * missing LName drops the first form.
     */
    private static final String SQL_GET_ORGSTRUCTURE_NAMES = "SELECT os.OrgStructureID Id, " +
            "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')'," +
            "' ('||st.Name||')', '[staffName]') " +
            "Name, gl.LValue Lvl FROM tblOrganizationalStructure os " +
            "LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND " +
            "gl.FieldName = 'Level' " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND " +
            "osl.IsMain = 1 " +
            "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "WHERE os.OrgStructureID IN ([items]) " +
            "ORDER BY os.Name COLLATE LOCALIZED ";

    /**
     * Returns a new EventDao_Impl on each call; nothing is cached here.
     */
    public static EventDao get() {
        return new EventDao_Impl();
    }

    @Getter(query = SQL_GET_MY_ORGSTRUCTURE_TREE)
    public abstract List<ModelItemML> getOrganizationStructure();

    @Getter(query = "SELECT lValue " +
            "FROM tblGlobalLookup " +
            "WHERE FieldName = 'EventType' " +
            "AND LKey = :type:")
    public abstract String getCategoryByType(String type);

    /**
     * One row per outlet linked with EntityTypeId 0. The third column repeats the event's count of
     * distinct linked outlet ids, so an event with three outlets gives three rows, each carrying
     * 3.
     */
    @Getter(query = "SELECT tblOutlet.OutletID, tblOutlet.OutletName, " +
            "(SELECT  count(DISTINCT StrEntityID) from tblEventEntityLinks " +
            "WHERE EventID=:eventId: AND EntityTypeId=0) " +
            "FROM tblOutlet " +
            "INNER JOIN tblEventEntityLinks el ON el.StrEntityID=tblOutlet.OutletId AND " +
            "el.EntityTypeId=0 " +
            "WHERE el.EventId=:eventId:")
    public abstract List<OutletInfoModel> getOutletInfoModels(String eventId);

    /**
     * TotalOutlets counts type-0 links without DISTINCT. DateOperation is the latest log date
     * whose NewState is neither canceled nor deleted, falling back to DateStart when there is
     * none. A missing Mode becomes 0; a missing AllowEditOutlet or isReadyToExecute becomes 1.
     */
    @Getter(query = "SELECT e.EventId, e.Name, e.DateStart, e.Color, e.Description, " +
            "(SELECT  count(StrEntityID) from tblEventEntityLinks WHERE EventID=:eventId: AND EntityTypeId=0 ) TotalOutlets, " +
            "ifnull(e.Mode, 0), ifnull((" +
            "SELECT DateOperation " +
            "FROM tblEventOperationLog " +
            "WHERE EventId = e.EventId AND NewState NOT IN (" + EventState.CANCELED + ", " + EventState.DELETED + ") " +
            "ORDER BY DateOperation DESC LIMIT 1), " +
            "e.DateStart) DateOperation, " +
            "ifnull(e.AllowEditOutlet, 1), " +
            "ifnull(e.isReadyToExecute, 1) AS IsReadyToExecute " +
            "FROM tblEvents e " +
            "WHERE e.EventId=:eventId:")
    public abstract List<EventInfoWarehouseModel> getEventInfoWarehouseModels(String eventId);


    /**
     * getById reads the event row and getLinkedItems its links; fillWith names EventEntity as the
     * row type. Each link's label is 'Name [code]', using InternalCode when it is non-null and
     * non-empty, else OutletCode. The outer join keeps links with no matching outlet, and their
     * label is NULL because Name is NULL.
     */
    @QueryWrapper(getById = "SELECT EventId,EventTypeId,Name,Description,DateStart,CreationDate,DateEnd,EventState," +
            "Level,Color,SyncStatus,HasNoSessions," +
            "Mode,IsScheduled,DateOperation,AllowEditDate,isReadyToExecute AS IsReadyToExecute, RecurrenceId, " +
            "TotalOutlets, RouteId, ConnectedToMe, WasRemoved, LinkedToOrgStructureID, HasLink," +
            " AllowEditOutlet AS IsEditOutlet, AllowEditStaff AS IsEditStaff " +
            "FROM tblEvents " +
            "WHERE EventId=:eventId:",
            getLinkedItems = "SELECT EntityTypeId, StrEntityId, e.Name || ' ' || CASE "
                    + "WHEN InternalCode IS NOT NULL AND InternalCode != '' THEN '['|| InternalCode ||']' "
                    + "ELSE '['|| OutletCode ||']' END FROM tblEventEntityLinks ee"
                    + " LEFT OUTER JOIN tblOutlet e ON e.OutletID = ee.StrEntityID "
                    + " WHERE EventId=:eventId: "
                    + " ORDER BY e.Name COLLATE LOCALIZED ASC",
            fillWith = EventEntity.class)
    public abstract ResultSet<EventEntity> getEventEntitys(String eventId);


    /**
     * Same event row as getEventEntitys plus VisitedOutlets. Links are grouped by StrEntityId, so
     * an entity linked several times appears once, with EntityTypeId taken from one of its rows.
     */
    @QueryWrapper(getById = "SELECT EventId,EventTypeId,Name,Description,DateStart,CreationDate,DateEnd,EventState," +
            "Level,Color,SyncStatus,HasNoSessions,Mode,IsScheduled,DateOperation,AllowEditDate,isReadyToExecute AS IsReadyToExecute," +
            "TotalOutlets, VisitedOutlets, RouteId, ConnectedToMe, WasRemoved, LinkedToOrgStructureID, HasLink, " +
            " AllowEditOutlet AS IsEditOutlet, AllowEditStaff AS IsEditStaff " +
            "FROM tblEvents " +
            "WHERE EventId=:eventId:",
            getLinkedItems = "SELECT EntityTypeId,StrEntityId FROM tblEventEntityLinks WHERE EventId=:eventId: GROUP BY StrEntityId",
            fillWith = EventWarehouseEntity.class)
    public abstract ResultSet<EventWarehouseEntity> getEventWarehouseEntitys(String eventId);

    /**
     * A reason linked to the event more than once is listed once, because it is matched through
     * IN.
     */
    @Getter(query = "SELECT InaccessibleReasonId, Name " +
            "FROM tblInaccessibleReason " +
            "WHERE InaccessibleReasonId IN (SELECT InaccessibleReasonId " +
            "FROM tblInaccessibleReasonLinks " +
            "WHERE EventId =:eventId:) " +
            "ORDER BY  Name COLLATE LOCALIZED ASC")
    public abstract List<InaccessibleReasonModel> getInaccessibleReasonModels(String eventId);


    /**
     * The first branch returns the event's parent with isAttendee 0, the second its children with
     * isAttendee 1. An event with no parent yields only its children; one with neither yields an
     * empty list.
     */
    @Getter(query = "SELECT EventId, DateStart, DateEnd, 0 as isAttendee " +
            " FROM tblEvents " +
            " WHERE EventId IN  " +
            " (SELECT EventParentId FROM tblEvents WHERE EventId=:eventId:) " +
            " UNION ALL " +
            " SELECT EventId, DateStart, DateEnd, 1 as isAttendee " +
            " FROM tblEvents WHERE EventParentId=:eventId:")
    public abstract List<EventAttendeesAndSessionsModel> getEventAttendeesAndSessionsModels(String eventId);

    /**
     * Joins each item to its event type through ItemTypeId = EventTypeId; the inner join drops
     * items with no matching type. getEventItemModels runs the same query into a List.
     */
    @Getter(query = "SELECT tblEventCategoryItems.ItemTypeId, " +
            "tblEventTypes.Name, " +
            "tblEventCategoryItems.IsMultiSelect, " +
            "tblEventCategoryItems.IsOptional, " +
            "tblEventTypes.Duration " +
            "FROM tblEventCategoryItems " +
            "INNER JOIN tblEventTypes ON tblEventCategoryItems.ItemTypeId = tblEventTypes.EventTypeId " +
            "WHERE tblEventCategoryItems.EventCategoryId=:categoryId:")
    public abstract ResultSet<EventCategoryItem> getEventCategoryItems(String categoryId);

    @Getter(query = "SELECT tblEventCategoryItems.ItemTypeId, " +
            "tblEventTypes.Name, " +
            "tblEventCategoryItems.IsMultiSelect, " +
            "tblEventCategoryItems.IsOptional, " +
            "tblEventTypes.Duration " +
            "FROM tblEventCategoryItems " +
            "INNER JOIN tblEventTypes ON tblEventCategoryItems.ItemTypeId = tblEventTypes.EventTypeId " +
            "WHERE tblEventCategoryItems.EventCategoryId=:categoryId:")
    public abstract List<EventItemModel> getEventItemModels(String categoryId);

    @Getter(query = SQL_GET_ORGSTRUCTURE_NAMES)
    protected abstract List<OrgStructureName> getOrgStructureName(String sql);

    /**
     * Quotes every id and joins them after a leading '' to fill [items], then puts staffName in
     * place of the fallback name. For ids ["5", "O'B"] the list becomes '','5','O''B'. A null id
     * becomes the text null through String.valueOf; a null staffName throws NullPointerException
     * at replace.
     */
    public List<OrgStructureName> getOrgStructureName(List<String> ids, String staffName) {
        StringBuilder humanStrIds = new StringBuilder();
        // The leading empty literal keeps IN ( ... ) valid when ids is empty.
        humanStrIds.append("''");
        for (String id : ids) {
            humanStrIds.append(",");
            // quotes are doubled so each value stays a single SQL literal
            humanStrIds.append("'").append(String.valueOf(id).replace("'", "''")).append("'");
        }

        // staffName lands inside the quoted literal '[staffName]', so its quotes are doubled like
        // the ids.
        String sql = SQL_GET_ORGSTRUCTURE_NAMES
                .replace("[items]", humanStrIds.toString())
                .replace("[staffName]", staffName.replace("'", "''"));
        return getOrgStructureName(sql);
    }

    @Getter(query = GET_CATEGORIES_SQL)
    public abstract List<EventCategory> getCategories(int itemTypeAuditMerchId, int itemTypeAuditDateId);

    @Getter(query = GET_CATEGORIES_AUDIT_TA_SQL)
    public abstract List<EventCategory> getCategoriesAuditTa();

    @Getter(query = GET_CATEGORIES_AUDIT_TERRITORY_SQL)
    public abstract List<EventCategory> getCategoriesAuditTerritory(int itemTypeOutletsId,
                                                                    int itemTypeAuditMerchId,
                                                                    int itemTypeAuditDateId);

    @Getter(query = GET_CATEGORIES_VISIT_WITHOUT_TT)
    public abstract List<EventCategory> getCategoriesVisitWithoutTt();

    @Getter(query = GET_CATEGORIES_VISIT_FOR_CLONE)
    public abstract List<EventCategory> getCategoriesVisitForClone(String categoryId);

    @Getter(query = GET_CATEGORY_SQL)
    public abstract EventCategory getEventCategory(String categoryId);

    @Getter(query = "SELECT EventTypeId, Name, IsMultiSelect, IsOptional, Duration " +
            "FROM tblEventTypes " +
            "WHERE EventCategoryId = :categoryId:")
    public abstract List<EventType> getEventTypesByCategory(String categoryId);

    @Getter(query = "SELECT EventTypeId, Name, IsMultiSelect, IsOptional, Duration " +
            "FROM tblEventTypes " +
            "WHERE EventTypeId = :eventTypeId:")
    public abstract EventType getEventType(String eventTypeId);

    /**
     * Skips the session and promo-scenario types and orders by IsOptional, so mandatory items (0)
     * sort before optional ones (1); DISTINCT drops repeats the join produces when several items
     * point at one type.
     */
    @Getter(query = "SELECT DISTINCT tblEventTypes.* " +
            "FROM tblEventTypes " +
            "INNER JOIN tblEventCategoryItems ON (tblEventTypes.EventTypeId = tblEventCategoryItems.ItemTypeId) " +
            "WHERE tblEventTypes.EventCategoryId = :categoryId: " +
            "AND tblEventTypes.EventTypeId != " + EventType.SESSION_EVENT_TYPE_ITEM_TYPE_ID + " " +
            "AND tblEventTypes.EventTypeId != " + EventType.PROMO_SCENARIO_ITEM_TYPE_ID + " " +
            "ORDER BY tblEventCategoryItems.IsOptional")
    public abstract EventType getEventTypeByCategory(String categoryId);

    /**
     * First active (Status = 1) category with no mandatory item and at least one optional item.
     * SELECT * returns DefaultColor unchanged, and LIMIT 1 without ORDER BY leaves the choice
     * among several matches to SQLite.
     */
    @Getter(query = "SELECT * FROM tblEventCategories " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND IsOptional = 0) " +
            "AND EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND IsOptional = 1) " +
            "AND tblEventCategories.Status = 1 " +
            "LIMIT 1")
    public abstract EventCategory getDefaultWithoutTTCategory();

    /**
     * Like getDefaultWithoutTTCategory, but the optional item must be of the type bound to
     * :item_type_outlets_id:.
     */
    @Getter(query = "SELECT * FROM tblEventCategories " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND IsOptional = 0) " +
            "AND EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND ItemTypeId = :item_type_outlets_id: AND IsOptional = 1) " +
            "AND tblEventCategories.Status = 1 " +
            "LIMIT 1")
    public abstract EventCategory getDefaultCategoryAuditTerritory(int item_type_outlets_id, int item_type_audit_merch_id, int item_type_audit_date_id);

    /**
     * Mandatory items of type 4 are allowed here; any other mandatory item excludes the category.
     */
    @Getter(query = "SELECT * FROM tblEventCategories " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND IsOptional = 0 AND ItemTypeId != 4) " +
            "AND EXISTS (SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = tblEventCategories.EventCategoryId AND IsOptional = 1) " +
            "AND tblEventCategories.Status = 1 " +
            "LIMIT 1")
    public abstract EventCategory getDefaultCategoryAuditTa();

    /**
     * Reads the link rows directly from tblEventEntityLinks; getEventWarehouseEntity runs the same
     * query into EventWarehouseEntity.
     */
    @Getter(query = "SELECT DISTINCT *" +
            " FROM tblEventEntityLinks" +
            " WHERE EventID =:eventId:")
    public abstract EventEntity getEventEntity(String eventId);

    @Getter(query = "SELECT DISTINCT *" +
            " FROM tblEventEntityLinks" +
            " WHERE EventID =:eventId:")
    public abstract EventWarehouseEntity getEventWarehouseEntity(String eventId);
}
