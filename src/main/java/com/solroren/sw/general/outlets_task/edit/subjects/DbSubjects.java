/*
 * Keeps the outlet-task subjects being edited in the _EE working tables and turns them into a
 * concrete outlet list. Subjects are chosen values of one subject type, such as outlet groups,
 * networks, geography nodes or org-structure nodes. startEdit copies a template's subjects in from
 * views, and updateSubject replaces the selection of one type. refreshTaskOutletsMap counts
 * outlets per chosen type and rebuilds tblOutletTaskMap_EE from the intersection of every type's
 * condition. save moves the working rows into the main or the _E tables and then empties the
 * working tables, while cancel only empties them. Most statements take the template id from the
 * first row of tblOutletTaskTemplates_EE, so that table must hold the template being edited.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemDao;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbSubjects {
    /**
     * Subject type ids, stored as SubjectTypeId in the subject tables and used as direct indexes
     * into the two condition arrays below. Ids 8, 11 to 14 and 16 have no constant here and only
     * empty entries in those arrays, although 8 does appear in the IN lists of the save
     * statements.
     */
    public static final int KEY_GROUPS = 0;
    public static final int KEY_TYPES = 1;
    public static final int KEY_SUBTYPES = 2;
    public static final int KEY_PROXIMITY = 3;
    public static final int KEY_ALT_CLASSIFICATION = 4;
    public static final int KEY_CUSTOM_FIELDS = 5;
    public static final int KEY_OUTLETS = 6;
    public static final int KEY_COVERING_POINTS = 7;
    public static final int KEY_NETWORKS = 9;
    public static final int KEY_FORMATS = 10;
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;
    public static final int KEY_SEGMENTS = 18;
    public static final int KEY_EXTERNAL_NETWORK_FORMATS = 19;
    public static final int KEY_NETWORK_TIERS = 20;
    public static final int KEY_NETWORK_PRICE_SEGMENTS = 21;
    public static final int KEY_CHARACTERS_OF_SALES = 22;
    /**
     * Key of the overall outlet count in the array that refreshTaskOutletsMap returns. Because it
     * is negative, it cannot collide with a subject type id, all of which are 0 or more.
     */
    public static final int KEY_TOTAL = -1;

    /**
     * Builds the selectable subject types as (TypeId, TypeName) rows from constant SELECTs, and
     * createSubjectsTypesList swaps each [LABEL_*] token for a localized label. A line with an
     * EXISTS clause yields its type only when the source table has at least one row; outlets, for
     * example, need at least one outlet with Status 2. Groups, types, subtypes, geography and org
     * structure have no such clause. The rows are sorted by label with the LOCALIZED collation, so
     * their order follows the device locale and not the TypeId.
     */
    private static final String GET_SUBJECTS_SQL =
        "SELECT TypeId, TypeName FROM (" +
                " SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName" +
                " UNION ALL SELECT 1 TypeId, '[LABEL_TYPES]' TypeName" +
                " UNION ALL SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName" +
                " UNION ALL SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName WHERE EXISTS (SELECT 1 FROM tblProximityFactors)" +
                " UNION ALL SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletAltTypes)" +
                " UNION ALL SELECT 5 TypeId, '[LABEL_CUSTOM_FIELDS]' TypeName WHERE 0 AND EXISTS (SELECT 1 FROM tblCustomFieldMetaData WHERE TableName='tblOutlets')" +
                " UNION ALL SELECT 6 TypeId, '[LABEL_OUTLETS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutlets WHERE Status=2)" +
                " UNION ALL SELECT 7 TypeId, '[LABEL_COVERING_POINTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblCoveringPoints)" +
                " UNION ALL SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworks)" +
                " UNION ALL SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblFormats)" +
                " UNION ALL SELECT 15 TypeId, '[LABEL_GEOGRAPHY]' TypeName" +
                " UNION ALL SELECT 17 TypeId, '[LABEL_ORG_STRUCTURE]' TypeName" +
                " UNION ALL SELECT 18 TypeId, '[LABEL_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletSegments)" +
                " UNION ALL SELECT 19 TypeId, '[LABEL_EXTERNAL_NETWORK_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkExternalFormats)" +
                " UNION ALL SELECT 20 TypeId, '[LABEL_NETWORK_TIERS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkTiers)" +
                " UNION ALL SELECT 21 TypeId, '[LABEL_NETWORK_PRICE_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblPriceSegments)" +
                " UNION ALL SELECT 22 TypeId, '[LABEL_CHARACTER_OF_SALES]' TypeName WHERE EXISTS (SELECT 1 FROM tblCharacterOfSales)" +
                ") ORDER BY TypeName COLLATE LOCALIZED";


    /**
     * Group list for the selection screen. The LEFT JOIN against working subject rows of type 0
     * makes IsChecked 1 for groups already chosen and 0 for the rest, and the group with id -1 is
     * left out. [SEARCH] sits right after a complete WHERE condition, so the text that
     * DbSubjectsListCmd.update puts there must either extend that condition or be empty.
     */
    private static final String GET_GROUPS_SQL =
            "SELECT OLGroup_Id Id, OLGroup_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletGroups m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=0 AND m.OLGroup_Id=v.SubjectId"
                    + " WHERE OLGroup_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Same checked-list pattern for outlet types, matched on SubjectTypeId 1 and again hiding id
     * -1.
     */
    private static final String GET_TYPES_SQL =
            "SELECT OLType_Id Id, OLType_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletTypes m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=1 AND m.OLType_Id=v.SubjectId"
                    + " WHERE OLType_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * For subtypes nothing is excluded, so WHERE 1, which is always true, exists only to give
     * [SEARCH] a condition to follow. The proximity, alternative-classification and later lists
     * use the same trick.
     */
    private static final String GET_SUBTYPES_SQL =
            "SELECT OLSubType_Id Id, OLSubTypeName Name, v.SubjectId NOTNULL IsChecked FROM tblOutletSubTypes m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=2 AND m.OLSubType_Id=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Proximity factors (type 3). The LEFT JOIN compares the integer Proximity_Id with SubjectId
     * as stored, relying on SQLite's type affinity for the comparison.
     */
    private static final String GET_PROXIMITY_SQL =
            "SELECT Proximity_Id Id, ProximityName Name, v.SubjectId NOTNULL IsChecked FROM tblProximityFactors m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=3 AND m.Proximity_Id=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Alternative classification entries (type 4) come from tblOutletAltTypes. The same table
     * decides in GET_SUBJECTS_SQL whether this type is offered at all.
     */
    private static final String GET_ACT_CLASSIFICATION_SQL =
            "SELECT OAType_Id Id, OAType_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletAltTypes m LEFT JOIN"
            + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=4 AND m.OAType_Id=v.SubjectId"
            + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Outlet list for subject type 6. It lists every outlet whose Status is not 9 and has no
     * IsChecked column. Org name falls back from the outlet's own org node, to the org node of a
     * route containing the outlet, to '-'. OutletOwner joins each owner node's name with the
     * linked staff name, or with the [staffName] text when no staff name exists. LastVisit is the
     * largest 'date time' text per outlet; SQLite's date() and time() give fixed-width ISO text,
     * so max() on that text gives the latest visit. getSubjectsListSQL fills [lastSoldExpression],
     * [lastSoldQuery] and [staffName], and update fills [SEARCH].
     */
    private static final String GET_OUTLETS_SQL =
        "SELECT DISTINCT o.OL_Id OL_Id, o.OLName OLName, o.OLDeliveryAddress OLDeliveryAddress, " +
            " ifnull(n.Network_Name,'-') Network_Name, s.OLSubTypeName OLSubTypeName, " +
            " c.Cust_Name Cust_Name, coalesce(org.Name, r.Name, '-') Name, own.outletOwners OutletOwner, " +
            " '' OrgstructureId,'' OLLegalName,'' OLLegalAddress,0 IsInRoute, 0 WasVisited, 0 WasChecked, " +
            "       ifnull(visits.LastVisit, '-') LastVisit, '' LastSession, [lastSoldExpression] LastSold " +
        " FROM tblOutlets o LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                           " LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id " +
                           " LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id " +
                           " LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID " +
                           " LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.OrgStructureID OrgStructureID, ios.Name Name, ir.Route_Id Route_Id" +
                                                " FROM tblRoutesSvm ir INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id" +
                                                " INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID" +
                                             " ) r ON r.ol_Id = o.OL_Id" +
                           " LEFT JOIN (SELECT max(date(ch.OlCardDate)|| ' ' || time(ch.BeginTime)) LastVisit, OL_Id FROM tblOutletCardH ch " +
                                              " GROUP BY ch.OL_Id ORDER BY ch.OlCardDate DESC, ch.BeginTime DESC )visits" +
                                              " ON visits.OL_Id = o.OL_Id" +
                           " LEFT JOIN(SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners" +
                              " FROM tblOutletOwners oo INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID" +
                              " LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID" +
                              " LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id" +
                              " GROUP BY oo.OL_Id" +
                             " ) own ON own.OL_Id=o.OL_Id" +
                           " [lastSoldQuery]" +
        " WHERE o.Status!=9 [SEARCH] [FILTER]" +
        " ORDER BY OLName COLLATE LOCALIZED ";

    /**
     * Covering points (type 7). Both here and in the type 7 count and condition queries, CPCode is
     * compared with SubjectId directly, without the CAST AS int used for most other types.
     */
    private static final String GET_COVERING_POINTS_SQL =
            "SELECT CPCode Id, CPName Name, v.SubjectId NOTNULL IsChecked FROM tblCoveringPoints m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=7 AND m.CPCode=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Networks (type 9). The same tblNetworks rows also decide whether GET_SUBJECTS_SQL offers
     * this type at all.
     */
    private static final String GET_NETWORKS_SQL =
            "SELECT Network_Id Id, Network_Name Name, v.SubjectId NOTNULL IsChecked FROM tblNetworks m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=9 AND m.Network_Id=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Formats (type 10). Matching outlets are later found through tblOutletFormats, not through a
     * column of tblOutlets.
     */
    private static final String GET_FORMATS_SQL =
            "SELECT Format_id Id, FormatName Name, v.SubjectId NOTNULL IsChecked FROM tblFormats m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=10 AND m.Format_id=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns one level of the geography tree for a multilevel list: nodes with Status 2 at
     * [LEVEL], each with its parent id and a level caption looked up in tblGlobalLookup for
     * tblGeography.Level. ChildCount counts every node whose ParentId points to the row, whatever
     * that node's Status. IsDelegated is fixed at 0, so these rows have the same columns as the
     * org-structure level query.
     */
    private static final String GET_GEOGRAPHY_BY_LEVEL_SQL =
            "SELECT m.GeographyId Id, m.ParentId, m.GeographyName Name, m.Level,"
                    + " gl.LValue LevelName, (SELECT count(*) FROM tblGeography WHERE ParentId = m.GeographyId)"
                    + " ChildCount, 0 IsDelegated FROM tblGeography m LEFT JOIN tblGlobalLookup gl"
                    + " ON gl.LKey = Level AND gl.TableName = 'tblGeography'"
                    + " AND gl.FieldName = 'Level'"
                    + " WHERE m.Status=2 AND Level=[LEVEL]"
                    + " ORDER BY Name COLLATE LOCALIZED";

    /**
     * Maps stored subject ids back to tblGeography keys. SET_SUBJECTS strips the braces when it
     * stores an id, so upper('{'||SubjectId||'}') rebuilds the key form; for example, 'ab' becomes
     * '{AB}'. The INNER JOIN drops any saved id that no longer matches a geography row.
     */
    private static final String GET_SELECTED_GEOGRAPHY_SQL =
            "SELECT g.GeographyId FROM tblOutletTaskTemplateBySubject_EE INNER JOIN tblGeography g "
                    + "ON g.GeographyId=upper('{'||SubjectId||'}') WHERE SubjectTypeId=" + KEY_GEOGRAPHY;

    /**
     * One level of the org tree. Each node name gets its main staff person appended in parentheses
     * as "LName FName SName", falling back to the staff Name and then to the [staffName] text.
     * Only links with IsMain are joined. GROUP BY Id keeps one row per node when several main
     * links exist. IsDelegated comes from the node's Delegated column.
     */
    private static final String GET_ORG_STRUCTURE_BY_LEVEL_SQL =
            "SELECT m.OrgStructureID Id, m.ParentID, m.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')', ' ('||staff.Name||')', '[staffName]') as Name,"
                    + "m.ListLevel Level, gl.LValue LevelName, (SELECT count(*) FROM tblOrganizationalStructure WHERE ParentId=m.OrgStructureID)"
                    + " ChildCount, m.Delegated IsDelegated FROM tblOrganizationalStructure m"
                    + " LEFT JOIN tblStaffOrganizationalStructureLinks link ON m.OrgStructureID = link.OrgStructureID AND link.IsMain"
                    + " LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id"
                    + " LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblOrganizationalStructure'"
                    + " AND gl.FieldName = 'Level'"
                    + " WHERE m.Status=2 AND m.ListLevel=[level] GROUP BY Id"
                    + " ORDER BY Name COLLATE LOCALIZED";

    /**
     * Same brace-and-uppercase rebuild as for geography, here for type 17 against
     * tblOrganizationalStructure. Stored ids with no matching node drop out.
     */
    private static final String GET_SELECTED_ORG_STRUCTURE_SQL =
            "SELECT os.OrgStructureID FROM tblOutletTaskTemplateBySubject_EE INNER JOIN tblOrganizationalStructure os "
                    + "ON os.OrgStructureID=upper('{'||SubjectId||'}') WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE;

    /**
     * Segments (type 18). Their outlet count is only computed when a tblPreferences row 415 with
     * PrefValue 1 exists, and it then goes through tblOutletSegmentLinks.
     */
    private static final String GET_SEGMENTS_SQL =
            "SELECT SegmentId Id, SegmentName Name, v.SubjectId NOTNULL IsChecked FROM tblOutletSegments m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=18 AND m.SegmentId=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Network tiers (type 20) follow the common list pattern. Their outlets are reached through
     * the outlet's network via tblNetworkByNetworkTiers, not through a column of tblOutlets.
     */
    private static final String GET_NETWORK_TIERS_SQL =
            "SELECT NetworkTier_ID Id, NetworkTierName Name, v.SubjectId NOTNULL IsChecked FROM tblNetworkTiers m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=20 AND m.NetworkTier_ID=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Price segments (type 21) are keyed on SegmentId of tblPriceSegments. Outlets are reached
     * through the outlet's network via tblNetworkByPriceSegment.
     */
    private static final String GET_NETWORK_PRICE_SEGMENTS_SQL =
            "SELECT SegmentId Id, Name Name, v.SubjectId NOTNULL IsChecked FROM tblPriceSegments m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=21 AND m.SegmentId=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Characters of sales (type 22). Outlets link to them through tblOutletsCharacterOfSales, so
     * an outlet can match several of them.
     */
    private static final String GET_CHARACTERS_OF_SALES_SQL =
            "SELECT CharacterOfSalesId Id, CharacterOfSalesName Name, v.SubjectId NOTNULL IsChecked FROM tblCharacterOfSales m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=22 AND m.CharacterOfSalesId=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * External network formats (type 19). The counts and conditions compare them with the
     * ExternalFormat_ID column of tblOutlets.
     */
    private static final String GET_EXTERNAL_NETWORK_FORMATS_SQL =
            "SELECT ExternalFormat_ID Id, ExternalFormatName Name, v.SubjectId NOTNULL IsChecked FROM tblNetworkExternalFormats m LEFT JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=19 AND m.ExternalFormat_ID=v.SubjectId"
                    + " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Only outlets already chosen as type 6 subjects, because the join is INNER. IsChecked is
     * therefore 1 on every row, and outlets in Status 9 are dropped even if they were selected.
     * getSelectedOutlets reads only Id and Name.
     */
    private static final String GET_CHECKED_OUTLETS_SQL =
            " SELECT OL_Id Id, OLName Name, v.SubjectId NOTNULL IsChecked FROM tblOutlets m INNER JOIN"
                    + " tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=6 AND m.OL_Id=v.SubjectId"
                    + " WHERE m.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns one row per type in the final IN list, ordered by type id, holding that type's
     * outlet count or -1 when the type adds no condition. subjTypes is a recursive CTE that
     * generates 0 through KEY_CHARACTERS_OF_SALES. Each inner SELECT yields a row only when a
     * working subject row of its type exists, and ifnull turns the missing join partner into -1.
     * Each count covers one type on its own and is not intersected with the others. The org CTE
     * expands to child nodes only when useOrgByTerritory is 0.
     */
    private static final String GET_OUTLET_COUNT_BY_SUBJECT_SQL =
            "WITH subjTypes AS (" +
                    "SELECT 0 SubjectTypeId UNION ALL SELECT SubjectTypeId+1 FROM subjTypes WHERE SubjectTypeId<" + KEY_CHARACTERS_OF_SALES +
                    ")," +
                    "prefs AS (" +
                    "SELECT taskLimitationMode=1 OR (taskLimitationMode=0 AND useTerritories=1) useOrgByTerritory FROM (" +
                    "SELECT ifnull((SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue=1),0) useTerritories," +
                    "ifnull((SELECT cast(prefValue AS int) FROM tblPreferences WHERE Pref_id=512),0) taskLimitationMode" +
                    "))," +
                    "org AS (" +
                    "SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE +
                    " UNION " +
                    "SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r, prefs p WHERE p.useOrgByTerritory=0 AND o.ParentId=r.OrgStructureId)," +
                    "geo AS (" +
                    "SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = " + KEY_GEOGRAPHY +
                    " UNION " +
                    "SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId)" +
                    " SELECT t.SubjectTypeId,ifnull(c.Cnt, -1) FROM subjTypes t LEFT JOIN (" +
                    "SELECT 0 SubjectTypeId, (SELECT count(*) FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t WHERE o.Status!=9 AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")) Cnt WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")" +
                    " UNION ALL " +
                    "SELECT 1,(SELECT count(*) FROM tblOutlets o, tblOutletSubTypes s WHERE o.Status!=9 AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ")) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ")" +
                    " UNION ALL " +
                    "SELECT 2,(SELECT count(*) FROM tblOutlets WHERE Status!=9 AND OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ")) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ")" +
                    // если работаем в режиме мульти-принадлежность, то пересчитываем группы, типы и подтипы по таблице tblOutletSubTypeLinks, а не по полю tblOutlets.OLSubType_Id
                    " UNION ALL " +
                    "SELECT 0 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")" +
                    " UNION ALL " +
                    "SELECT 1 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ")" +
                    " UNION ALL " +
                    "SELECT 2 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ")" +
                    " UNION ALL " +
                    "SELECT 3,(SELECT count(*) FROM tblOutlets WHERE Proximity IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_PROXIMITY + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_PROXIMITY + ")" +
                    " UNION ALL " +
                    "SELECT 4,(SELECT count(distinct Ol_id) FROM tblOutletAltClassificationLinks WHERE OAType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + ")" +
                    " UNION ALL " +
                    "SELECT 5, (SELECT count(distinct CustomKey) FROM tblOutletsCustomField cf, tblOutletTaskTemplateSubjectTypes_EE st WHERE cf.FName=st.FieldName AND st.Usage!=0 AND FValue IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + ")" +
                    " UNION ALL " +
                    "SELECT 6,(SELECT count(*) FROM tblOutlets WHERE Status!=9 AND OL_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_OUTLETS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_OUTLETS + ")" +
                    " UNION ALL " +
                    "SELECT 7,(SELECT count(*) FROM tblOutlets WHERE Status!=9 AND CPCode IN(SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_COVERING_POINTS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_COVERING_POINTS + ")" +
                    " UNION ALL " +
                    "SELECT 9,(SELECT count(*) FROM tblOutlets WHERE Status!=9 AND Network_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORKS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORKS + ")" +
                    " UNION ALL " +
                    "SELECT 10,(SELECT count(distinct Ol_id) FROM tblOutletFormats WHERE Format_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_FORMATS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_FORMATS + ")" +
                    " UNION ALL " +
                    "SELECT 15,(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, geo g WHERE o.Status!=9 AND o.GeographyId=g.GeographyId) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=538 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GEOGRAPHY + ")" +
                    " UNION ALL " +
                    "SELECT 15,(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblGeographyTerritories t, geo g WHERE o.Status!=9 AND o.Ol_id=t.Ol_id AND t.GeographyId=g.GeographyId) WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=538 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GEOGRAPHY + ")" +
                    " UNION ALL " +
                    "SELECT 17,(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, org g WHERE o.Status!=9 AND o.OrgStructureId=g.OrgStructureId) WHERE NOT EXISTS(SELECT 1 FROM prefs WHERE useOrgByTerritory=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + ")" +
                    " UNION ALL " +
                    // если useOrgByTerritory, то фильтруем точки по tblOutletOwners
                    "SELECT 17,(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletOwners oo, org g WHERE o.Status!=9 AND o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId) WHERE EXISTS(SELECT 1 FROM prefs WHERE useOrgByTerritory=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + ")" +
                    " UNION ALL " +
                    // если работаем в режиме мульти-принадлежность, то пересчитываем сегменты по таблице tblOutletSegmentLinks
                    "SELECT 18 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSegmentLinks sl WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SEGMENTS + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SEGMENTS + ")" +
                    " UNION ALL " +
                    "SELECT 19,(SELECT count(*) FROM tblOutlets WHERE ExternalFormat_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + ")) WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + ")" +
                    // если работаем в режиме мульти-принадлежность, то пересчитываем деление сети по таблице tblNetworkByNetworkTiers
                    " UNION ALL " +
                    "SELECT 20 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblNetworkByNetworkTiers nl WHERE o.Status!=9 AND o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + ")" +
                    // если работаем в режиме мульти-принадлежность, то пересчитываем ценовые сегменты по таблице tblNetworkByPriceSegment
                    " UNION ALL " +
                    "SELECT 21 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblNetworkByPriceSegment np WHERE o.Status!=9 AND o.Network_id=np.Network_id AND np.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + ")" +
                    " UNION ALL " +
                    "SELECT 22 SubjectTypeId, (SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletsCharacterOfSales oc WHERE o.Status!=9 AND o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + ")" +
                    " ) c ON c.SubjectTypeId=t.SubjectTypeId" +
                    " WHERE t.SubjectTypeId IN(0,1,2,3,4,5,6,7,9,10,15,17,18,19,20,21,22) ORDER BY t.SubjectTypeId";

    /**
     * Rebuilds tblOutletTaskMap_EE. The outlets CTE lists every outlet not in Status 9 with its
     * subtype's type and group, using -1 when the subtype has no type row. It also carries the
     * value of the custom field whose name is recorded for type 5 with nonzero Usage. geo expands
     * each chosen geography node to its whole subtree. org expands chosen nodes to their subtrees
     * only when useOrgByTerritory is 0 and otherwise keeps just the chosen nodes. UNION drops
     * repeated ids, which also ends the recursion once no new node appears.
     */
    private static final String FILL_TASK_OUTLET_MAP_SQL =
            "WITH prefs AS (" +
            "SELECT taskLimitationMode=1 OR (taskLimitationMode=0 AND useTerritories=1) useOrgByTerritory FROM (" +
            "SELECT ifnull((SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue=1),0) useTerritories," +
            "ifnull((SELECT cast(prefValue AS int) FROM tblPreferences WHERE Pref_id=512),0) taskLimitationMode" +
            "))," +
            "outlets AS (" +
            "SELECT o.OL_Id, o.OLSubType_Id, ifnull(oc.OLType_Id,-1) OLType_Id, ifnull(oc.OLGroup_Id,-1) OLGroup_Id, o.CPCode," +
            "o.Network_Id, o.ExternalFormat_ID, o.Proximity, o.GeographyId, o.OrgStructureId, o.Cust_id, cf.FValue FROM tblOutlets o" +
            " LEFT JOIN (SELECT s.OLSubType_Id, t.OLType_Id, t.OLGroup_Id FROM tblOutletSubTypes s, tblOutletTypes t" +
            " WHERE s.OLType_Id=t.OLType_Id) oc ON o.OLSubType_Id=oc.OLSubType_Id" +
            " LEFT JOIN tblOutletsCustomField cf ON cf.CustomKey=o.Ol_id AND FName=" +
            "(SELECT FieldName FROM tblOutletTaskTemplateSubjectTypes_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + " AND Usage!=0)" +
            " WHERE o.Status!=9)," +
            "geo AS (" +
            "SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = " + KEY_GEOGRAPHY +
            " UNION " +
            "SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId)," +
            "org AS (" +
            "SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE +
            " UNION " +
            "SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r, prefs p WHERE p.useOrgByTerritory=0 AND o.ParentId=r.OrgStructureId)" +
            " INSERT INTO tblOutletTaskMap_EE (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT " +
            "(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1), uo.Ol_id, uo.OrgStructureId, 2 FROM" +
            " ([subjectConditions]) so, (SELECT u.OrgStructureId, o.Ol_id FROM tblOutlets o," +
            " (" +
            "SELECT OrgStructureId FROM tblMobileModuleUser" +
            " UNION ALL " +
            "SELECT sl.OrgStructureId FROM tblMobileModuleUser m, tblStaffOrganizationalStructureLinks ml, tblStaffOrganizationalStructureLinks sl" +
            " WHERE ml.OrgStructureId=m.OrgStructureId AND ml.IsMain" +
            " AND sl.Staff_id=ml.Staff_id " +
            " AND sl.IsMain=0 AND sl.OrgStructureId!=m.OrgStructureId" +
            ") u LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=u.OrgStructureId AND oo.Ol_id=o.Ol_id" +
            " WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) uo" +
            " WHERE so.Ol_id=uo.Ol_id";

    /**
     * Per-type outlet conditions, indexed by subject type id. Each is a SELECT Ol_id over the
     * outlets CTE of FILL_TASK_OUTLET_MAP_SQL and only runs inside that statement; the geography
     * and org entries also need its geo and org CTEs. Within one type, an outlet matching any
     * chosen value qualifies, and only subject rows with Status 2 are used. Empty strings fill the
     * ids without a condition so that each entry stays at the index equal to its type id. Entries
     * 0 to 2 test the outlet's single subtype.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL = {
        "SELECT Ol_id FROM outlets WHERE OLGroup_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + " AND Status=2) ",

        "SELECT Ol_id FROM outlets WHERE OLType_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + " AND Status=2) ",

        "SELECT Ol_id FROM outlets WHERE OLSubType_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + " AND Status=2) ",

        "SELECT Ol_id FROM outlets WHERE Proximity IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_PROXIMITY + " AND Status=2) ",

        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletAltClassificationLinks a WHERE a.Ol_id=o.Ol_id AND a.OAType_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + " AND Status=2)) ",

        "SELECT Ol_id FROM outlets WHERE FValue IN(" +
                "SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + " AND Status=2) ",

        "SELECT Ol_id FROM outlets WHERE Ol_id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_OUTLETS + " AND Status=2) ",

        "SELECT Ol_id FROM outlets WHERE CPCode IN(" +
                "SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_COVERING_POINTS + " AND Status=2) ",

        "",

        "SELECT Ol_id FROM outlets WHERE Network_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORKS + " AND Status=2) ",

        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletFormats f WHERE o.Ol_id=f.Ol_id AND f.Format_id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_FORMATS + " AND Status=2)) ",

        "",

        "",
        "",
        "",

        "SELECT Ol_id FROM outlets o, geo g WHERE g.GeographyId=o.GeographyId ",

        "",

        "SELECT Ol_id FROM outlets o, org g WHERE g.OrgStructureId=o.OrgStructureId ",

        "",

        "SELECT Ol_id FROM outlets WHERE ExternalFormat_ID IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + " AND Status=2) ",

        "",

        "",

        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletsCharacterOfSales oc WHERE o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + " AND Status=2)) "
    };

    /**
     * Variant array used in MARS mode. Entries 0 to 2 go through tblOutletSubTypeLinks, so an
     * outlet linked to several subtypes can match through any of them. Entries 18, 20 and 21 use
     * link tables, and the rest reuse the plain entries by index. refreshTaskOutletsMap also picks
     * entries 15 and 17 from here on their own flags, whatever the mode. The declaration has to
     * stay after the plain array, because a static initializer cannot read a field declared later.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL = {
        // если работаем в режиме мульти-принадлежность, то пересчитываем группы, типы и подтипы по таблице tblOutletSubTypeLinks, а не по полю tblOutlets.OLSubType_Id
        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id AND t.OLGroup_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + " AND Status=2)) ",

        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + " AND Status=2)) ",

        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletSubTypeLinks sl WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + " AND Status=2)) ",

        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[3],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[4],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[5],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[6],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[7],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[8],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[9],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[10],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[11],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[12],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[13],
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[14],

        "SELECT DISTINCT o.Ol_id FROM outlets o, tblGeographyTerritories t, geo g WHERE o.Ol_id=t.Ol_id AND t.GeographyId=g.GeographyId ",
        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[16],

        // если useOrgByTerritory, то фильтруем точки по tblOutletOwners
        "SELECT DISTINCT o.Ol_id FROM outlets o, tblOutletOwners oo, org g WHERE o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId ",
        // если работаем в режиме мульти-принадлежность, то пересчитываем сегменты точки по таблице tblOutletSegmentLinks
        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblOutletSegmentLinks sl WHERE o.Ol_id=sl.Ol_id AND sl.SegmentId IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SEGMENTS + " AND Status=2)) ",

        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[19],

        // если работаем в режиме мульти-принадлежность, то пересчитываем деление сети по таблице tblNetworkByNetworkTiers
        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblNetworkByNetworkTiers nl WHERE o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + " AND Status=2)) ",
        // если работаем в режиме мульти-принадлежность, то пересчитываем ценовые сегменты по таблице tblNetworkByPriceSegment
        "SELECT Ol_id FROM outlets o WHERE EXISTS(" +
                "SELECT 1 FROM tblNetworkByPriceSegment np WHERE o.Network_id=np.Network_id AND np.SegmentId IN(" +
                "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + " AND Status=2)) ",

        TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[22]
    };

    /**
     * Counts map rows, not distinct outlets. An outlet mapped to several of the user's org nodes
     * therefore counts once per node.
     */
    private static final String GET_TOTAL_OUTLET_COUNT_SQL =
            "SELECT count(*) FROM tblOutletTaskMap_EE";

    /**
     * Removes every working subject row of one type. updateSubject runs it before inserting the
     * new keys, so a type's selection is always replaced as a whole.
     */
    private static final String DELETE_SUBJECT_SQL =
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=[SUBJECT_TYPE_ID]";

    /**
     * Loads one template's subject types and subjects from the two views into the working tables.
     * [templateId] lands inside a quoted literal, so startEdit doubles any single quotes in the id
     * first. REPLACE overwrites a row that clashes on a unique constraint instead of failing, but
     * it removes nothing, so rows already in the working tables stay unless cancel or save cleared
     * them.
     */
    private static final String[] START_EDIT_FROM = {
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName)"
                    + " SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName"
                    + " FROM vwOutletTaskTemplateSubjectTypes WHERE TaskTemplateId = '[templateId]'",

            "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status)"
                    + " SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status"
                    + " FROM vwOutletTaskTemplateBySubject WHERE TaskTemplateId = '[templateId]'"
    };

    /**
     * Empties all three working tables. save reuses the first two entries after copying, and it
     * clears the map itself.
     */
    private static final String[] DISCARD_ENTERED_SUBJECTS_SQL = {
            "DELETE FROM tblOutletTaskTemplateBySubject_EE",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE",
            "DELETE FROM tblOutletTaskMap_EE"
    };

    /**
     * A fragment, not a statement: it reads the me and pref CTEs that each statement below
     * defines. It yields the current user's org node id without braces. When the row 512 value
     * casts to 1, it also yields every non-main node linked to the same staff as the user's node
     * through a main link. If row 512 is missing, pref is empty and only the user's own node comes
     * back. Stripping the braces matches how SET_SUBJECTS stores SubjectId.
     */
    private static String SQL_AUTO_ORGSTRUCTURE_SUBJECT = "SELECT replace(replace(OrgStructureID,'{',''),'}','') OrgStructureID FROM me UNION ALL" +
            " SELECT replace(replace(ss.OrgStructureID,'{',''),'}','') FROM me, pref INNER JOIN tblStaffOrganizationalStructureLinks s ON me.OrgStructureID = s.OrgStructureID AND s.IsMain" +
            " INNER JOIN tblStaffOrganizationalStructureLinks ss ON ss.Staff_id = s.Staff_Id WHERE ifnull(cast(pref.PrefValue as int), 0) = 1 AND ss.IsMain = 0";
    /**
     * Adds those nodes as type 17 subjects with Status 2. The one-row tt subquery stamps each node
     * with the first template id in tblOutletTaskTemplates_EE; if that table is empty, the cross
     * join yields nothing and no row is written.
     */
    private static String SQL_INSERT_AUTO_ORGSTRUCTURE_SUBJECT = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)," +
            " pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512)" +
            " REPLACE INTO tblOutletTaskTemplateBySubject_EE(TaskTemplateId, SubjectTypeId, SubjectId, Status)"+
            " SELECT tt.TaskTemplateId, 17, org.OrgStructureID, 2 FROM (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)tt,"+
            " (" + SQL_AUTO_ORGSTRUCTURE_SUBJECT
            + ")org";
    /**
     * Deletes exactly the type 17 subjects that the fragment yields at the moment of the call.
     * Other org nodes the user picked by hand stay selected.
     */
    private static String SQL_DELETE_AUTO_ORGSTRUCTURE_SUBJECT = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)," +
            " pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512)" +
            " DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = 17 AND SubjectId IN" +
            " ( " + SQL_AUTO_ORGSTRUCTURE_SUBJECT +")";

    /**
     * Returns the automatic org nodes in braced upper-case key form, so they can be compared with
     * tree ids. The result is empty as soon as any outlet subject (type 6) is in the working
     * table.
     */
    private static String SQL_GET_AUTO_ADDED_ORGSTRUCTURE = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)," +
            " pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512)"+
            " SELECT upper('{'||OrgStructureID||'}') FROM (" + SQL_AUTO_ORGSTRUCTURE_SUBJECT +
            ")WHERE NOT EXISTS (SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = 6)";

    /**
     * True when the current template has at least one working subject row of any type other than
     * 8.
     */
    private static final String SQL_CAN_SAVE =
            "SELECT TaskTemplateId FROM tblOutletTaskTemplateBySubject_EE"
                    + " WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)"
                    + " AND SubjectTypeId!=8";

    /**
     * Inserts every row of [selectSubquery] as a subject of [SUBJECT_TYPE_ID] with Status 2,
     * stamped with the first template id. Braces are stripped from each SubjectId, so '{AB}' is
     * stored as 'AB' and later lookups add them back.
     */
    private static String SET_SUBJECTS =
            "INSERT INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status)"
                    + " SELECT g.TaskTemplateId, [SUBJECT_TYPE_ID], replace(replace(i.SubjectId,'{',''),'}',''), 2"
                    + " FROM (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1) g,"
                    + " ([selectSubquery]) i";

    /**
     * Commit sequence that execBlock runs in array order. First it recomputes Usage for each type,
     * 1 if any working subject of that type exists and 0 if not, and keeps TableName and FieldName
     * through the LEFT JOIN. Next it deletes the template's rows from the three main tables, so
     * that items deselected during editing are removed. It then copies the working rows across and
     * finally empties the working tables. The recompute must come before the cleanup, since it
     * reads tblOutletTaskTemplateBySubject_EE.
     */
    private static String[] SAVE_SUBJECTS_TO_MAIN_TABLE_SQL = {
            "WITH subjTypes AS (SELECT 0 SubjectTypeId UNION ALL SELECT SubjectTypeId + 1 FROM subjTypes WHERE SubjectTypeId<" + KEY_CHARACTERS_OF_SALES + ")" +
                " REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName)" +
                    " SELECT (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1),t.SubjectTypeId,EXISTS(SELECT 1" +
                    " FROM tblOutletTaskTemplateBySubject_EE s WHERE s.SubjectTypeId=t.SubjectTypeId),u.TableName,u.FieldName" +
                    " FROM subjTypes t LEFT JOIN tblOutletTaskTemplateSubjectTypes_EE u ON u.SubjectTypeId=t.SubjectTypeId" +
                    " WHERE t.SubjectTypeId IN(0,1,2,3,4,5,6,7,8,9,10,15,17,18,19,20,21,22) ORDER BY t.SubjectTypeId",

            "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",

            "REPLACE INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_EE",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
            "REPLACE INTO tblOutletTaskTemplateBySubject (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE",

            "DELETE FROM tblOutletTaskMap_EE",
            DISCARD_ENTERED_SUBJECTS_SQL[0],
            DISCARD_ENTERED_SUBJECTS_SQL[1]
    };

    /**
     * Same sequence with the _E tables as the target instead of the main ones. After it runs, the
     * working _EE tables are empty as well.
     */
    private static final String[] SAVE_SUBJECTS_TO_TEMP_TABLE_SQL = {
            "WITH subjTypes AS (SELECT 0 SubjectTypeId UNION ALL SELECT SubjectTypeId + 1 FROM subjTypes WHERE SubjectTypeId<" + KEY_CHARACTERS_OF_SALES + ")" +
                " REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName)" +
                    " SELECT (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1),t.SubjectTypeId,EXISTS(SELECT 1" +
                    " FROM tblOutletTaskTemplateBySubject_EE s WHERE s.SubjectTypeId=t.SubjectTypeId),u.TableName,u.FieldName" +
                    " FROM subjTypes t LEFT JOIN tblOutletTaskTemplateSubjectTypes_EE u ON u.SubjectTypeId=t.SubjectTypeId" +
                    " WHERE t.SubjectTypeId IN(0,1,2,3,4,5,6,7,8,9,10,15,17,18,19,20,21,22) ORDER BY t.SubjectTypeId",

            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",

            "REPLACE INTO tblOutletTaskMap_E (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_EE",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_E (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
            "REPLACE INTO tblOutletTaskTemplateBySubject_E (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE",

            "DELETE FROM tblOutletTaskMap_EE",
            DISCARD_ENTERED_SUBJECTS_SQL[0],
            DISCARD_ENTERED_SUBJECTS_SQL[1]
    };

    /**
     * Holds the list query for one subject type in the inherited mSqlCmd and rebuilds it when the
     * search filter changes. getItems then runs that query through SubjectsDao.
     */
    public static class DbSubjectsListCmd extends FilterSqlCommand {
        private final int mSubjectType;

        /**
         * update(null) builds the query right away, so getItems has a statement to run before any
         * search text is entered.
         */
        public DbSubjectsListCmd(int subjectType) {
            mSubjectType = subjectType;
            update(null);
        }

        /**
         * Runs whatever mSqlCmd holds at call time. Calling update with a new filter first changes
         * the rows returned.
         */
        public List<SubjectsModel> getItems() {
            return SubjectsDao.get().getSubjectsModelList(mSqlCmd);
        }

        /**
         * For custom fields, geography, org structure and any unknown id, getSubjectsListSQL
         * returns null and mSqlCmd keeps its previous value. Geography and org structure are
         * listed level by level through the static methods instead.
         */
        void update(String filter) {
            // The outlet query's own Name column holds the org node name, so outlet searches
            // target o.OLName. Every other list searches its Name alias.
            final String searchColumn = mSubjectType == KEY_OUTLETS ? "o.OLName" : "Name";
            String listSQL = getSubjectsListSQL();
            if (listSQL != null)
                mSqlCmd = listSQL.replace("[SEARCH]", Utils.genSearchStr(new String[]{searchColumn}, filter));
        }

        /**
         * Only the outlet query is built dynamically, from preferences. The other cases return
         * constants that still contain [SEARCH].
         */
        private String getSubjectsListSQL() {
            switch (mSubjectType) {
                case KEY_GROUPS:
                    return GET_GROUPS_SQL;
                case KEY_TYPES:
                    return GET_TYPES_SQL;
                case KEY_SUBTYPES:
                    return GET_SUBTYPES_SQL;
                case KEY_PROXIMITY:
                    return GET_PROXIMITY_SQL;
                case KEY_ALT_CLASSIFICATION:
                    return GET_ACT_CLASSIFICATION_SQL;
                case KEY_OUTLETS: {
                    // Each last-sold row contributes a 2-bit value shifted by (ColorID-1)*2: 1
                    // when UseColorOfCountry is 0, and 2 otherwise, including when there is no
                    // focus list. For example, ColorID 1 with UseColorOfCountry 0 gives 1<<0 = 1,
                    // and ColorID 3 with no focus list gives 2<<4 = 32, so ColorIDBits is 33.
                    // DISTINCT drops repeated shifted values before the sum, so the same value is
                    // not added twice.
                    String lastSoldQuery = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ?
                            (" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                                    " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                                    " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                                    " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ")
                            .replace("[tblOutletsAlias]", "o") : null;
                    // Without the join, LastSold is the constant 0, so the result keeps the same
                    // column set either way.
                    String lastSoldExpression = lastSoldQuery != null ?
                            "ifnull(ls.ColorIDBits,0)" :
                            "0";

                    // [staffName] appears in the owners text. It becomes the vacancy label in
                    // parentheses in MARS mode, with quotes doubled to stay inside the SQL
                    // literal, and an empty string otherwise.
                    return GET_OUTLETS_SQL.replace("[lastSoldExpression]", lastSoldExpression)
                                          .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery)
                                          .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                                                  " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
                }
                case KEY_COVERING_POINTS:
                    return GET_COVERING_POINTS_SQL;
                case KEY_NETWORKS:
                    return GET_NETWORKS_SQL;
                case KEY_FORMATS:
                    return GET_FORMATS_SQL;
                case KEY_SEGMENTS:
                    return GET_SEGMENTS_SQL;
                case KEY_EXTERNAL_NETWORK_FORMATS:
                    return GET_EXTERNAL_NETWORK_FORMATS_SQL;
                case KEY_NETWORK_TIERS:
                    return GET_NETWORK_TIERS_SQL;
                case KEY_NETWORK_PRICE_SEGMENTS:
                    return GET_NETWORK_PRICE_SEGMENTS_SQL;
                case KEY_CHARACTERS_OF_SALES:
                    return GET_CHARACTERS_OF_SALES_SQL;
            }
            return null;
        }
    }

    /**
     * Builds a new map on each call and returns the label resource for the type. It returns null
     * for keys without a label, such as KEY_TOTAL or 8.
     */
    public static Integer getSubjectLabelId(int curSubjectType){
        SparseArray<Integer> subjectLabelIds = new SparseArray<Integer>();
        boolean isMarsModeFlag = Preferences.getObj().B_MARS_MODE.get();

        subjectLabelIds.put(KEY_GROUPS, R.string.label_outlet_task_outlet_groups);
        // MARS mode swaps in other labels for types, subtypes and org structure. The same choice
        // is made in createSubjectsTypesList, so both places show the same wording.
        if (!isMarsModeFlag) {
            subjectLabelIds.put(KEY_TYPES, R.string.label_outlet_task_outlet_types);
            subjectLabelIds.put(KEY_SUBTYPES, R.string.label_outlet_task_outlet_subtypes);
            subjectLabelIds.put(KEY_ORG_STRUCTURE, R.string.label_outlet_task_organizational_structure);
        } else {
            subjectLabelIds.put(KEY_TYPES, R.string.label_outlet_task_outlet_types_mars);
            subjectLabelIds.put(KEY_SUBTYPES, R.string.label_outlet_task_outlet_subtypes_mars);
            subjectLabelIds.put(KEY_ORG_STRUCTURE, R.string.label_outlet_task_organizational_structure_mars);
        }
        subjectLabelIds.put(KEY_PROXIMITY, R.string.label_outlet_task_proximity_factors);
        subjectLabelIds.put(KEY_ALT_CLASSIFICATION, R.string.label_outlet_task_alternative_classification);
        subjectLabelIds.put(KEY_CUSTOM_FIELDS, R.string.label_outlet_task_custom_field);
        subjectLabelIds.put(KEY_OUTLETS, R.string.label_outlet_task_outlets);
        subjectLabelIds.put(KEY_COVERING_POINTS, R.string.label_outlet_task_covering_points);
        subjectLabelIds.put(KEY_NETWORKS, R.string.label_outlet_task_networks);
        subjectLabelIds.put(KEY_FORMATS, R.string.label_outlet_task_formats);
        subjectLabelIds.put(KEY_GEOGRAPHY, R.string.label_outlet_task_geography);
        subjectLabelIds.put(KEY_SEGMENTS, R.string.label_outlet_task_segments);
        subjectLabelIds.put(KEY_EXTERNAL_NETWORK_FORMATS, R.string.label_outlet_task_external_network_formats);
        subjectLabelIds.put(KEY_NETWORK_TIERS, R.string.label_outlet_task_network_tiers);
        subjectLabelIds.put(KEY_CHARACTERS_OF_SALES, R.string.label_outlet_task_characters_of_sales);
        subjectLabelIds.put(KEY_NETWORK_PRICE_SEGMENTS, R.string.label_outlet_task_network_price_segments);

        return subjectLabelIds.get(curSubjectType);
    }

    /**
     * Substitutes each label into GET_SUBJECTS_SQL, doubling single quotes so that a label such as
     * "Client's" stays inside its SQL string literal. The localized text is therefore also what
     * sorts the rows.
     */
    static List<TypeModel> createSubjectsTypesList(String taskTemplateId) {
        boolean isMarsModeFlag = Preferences.getObj().B_MARS_MODE.get();
        Context context = SalesWorksApplication.getContext();

        String getSubjectsSQL = GET_SUBJECTS_SQL.replace("[TaskTemplateId]", taskTemplateId)
                .replace("[LABEL_GROUPS]", context.getString(R.string.label_outlet_task_outlet_groups).replace("'", "''"))
                .replace("[LABEL_TYPES]", context.getString(isMarsModeFlag ? R.string.label_outlet_task_outlet_types_mars :
                        R.string.label_outlet_task_outlet_types).replace("'", "''"))
                .replace("[LABEL_SUBTYPES]", context.getString(isMarsModeFlag ? R.string.label_outlet_task_outlet_subtypes_mars :
                        R.string.label_outlet_task_outlet_subtypes).replace("'", "''"))
                .replace("[LABEL_PROXIMITY]", context.getString(R.string.label_outlet_task_proximity_factors).replace("'", "''"))
                .replace("[LABEL_ALT_CLASSIFICATION]", context.getString(R.string.label_outlet_task_alternative_classification).replace("'", "''"))
                .replace("[LABEL_CUSTOM_FIELDS]", context.getString(R.string.label_outlet_task_custom_field).replace("'", "''"))
                .replace("[LABEL_OUTLETS]", context.getString(R.string.label_outlet_task_outlets).replace("'", "''"))
                .replace("[LABEL_COVERING_POINTS]", context.getString(R.string.label_outlet_task_covering_points).replace("'", "''"))
                .replace("[LABEL_NETWORKS]", context.getString(R.string.label_outlet_task_networks).replace("'", "''"))
                .replace("[LABEL_FORMATS]", context.getString(R.string.label_outlet_task_formats).replace("'", "''"))
                .replace("[LABEL_GEOGRAPHY]", context.getString(R.string.label_outlet_task_geography).replace("'", "''"))
                .replace("[LABEL_ORG_STRUCTURE]", context.getString(isMarsModeFlag ? R.string.label_outlet_task_organizational_structure_mars :
                                                                                     R.string.label_outlet_task_organizational_structure).replace("'", "''"))
                .replace("[LABEL_SEGMENTS]", context.getString(R.string.label_outlet_task_segments).replace("'", "''"))
                .replace("[LABEL_EXTERNAL_NETWORK_FORMATS]", context.getString(R.string.label_outlet_task_external_network_formats).replace("'", "''"))
                .replace("[LABEL_NETWORK_TIERS]", context.getString(R.string.label_outlet_task_network_tiers).replace("'", "''"))
                .replace("[LABEL_CHARACTER_OF_SALES]", context.getString(R.string.label_outlet_task_characters_of_sales).replace("'", "''"))
                .replace("[LABEL_NETWORK_PRICE_SEGMENTS]", context.getString(R.string.label_outlet_task_network_price_segments).replace("'", "''"));

        // TypeDao turns the (TypeId, TypeName) rows into models in the SQL's locale-sorted order.
        return TypeDao.get().getTypeModelList(getSubjectsSQL);
    }


    /**
     * The level goes in through Integer.toString, so only a plain number ever reaches [LEVEL].
     */
    static List<MLItemModel> getGeographyByLevelSQL(int level) {
        return MLItemDao.get().getMLItemModelList(GET_GEOGRAPHY_BY_LEVEL_SQL.replace("[LEVEL]", Integer.toString(level)));
    }


    /**
     * Returns the selected geography ids in braced upper-case key form, ready to compare with the
     * Id column of the level query.
     */
    static List<String> getSelectedGeographyIdsSQL() {
        return MainDbProvider.queryForList(cursor -> {
            return cursor.getString(0);
        }, GET_SELECTED_GEOGRAPHY_SQL);
    }

    /**
     * Prepares the same vacancy text as the outlet list before filling [level] and [staffName].
     */
    static List<MLItemModel> getOrgStructureByLevelSQL(int level) {
        boolean isMars = Preferences.getObj().B_MARS_MODE.get();
        String staffName = isMars ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'","''") + ")"
                                  : "";
        return MLItemDao.get().getMLItemModelList(GET_ORG_STRUCTURE_BY_LEVEL_SQL
                .replace("[level]", Integer.toString(level))
                .replace("[staffName]", staffName));
    }

    /**
     * Returns the selected org ids in braced upper-case key form. Saved ids with no matching node
     * are not returned.
     */
    static List<String> getSelectedOrgStructureIdsSQL() {
        return MainDbProvider.queryForList(cursor -> {
            return cursor.getString(0);
        }, GET_SELECTED_ORG_STRUCTURE_SQL);
    }


    static DbSubjectsListCmd createSubjectsList(int subjectType) {
        return new DbSubjectsListCmd(subjectType);
    }

    /**
     * Replaces the whole selection of one type inside one transaction, so a failure in any insert
     * rolls back the delete as well. An empty key list just clears the type. For example, keys
     * {"a","b"} for type 9 leave exactly two type 9 rows.
     */
    public static void updateSubject(final int subjectType, final ArrayList<String> keys) {
        final String key = Integer.toString(subjectType);
        MainDbProvider.runInTransaction(() -> {
            String subjectTypeSQL = DELETE_SUBJECT_SQL.replace("[SUBJECT_TYPE_ID]", key);
            MainDbProvider.execSQL(subjectTypeSQL);
            // splitInsert returns null for an empty list, which skips the insert step.
            String[] sql = splitInsert(subjectType, keys);
            if (sql != null)
                MainDbProvider.execBlock(sql);
        });
    }

    // вставка ключей порциями по CHUNK_SIZE штук в одном запросе
    private static String[] splitInsert(final int subjectType, final ArrayList<String> keys) {
        // Worked example: 650 keys make three statements of 300, 300 and 50 terms. Each compound
        // SELECT stays at 300 terms, below SQLite's default limit of 500 terms per compound
        // SELECT.
        if (keys.size() > 0) {
            final String NODE = " UNION ALL ";
            final int CHUNK_SIZE = 300;
            final int keysCount = keys.size();
            // Ceiling division: 650 gives 2 + 1 = 3 chunks and 600 gives 2 + 0 = 2.
            int N = keysCount / CHUNK_SIZE + (keysCount % CHUNK_SIZE > 0 ? 1 : 0);
            String[] batch = new String[N];
            StringBuilder strBuilder = new StringBuilder();
            String setSubjectsSQL = SET_SUBJECTS.replace("[SUBJECT_TYPE_ID]", String.valueOf(subjectType));
            for (int j = 0, start = 0; j < N; ++j) {
                int n = 0;
                while (n < CHUNK_SIZE && start < keysCount) {
                    // Quotes in a key are doubled to keep it inside the literal. SET_SUBJECTS
                    // reads only i.SubjectId, so the leading null column is never used.
                    strBuilder.append("SELECT null, '").append(String.valueOf(keys.get(start)).replace("'", "''")).append("' SubjectId ");
                    ++n;
                    ++start;
                    // The separator is added only when another key follows in the same chunk, so
                    // no chunk ends with a dangling UNION ALL.
                    if (n < CHUNK_SIZE && start < keysCount)
                        strBuilder.append(NODE);
                }
                // Each chunk becomes a full INSERT carrying the type id set once in
                // setSubjectsSQL.
                batch[j] = setSubjectsSQL.replace("[selectSubquery]", strBuilder.toString());
                // The builder is emptied so the next chunk starts fresh.
                strBuilder.delete(0, strBuilder.length());
            }
            return batch;
        }
        return null;
    }

    /**
     * Drops all pending edits, including the outlet map. Nothing in the main or _E tables changes.
     */
    public static void cancel() {
        MainDbProvider.execBlock(DISCARD_ENTERED_SUBJECTS_SQL);
    }

    /**
     * true commits into the main tables and false into the _E tables. Both paths leave the working
     * tables empty.
     */
    public static void save(boolean saveIntoMainTable) {
        MainDbProvider.execBlock(saveIntoMainTable ? SAVE_SUBJECTS_TO_MAIN_TABLE_SQL : SAVE_SUBJECTS_TO_TEMP_TABLE_SQL);
    }

    /**
     * Returns the outlet count of each subject type that is in use, plus KEY_TOTAL, and rebuilds
     * tblOutletTaskMap_EE as the intersection of those types' conditions. With no subject chosen,
     * the map is emptied and the total is 0.
     */
    public static SparseArray<Integer> refreshTaskOutletsMap() {
        // The capacity of 17 equals the number of type ids the count query returns.
        SparseArray<Integer> result = new SparseArray<>(17);
        StringBuilder subjectConditions = new StringBuilder();
        // MARS mode selects the link-table variants for types 0 to 2, 18, 20 and 21.
        final String[] subjectConditionsSQL = Preferences.getObj().B_MARS_MODE.get() ?
                TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL : TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL;

        // Same shape as the SQL prefs formula: mode 1, or mode 0 with the territory flag set.
        boolean useOrgByTerritory = Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() ==
                1 ||
                (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() ==
                        0 &&
                        Preferences.getObj().B_USE_TERRITORY.get());
        boolean useGeographyTerritories = Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get();

        boolean isEmptySubjectConditions = true;
        // For types 0 to 2, outlets are counted by their subtype column unless a tblPreferences
        // row 415 with PrefValue 1 exists; in that case distinct outlets are counted through
        // tblOutletSubTypeLinks. Types 18, 20 and 21 are counted only in that second case and
        // otherwise report -1. Type 15 switches to tblGeographyTerritories when row 538 has
        // PrefValue 1, and type 17 counts through tblOutletOwners when the prefs CTE gives
        // useOrgByTerritory 1.
        Cursor cursor = MainDbProvider.query(GET_OUTLET_COUNT_BY_SUBJECT_SQL);
        if (cursor.moveToFirst()) {
            do {
                int subjectId = cursor.getInt(0);
                int count = cursor.getInt(1);
                // -1 marks a type with no selection, so it adds neither a condition nor an entry
                // in result.
                if (count != -1) {
                    // Conditions are joined with INTERSECT, so an outlet must pass every chosen
                    // type. For example, rows (1,12) and (9,5) give the types SQL INTERSECT the
                    // networks SQL, and result holds {1:12, 9:5} plus the total.
                    if (isEmptySubjectConditions)
                        isEmptySubjectConditions = false;
                    else
                        subjectConditions.append(" INTERSECT ");
                    String subjectSQL;
                    switch (subjectId) {
                        case KEY_GEOGRAPHY:
                            // отбор точек по tblGeographyTerritories вместо tblOutlets.GeographyId
                            subjectSQL = useGeographyTerritories ?
                                    TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL[KEY_GEOGRAPHY] :
                                    TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[KEY_GEOGRAPHY];
                            break;
                        case KEY_ORG_STRUCTURE:
                            // отбор точек по tblOutletOwners вместо tblOutlets.OrgStructureId
                            subjectSQL = useOrgByTerritory ?
                                    TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL[KEY_ORG_STRUCTURE] :
                                    TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[KEY_ORG_STRUCTURE];
                            break;
                        default:
                            // Every other type takes the entry at its own id from the array picked
                            // by MARS mode.
                            subjectSQL = subjectConditionsSQL[subjectId];
                            break;
                    }
                    subjectConditions.append(subjectSQL);
                    // Stores the per-type count from the count query, which is independent of the
                    // other types.
                    result.put(subjectId, count);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // заново вычисляем список выбранных точек
        MainDbProvider.execSQL("DELETE FROM tblOutletTaskMap_EE");
        // With no active condition no insert runs, so the map stays empty and the total is 0.
        if (!isEmptySubjectConditions) {
            // Inserts, with Status 2, every outlet that passes the intersection, paired with each
            // org node of the current user. Those nodes are the user's own node plus the non-main
            // nodes of staff whose main link is the user's node. When row 480's PrefValue is '1'
            // or absent, only outlets owned by that node are paired.
            String insertSubjectsSQL = FILL_TASK_OUTLET_MAP_SQL.replace("[subjectConditions]", subjectConditions.toString());
            MainDbProvider.execSQL(insertSubjectsSQL);
        }
        // The total comes from the rebuilt map, so it reflects the intersection and the user's org
        // nodes, unlike the per-type counts.
        Cursor totalCursor = MainDbProvider.query(GET_TOTAL_OUTLET_COUNT_SQL);
        if (totalCursor.moveToFirst())
            result.put(KEY_TOTAL, totalCursor.getInt(0));
        totalCursor.close();
        return result;
    }

    /**
     * Loads the template into the working tables and immediately rebuilds the outlet map. The
     * counts returned by the rebuild are discarded here.
     */
    public static void startEdit(String taskId) {
        int N = START_EDIT_FROM.length;
        String[] sql = new String[N];
        for (int j = 0; j < N; ++j)
            sql[j] = START_EDIT_FROM[j].replace("[templateId]", taskId.replace("'", "''"));
        MainDbProvider.execBlock(sql);
        // заново вычисляем список выбранных точек
        refreshTaskOutletsMap();
    }

    /**
     * Saving is allowed once the current template has any working subject row of a type other than
     * 8.
     */
    public static boolean canSave() {
        return MainDbProvider.hasRows(SQL_CAN_SAVE);
    }

    /**
     * Maps each selected outlet id to its name. Outlets in Status 9 are left out.
     */
    public static HashMap<Long, String> getSelectedOutlets() {
        HashMap<Long, String> outletList = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = MainDbProvider.query(GET_CHECKED_OUTLETS_SQL);
            if (cursor.moveToFirst()) {
                do {
                    // HashMap keys collapse duplicate ids, so an outlet stored twice as a subject
                    // appears once.
                    outletList.put(cursor.getLong(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return outletList;
    }

    /**
     * Returns the automatic org nodes in braced upper-case form, or an empty list when the
     * limitation mode is 0 or lower.
     */
    static ArrayList<String> getAutoOrgstructureSubject(){
        ArrayList<String> idStrings = new ArrayList<>();
        // Automatic org subjects apply only when I_TASK_TERRITORY_LIMITATION_MODE is above 0.
        if (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            Cursor cursor = MainDbProvider.query(SQL_GET_AUTO_ADDED_ORGSTRUCTURE);
            if (cursor != null)
                try {
                if (cursor.moveToFirst()) {
                    do {
                        idStrings.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
        }

        return idStrings;
    }

    /**
     * Inserts the automatic org subjects only when the limitation mode is above 0.
     * clearOrgstucture removes the same set under the same condition.
     */
    public static void addOrgstucture(){
        if (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            MainDbProvider.execSQL(SQL_INSERT_AUTO_ORGSTRUCTURE_SUBJECT);
        }
    }

    /**
     * Deletes only the automatic org subjects, under the same mode check that guards their
     * insertion.
     */
    static void clearOrgstucture(){
        if (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            MainDbProvider.execSQL(SQL_DELETE_AUTO_ORGSTRUCTURE_SUBJECT);
        }
    }
}
