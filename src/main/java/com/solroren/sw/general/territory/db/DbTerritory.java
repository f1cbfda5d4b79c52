/*
 * Builds and runs the SQLite queries behind an outlet territory list. Two command classes fill SQL
 * templates that hold bracketed placeholders, using a ListState and preference flags: one class
 * serves the standard list and one serves the SVM list. Each class picks a mars-mode or a standard
 * template, assembles a filter string from the state, substitutes the placeholders in a fixed
 * order, and loads rows through TerritoryDao into OutletTerritoryModel. Short variants select only
 * outlet ids, and the init methods insert these into tmpOutletsIds, which the subordinate filter
 * later joins. Outlet ids picked on the map are kept in tmpTerritoryFilterOutlets and fed back as
 * an extra filter; the class also lists events and totals today's orders.
 */
package com.solroren.sw.general.territory.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.territory.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;

import java.util.ArrayList;
import java.util.List;

public class DbTerritory {

    /**
     * Yields one row per outlet (lastVisit.Bigint1) with a PssReport of KPI entries
     * "trend/name/fact/date" joined by ';'. Rows with Bigint4 = 0 form lastVisit and rows with
     * Bigint4 = 1 form prevVisit, matched on org structure, report and outlet; facts are joined by
     * card id (Bigint2) and compared per KpiId. Trend is -1*(last<prev)+(last>prev): last 5 and
     * prev 3 give 1, last 2 and prev 4 give -1, equal facts give 0. A missing previous fact makes
     * the expression null, which ifnull turns into 0. Only KPIs whose indicator window covers
     * today and whose ActivityType is in tblActivityTypes are included.
     */
    public static final String sPSS_REPORT_QUERY = "SELECT lastVisit.Bigint1 OL_ID, group_concat(ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0) || '/' || pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1) ,';') PssReport FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id FROM tblMobileReportsD WHERE Bigint4 = 1) prevVisit ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND lastVisit.Report_Id = prevVisit.Report_Id AND lastVisit.Bigint1 = prevVisit.Bigint1 LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) GROUP BY lastVisit.Bigint1";

    /**
     * Lists events whose end date is today or later and whose status is not 9, limited to
     * categories whose grouped items have max ItemTypeId 0 and IsMultiSelect 1. With max(), SQLite
     * takes the bare IsMultiSelect from the row that holds the maximum. Rows are ordered by start
     * date, and DateStart is formatted as dd.mm.yyyy.
     */
    private static final String GET_EVENTS =
            "SELECT e.EventId EventId, e.Name Name, " +
            "strftime('%d.%m.%Y', e.DateStart) DateStart " +
            "FROM tblEvents e " +
            "INNER JOIN tblEventTypes et ON e.EventTypeId = et.EventTypeId " +
            "INNER JOIN (SELECT EventCategoryId, max(ItemTypeId) ItemTypeId, " +
            "IsMultiSelect from tblEventCategoryItems GROUP BY EventCategoryId) oc " +
            "ON et.EventCategoryId = oc.EventCategoryId " +
            "AND oc.ItemTypeId = 0 " +
            "AND oc.IsMultiSelect = 1 " +
            "WHERE julianday(date('now'), 'localtime') <= julianday(date(e.DateEnd), 'localtime') " +
            "AND e.EventStatus <> 9 ORDER BY e.DateStart";

    /**
     * Column list for the standard non-SVM query, substituted at [selection]. Name and Address
     * switch source by the preference flags of the x join. TypeByBU is the subtype name plus a
     * fixed '/subtype', and isMain falls back to '1' when the outlet has no owner row.
     * [lastSoldExpression] and [hasTodayVisitExpression] stay as placeholders, to be filled after
     * [selection] has been inserted. The null PssReport keeps the same column set as the mars
     * variant.
     */
    private static final String sOUTLETS_MODEL_SELECTION =
            "o.OL_Id OL_Id, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
                    "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
                    "(s.OLSubTypeName || '/' || 'subtype') TypeByBU, " +
                    "ifnull(n.Network_Name, '-') Network_Name, " +
                    "loc.LocalTT LocalTT, " +
                    "ifnull(nef.ExternalFormatName, '-') ExternalNetworkFormat, " +
                    "ifnull(t.isMain, '1') isMain, " +
                    "[lastSoldExpression] LastSold, " +
                    "[hasTodayVisitExpression] HasTodayVisit, " +
                    "null PssReport ";
    /**
     * In mars mode the t join can return several rows for one outlet, so isMain is aggregated with
     * max and update adds GROUP BY o.OL_Id for full queries. TypeByBU comes from the type join,
     * and PssReport from the pss_report join.
     */
    private static final String sOUTLETS_MARS_MODEL_SELECTION =
            "o.OL_Id OL_Id, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
                    "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
                    "type.TypeByBU TypeByBU, " +
                    "loc.LocalTT LocalTT, " +
                    "ifnull(n.Network_Name,'-') Network_Name, " +
                    "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
                    "max(ifnull(t.isMain, 0)) isMain, " +
                    "[lastSoldExpression] LastSold, " +
                    "[hasTodayVisitExpression] HasTodayVisit, " +
                    "pss_report.PssReport ";

