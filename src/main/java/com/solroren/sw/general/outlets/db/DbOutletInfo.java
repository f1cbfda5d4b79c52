/*
 * Builds SQLite query text for outlet detail screens and runs it, either through OutletDetailsDao,
 * which maps results to OutletInfoModel and its nested models, or directly through MainDbProvider
 * for scalar answers. Each query starts from a constant template holding bracketed placeholders.
 * The methods fill those placeholders with plain string replacement, choosing fragments from their
 * arguments and from Preferences or UserPrefs flags. Because replacement is purely textual, a
 * fragment that itself contains a placeholder must be inserted before that placeholder is
 * replaced; several methods depend on that order. Apart from the constant templates, the class
 * keeps no state between calls.
 */
package com.solroren.sw.general.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

public class DbOutletInfo {

    /**
     * Sentinel customer id: getDebtSumQuery adds a Cust_Id filter only for ids strictly greater
     * than this value, so -1 sums debt across all customers.
     */
    public static final int ALL_CUSTOMERS = -1;

    /**
     * Fills the visit columns from today's card headers through OUTLET_CARD_H_JOIN, so last-visit
     * date, time, id, GPS presence and return documents all come from tblOutletCardH rows other
     * than quick orders.
     */
    public static OutletInfoModel getOutletInfoModel(final long olId) {
        // The subquery keeps an [OL_Id] placeholder; it still gets replaced because [QUERY_SYNC]
        // is substituted before [OL_Id] in the chain below.
        String sIsSynced = SyncStatusFlag.qryIsSynced("(SELECT SyncStatus from tblOutletCardH " +
                "WHERE date(OLCardDate) = date('now','localtime') AND OL_Id = [OL_Id] " +
                "AND QuickOrder != 1 ORDER BY OLCardDate DESC LIMIT 1)");

        // LastVisitId concatenates each card's 10-character date with its id, takes the maximum
        // string, and reads from character 11 on. For example, the text "YYYY-MM-DD42" yields 42.
        // HasNotVisits is true when the outlet has no matching card rows.
        String sQuery = SQL_GET_OUTLET_INFO
                .replace("[LAST_VISIT_COLUMNS]",
                        "count(oh.OLCard_Id)=0 HasNotVisits," +
                                "strftime('%d.%m', max(oh.OLCardDate)) LastVisitDate," +
                                "strftime('%H:%M', max(julianday(date(oh.OLCardDate) || \" \" ||time(oh.EndTime)))) LastVisitTime," +
                                "cast(substr(max(date(oh.OLCardDate)||oh.OLCard_Id),11) as int) LastVisitId," +
                                "(v.Latitude is not null) HasVisitGpsData," +
                                "EXISTS(SELECT 1 FROM tblOutletOrderH bo, tblOutletOrderH ro WHERE oh.OlCard_id=bo.OlCard_id AND ro.BaseOrderNo=bo.OrderNo) HasReturnDocs, "
                )
                .replace("[QUERY_SYNC]", sIsSynced)
                .replace("[SESSION_JOIN]", "")
                .replace("[CARD_H_JOIN]", OUTLET_CARD_H_JOIN)
                .replace("[OL_Id]", Long.toString(olId))
                .replace("[fakeLatitude]", String.valueOf(85))
                .replace("[fakeLongitude]", String.valueOf(-15));
        // The finished query returns one row for the outlet, with OutletId -1 only if o.OL_Id were
        // null; a missing outlet gives no row at all.
        return OutletDetailsDao.get().getOutletInfoModel(sQuery);
    }