    /**
     * The [coordinates] slot follows isMain with no comma before it, so its replacement must
     * either start with a comma (", oc.Latitude Latitude, ...") or be empty. Both cases keep the
     * list valid before ", null HasTodayVisit".
     */
    private static final String sOUTLETS_SVM_MARS_MODEL_SELECTION =
            "o.OL_Id OL_Id, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
                    "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
                    "type.TypeByBU TypeByBU, " +
                    "null LocalTT, " +
                    "ifnull(n.Network_Name,'-') Network_Name, " +
                    "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
                    "[lastSoldExpression] LastSold, " +
                    "t.isMain isMain " +
                    "[coordinates], " +
                    "null HasTodayVisit, " +
                    "null PssReport ";
    /**
     * [main_selection] becomes t.isMain when territories are used. Otherwise it becomes a test of
     * whether the outlet's org structure is in myOrgStructure, the user's own node or one below
     * it. [coordinates] follows the same comma rule as the mars selection.
     */
    private static final String sOUTLETS_SVM_MODEL_SELECTION =
            "o.OL_Id OL_Id, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
                    "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
                    "(s.OLSubTypeName || '/' || 'subtype') TypeByBU, " +
                    "null LocalTT, " +
                    "ifnull(n.Network_Name,'-') Network_Name, " +
                    "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
                    "[lastSoldExpression] LastSold, " +
                    "[main_selection] isMain " +
                    "[coordinates], " +
                    "null HasTodayVisit, " +
                    "null PssReport ";
    /**
     * A single id column, so the short query can feed INSERT INTO tmpOutletsIds directly.
     */
    private static final String s_SVM_OUTLETS_ONLY_SELECTION = "o.OL_Id ";

    /**
     * The t subquery keeps one owner row per outlet. It concatenates IsMain before OrgStructureID
     * and takes max as text, so main links win. For example, "0AB" and "1CD" give max "1CD", which
     * splits into isMain 1 and OrgStructureID "CD". Only staff links active today, of staff whose
     * link to the user's org structure is main, are considered. x is a one-row join of three
     * preference flags read by the CASE columns. "WHERE 1" lets every filter fragment begin with
     * AND.
     */
    private static final String sOUTLETS_LIST_QUERY =
            "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN ( " +
                    "select ol_id, cast(substr(xx,1,1) as int) isMain, substr(xx,2) OrgStructureID from ( " +
                    "select oo.ol_id, max(s.IsMain||s.OrgStructureID) xx from tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "where u.OrgStructureID=ul.OrgStructureID and ul.isMain " +
                    "and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                    "and s.OrgStructureID=oo.OrgStructureID group by oo.OL_Id " +
                    ") " +
                    ") t on o.ol_id=t.ol_id " +
                    "LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id " +
                    "LEFT JOIN ( " +
                    "SELECT c.PComp_Name, c.PComp_addr PComp_addr, o.ol_id " +
                    "FROM tblOutlets o, tblParentCompanies c " +
                    "WHERE c.PComp_Id = o.ParentComp_Id " +
                    ") pc ON pc.ol_id = o.OL_Id " +
                    "LEFT JOIN ( " +
                    "SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name " +
                    "END),'⊗⊕') LocalTT FROM tblLocalOutlets part GROUP BY Ol_Id  ) loc ON loc.Ol_Id = o.OL_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef ON nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN (SELECT sum( pref_id =- 16 AND prefValue = '1' ) useRealAddress, sum( pref_id =- 15 AND prefValue = '1' ) useRealName, sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN (- 15 ,- 16, - 33)) x " +
                    "[hasTodayVisitQuery] " +
                    "[lastSoldQuery] " +
                    "WHERE 1 [$$filter$$] " +
                    "[group_by] " +
                    "[sortOrder] ";

    /**
     * Here t is not grouped: each active staff link times each owner row gives a row, so outlets
     * repeat until GROUP BY. isMain is true only when the owner is the user's own org structure
     * and the link is main. In pc, exactly one union branch yields rows, depending on whether
     * preference 403 equals 1; the first branch takes the min company name per outlet. LocalTT
     * joins code and name with '∅∇' and separates entries with '⊗⊕', showing an empty name as '-'.
     */
    private static final String sOUTLETS_MARS_LIST_QUERY =
            "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN ( " +
                        "select oo.ol_id ol_id, (oo.OrgStructureID = mu.OrgStructureID AND s.IsMain) isMain, s.OrgStructureID OrgStructureID from tblMobileModuleUserByOrgStructure u, tblMobileModuleUser mu, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                            "where u.OrgStructureID=ul.OrgStructureID " +
                            "and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                            "and s.OrgStructureID=oo.OrgStructureID " +
                    ") t on o.ol_id=t.ol_id " +
                    "LEFT JOIN ( " +
                        "select min(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id from tblParentCompanies c, tblOutletByParentCompanies l " +
                            "where exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                            "and c.PComp_Id=l.PComp_Id " +
                        "group by l.OL_Id " +
                    "union all " +
                        "select c.PComp_Name, c.PComp_Addr, o.ol_id from tblOutlets o, tblParentCompanies c " +
                        "where not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                        "and c.PComp_Id=o.ParentComp_Id " +
                    ") pc on pc.ol_id=o.OL_Id " +
                    "LEFT JOIN ( " +
                        "select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
                            "from tblOutletSubTypeLinks sl " +
                            "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
                            "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
                            "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
                            "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
                        "group by sl.Ol_Id " +
                    ") type on type.ol_id=o.OL_Id " +
                    "LEFT JOIN ( " +
                        "SELECT part.Ol_Id Ol_Id, " +
                            "group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
                        "FROM tblLocalOutlets part GROUP BY Ol_Id  ) loc ON loc.Ol_Id = o.OL_Id " +
                    "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName, sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16, -33) ) x " +
                    " LEFT JOIN (" + sPSS_REPORT_QUERY + ") pss_report ON o.OL_Id = pss_report.Ol_Id " +
                    "[lastSoldQuery] " +
                    "[hasTodayVisitQuery] " +
                    "WHERE 1 [$$filter$$] " +
                    "[group_by] " +
                    "[sortOrder] ";

    /**
     * [my_orgstructure_with] must come first, because a WITH clause only precedes SELECT.
     * [is_main_left_join], [promo_filter_subquery], [terrFilterOl] and [$$coordinates$$] are each
     * either a join or empty. [group_by] and [sortOrder] touch without a space, so the group-by
     * replacement ends with its own space.
     */
    private static final String sOUTLETS_SVM_LIST_QUERY =
            "[my_orgstructure_with] " +
                    "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "[is_main_left_join] " +
                    "LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id " +
                    "LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = o.ParentComp_Id " +
                    "LEFT JOIN ( " +
                    "SELECT part.Ol_Id " +
                    "Ol_Id, group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
                    "FROM tblLocalOutlets part GROUP BY Ol_Id  ) loc ON loc.Ol_Id = o.OL_Id " +
                    "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "[promo_filter_subquery] " +
                    "LEFT JOIN (SELECT sum( pref_id = -16 AND prefValue = '1' ) useRealAddress, sum( pref_id = -15 AND prefValue = '1' ) useRealName, sum( pref_id = -33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN (-15, -16, -33)) x " +
                    " [lastSoldQuery] " +
                    "[terrFilterOl] " +
                    "[$$coordinates$$] " +
                    "WHERE 1 " +
                    "[$$filter$$] " +
                    "[group_by]" +
                    "[sortOrder]";

    /**
     * t keeps only owner rows whose org structure equals the user's own. The promo join pr is
     * always present here, and there is no loc join, which matches the null LocalTT of the SVM
     * mars selection.
     */
    private static final String sOUTLETS_SVM_MARS_LIST_QUERY =
            "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN ( " +
                    "select oo.ol_id ol_id, s.IsMain isMain, s.OrgStructureID OrgStructureID from tblMobileModuleUser mu, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "where mu.OrgStructureID=ul.OrgStructureID " +
                    "and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                    "and s.OrgStructureID=oo.OrgStructureID " +
                    "AND oo.OrgStructureID = mu.OrgStructureID " +
                    ") t on o.ol_id=t.ol_id " +
                    "LEFT JOIN ( " +
                    "select min(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id from tblParentCompanies c, tblOutletByParentCompanies l " +
                    "where exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                    "and c.PComp_Id=l.PComp_Id " +
                    "group by l.OL_Id " +
                    "union all " +
                    "select c.PComp_Name, c.PComp_Addr, o.ol_id from tblOutlets o, tblParentCompanies c " +
                    "where not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                    "and c.PComp_Id=o.ParentComp_Id " +
                    ") pc on pc.ol_id=o.OL_Id " +
                    "LEFT JOIN ( " +
                    "select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
                    "from tblOutletSubTypeLinks sl " +
                    "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
                    "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
                    "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
                    "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
                    "group by sl.Ol_Id " +
                    ") type on type.ol_id=o.OL_Id " +
                    "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
                        "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                        "LEFT JOIN (SELECT Ol_id, PromoActivities_ID FROM tblPromoActivityOutletMap GROUP BY PromoActivities_ID, Ol_id) pr ON pr.Ol_id = o.OL_Id " +
                        "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName, sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16, -33) ) x  " +
                    "[lastSoldQuery] " +
                    "[terrFilterOl] " +
                    "[$$coordinates$$] " +
                    "WHERE 1 " +
                    "[$$filter$$] " +
                    "[group_by]" +
                    "[sortOrder]";

    /**
     * Correlated EXISTS body; update swaps [segmentId] for an integer, and the placeholders in the
     * type and subtype bodies are handled the same way.
     */
    private static final String s_SEGMENT_FILTER_INNER_QUERY =
            "(SELECT 1 FROM tblOutletSegmentLinks osl " +
                    "INNER JOIN tblOutletSegments os ON os.SegmentId=osl.SegmentId " +
                    "WHERE osl.OL_Id=o.OL_Id " +
                    "AND osl.SegmentId = [segmentId])";
    /**
     * In mars mode an outlet can link to several subtypes, so the subtype test goes through
     * tblOutletSubTypeLinks rather than o.OLSubType_Id.
     */
    private static final String s_SUBTYPE_FILTER_MARS_INNER_QUERY =
            "(SELECT 1 FROM tblOutletSubTypeLinks l WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id=[subTypeId])";
    /**
     * Standard mode: the outlet's single subtype must belong to the given type.
     */
    private static final String s_TYPE_FILTER_INNER_QUERY =
            "( SELECT 1 FROM tblOutletSubTypes ost WHERE o.OLSubType_Id = ost.OLSubType_Id AND ost.OlType_Id=[typeId]) ";
    /**
     * Mars mode: any linked subtype of the requested type satisfies the test.
     */
    private static final String s_TYPE_FILTER_MARS_INNER_QUERY =
            "(SELECT 1 FROM tblOutletSubTypeLinks l " +
                    "INNER JOIN tblOutletSubTypes ost ON l.OLSubType_Id = ost.OLSubType_Id " +
                    "WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])";

    /**
     * Keeps outlets whose org structure, taken from the outlet, an owner row or an SVM route, is
     * the given node or below it, by TreeNodeHierarchy prefix. Route rows count only for outlets
     * present in tmpOutletsIds, so the result depends on what initOutletIdsScope left there.
     */
    private static final String s_SUBORDINATE_FILTER_CONDITION =
            " AND o.OL_Id IN ( SELECT DISTINCT ol.ol_id FROM tblOrganizationalStructure os " +
                    "INNER JOIN tblOrganizationalStructure osp ON os.TreeNodeHierarchy LIKE osp.TreeNodeHierarchy||'%' AND osp.OrgStructureID='[orgstructure_id]' " +
                    "INNER JOIN ( " +
                        "SELECT OL_Id, OrgstructureId FROM tblOutlets " +
                        "UNION ALL SELECT OL_Id, OrgstructureId FROM tblOutletOwners " +
                        "UNION ALL SELECT ro.OL_Id, r.OrgStructureID FROM tblRoutesSvm r " +
                        "INNER JOIN tblOutletRoutesSvm ro ON r.Route_Id=ro.Route_Id " +
                        "INNER JOIN tmpOutletsIds tmpo ON tmpo.Ol_Id=ro.OL_Id " +
                    ") ol ON ol.OrgstructureId=os.OrgstructureId " +
                ")";