    /**
     * Event-based variant: visit columns come from event execution sessions instead of outlet
     * cards, and no card join is added.
     */
    public static OutletInfoModel getOutletInfoModel(final String eventId, final long olId) {
        String sQuery = SQL_GET_OUTLET_INFO;
        // With no event id the sync expression is the constant 1, so lastTodayVisitNotSynced
        // evaluates as (1)=0, which is 0.
        String sIsSynced = TextUtils.isEmpty(eventId)
                ? "1"
                : SyncStatusFlag.qryIsSynced("(SELECT SyncStatus from tblEventExecutionSessionH " +
                        "WHERE date(BeginDate) = date('now','localtime') AND EventId='[EVENT_ID]' " +
                        "ORDER BY BeginDate DESC LIMIT 1)");

        // Last visit id, GPS and return-document flags are always 0 here. With no event id,
        // HasNotVisits is fixed at 1 and both date strings are empty.
        sQuery = sQuery.replace("[LAST_VISIT_COLUMNS]",
                (TextUtils.isEmpty(eventId)
                        ? "1 HasNotVisits, '' LastVisitDate, '' LastVisitTime,"
                        : "count(eh.SessionId)=0 HasNotVisits,strftime('%d.%m', max(eh.BeginDate)) LastVisitDate,strftime('%H:%M', max(julianday(time(eh.BeginDate)))) LastVisitTime,"
                ) + "0 LastVisitId,0 HasVisitGpsData,0 HasReturnDocs, ");
        sQuery = sQuery.replace("[QUERY_SYNC]", sIsSynced);
        // The session joins carry an [EVENT_ID] placeholder, as does the sync subquery, so both
        // must be inserted before [EVENT_ID] is replaced below.
        sQuery = sQuery.replace("[SESSION_JOIN]", TextUtils.isEmpty(eventId)
                ? ""
                : "LEFT JOIN tblEventExecutionSessionD ed ON ed.ItemTypeId=0 AND ed.ItemId = o.OL_Id " +
                "LEFT JOIN tblEventExecutionSessionH eh ON eh.SessionId = ed.SessionId AND eh.EventId='[EVENT_ID]' ");
        sQuery = sQuery.replace("[CARD_H_JOIN]", "");
        // [OL_Id] in this template appears only in the outer WHERE clause, because no fragment
        // inserted here uses it.
        sQuery = sQuery.replace("[OL_Id]", Long.toString(olId));
        // the event id is placed inside a quoted SQL literal
        sQuery = sQuery.replace("[EVENT_ID]", eventId.replace("'", "''"));
        // These two replacements find nothing in this template, since [CARD_H_JOIN] was emptied
        // above; they match the other overload's chain.
        sQuery = sQuery.replace("[fakeLatitude]", String.valueOf(85));
        sQuery = sQuery.replace("[fakeLongitude]", String.valueOf(-15));
        return OutletDetailsDao.get().getOutletInfoModel(sQuery);
    }

    /**
     * Debt summary for one outlet and customer: the custId also filters the outer debt rows and
     * the DebtQty subquery, not just the debt sum.
     */
    public static OutletInfoModel.DebtModel getDebtInfo(final long olId, final int custId) {
        // [debtSum] is replaced first because the inserted sum query still contains [outletId],
        // which the next replacement then fills along with the template's own occurrences.
        String sQuery = SQL_GET_OUTLET_DEBT.replace("[debtSum]", getDebtSumQuery(custId));
        sQuery = sQuery.replace("[outletId]", Long.toString(olId));
        sQuery = sQuery.replace("[custId]", Integer.toString(custId));
        return OutletDetailsDao.get().getOutletInfoDebtModel(sQuery);
    }