    /**
     * Recursive set of the user's org structure and all its descendants; each step adds nodes
     * whose ParentID is already in the set. It is used only when B_USE_TERRITORY is off.
     */
    private static final String s_MY_ORGSTRUCTURE_WITH =
            "WITH myOrgStructure(OrgStructureID, ParentID)" +
                    "AS( " +
                    "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os WHERE os.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser) " +
                    "UNION ALL " +
                    "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os INNER JOIN myOrgStructure oso ON oso.OrgStructureID = os.ParentID ) ";

    /**
     * Turns the map-selected ids into a fragment such as " AND o.Ol_id IN(3,8) ". For an empty
     * table group_concat gives null, which makes the whole concatenation null, so nothing is
     * appended.
     */
    private static final String s_GET_MAP_FILTER_EXPRESSION_QUERY = "SELECT ' AND o.Ol_id IN('||group_concat(OL_Id,',')||') ' FROM tmpTerritoryFilterOutlets";

    /**
     * One row per outlet and promo pair, so an outlet with two promos appears twice until the
     * outer GROUP BY.
     */
    private static final String sPROMO_FILTER_SUBQUERY = "LEFT JOIN (SELECT Ol_id, PromoActivities_ID FROM tblPromoActivityOutletMap GROUP BY PromoActivities_ID, Ol_id) pr ON pr.Ol_id = o.OL_Id ";

    /**
     * The same LocalTT join the templates inline, exposed for other queries that alias outlets as
     * o.
     */
    public static final String sLocalPointsSelection = "LEFT JOIN ( " +
            "SELECT part.Ol_Id Ol_Id, " +
            "group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
            "FROM tblLocalOutlets part GROUP BY Ol_Id  ) loc ON loc.Ol_Id = o.OL_Id ";

    /**
     * Owner links reached through the user's main staff links that are active today; not grouped,
     * so an outlet may appear more than once.
     */
    private static final String sIS_MAIN_JOIN_USE_TERRITORIES = "LEFT JOIN ( " +
            "select oo.ol_id ol_id, s.IsMain IsMain, s.OrgStructureID OrgStructureID from tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
            "where u.OrgStructureID=ul.OrgStructureID " +
            "and ul.isMain " +
            "and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
            "and s.OrgStructureID=oo.OrgStructureID " +
            ") t on o.ol_id=t.ol_id ";

    /**
     * myos is non-null only when the outlet's org structure is in myOrgStructure. This join needs
     * s_MY_ORGSTRUCTURE_WITH, which update inserts in exactly the same case.
     */
    private static final String sIS_MAIN_JOIN_NOT_USE_TERRITORIES = "LEFT JOIN myOrgStructure myos ON myos.OrgStructureID = o.OrgStructureID ";

    /**
     * Columns handed to Utils.genSearchStr when a search string is set; PComp_Name and LocalTT are
     * unqualified names supplied by the joins.
     */
    private static final String[] SEARCH_PROJECTION = {"o.OLTradingName", "o.OLName", "PComp_Name", "o.OLDeliveryAddress", "o.OlAddress", "o.OL_Id", "o.Ol_Code", "o.OLCode", "LocalTT"};
    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    /**
     * Joins today's route visits from DbTodayRoute as och by outlet id; it supplies
     * och.hasTodayVisit only when list selection is enabled.
     */
    private static final String s_GET_TODAY_VISITED_OUTLETS =
            " LEFT JOIN (" + DbTodayRoute.s_GET_TODAYS_ROUTE_VISITS
                    + ") och ON och.Ol_Id = o.Ol_Id ";

    /**
     * The inner query keeps one amount per OrderNo, max(amount + VAT), so an order repeated by
     * several owner rows counts once; the outer query totals and counts those orders. Only cards
     * dated today that belong to the user's org structure are included. total() gives 0.0 over no
     * rows, so an empty day yields '0.0' and '0'.
     */
    private static final String s_GET_SUM_VALUES =
            "SELECT ifnull(CAST(total(orderSum) as text),'0.0'), " +
                    "CAST(ifnull(CAST(count(OrderNo) as int),0) as text) " +
                    "FROM (" +
                    "SELECT oh.OrderNo OrderNo, max(oh.OLOrderAmount+oh.VAT_Sum) orderSum " +
                    "FROM " +
                    "tblOutlets o INNER JOIN tblOutletOwners oo ON oo.OL_Id=o.OL_Id " +
                    "INNER JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
                    "AND [unSyncedOnly] " +
                    "date(ch.OLCardDate)=date('now','localtime') " +
                    "INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id " +
                    "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID " +
                    "GROUP BY oh.OrderNo )";

    /**
     * Returns {total, count} as text. Both entries stay null when the cursor is null or has no
     * row.
     */
    public static String[] getSumValues() {
        String[] sums = new String[2];
        // With B_REFRESH_DOCUMENTS_COUNTERS_SYNC on, only cards not yet synced count. Either way
        // the fragment leaves "AND ... date(...)" well formed.
        String query = s_GET_SUM_VALUES.replace("[unSyncedOnly]", Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()
                ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND"
                : " ");
        try (Cursor c = MainDbProvider.query(query)) {
            if (c != null && c.moveToFirst()) {
                sums[0] = c.getString(0);
                sums[1] = c.getString(1);
            }
        }

        return sums;
    }

    /**
     * Each call builds a new command from the current state and preferences; call getItems on it
     * to run the query.
     */
    public static DbOutletsCmd getOutlets(ListState state) {
        return new DbOutletsCmd(state);
    }

    public static DbSvmTerritoryOutletsCmd getOutletsSvm(ListState state) {
        return new DbSvmTerritoryOutletsCmd(state);
    }

    /**
     * Builds the full standard query and passes it to MainDbProvider.validateSql, so a bad filter
     * can be detected without loading rows.
     */
    public static boolean validateFilterQuery(ListState state) {
        String filterSql = getOutlets(state).getSqlCommand();
        return MainDbProvider.validateSql(filterSql);
    }

    /**
     * Same check for the SVM query built from the state.
     */
    public static boolean validateFilterSvmQuery(ListState state) {
        String filterSql = getOutletsSvm(state).getSqlCommand();
        return MainDbProvider.validateSql(filterSql);
    }


    /**
     * Refills tmpOutletsIds with the ids from the short SVM query and sets isLimitedOutlets when
     * at least one was found. This must run before any query that relies on tmpOutletsIds, such as
     * the subordinate hierarchy filter.
     */
    public static void initOutletIdsScope(ListState state) {
        String query = new DbSvmTerritoryOutletsCmd(state, true).getSqlCommand();
        state.isLimitedOutlets = getIsLimitedOutlets(query);
    }

    /**
     * Same as initOutletIdsScope, but the ids come from the short standard query.
     */
    public static void initOutletIdsScopeSW(ListState state) {
        String query = new DbOutletsCmd(state, true).getSqlCommand();
        state.isLimitedOutlets = getIsLimitedOutlets(query);
    }

    // Refills tmpOutletsIds with the outlet ids selected by the query and reports whether any were found.
    private static boolean getIsLimitedOutlets(String query) {
        // Clearing the table first means the table holds only this query's ids rather than adding
        // to an earlier scope.
        MainDbProvider.execSQL("DELETE FROM tmpOutletsIds");
        MainDbProvider.execSQL("INSERT INTO tmpOutletsIds " + query);
        return MainDbProvider.queryForLong("SELECT count(OL_Id) from tmpOutletsIds") > 0;
    }

    /**
     * Builds its SQL on construction; update can be called again with a changed state to rebuild
     * it, and getItems runs the current command.
     */
    public static class DbOutletsCmd extends FilterSqlCommand {

        private DbOutletsCmd(ListState state) {
            update(state);
        }

        /**
         * The short form selects only outlet ids, without sort or grouping, for INSERT INTO
         * tmpOutletsIds.
         */
        private DbOutletsCmd(ListState state, boolean isShortQuery) {
            update(state, isShortQuery);
        }

        /**
         * Runs the command text stored by the last update and maps each row to an
         * OutletTerritoryModel.
         */
        public List<OutletTerritoryModel> getItems() {
            return TerritoryDao.get().getOutletTerritoryEntitys(mSqlCmd).asList(OutletTerritoryModel::new);
        }

        public void update(ListState state) {
            update(state, false);
        }

        /**
         * Preferences are read on every call, so a rebuild picks up a changed mars mode or
         * setting.
         */
        public void update(ListState state, boolean isShortQuery) {
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            StringBuilder sqlFilter = new StringBuilder();
            // Doubling quotes keeps the id a single SQL literal; for example O'B becomes 'O''B'.
            sqlFilter.append(TextUtils.isEmpty(state.mTerritoryId) ? "" : " AND t.OrgStructureID = '" + escapeLiteral(state.mTerritoryId) + "' ");
            sqlFilter.append(state.mNetworkId == 0 ? "" : " AND o.Network_Id = " + state.mNetworkId);
            // A zero id means no filter, for network, segment, subtype and type alike.
            sqlFilter.append(state.mSegmentId == 0 ? "" : " AND EXISTS " + s_SEGMENT_FILTER_INNER_QUERY.replace("[segmentId]", Integer.toString(state.mSegmentId)));
            // Standard mode compares the outlet's one subtype column, while mars mode checks the
            // link table.
            sqlFilter.append(state.mSubTypeId == 0 ? "" : (!isMarsMode) ? " AND o.OLSubType_Id =  " + state.mSubTypeId : " AND EXISTS " + s_SUBTYPE_FILTER_MARS_INNER_QUERY.replace("[subTypeId]", Integer.toString(state.mSubTypeId)));
            // The type filter applies only when no subtype is chosen, since a subtype already
            // implies its type.
            sqlFilter.append(state.mSubTypeId == 0 && state.mTypeId != 0 ? " AND EXISTS " + (isMarsMode ? s_TYPE_FILTER_MARS_INNER_QUERY : s_TYPE_FILTER_INNER_QUERY).replace("[typeId]", Integer.toString(state.mTypeId)) : "");
            sqlFilter.append(TextUtils.isEmpty(state.mStatus) ? "" : " AND o.Status = " + state.mStatus);
            // Custom and favourites filters are appended as given and must start with their own
            // AND.
            if (!TextUtils.isEmpty(state.mCustomFilter))
                sqlFilter.append(' ').append(state.mCustomFilter);
            if (!TextUtils.isEmpty(state.mFavoritesFilter))
                sqlFilter.append(' ').append(state.mFavoritesFilter);
            // mLastSoldFilter is placed inside IN(...) as written, so "1,3" yields IN(1,3).
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                String lastSoldFilter = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                        .replace("[outletId]", "o.OL_Id")
                        .replace("[lastSoldTypes]", state.mLastSoldFilter);
                sqlFilter.append(' ').append(lastSoldFilter);
            }
            // This assignment shares the same builder, so the search condition appended next also
            // appears in mSqlFilterExpression.
            mSqlFilterExpression = sqlFilter;
            sqlFilter.append(TextUtils.isEmpty(state.getSearchString()) ? ""
                    : Utils.genSearchStr(DbTerritory.getSearchProjection(), state.getSearchString()));