    /**
     * Returns a single-value SUM query over tblOutletDebts that still contains [outletId], so
     * callers decide whether that becomes a literal id or a subquery. The two preference flags
     * choose one of four scopes: parent company, all linked parent companies, the outlet across
     * linked companies, or the outlet alone. A fifth scope, the distribution centre, applies only
     * when both preference flags are off.
     */
    private static String getDebtSumQuery(final int clientID) {
        StringBuilder debtSumQuery = new StringBuilder();
        debtSumQuery.append("SELECT sum(od.Debt) Debt ");//NON-NLS1
        debtSumQuery.append("FROM tblOutletDebts od ");//NON-NLS1
        debtSumQuery.append("WHERE");//NON-NLS1
        // "WHERE" is appended without a trailing space, so every branch fragment starts with a
        // space.
        if (Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
                debtSumQuery.append(" Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] ) ");//NON-NLS1
            } else {
                debtSumQuery.append(" Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId]) "); //NON-NLS1
            }
        } else {
            // The UNION ALL adds a literal all-zero company id to the linked companies, so outlet
            // debts recorded under that id are counted too.
            if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
                debtSumQuery.append(" OL_Id=[outletId] AND Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] UNION ALL SELECT '{00000000-0000-0000-0000-000000000000}' Pcomp_id ) "); //NON-NLS1
            } else {
                // ifnull falls back to the outlet itself when it has no distribution centre set.
                if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get()) {
                    debtSumQuery.append(" OL_Id=(SELECT ifnull(OLDistributionCentre,[outletId]) OLDistributionCentre FROM tblOutlets WHERE OL_Id = [outletId]) "); //NON-NLS1
                } else {
                    debtSumQuery.append(" OL_Id=[outletId] "); //NON-NLS1
                }
            }
        }
        // A clientID of 0 or more adds the filter; ALL_CUSTOMERS (-1) or anything lower leaves it
        // out.
        if (clientID > ALL_CUSTOMERS) {
            debtSumQuery.append("AND Cust_Id = [custId] "); //NON-NLS1
        }
        // SUM without GROUP BY already yields one row; LIMIT 1 keeps that explicit.
        debtSumQuery.append("LIMIT 1 ");//NON-NLS1
        return debtSumQuery.toString().replace("[custId]", Integer.toString(clientID));//NON-NLS1
    }

    /**
     * Checks the outlet whose card header has Edit!=0, summing over all customers. It returns true
     * only for a positive total; no row gives false.
     */
    public static boolean currentOutletHasDebts() {
        // Used as a scalar subquery in place of [outletId]; if several headers match, SQLite takes
        // the first row returned.
        String outletId = "(SELECT Ol_id FROM tblOutletCardH WHERE Edit!=0)";//NON-NLS1
        String sQuery = getDebtSumQuery(ALL_CUSTOMERS).replace("[outletId]", outletId);//NON-NLS1
        // try-with-resources closes the cursor even when the read throws.
        try (Cursor cursor = MainDbProvider.query(sQuery)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getDouble(0) > 0;
            }
            return false;
        }
    }

    /**
     * General tab query. B_MARS_MODE switches the PSS report join on or off. Together with
     * B_SHOW_LEGAL_FACE, it also decides whether one parent company is shown or all linked
     * companies joined by newlines.
     */
    public static OutletInfoModel.GeneralModel getGeneralInfo(final long olId) {
        String sQuery = SQL_GET_GENERAL_OUTLET_INFO;
        final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();

        String pCompanyQuery;
        // The default joins the single parent company referenced by the outlet row. Only when both
        // flags are set does the grouped subquery over tblOutletByParentCompanies replace it.
        if (!marsMode || !Preferences.getObj().B_SHOW_LEGAL_FACE.get()) {
            pCompanyQuery = "tblParentCompanies pc ON pc.PComp_Id = o.ParentComp_Id ";
        } else {
            pCompanyQuery = "(SELECT op.OL_Id, group_concat(pc.PComp_Name,'\n') PComp_Name " +
                    "FROM tblOutletByParentCompanies op " +
                    "INNER JOIN tblParentCompanies pc ON pc.PComp_Id = op.PComp_Id " +
                    "GROUP BY op.OL_Id) pc ON pc.OL_Id = o.OL_Id ";
        }

        // Without B_MARS_MODE the column is a literal null, so the select list keeps the same
        // shape and PssReport always exists.
        sQuery = sQuery.replace("[reportSelection]", (marsMode ? "pss_report.PssReport" : "null PssReport"));
        // For each outlet, rows with Bigint4=0 are matched with Bigint4=1 rows, and the facts of
        // the two cards are compared per KPI. Each entry is "trend/name/fact/date", with entries
        // joined by ';'. The trend is -1*(last<prev)+(last>prev): last 5 and prev 3 give 1, last 2
        // and prev 3 give -1, and a missing previous fact gives 0 through ifnull. Only KPIs whose
        // indicator period covers today and whose activity type exists are kept.
        sQuery = sQuery.replace("[pssReportJoin]", marsMode ?
                "LEFT JOIN (SELECT lastVisit.Bigint1 OL_ID, group_concat(" +
                "ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0)" + " || '/' || pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1)" +
                " ,';') PssReport " +
                "FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit " +
                "LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id FROM tblMobileReportsD WHERE Bigint4 = 1) prevVisit ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND lastVisit.Report_Id = prevVisit.Report_Id AND lastVisit.Bigint1 = prevVisit.Bigint1 " +
                "LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) " +
                "GROUP BY lastVisit.Bigint1) pss_report ON o.OL_Id = pss_report.Ol_Id"
                : "");
        // [PCompanyQuery] must be replaced before [outletId], although neither fragment currently
        // contains the other placeholder.
        sQuery = sQuery.replace("[PCompanyQuery]", pCompanyQuery);
        sQuery = sQuery.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoGeneralModel(sQuery);
    }

    public static OutletInfoModel.ContactModel getContactInfo(final long olId) {
        String sQuery = SQL_GET_CONTACT_INFO.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoContactModel(sQuery);
    }

    public static OutletInfoModel.RequisitesModel getRequisitesInfo(final long olId) {
        String sQuery = SQL_GET_REQUISITES_INFO.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoRequisitesModel(sQuery);
    }

    /**
     * The route id selects how the single route row is chosen from tblOutletRoutes for the
     * visiting-time columns.
     */
    public static OutletInfoModel.CharacteristicsModel getCharacteristicsInfo(final long olId, final long routeId) {
        String complementSelection = "ORDER BY rcd.IsCurrentDay DESC LIMIT 1";
        // The sentinels -1 and -99 mean no specific route. The outlet's route rows are then
        // ordered by rcd.IsCurrentDay and the first is taken. Any other id, for example 7, appends
        // "AND ore.Route_Id = 7".
        if (routeId != -1L && routeId != -99L) {
            complementSelection = "AND ore.Route_Id = " + routeId;
        }
        String sQuery = SQL_GET_CHARACTERISTICS_INFO
                .replace("[outletId]", Long.toString(olId))
                .replace("[route]", complementSelection);
        return OutletDetailsDao.get().getOutletInfoCharacteristicsModel(sQuery);
    }

    public static OutletInfoModel.WorkingHoursModel getWorkingHoursInfo(final long olId) {
        String sQuery = SQL_GET_WORKING_HOURS_INFO.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoWorkingHoursModel(sQuery);
    }

    public static OutletInfoModel.QualifierAddressesModel getQualifierAddressesInfo(final long olId) {
        String sQuery = SQL_GET_QUALIFIER_ADDRESSES_INFO.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoQualifierAddressesModel(sQuery);
    }

    public static OutletInfoModel.ContractModel getContractInfo(final long olId) {
        String sQuery = SQL_GET_CONTRACT_INFO.replace("[outletId]", Long.toString(olId));
        return OutletDetailsDao.get().getOutletInfoContractModel(sQuery);
    }

    public static OutletInfoModel.CommentsModel getCommentsInfo(final long olId) {
        String sQuery = SQL_GET_COMMENTS_INFO.replace("[outletId]", String.valueOf(olId));
        return OutletDetailsDao.get().getOutletInfoCommentsModel(sQuery);
    }

    public static List<OutletInfoModel.LicenseModel> getLicensesList(final long olId) {
        String sQuery = SQL_GET_LICENSES_LIST.replace("[outletId]", String.valueOf(olId));
        return OutletDetailsDao.get().getOutletInfoLicenseModels(sQuery);
    }

    /**
     * Returns true only when the route is ordered and some earlier active outlet on it has no card
     * with Edit=0 dated today. No row, for example an unknown route, gives false.
     */
    public static boolean isVisitLocked(final long olId, final long routeId) {
        String sQuery = SQL_IS_VISIT_LOCKED
                .replace("[outletId]", Long.toString(olId))
                .replace("[routeId]", Long.toString(routeId));
        try (Cursor cursor = MainDbProvider.query(sQuery)) {
            // moveToFirst short-circuits, so getInt is read only when a row exists.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    /**
     * Returns the epoch milliseconds of the start of the day of the latest card EndTime, or -1
     * when the query yields a value not above zero.
     */
    public static long getLastVisitDay() {
        double lastVisitDateJd = MainDbProvider.queryForDouble(SQL_LAST_VISIT_DATE);
        long lastVisitDate = -1;
        // Julian day values of real dates are large positive numbers, so any positive result is
        // converted through JulianDay.
        if (lastVisitDateJd > 0) {
            lastVisitDate = JulianDay.julianDayToDate(lastVisitDateJd).getTime();
        }

        return lastVisitDate;
    }

    /**
     * Outside B_MARS_MODE this returns true without querying. Otherwise it returns true only if
     * tblLocalOutlets has at least one non-null code for the outlet.
     */
    public static boolean hasLocalOutlets(final long olId) {
        if (!Preferences.getObj().B_MARS_MODE.get())
            return true;
        String sQuery = SQL_HAS_LOCAL_OUTLETS.replace("[Ol_id]", String.valueOf(olId));
        return MainDbProvider.queryForLong(sQuery) > 0;
    }

    /**
     * Returns the DetailID values of rows whose Value is truthy, joined with ';'; with no such
     * rows the ifnull gives an empty string.
     */
    public static String getVisibleTabs() {
        final String sQuery = "SELECT ifnull(group_concat(DetailID, ';'), '') FROM tblMMUProfilesTabVisibility WHERE Value";
        return MainDbProvider.queryForString(sQuery);
    }

    /**
     * The pref subquery produces one MarsMode row, so the coalesce picks one subtype name from
     * tblOutletSubTypes when it is 0. When it is 1, it concatenates "subtype/activity" pairs; with
     * neither, it falls back to '-'. LocalTT joins each local outlet's code and name, substituting
     * '-' for an empty name.
     */
    private final static String SQL_GET_GENERAL_OUTLET_INFO =
            "SELECT " +
                    "( " +
                    "SELECT strftime('%d.%m.%Y', max(oh.OLCardDate)) OLCardDate " +
                    "FROM tblOutletCardH oh " +
                    "WHERE oh.OL_Id = [outletId] " +
                    ") OLCardDate, " +
                    "o.OLName OLName, " +
                    "o.OLAddress OLAddress, " +
                    "o.OLTradingName OLTradingName, " +
                    "o.OLDeliveryAddress OLDeliveryAddress, " +
                    "pc.PComp_Name PComp_Name, " +
                    "owner.Name mOwnerName, " +
                    "loc.LocalTT LocalTT, " +
                    "o.Ol_Code Ol_Code, " +
                    "o.OL_Id OL_Id, " +
                    "o.OLCode OLCode, " +
                    "coalesce((SELECT st.OLSubTypeName FROM tblOutletSubTypes st WHERE MarsMode=0 AND st.OLSubType_Id=o.OLSubType_Id)," +
                    "(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') FROM tblOutletSubTypeLinks sl, tblOutletSubTypes st, tblOutletTypes t, tblOutletGroupByActivityType g, tblActivityTypes a WHERE MarsMode=1 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=st.OLSubType_Id AND st.OlType_Id=t.OlType_Id AND g.OLGroup_Id=t.OLGroup_Id AND a.ActivityType=g.ActivityType)" +
                    ", '-') OLSubTypeName, " +
                    "g.GeographyName GeographyName, " +
                    "n.Network_Name Network_Name, " +
                    "nf.ExternalFormatName ExternalFormatName, " +
                    "cp.CPName CPName, " +
                    "[reportSelection] " +
                    "FROM (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) MarsMode) pref,tblOutlets o " +
                    "LEFT JOIN [PCompanyQuery] " +
                    "LEFT JOIN tblOrganizationalStructure owner ON owner.OrgStructureID = o.OrgStructureId " +
                    "LEFT JOIN ( " +
                    "SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
                    "FROM tblLocalOutlets part " +
                    "GROUP BY Ol_Id " +
                    " ) loc ON loc.Ol_Id = o.OL_Id " +
                    "LEFT JOIN tblGeography g ON g.GeographyId = o.GeographyId " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nf ON nf.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN tblCoveringPoints cp ON cp.CPCode = o.CPCode " +
                    "[pssReportJoin] " +
                    "WHERE o.OL_Id = [outletId] ";//NON-NLS

    private final static String SQL_GET_CONTACT_INFO = "SELECT " +
            "o.OLDirector OLDirector, " +
            "o.OLTelephone OLTelephone, " +
            "o.OLFax OLFax, " +
            "o.OLEmail OLEmail, " +
            "o.OLPurchManager OLPurchManager, " +
            "o.OLMarkManager OLMarkManager, " +
            "o.OLMarkManagerPhone OLMarkManagerPhone, " +
            "o.OLAccountant OLAccountant, " +
            "o.OLAccountantPhone OLAccountantPhone " +
            "FROM tblOutlets o " +
            "WHERE o.OL_Id = [outletId] ";//NON-NLS 

    private final static String SQL_GET_REQUISITES_INFO = "SELECT " +
            "o.RR RR, " +
            "o.BankCode BankCode, " +
            "o.BankName BankName, " +
            "o.BankAddress BankAddress, " +
            "o.ZKPO ZKPO, " +
            "o.VATN VATN, " +
            "o.IPN IPN " +
            "FROM tblOutlets o " +
            "WHERE o.OL_Id = [outletId] ";//NON-NLS

    /**
     * LIKE without wildcards acts as a case-insensitive equality in SQLite for these ASCII names.
     * Each lookup subquery maps one outlet code to its display value. The [route] placeholder is
     * appended after the WHERE clause, so it must be either an AND condition or an ORDER BY/LIMIT
     * tail.
     */
    private final static String SQL_GET_CHARACTERISTICS_INFO = "SELECT " +
            "pf.ProximityName ProximityName, " +
            "loc.LValue Location, " +
            "o.OLSize OLSize, " +
            "o.OLWHSize OLWHSize, " +
            "rate.LValue Rate, " +
            "o.OLStockCoverDays OLStockCoverDays, " +
            "o.VisitFrequency VisitFrequency, " +
            "cf.LValue CashFlow, " +
            "lic.LValue LicensesControl, " +
            //-- нужный день посещения--//
            "rcd.IsCurrentDay IsCurrentDay, " +
            //-- время посещения по маршруту --//
            "ifnull(CAST (strftime('%H', ore.visitingTime) AS integer),0) visitingTimeH, " +
            "ifnull(CAST (strftime('%M', ore.visitingTime) AS integer),0) visitingTimeM, " +
            //-- время окончания посещения по маршруту --//       
            "ifnull(CAST (strftime('%H', ore.VisitingTimeCompletion) AS integer),0) VisitingTimeCompletionH, " +
            "ifnull(CAST (strftime('%M', ore.VisitingTimeCompletion) AS integer),0) VisitingTimeCompletionM " +
            "FROM tblOutlets o " +
            "LEFT JOIN tblProximityFactors pf ON pf.Proximity_Id = o.Proximity " +
            "LEFT JOIN ( " +
            "SELECT LKey, LValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutlets' " +
            "AND FieldName LIKE 'Location' " +
            "AND Status = 2 " +
            ") loc ON loc.LKey = o.Location " +
            "LEFT JOIN ( " +
            "SELECT LKey, LValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutlets' " +
            "AND FieldName LIKE 'LicenseUsage' " +
            "AND Status = 2 " +
            ") lic ON lic.LKey = o.LicenseUsage " +
            "LEFT JOIN ( " +
            "SELECT LKey, LValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutlets' " +
            "AND FieldName LIKE 'VisitRate_id' " +
            "AND Status = 2 " +
            ") rate ON rate.LKey = o.VisitRate_Id " +
            "LEFT JOIN ( " +
            "SELECT LKey, LValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutlets' " +
            "AND FieldName LIKE 'CashFloW_Id' " +
            "AND Status = 2 " +
            ") cf ON cf.LKey = o.CashFloW_Id " +
            //--запрос для компоненты времени посещения по маршруту --//
            "LEFT JOIN tblOutletRoutes ore " +
            "ON ore.Ol_id = [outletId] " +
            //--запрос для компоненты часто виситы по маршруту--//
            //-- нужный день посещения --//
            "LEFT JOIN ( " + DbRoute.getDayOfVisitQuery() + ") rcd ON ore.Route_Id = rcd.Route_Id  " +
            "WHERE o.OL_Id = [outletId] [route]";//NON-NLS    

    private final static String SQL_GET_WORKING_HOURS_INFO = "SELECT " +
            "strftime('%H:%M',o.OLOpenTime) OLOpenTime, " +
            "strftime('%H:%M',o.OLCloseTime) OLCloseTime, " +
            "strftime('%H:%M',o.OLBreakTimeFrom) OLBreakTimeFrom, " +
            "strftime('%H:%M',o.OLBreakTimeTo) OLBreakTimeTo " +
            "FROM tblOutlets o " +
            "WHERE o.OL_Id = [outletId] ";//NON-NLS       

    /**
     * Appartments is split at the first '_': "12_5" gives House 12 and Appartments 5, while "12"
     * gives House 12 and a null Appartments.
     */
    private final static String SQL_GET_QUALIFIER_ADDRESSES_INFO = "SELECT " +
            "kl.KLADR_Name KLADR_Name," +
            "CASE WHEN instr(o.Appartments, '_')=0 THEN o.Appartments ELSE substr(o.Appartments, 1, instr(o.Appartments, '_') - 1) END AS House, " +
            "CASE WHEN instr(o.Appartments, '_')=0 THEN NULL ELSE substr(o.Appartments, instr(o.Appartments, '_') + 1) END AS Appartments, " +
            "o.HouseLetter HouseLetter," +
            "o.Block Block," +
            "o.BlockLetter BlockLetter," +
            "o.Place Place " +
            "FROM tblOutlets o " +
            "LEFT JOIN tblKLADR kl ON kl.KLADR_ID = o.KLADR_ID " +
            "WHERE o.OL_Id = [outletId] ";//NON-NLS

    /**
     * ContractFinishInDays subtracts today's start-of-day Julian number from ContractDateFinish.
     * With the finish stored as a Julian day 30 days ahead, it gives 30; a past finish gives a
     * negative number.
     */
    private final static String SQL_GET_CONTRACT_INFO = "SELECT " +
            "o.ContractNumber ContractNumber, " +
            "strftime('%d.%m.%Y',o.ContractDate) ContractDate, " +
            "strftime('%d.%m.%Y',o.ContractDateFinish) ContractDateFinish, " +
            "(o.ContractDateFinish - julianday('now', 'localtime', 'start of day')) ContractFinishInDays " +
            "FROM tblOutlets o " +
            "WHERE o.OL_Id = [outletId]";//NON-NLS        

    private final static String SQL_GET_COMMENTS_INFO = "SELECT " +
            "ifnull(o.Comment, '') Comment " +
            "FROM tblOutlets o " +
            "WHERE o.OL_Id = [outletId]";//NON-NLS

    private final static String SQL_GET_LICENSES_LIST = "" +
            "SELECT LicenseNumber, date(StartDate, 'localtime') StartDate, date(EndDate, 'localtime') EndDate " +
            "FROM tblOutletLicenses " +
            "WHERE OL_Id = [outletId]";//NON-NLS

    /**
     * OutletName uses the trading name when the preference row with id -15 has value '1',
     * otherwise the legal name. [LAST_VISIT_COLUMNS] must end with a comma, since it is placed
     * directly before that CASE.
     */
    private final static String SQL_GET_OUTLET_INFO = "SELECT ifnull(o.OL_Id, -1) OutletId, " +
            "[LAST_VISIT_COLUMNS](CASE WHEN (SELECT sum(pref_id=-15 and prefValue='1') useRealData FROM tblPreferences WHERE Pref_Id IN(-15,84)) THEN o.OLTradingName ELSE o.OLName END) OutletName, " +
            "([QUERY_SYNC])=0 lastTodayVisitNotSynced, " +
            "(c.Latitude IS NOT NULL) HasOutletGpsData, " +
            "c.Latitude" +
            " Latitude, " +
            "c.Longitude" +
            " Longitude, " +
            "o.Status Status " +
            "FROM tblOutlets o " +
            "LEFT JOIN tblOutletCoordinates c ON o.OL_Id = c.OL_Id " +
            "[SESSION_JOIN] " +
            "[CARD_H_JOIN] " +
            "WHERE o.OL_Id = [OL_Id] ";//NON-NLS

    /**
     * rf gives the outlet's position on the route. For -1, and for -2 with outlets that have no
     * active route, it is 0, which makes only the Ol_id comparison apply to unnumbered route
     * outlets. LIMIT 1 applies to the whole UNION ALL, so at most one position is used.
     */
    private final static String SQL_IS_VISIT_LOCKED = "SELECT r.IsOrdered AND " +
            "( SELECT 1 " +
            "FROM tblOutletRoutes ur, tblOutlets uo " +
            "WHERE ur.Route_id = r.Route_Id AND ur.Status=2 " +
            "AND (ur.Ol_number<rf.Ol_number OR (ur.Ol_number=0 AND ur.Ol_id<[outletId])) " +
            "AND ur.Ol_id=uo.Ol_id AND uo.Status=2 " +
            "AND NOT EXISTS( " +
            "SELECT 1 " +
            "FROM tblOutletCardH c " +
            "WHERE c.Ol_id=ur.Ol_id AND c.Edit=0 AND date(c.OLCardDate)=date('now','localtime') " +
            ") " +
            ") " +
            "FROM tblRoutes r," +
            "( " +
            "SELECT 0 Ol_Number " +
            "FROM tblOutlets " +
            "WHERE -1=[routeId]  " +
            "UNION ALL " +
            "SELECT 0 " +
            "FROM tblOutlets o " +
            "WHERE -2= [routeId] AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2) " +
            "UNION ALL " +
            "SELECT r.Ol_Number " +
            "FROM tblOutletRoutes r " +
            "WHERE r.Route_id=[routeId] AND r.Status=2 AND r.Ol_id=[outletId] " +
            "LIMIT 1 " +
            ") rf " +
            "WHERE r.Route_Id = [routeId]   ";//NON-NLS

    /**
     * Returns NULL when tblOutletCardH is empty, since max over no rows is NULL.
     */
    private final static String SQL_LAST_VISIT_DATE = "SELECT julianday(max(EndTime), 'start of day') LastVisitDay FROM tblOutletCardH"; // NON-NLS!

    /**
     * Picks the newest payment by PaymentDate, matched either by the outlet or by its parent
     * company. The company match applies only when preference 385's value is truthy.
     */
    private static final String OUTLET_LAST_PAYMENT =
            "SELECT p.TotalSum LastPaymentValue " +
                    "FROM tblPayments p WHERE ((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385) " +
                    "AND p.Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) OR p.Ol_Id=[outletId] " +
                    "ORDER BY p.PaymentDate DESC LIMIT 1 ";//NON-NLS

    /**
     * Every aggregate is wrapped in ifnull, so an outlet with no debt rows still gets defaults:
     * '0.00' amounts, '-' for delay and 0 for DebtQty. DebtQty sums detail quantities for all debt
     * types whose TreeNodeHierarchy starts with that of the type matched by code '3' and the
     * literal name.
     */
    private static final String SQL_GET_OUTLET_DEBT =
            "SELECT ifnull(([debtSum]), '0.00') DebtSum, " +
                    "ifnull(( " + OUTLET_LAST_PAYMENT + "), '0.00') LastPaymentValue, " +
                    "ifnull(max(d.MaximalDelay), '-') MaximalDelay, " +
                    "ifnull(max(d.MaximalDebt), '0.00') MaximalDebt, " +
                    "ifnull(sum(d.DebtOverdue), '0.00') DebtOverdue, " +
                    "ifnull(max(d.AverageAmount), '0.00') AverageAmount, " +
                    "lu.LValue LicenseUsage," +
                    "ifnull((SELECT cast(sum(d.Qty) as int) DebtQty " +
                    "FROM tblDebtTypes t3, tblDebtTypes t, tblOutletDebtsDetails d " +
                    "WHERE t3.ExternalCode='3' AND t3.DebtType_Name='Тара on-trade' AND t3.Status=2 AND t.TreeNodeHierarchy like t3.TreeNodeHierarchy||'%' AND d.DebtType_Id=t.DebtType_Id " +
                    "AND d.Ol_id=[outletId] AND d.Cust_id=[custId]), 0) DebtQty " +
                    "FROM tblOutletDebts d " +
                    "LEFT JOIN tblOutlets o ON o.OL_Id = d.OL_Id " +
                    "LEFT JOIN ( " +
                    "SELECT LKey, LValue " +
                    "FROM tblGlobalLookup " +
                    "WHERE TableName LIKE 'tblOutlets' " +
                    "AND FieldName LIKE 'LicenseUsage' " +
                    "AND Status = 2 " +
                    ") lu ON lu.LKey = o.LicenseUsage " +
                    "WHERE d.OL_Id = [outletId] AND d.Cust_Id = [custId] ";//NON-NLS

    /**
     * The expr string is a 10-character date, an 8-character begin time, one character that is 1
     * when the card is today's, then the card id. max therefore picks the latest card per outlet.
     * Character 19 must be nonzero, so GPS is joined only for today's card, with the id read from
     * character 20. GPS rows are kept when at least one coordinate is present and differs from the
     * fake value.
     */
    private final static String OUTLET_CARD_H_JOIN = "LEFT JOIN tblOutletCardH oh ON o.Ol_Id=oh.Ol_Id AND oh.QuickOrder!=1 " +
            "LEFT JOIN ( " +
            "SELECT h.Ol_id, g.Latitude, g.Longitude " +
            "FROM (SELECT Ol_id,max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr FROM tblOutletCardH WHERE Edit=0 AND QuickOrder!=1 AND (NOT (" + SyncStatusFlag.qryIsSynced("SyncStatus") + ") OR date(OlCardDate)=date('now','localtime')) GROUP BY Ol_id) h " +
            "LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude]) " +
            ") v ON o.Ol_Id=v.Ol_Id ";//NON-NLS

    private static final String SQL_MARS_PCOMPANY = "(SELECT op.OL_Id, group_concat(pc.PComp_Name,'\n') PComp_Name " +
            "FROM tblOutletByParentCompanies op " +
            "INNER JOIN tblParentCompanies pc ON pc.PComp_Id = op.PComp_Id " +
            "GROUP BY op.OL_Id) pc ON pc.OL_Id = o.OL_Id ";
    /**
     * The [Ol_id] placeholder differs in case from [OL_Id] and [outletId], and hasLocalOutlets
     * replaces exactly this spelling.
     */
    private static final String SQL_HAS_LOCAL_OUTLETS = "SELECT count(LocalOL_Code) FROM tblLocalOutlets WHERE Ol_id = [Ol_id] ";
}