            // An empty sort string falls back to Name under Android's LOCALIZED collation.
            String sortOrder = "ORDER BY " + (TextUtils.isEmpty(state.mSortString) ? "Name COLLATE LOCALIZED " : state.mSortString);

            String lastSoldQuery = null;
            // ColorIDBits gives each last-sold colour a 2-bit slot at position ColorID-1, set to 1
            // when the focus list's UseColorOfCountry is 0 and to 2 otherwise or when there is no
            // focus list. For example, ColorID 1 with no focus list gives 2<<0 = 2, and ColorID 3
            // with flag 0 gives 1<<4 = 16, for a sum of 18. DISTINCT drops repeated values.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o");
            }
            // [selection] must be replaced first, because its text brings [lastSoldExpression] and
            // [hasTodayVisitExpression], which are replaced further down. Without last-sold or
            // selection support these become constant 0 and their joins are empty.
            mSqlCmd = (isMarsMode ? sOUTLETS_MARS_LIST_QUERY : sOUTLETS_LIST_QUERY)
                    .replace("[selection]", isShortQuery ? "o.OL_Id " : (isMarsMode ? sOUTLETS_MARS_MODEL_SELECTION : sOUTLETS_MODEL_SELECTION))
                    .replace("[$$filter$$]", FilterHelper.setupGps(sqlFilter.toString()))
                    .replace("[group_by]", !isShortQuery && isMarsMode ? "GROUP BY o.OL_Id " : "")
                    .replace("[sortOrder]", isShortQuery ? "" : sortOrder)
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
                    .replace("[hasTodayVisitExpression]", state.mIsSelectingEnabled ? "och.hasTodayVisit" : "0")
                    .replace("[hasTodayVisitQuery]", state.mIsSelectingEnabled ? s_GET_TODAY_VISITED_OUTLETS : "");
        }
    }

    /**
     * The SVM counterpart of DbOutletsCmd, with more filters, an optional map filter and
     * coordinates. It keeps its own SQL text and filter builder.
     */
    public static class DbSvmTerritoryOutletsCmd {

        /**
         * The complete query produced by the last update.
         */
        private String mSqlCmd;
        /**
         * The same builder object used for the query's filter, so it includes the map and search
         * conditions added after assignment.
         */
        private StringBuilder mSqlFilterExpression;

        private DbSvmTerritoryOutletsCmd(ListState state) {
            update(state);
        }

        private DbSvmTerritoryOutletsCmd(ListState state, boolean isShortQuery) {
            update(state, isShortQuery);
        }

        public void update(ListState state) {
            update(state, false);
        }

        /**
         * Mars mode picks the template and selection; B_USE_TERRITORY picks how isMain is derived
         * and whether the CTE is added.
         */
        public void update(ListState state, boolean isShortQuery) {
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            boolean isUseTerritory = Preferences.getObj().B_USE_TERRITORY.get();

            StringBuilder sqlFilter = new StringBuilder();
            // Quotes are doubled so the id stays one literal.
            sqlFilter.append(TextUtils.isEmpty(state.mTerritoryId) ? "" : " AND t.OrgStructureID = '" + escapeLiteral(state.mTerritoryId) + "' ");
            sqlFilter.append(state.mNetworkId == 0 ? "" : " AND o.Network_Id = " + state.mNetworkId);
            sqlFilter.append(state.mSegmentId == 0 ? "" : " AND EXISTS " + s_SEGMENT_FILTER_INNER_QUERY.replace("[segmentId]", Integer.toString(state.mSegmentId)));
            sqlFilter.append(state.mSubTypeId == 0 ? "" : (!isMarsMode) ? " AND o.OLSubType_Id =  " + state.mSubTypeId : " AND EXISTS " + s_SUBTYPE_FILTER_MARS_INNER_QUERY.replace("[subTypeId]", Integer.toString(state.mSubTypeId)));
            sqlFilter.append(state.mSubTypeId == 0 && state.mTypeId != 0 ? " AND EXISTS " + (isMarsMode ? s_TYPE_FILTER_MARS_INNER_QUERY : s_TYPE_FILTER_INNER_QUERY).replace("[typeId]", Integer.toString(state.mTypeId)) : "");
            // Mars mode filters by owner rows, standard mode without territories uses the
            // hierarchy condition, and with territories it uses the outlet's own org structure or
            // an owner. Each builds the escaped value as one quoted literal, so it matches a
            // single id.
            if (!TextUtils.isEmpty(state.mSubordinateIds)) {
                String subordinateIds = escapeLiteral(state.mSubordinateIds);
                if (isMarsMode)
                    sqlFilter.append(" AND o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN ('" + subordinateIds + "')) ");
                else if(!isUseTerritory)
                    sqlFilter.append(s_SUBORDINATE_FILTER_CONDITION.replace("[orgstructure_id]", subordinateIds));
                else
                    sqlFilter.append(" AND (o.OrgStructureID = '" + subordinateIds + "' OR o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN ('" + subordinateIds + "')))");
            }
            // Keeps outlets on the given SVM route.
            if (!TextUtils.isEmpty(state.mSubordinateRouteId))
                sqlFilter.append(" AND o.OL_ID IN (SELECT OL_Id FROM tblOutletRoutesSvm WHERE Route_Id = '" + escapeLiteral(state.mSubordinateRouteId) + "') ");
            // The custom field model supplies its own SQL fragment, which must begin with its own
            // AND.
            sqlFilter.append(state.mCustomFiledModel == null ? "" : state.mCustomFiledModel.getSQL());
            // Mars mode maps networks to types through tblNetworkByNetworkTypes; standard mode
            // reads NetworkType_ID on tblNetworks.
            if (isMarsMode) {
                sqlFilter.append(TextUtils.isEmpty(state.mNetworkType) ? "" : " AND o.Network_Id IN(SELECT Network_Id " +
                        "FROM tblNetworkByNetworkTypes WHERE NetworkType_ID=" + state.mNetworkType + ")");
            } else {
                sqlFilter.append(TextUtils.isEmpty(state.mNetworkType) ? "" : " AND o.Network_Id IN(SELECT Network_Id " +
                        "FROM tblNetworks WHERE NetworkType_ID=" + state.mNetworkType + ")");
            }
            // Requires the pr join, which the mars template always has and [promo_filter_subquery]
            // adds in standard mode whenever promo is set.
            sqlFilter.append(state.promo != null ? " AND " + makeFilter(state.promo.getSelected(), "pr.PromoActivities_ID", "OR") : "");
            sqlFilter.append(TextUtils.isEmpty(state.mFormats) ? "" : " AND o.OL_Id IN(SELECT OL_id FROM tblOutletFormats WHERE Format_id=" + state.mFormats + ")");
            sqlFilter.append(TextUtils.isEmpty(state.mStatus) ? "" : " AND o.Status=" + state.mStatus);
            sqlFilter.append(TextUtils.isEmpty(state.mExternalFormats) ? "" : " AND o.ExternalFormat_ID =" + state.mExternalFormats);
            // With geography territories on, outlets qualify through tblGeographyTerritories
            // entries at or below the chosen node. Otherwise the outlet's own GeographyId must be
            // at or below it, again by TreeNodeHierarchy prefix.
            sqlFilter.append(TextUtils.isEmpty(state.mGeography)
                    ? ""
                    : Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()
                    ? " AND o.Ol_id IN(SELECT DISTINCT t.Ol_id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t WHERE g.GeographyId='" + escapeLiteral(state.mGeography) + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND gs.GeographyId=t.GeographyId)"
                    : " AND o.GeographyId IN(SELECT gs.GeographyId FROM tblGeography g, tblGeography gs WHERE g.GeographyId='" + escapeLiteral(state.mGeography) + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%')");
            // Keeps outlets having any outlet card from the given org structure.
            sqlFilter.append(TextUtils.isEmpty(state.mMerchWithVisitsId) ? "" : " " +
                    "AND o.OL_ID IN " +
                    "(SELECT OL_Id FROM tblOutletCardH WHERE OrgStructureID = '" + escapeLiteral(state.mMerchWithVisitsId) + "') ");
            if (!TextUtils.isEmpty(state.mCustomFilter))
                sqlFilter.append(' ').append(state.mCustomFilter);
            if (!TextUtils.isEmpty(state.mFavoritesFilter))
                sqlFilter.append(' ').append(state.mFavoritesFilter);
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                String lastSoldFilter = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                        .replace("[outletId]", "o.OL_Id")
                        .replace("[lastSoldTypes]", state.mLastSoldFilter);
                sqlFilter.append(' ').append(lastSoldFilter);
            }
            mSqlFilterExpression = sqlFilter;
            // Appending to the shared builder adds the id list to [$$filter$$], while
            // [terrFilterOl] also inner-joins the same table.
            if (state.mUseMapFilter) {
                try (Cursor c = MainDbProvider.query(s_GET_MAP_FILTER_EXPRESSION_QUERY)) {
                    // An empty table gives null here, which TextUtils.isEmpty skips.
                    if (c.moveToFirst()) {
                        String filterExpression = c.getString(0);
                        mSqlFilterExpression.append(TextUtils.isEmpty(filterExpression) ? "" : filterExpression);
                    }
                }
            }
            sqlFilter.append(TextUtils.isEmpty(state.getSearchString()) ? ""
                    : Utils.genSearchStr(DbTerritory.getSearchProjection(), state.getSearchString()));

            String lastSoldQuery = null;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o");
            }

            // Sorting by distance needs the coordinate columns; the leading comma fits the
            // [coordinates] slot.
            String coordinatesSelection = state.mSortByDistance ?
                    ", oc.Latitude Latitude, " +
                            "oc.Longitude Longitude " : "";

            // [main_selection] and [coordinates] are filled inside the selection before it enters
            // the template. The short form ignores both.
            String selection = isShortQuery ? s_SVM_OUTLETS_ONLY_SELECTION
                    : (isMarsMode ? sOUTLETS_SVM_MARS_MODEL_SELECTION
                    : sOUTLETS_SVM_MODEL_SELECTION.replace("[main_selection]",
                    isUseTerritory ? "t.isMain" : "myos.OrgStructureID IS NOT NULL"))
                    .replace("[coordinates]", coordinatesSelection);

            // Placeholders are replaced by name, and [selection] comes before [lastSoldExpression]
            // because it carries that placeholder. Unlike the standard list, an empty sort string
            // means no ORDER BY, and the sort text is also passed through FilterHelper.setupGps.
            mSqlCmd = (isMarsMode ? sOUTLETS_SVM_MARS_LIST_QUERY : sOUTLETS_SVM_LIST_QUERY)
                    .replace("[$$coordinates$$]", state.mSortByDistance ? "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id " : "")
                    .replace("[selection]", selection)
                    .replace("[terrFilterOl]", state.mUseMapFilter ? s_TYPE_MAP_FILTER_INNER_QUERY : "")
                    .replace("[is_main_left_join]", isUseTerritory ? sIS_MAIN_JOIN_USE_TERRITORIES : sIS_MAIN_JOIN_NOT_USE_TERRITORIES)
                    .replace("[$$filter$$]", FilterHelper.setupGps(sqlFilter.toString()))
                    .replace("[group_by]", isShortQuery ? "" : "GROUP BY o.OL_Id ")
                    .replace("[my_orgstructure_with]", isUseTerritory ? "" : s_MY_ORGSTRUCTURE_WITH)
                    .replace("[sortOrder]", isShortQuery || TextUtils.isEmpty(state.mSortString) ? "" : "ORDER BY " + FilterHelper.setupGps(state.mSortString))
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
                    .replace("[promo_filter_subquery]", state.promo == null ? "" : sPROMO_FILTER_SUBQUERY);
        }

        /**
         * Checks the last built SQL through MainDbProvider.validateSql without reading rows.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getSqlCommand() {
            return mSqlCmd;
        }

        public String getFilterSqlCommand() {
            return mSqlFilterExpression.toString();
        }

        public List<OutletTerritoryModel> getItems() {
            return TerritoryDao.get().getOutletTerritoryEntitys(mSqlCmd).asList(OutletTerritoryModel::new);
        }
    }

    private static final String s_TYPE_MAP_FILTER_DELETE =
            "DELETE FROM tmpTerritoryFilterOutlets";

    /**
     * Limits the SVM list to map-selected outlets when mUseMapFilter is on.
     */
    private static final String s_TYPE_MAP_FILTER_INNER_QUERY =
            "INNER JOIN tmpTerritoryFilterOutlets tfo " +
                    "on o.OL_Id = tfo.OL_Id";

    /**
     * The template ends inside an open IN list that already holds one value, so
     * saveMapFilteredOutlets appends ",id" for each id and then ')'. Selecting from tblOutlets
     * stores only ids present there.
     */
    private static final String s_TYPE_MAP_FILTER_SAVE =
            "REPLACE INTO tmpTerritoryFilterOutlets (OL_Id) SELECT ol_id FROM tblOutlets WHERE ol_id IN(-12321";

    private static final String s_TYPE_MAP_FILTER_QUERY =
            "SELECT OL_Id FROM tmpTerritoryFilterOutlets";

    private static final String s_TYPE_MAP_FILTER_COUNT_QUERY =
            "SELECT COUNT(*) FROM tmpTerritoryFilterOutlets";

    /**
     * Builds " (name = v1 OR name = v2 ) ". For example, items 5 and "A'B" with name
     * pr.PromoActivities_ID give " (pr.PromoActivities_ID = 5 OR pr.PromoActivities_ID = 'A''B' )
     * ". An empty list gives an empty string.
     */
    private static String makeFilter(ArrayList<ListItemValueModel> value, String name, String separator) {
        StringBuilder filter = new StringBuilder();
        ListItemValueModel item;
        for (int i = 0; i < value.size(); i++) {
            item = value.get(i);
            if (filter.length() == 0) {
                filter.append(" (").append(name.isEmpty() ? "" : name + " = ");
            } else {
                filter.append(separator).append(" ").append(name.isEmpty() ? "" : name + " = ");
            }
            // An item with a string id is quoted and escaped; otherwise its integer id is used.
            if (TextUtils.isEmpty(item.filterStringId)) {
                filter.append(item.filterIntId).append(" ");
            } else {
                filter.append("'" + escapeLiteral(item.filterStringId) + "' ");
            }
        }
        if (filter.length() > 0) filter.append(") ");
        return filter.toString();
    }

    /**
     * Doubles single quotes so the value can sit inside '...' in SQL.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Reads the stored map selection as a list of outlet ids.
     */
    public static List<Long> getMapFilteredOutletIds() {
        return MainDbProvider.queryForList(c -> c.getLong(c.getColumnIndex("OL_Id")), DbTerritory.s_TYPE_MAP_FILTER_QUERY);
    }

    public static int getMapFilteredOutletsCount() {
        return MainDbProvider.queryForInt(s_TYPE_MAP_FILTER_COUNT_QUERY);
    }

    /**
     * Loads the events matched by GET_EVENTS through TerritoryDao.
     */
    public static List<EventModel> getEvents() {
        return TerritoryDao.get().getEventModels(GET_EVENTS);
    }

    /**
     * Checks only whether GET_EVENTS returns any row, without building the list.
     */
    public static boolean hasEvents() {
        return MainDbProvider.hasRows(GET_EVENTS);
    }

    /**
     * With ids, the delete and the insert run together through execBlock, so the table ends up
     * holding exactly the new set. For example, [7, 9] appends ",7,9)". An empty array only clears
     * the table.
     */
    public static void saveMapFilteredOutlets(Long[] outletIds) {
        if (outletIds.length > 0) {
            StringBuilder builder = new StringBuilder(s_TYPE_MAP_FILTER_SAVE);
            for (long outletId : outletIds) {
                builder.append(',').append(outletId);
            }
            MainDbProvider.execBlock(new String[]{s_TYPE_MAP_FILTER_DELETE, builder.append(')').toString()});
        } else MainDbProvider.execSQL(s_TYPE_MAP_FILTER_DELETE);
    }

    /**
     * Any exception during the delete is caught and reported as false rather than thrown.
     */
    public static boolean deleteMapFilteredOutlets() {
        boolean isSuccess = true;
        try {
            MainDbProvider.execSQL(s_TYPE_MAP_FILTER_DELETE);
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

}
