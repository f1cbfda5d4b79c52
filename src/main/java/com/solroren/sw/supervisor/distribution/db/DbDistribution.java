/*
 * Builds and runs SQLite statements for a distribution capture screen, which records per-product
 * presence, price, facing and out-of-stock reason. Values are edited in working tables whose names
 * end in _E and are copied to permanent tables on save. Most SQL is kept as string templates with
 * bracketed placeholders, which methods fill with String.replace before passing the text to
 * MainDbProvider. DbProductListCmd builds the product list query from a ListState, user and global
 * preferences, the two static filter flags and the session's capture modes. The static methods
 * prepare the working header, write single rows, autofill from the last visit, and save or cancel
 * the edit.
 */
package com.solroren.sw.supervisor.distribution.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionDao;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;
import com.solroren.sw.supervisor.distribution.ListState;
import com.solroren.sw.supervisor.distribution.mode.CaptureMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Except for the two filter-flag getters, every member is static, so all callers share the two
 * filter flags and use the same working tables.
 */
public class DbDistribution
{
    /**
     * Read only inside DbProductListCmd.update. Changing it affects commands built or updated
     * afterwards, not an already built mSqlCmd.
     */
    private static boolean mFacingFilterEnabled;
    private static boolean mQuantityFilterEnabled;

    /**
     * Substituted for [table] in the visit-audit template, paired with the DistributionCaptureMode
     * column. TABLE_FACING is paired with FacingCaptureMode in the same way.
     */
    private static final String TABLE_DISTRIBUTION = "tblOutletDistribution";
    private static final String TABLE_FACING = "tblOutletFacing";

    /**
     * Collapses several last-visit IsPresent values of one HLCode group into 0 or 1. For example,
     * values 1, 0, 0 average 0.333 and give 0.0, while 1, 1, 0 average 0.667 and give 1.0. It is
     * used only when the capture mode is PRESENCE or ABSENCE; other modes add the values up
     * instead.
     */
    private static final String CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION =
            "CASE WHEN (avg(last.IsPresent))<=0.5 THEN 0.0 ELSE 1.0 END";

    /**
     * Adds two currentSession columns in day-audit mode, and LAST_VISIT_DATA_DAY_AUDIT_SQL
     * compares them with the outlet card. The aliases eiMerch and eiDate exist only through
     * DAY_AUDIT_JOIN_SQL, so the two must always be inserted together. The trailing comma is
     * needed because the text lands just before dh.DistributionCaptureMode.
     */
    private static final String AUDIT_SELECTION_SQL = "eiMerch.ItemId OrgStructureID, eiDate.ItemId OlCardDate,";

    /**
     * These are INNER JOINs, so a session missing either event item row gets no currentSession
     * row. In that case no last-visit data is found at all.
     */
    private static final String DAY_AUDIT_JOIN_SQL =
            "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 " +
            "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 ";

    /**
     * checkUPLTable compares this count with zero.
     */
    private static final String IS_UPL_EMPTY = "SELECT count(1) from tblOutletUPLMap";

    /**
     * Both [UPL_FILTER_ITEMS] placeholders receive listState.mUplId unchanged inside IN(...). A
     * product passes when it is listed directly (objectType 1) or when its HLCode is listed
     * (objectType 3). The leading AND lets the text be appended to an existing WHERE clause, and
     * update also reuses it as [contractListFiltration] inside GET_BASE_PRODUCT_LIST.
     */
    private static final String UPL_FILTER_CONDITION_SQL =
            "AND (p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up " +
            "INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=1) " +
            "OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up " +
            "INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.objectType=3 )) ";

    /**
     * Every placeholder is replaced in DbProductListCmd.update; one left in the text would make
     * SQLite reject the statement. The WHERE keeps non-bonus products that are concurrent or
     * priced under an outlet or base pay form. When there is no unlocked pay form at all, it keeps
     * every non-bonus product. v joins the view row for the session, visitDist and visitFacing
     * bring the last-visit values, and HasContent is true when tblContentByEntity holds an entry
     * of type 0 for the product.
     */
    private static final String GET_PRODUCTS_LIST_SQL =
            "SELECT DISTINCT p.Product_Id Product_Id, [nameExpression] Name, v.Distribution Distribution, " +
            "v.OutOfStockReason OutOfStockReason, v.Price Price, v.Facing Facing, p.IsConcurrent IsConcurrent, " +
            "p.IsProductWeight IsProductWeight, visitDist.IsPresent VisitDistribution, visitFacing.IsPresent VisitFacing, " +
            "[priceChooserSubquery] [lastSoldExpression] LastSold,content.Product_Id IS NOT NULL HasContent " +
            "FROM [priorityExpression] p " +
            "LEFT JOIN vwDistributionD v ON v.Product_Id = p.Product_Id AND v.SessionId = [$$sessionId$$] " +
            "LEFT JOIN ([selectForLastDistr] [distribution_query]) [LastDistrHLCodeExpression] " +
            "LEFT JOIN ([selectForLastFacing] [facing_query]) [LastFacingHLCodeExpression] " +
            "LEFT JOIN ( [payFormSubQueryBegin] SELECT op.PayForm_Id PayForm_Id, pr.Product_Id FROM [session_table] ee " +
            "INNER JOIN tblOutletPayForms op ON op.Ol_Id=ee.ItemId " +
            "INNER JOIN tblPriceList pr ON pr.PayForm_Id=op.PayForm_Id WHERE ee.ItemTypeId = 0 [session_condition] " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id, pr.Product_Id FROM tblPayForms pf " +
            "INNER JOIN tblPriceList pr ON pr.PayForm_Id = pf.PayForm_Id " +
            "WHERE pf.IsBasePayment = 1 AND pf.LockedByHistory=0 [payFormSubQueryEnd] ) payforms ON payforms.Product_Id=p.Product_Id " +
            "LEFT JOIN ( SELECT (CAST(EntityId AS integer)) Product_Id FROM tblContentByEntity " +
            "WHERE EntityTypeId = 0 GROUP BY EntityId ) content ON content.Product_Id = p.Product_id " +
            "[lastSoldQuery] [uplSortOrderQuery] [uplSortOrderByPriorityQuery] " +
            "WHERE p.IsBonuse = 0 AND (p.IsConcurrent OR payforms.Product_Id NOT NULL OR NOT EXISTS( " +
            "SELECT 1 FROM tblPayForms p, tblOutletPayForms op " +
            "WHERE p.LockedByHistory=0 and p.PayForm_Id=op.PayForm_Id " +
            "AND OL_Id = (SELECT ee.ItemId FROM [session_table] ee WHERE ee.ItemTypeId = 0 [session_condition]) " +
            "UNION ALL " +
            "SELECT 1 FROM tblPayForms p WHERE p.IsBasePayment = 1 AND p.LockedByHistory=0)) " +
            "[$$filter$$] [SELECTION] [$$additional_filter$$] [SORT_ORDER] ";

    /**
     * Chooses which products autofilling writes. These are non-bonus products priced under a pay
     * form of the session outlet, or every non-bonus product when that outlet has no pay form row.
     * Unlike the list query, it has no base pay form branch and no exception for concurrent
     * products.
     */
    private static final String GET_PRODUCTSID_LIST =
            "SELECT DISTINCT p.Product_Id Product_Id FROM tblProducts p " +
            "LEFT JOIN( SELECT op.PayForm_Id PayForm_Id,pr.Product_Id FROM tblEventExecutionSessionD_E ee " +
            "INNER JOIN tblOutletPayForms op ON op.Ol_Id = ee.ItemId " +
            "INNER JOIN tblPriceList pr ON pr.PayForm_Id = op.PayForm_Id " +
            "WHERE ee.ItemTypeId = 0 )payforms ON payforms.Product_Id = p.Product_Id " +
            "WHERE p.IsBonuse = 0 AND (payforms.Product_Id NOT NULL OR NOT EXISTS " +
            "(SELECT 1 FROM tblOutletPayForms WHERE OL_Id =(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0))) ";

    /**
     * Looks at the whole working detail table, whatever the session, so a leftover row from any
     * session counts.
     */
    private static final String HAS_DATA_SQL =
                    "SELECT 1 FROM tblDistributionD_E LIMIT 1";

    /**
     * [SessionId] is filled with an escaped literal. The query yields 1 only when the saved detail
     * table has rows for that session.
     */
    private static final String HAS_REVIEW_DATA = "SELECT 1 WHERE EXISTS (SELECT * from tblDistributionD " +
        "WHERE SessionId = [SessionId])";

    /**
     * Yields 1 only when tblProducts is not empty and no working header has all three modes NULL
     * or all three equal to mode id 2. Otherwise it returns no row, so hasDataForActivity is
     * false.
     */
    private static final String HAS_DATA = "SELECT 1 WHERE NOT EXISTS (SELECT * from tblDistributionH_E " +
            "WHERE (DistributionCaptureMode IS NULL AND FacingCaptureMode IS NULL AND PriceCaptureMode IS NULL) " +
            "OR (DistributionCaptureMode = 2 AND FacingCaptureMode = 2 AND PriceCaptureMode = 2) ) " +
            "AND EXISTS (SELECT 1 FROM tblProducts) ";

    /**
     * Each UPL gets matched = max of its rows. UPLs of the outlet mapped to the current event type
     * get 1. Outlet UPLs with no event-type mapping keep NULL. UPLs mapped only to other event
     * types get 0 from the UNION branch and are dropped. A UPL must also have one of the listed
     * Type and ObjectType values and be active today in local time. The Checked column is true for
     * Type 2, and getDefaultLabel reads it by index 2.
     */
    private static final String GET_UPL_SQL = "SELECT up.UPL_Id FilterIntId, up.UPLName FilterValue, up.Type == 2 Checked " +
            "FROM ( SELECT  Upl_id, max(matched) matched " + "FROM ( SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched " +
            "FROM tblOutletUPLMap m LEFT JOIN ( SELECT em.UPL_Id " +
            "FROM tblEventTypeUPLMap em WHERE em.EventTypeId IN( " +
            "SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
            "WHERE s.Eventid = e.Eventid ) ) up " +
            "ON m.Upl_id = up.UPL_id WHERE m.ol_id IN(  " +
            "SELECT CAST (itemId AS int) FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
            "UNION SELECT m.UPL_Id, 0 matched FROM  tblEventTypeUPLMap m) GROUP BY UPl_id ) oum " +
            "LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id " +
            "WHERE up.Type IN (0, 2, 3, 7, 11) AND up.ObjectType IN (1, 3) " +
            "AND date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time) " +
            "AND (oum.matched OR oum.matched IS NULL) " +
            "ORDER BY up.UPL_Id, up.UPLName COLLATE LOCALIZED";

    /**
     * UNION removes the duplicate when an outlet pay form is also a base pay form. Locked pay
     * forms are excluded from both branches.
     */
    private static final String GET_PAY_FORMS =
            "SELECT (op.PayForm_Id) FilterIntId, (p.PayFormName) FilterValue, ('') FilterStringId " +
                    "FROM tblEventExecutionSessionD_E ee INNER JOIN tblOutletPayForms op ON op.Ol_Id=ee.ItemId " +
                    "INNER JOIN tblPayForms p ON op.PayForm_Id=p.PayForm_Id " +
                    "WHERE ee.ItemTypeId=0 AND p.LockedByHistory=0 GROUP BY op.PayForm_Id " +
            "UNION " + "SELECT p.PayForm_Id, p.PayFormName, '' FROM tblPayForms p WHERE p.IsBasePayment = 1 AND p.LockedByHistory=0";

    /**
     * Unit id 0 is left out of the filter choices.
     */
    private static final String GET_UNITS_SQL =
            "SELECT (UNIT_Id) FilterIntId, (UNIT_Name) FilterValue, ('') FilterStringId " +
                    "FROM tblUnits WHERE UNIT_Id !=0 ORDER BY UNIT_Id COLLATE LOCALIZED ";

    /**
     * Puts a synthetic entry with id -1 first, through priority 1, ahead of the real subcategories
     * sorted by name. getSubCategories replaces its label placeholder with a localized string.
     */
    private static final String GET_SUBCATEGORIES_SQL =
            "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, ('') FilterStringId " +
                    " UNION ALL " +
                    "SELECT ProdSubCategory_ID, ProdSubCategoryShortName, 2 priority, ('') FilterStringId " +
                    " FROM tblProductSubCategory ORDER BY priority, ProdSubCategoryShortName COLLATE LOCALIZED ";

    /**
     * In territory audit, this picks the newest non-edit outlet card of the session outlet that
     * has distribution rows, ordered by card date and then begin time. Facing rows do not qualify
     * a card, so facing is also copied from this card only.
     */
    private static final String LAST_VISIT_DATA_TERRITORY_AUDIT_SQL =
            "lastVisitWithData AS( SELECT ch.OLCard_Id, ch.Cust_Id Cust_id, ch.Ol_Id Ol_Id," +
            " ch.DistributionCaptureMode DistributionCaptureMode, ch.FacingCaptureMode FacingCaptureMode " +
                    "FROM tblOutletCardH ch INNER JOIN currentSession ON currentSession.Ol_Id = ch.Ol_Id " +
                    "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = ch.OLCard_Id " +
                    "WHERE ch.Edit = 0 AND d.OLCard_Id NOTNULL " +
                    "ORDER BY ch.OLCardDate DESC, ch.BeginTime DESC LIMIT 1)";

    /**
     * In day audit, this picks the newest card with the same date and org structure as the session
     * that has facing or distribution rows. OLCard_Id becomes NULL when either capture mode
     * differs from the current one, so the later joins on OlCard_Id copy nothing. The WHERE
     * compares currentSession columns, so the LEFT JOIN keeps only matched rows.
     */
    private static final String LAST_VISIT_DATA_DAY_AUDIT_SQL =
            "lastVisitWithData AS( SELECT CASE WHEN(currentSession.DistributionCaptureMode = ch.DistributionCaptureMode" +
                    " AND currentSession.FacingCaptureMode = ch.FacingCaptureMode) THEN ch.OLCard_Id ELSE NULL END OLCard_Id," +
                    " ch.Cust_Id Cust_id," +
                    " ch.Ol_Id Ol_Id," +
                    " ch.DistributionCaptureMode DistributionCaptureMode," +
                    " ch.FacingCaptureMode FacingCaptureMode " +
                    "FROM tblOutletCardH ch LEFT JOIN currentSession ON currentSession.Ol_Id = ch.Ol_Id " +
                    "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = ch.OLCard_Id " +
                    "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = ch.OLCard_Id " +
                    "WHERE ch.Edit = 0 AND date(currentSession.OlCardDate) = date(ch.OLCardDate) " +
                    "AND currentSession.OrgStructureID = ch.OrgStructureID " +
                    "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) " +
                    "ORDER BY ch.BeginTime DESC LIMIT 1)";

    /**
     * Gives one row per HLCode group (or per product when HLCode is NULL), plus every concurrent
     * product unchanged. The min key is three flag digits followed by the id padded to 12
     * characters, and substr(...,4) drops the flags. Product 57 with a price gives
     * 000000000000057; product 12 without a price but with stock gives 100000000000012. So 57 is
     * chosen: first a product with a price, then one with stock, then one with quantity, then the
     * lowest id. Names depend on preference ids 52, 53 and 350.
     */
    private static final String GET_BASE_PRODUCT_LIST = "(SELECT cast(substr( " +
            "min((p.Price IS NULL) || ((p.Stock IS NULL)*(p.Price IS NULL)) || ((p.Qty IS NULL)*(p.Price IS NULL)*(p.Stock IS NULL)) || substr('00000000000000000000'||p.Product_Id,-12,12)),4)  as int) Product_Id," +
            " p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id," +
            " p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, " +
            "prod.IsProductWeight IsProductWeight, " +
            "coalesce(pc.ProductCombineShortName," +
            "( CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN prod.LocalProductName ELSE prod.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN prod.ProductName ELSE prod.ProductShortName END END)) Name, ifnull(prod.IsConcurrent, 0) IsConcurrent," +
            " prod.LocalProductCode LocalProductCode, prod.ProductCode, prod.ProductName, prod.ProductShortName, prod.LocalProductName, prod.LocalProductShortName," +
            "prod.IsBonuse IsBonuse, prod.HLCode HLCode, prod.EANCode, prod.SortOrder, prod.ProdCategory_Id, prod.ProdGroup_Id ProdGroup_Id, prod.ProdSubCategory_ID, prod.ProductType_Id, prod.ServiceBit " +
            "FROM (SELECT p.Product_Id Product_Id,p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id," +
            " p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, pc.ProductCombineName Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.HLCode HLCode, p.SortOrder, pl.Price, stock1.Stock, existance.Qty " +
            "FROM tblProducts p LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode " +
            "LEFT JOIN ( " +
            "SELECT p.Product_Id, pbi.Qty " +
            "FROM tblProducts p " +
            "INNER JOIN tblUPLPropertiesByItem pbi ON p.Product_Id = pbi.Item_Id " +
            "WHERE pbi.UPL_ID IN ( " +
            "SELECT UPL_ID FROM tblUPLProperties " +
            "WHERE UPL_Id IN ( SELECT UPL_ID FROM tblOutletUPLMap WHERE OL_ID = [outletId] ) " +
            "AND ObjectType = 1" +
            " AND Type = 0 ) ) existance ON existance.Product_Id = p.Product_Id " +
            "LEFT JOIN ( " +
            "[warehouseSelectionExpression] " +
            ") stock1 ON p.Product_Id = stock1.product_id " +
            "LEFT JOIN " +
            "( " +
            "SELECT pl.Product_Id, pl.Price " +
            "FROM tblPriceList pl  " +
            "WHERE pl.PayForm_Id IN (SELECT PayForm_Id FROM tblPayForms WHERE IsBasePayment = 1 AND LockedByHistory=0) " +
            "UNION " +
            "SELECT pl.Product_Id, pl.Price " +
            "FROM tblPriceList pl " +
            "WHERE pl.PayForm_Id in (SELECT p.PayForm_Id FROM tblPayForms p, tblOutletPayForms op WHERE p.LockedByHistory=0 AND p.PayForm_Id=op.PayForm_Id AND op.ol_id = [outletId])" +
            ") pl ON pl.Product_Id = p.Product_Id " +
            "WHERE p.IsConcurrent = 0 " +
            "[contractListFiltration]) p, (SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames," +
            " sum(prefValue AND pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350)) " +
            "LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode LEFT JOIN tblProducts prod ON p.Product_id = prod.Product_Id GROUP BY COALESCE(prod.HLCode,prod.Product_id) " +
            "UNION ALL " +
            "SELECT p.Product_Id Product_Id, p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id, p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, p.IsProductWeight IsProductWeight, " +
            "CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END Name, " +
            "ifnull(p.IsConcurrent, 0) IsConcurrent, p.LocalProductCode LocalProductCode, p.ProductCode, p.ProductName, p.ProductShortName, p.LocalProductName, p.LocalProductShortName, p.IsBonuse IsBonuse, p.HLCode HLCode, p.EANCode," +
            "p.SortOrder, p.ProdCategory_Id, p.ProdGroup_Id ProdGroup_Id, p.ProdSubCategory_ID, p.ProductType_Id, p.ServiceBit FROM tblProducts p, ( SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND " +
            "pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350) ) WHERE p.isConcurrent = 1) ";

    /*
     * Tables tblCustomersActTypesLinks and tblProductsActTypesLinks restrict the copied data to the products
     * linked to the activity types of the customer of the last visit.
     */
    private static final String VISIT_AUDIT_DISTRIBUTION_FACING_SQL =
            "WITH currentSession AS( SELECT sd.ItemId Ol_Id, [audit_mode_selection] dh.DistributionCaptureMode DistributionCaptureMode," +
                    " dh.FacingCaptureMode FacingCaptureMode " +
                    "FROM tblEventExecutionSessionH_E sh INNER JOIN tblEvents e ON e.EventId = sh.EventId " +
                    "INNER JOIN tblEventExecutionSessionD_E sd ON sd.ItemTypeId = 0 AND sd.SessionId = sh.SessionId " +
                    "INNER JOIN tblDistributionH_E dh ON dh.SessionId = sh.SessionId [audit_mode_join]), " +
                    "[last_visit_data], " +
            "product_list AS( SELECT DISTINCT pl.Product_Id FROM lastVisitWithData  INNER JOIN tblCustomersActTypesLinks cl ON lastVisitWithData.Cust_id = cl.Cust_id " +
                    "INNER JOIN tblProductsActTypesLinks pl ON cl.ActivityType = pl.ActivityType )," +
                    " pref AS(SELECT Value copyPrice FROM tblMobileModuleUserOptions WHERE Code = 'ShowPriceCount') " +
                    "SELECT visitData.OLCard_Id, df.Product_Id, CASE WHEN pref.copyPrice THEN df.Price ELSE NULL END Price," +
                    " df.IsSetup," +
                    " CASE WHEN ((cs.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId()
            + " OR cs.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId()
            + ") AND (visitData.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId()
            + " OR visitData.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId()
            + ") AND df.IsPresent == 2) THEN 0.0"
            + " WHEN ((cs.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId()
            + " OR cs.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId()
            + ") AND visitData.[capture_mode] == " + CaptureModeEnum.STOCK.getId()
            + ") THEN df.IsPresent > 0 "
            + " WHEN (cs.[capture_mode] == " + CaptureModeEnum.STOCK.getId()
            + " AND (visitData.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId()
            + " OR visitData.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId()
            + ") AND df.IsPresent == 2) THEN 0.0"
            + " ELSE df.IsPresent"
            + " END IsPresent [HLCodeExpression] " +
                    "FROM [table] df [joinForBaseProduct]" +
                    "INNER JOIN lastVisitWithData visitData ON visitData.OlCard_Id = df.OlCard_Id " +
                    "INNER JOIN currentSession cs ON cs.Ol_Id = visitData.Ol_Id " +
                    "INNER JOIN product_list pl ON pl.Product_Id = df.Product_Id " +
                    "CROSS JOIN pref ";


    /**
     * The visit template converts last-visit IsPresent between modes. If both modes are PRESENCE
     * or ABSENCE, a stored 2 becomes 0.0. When the current mode is presence or absence and the
     * last one was STOCK, the value becomes IsPresent > 0, so stock 7 gives 1. When the current
     * mode is STOCK and the last was presence or absence, a stored 2 becomes 0.0. Otherwise the
     * value is kept. This day-audit check succeeds when distribution or facing would copy a row.
     * The audit placeholders remain and are filled by filledWithVisitData.
     */
    private static final String HAS_DAY_AUDIT_DATA_FOR_AUTOFILLING_SQL =
            "SELECT 1 WHERE EXISTS (" + VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_DISTRIBUTION)
                    .replace("[capture_mode]", "DistributionCaptureMode")
                    .replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "")
                    + ") OR EXISTS (" + VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_FACING)
                    .replace("[capture_mode]", "FacingCaptureMode")
                    .replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "")
                    + ")";

    /**
     * Territory audit checks distribution only, matching LAST_VISIT_DATA_TERRITORY_AUDIT_SQL,
     * which selects cards by distribution rows.
     */
    private static final String HAS_TERRITORY_AUDIT_DATA_FOR_AUTOFILLING_SQL =
            "SELECT 1 WHERE EXISTS (" + VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_DISTRIBUTION)
                    .replace("[capture_mode]", "DistributionCaptureMode")
                    .replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "")
                    + ")";

    /**
     * Writes one working row for each product from GET_PRODUCTSID_LIST that has no saved detail
     * row in the working header's session. Missing last-visit values stay NULL because of the LEFT
     * JOINs. SessionId is read from tblDistributionH_E, so prepare must have written the header
     * first. The three audit placeholders are still open, and filledWithVisitData fills them
     * before running the statement.
     */
    public final static String AUDIT_AUTOFILLING_INSERT_SQL =
            "INSERT OR REPLACE INTO tblDistributionD_E " +
            "(SessionId, Product_Id, Distribution, Price, Facing) " +
            "SELECT (SELECT SessionId FROM tblDistributionH_E) SessionId," +
                    " p.Product_Id," +
                    " visitDist.IsPresent," +
                    " visitDist.Price," +
                    " visitFacing.IsPresent " +
            "FROM (" + GET_PRODUCTSID_LIST + ")p " +
            "LEFT JOIN (" + VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_DISTRIBUTION)
            .replace("[capture_mode]", "DistributionCaptureMode")
            .replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "") + ")visitDist " +
            "ON visitDist.Product_Id = p.Product_Id " +
            "LEFT JOIN (" + VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_FACING)
            .replace("[capture_mode]", "FacingCaptureMode")
            .replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "") + ")visitFacing " +
            "ON visitFacing.Product_Id = p.Product_Id " +
            "LEFT JOIN tblDistributionD d ON d.SessionId=(SELECT SessionId FROM tblDistributionH_E) " +
                    "AND d.Product_Id=p.Product_Id " +
            "WHERE d.Product_Id IS NULL ";

    /**
     * Opens a FROM( that the update code closes with " last GROUP BY last.hlcode)", so one row
     * comes out per HLCode with prices summed. [aggregationParameter] receives either the CASE
     * average or sum(last.IsPresent).
     */
    private static final String SELECT_FOR_LAST_DISTRIBUTION_QUERY = "SELECT last.OLCard_Id, last.Product_Id, sum(last.Price) Price, last.IsSetup, [aggregationParameter] IsPresent, last.HLCode FROM(";

    /**
     * Walks the lists from the lowest Priority and returns the first value whose subject item
     * types are all covered by the session. For example, a list bound to item type 0, item 5, is
     * eligible when the session has that item: max is not NULL, so no HAVING group remains.
     * Without the item, max is NULL, the group exists and the list is skipped. A list with no
     * subjects is always eligible. [FILTER] adds the item type condition.
     */
    private static final String PREPARE_CAPTURE_MODE_SQL =
            "SELECT i.Value FROM tblActivityPropertyLists l " +
            "INNER JOIN tblActivityPropertyListItems i ON l.ListId = i.ListId" +
            " WHERE NOT EXISTS( " +
                "SELECT max(ed.ItemId) FROM tblActivityPropertyListSubjects ls " +
                "LEFT JOIN tblEventExecutionSessionD_E ed on ls.ItemTypeId=ed.ItemTypeId and ls.ItemId=ed.ItemId " +
                "WHERE ls.ListId=l.ListId GROUP BY ls.ItemTypeId HAVING max(ed.ItemId) IS null ) " +
                "[FILTER] " +
                "ORDER BY l.Priority ASC LIMIT 1";

    /**
     * String.format puts the column name into %s before the two bracket placeholders are replaced.
     * A NULL mode becomes -1, which goes to CaptureModeEnum.getModeById.
     */
    private static final String GET_CAPTURE_MODE_SQL = "SELECT ifnull(%s, -1) captureMode FROM [distribution_table] WHERE SessionId = [$$sessionId$$]";

    /**
     * The session id comes from tblEventExecutionSessionH_E and Status is fixed at 2. The mode
     * placeholders receive numeric ids or the word null from getMode.
     */
    private static final String PREPARE_NEW_SESSION_SQL =
        "INSERT OR REPLACE INTO tblDistributionH_E (SessionId, DistributionCaptureMode,  FacingCaptureMode, PriceCaptureMode, Status) " +
        "SELECT (SELECT SessionId FROM tblEventExecutionSessionH_E), [DISTRIBUTION], [FACING], [PRICING], 2 ";

    /**
     * Copies the saved header of the current session into the working table. If no saved header
     * exists, nothing is inserted.
     */
    private static final String PREPARE_EDIT_SESSION_SQL =
            "INSERT OR REPLACE INTO tblDistributionH_E " +
                    "(SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status) " +
                    "SELECT SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status " +
                    "FROM tblDistributionH WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E) ";

    /**
     * min caps the price at 9999999.99. The session id comes from tblEventExecutionSessionH_E, not
     * from the working header, and INSERT OR REPLACE overwrites the row with the same key.
     */
    private static final String SET_DISTRIBUTION_SQL =
        "INSERT OR REPLACE INTO tblDistributionD_E (SessionId, Product_Id, Distribution, Price, Facing, OutOfStockReason) " +
        "VALUES ((SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1), [PRODUCT_ID], [DISTRIBUTION], min([PRICE],9999999.99), [FACING], [oos]) ";

    /**
     * In e.EventTypeid=e.EventTypeid, max is 1 when the LEFT JOIN found the current event type and
     * NULL otherwise. A UPL passes when it has no event mapping or is mapped to the current event
     * type, and it must also have a customer binding and belong to the session outlet.
     */
    private static final String HAS_UPL_SORT_BY_SORTORDER =
            "SELECT EXISTS " +
                    "(SELECT 1 FROM tblUPLProperties up " +
                    "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                    "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                    "LEFT JOIN (SELECT em.UPL_id,max(e.EventTypeid=e.EventTypeid) matched " +
                    "FROM tblEventTypeUPLMap em LEFT JOIN (SELECT EventTypeid " +
                    "FROM tblEventExecutionSessionH_E s, tblEvents e WHERE s.Eventid=e.Eventid) e " +
                    "ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id) em ON em.Upl_id=up.UPL_id " +
                    "WHERE up.Type IN(2,6) AND up.ObjectType IN(1,3) AND (em.UPL_id IS NULL OR em.matched) " +
                    "AND oum.OL_Id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0))";

    /**
     * Gives each product the lowest item priority among the outlet's active UPLs. Object type 1
     * items count only when the UPL has no warehouse binding or has a warehouse map row. Object
     * type 4 entries are product group ids, expanded to every product in that group. [outletId] is
     * filled by update.
     */
    private static final String sUPL_SORT_BY_PRIORITY_SUBQUERY =
            "SELECT i.item_id Product_id, min(i.priority) uplPriority FROM tblOutletUPLMap m, tblUPLPropertiesByCustomer upc, tblUPLProperties up " +
            "INNER JOIN ( SELECT p.upl_id, CAST(p.item_id AS int) item_id, p.priority, u.type, u.Begin_time, u.End_time " +
                    "FROM tblUplPropertiesByItem p INNER JOIN tblUPLProperties u ON p.upl_id=u.upl_id " +
                    "WHERE u.ObjectType=1 AND (u.WarehouseBinding=0 OR EXISTS" +
                    "(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=u.upl_id ))" +
                    "UNION ALL " +
                    "SELECT g.upl_id, p.Product_Id item_id, g.priority, u.type, u.Begin_time, u.End_time " +
                    "FROM tblUplPropertiesByItem g INNER JOIN tblUPLProperties u ON g.upl_id=u.upl_id " +
                    "INNER JOIN tblProducts p ON p.ProdGroup_Id = CAST(g.item_id AS int) WHERE u.ObjectType=4 ) i ON m.UPL_id=i.UPL_id " +
                    "LEFT JOIN (SELECT  em.UPL_id, max(e.EventTypeid=e.EventTypeid) matched " +
                    " FROM tblEventTypeUPLMap em LEFT JOIN (SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e WHERE s.Eventid=e.Eventid) e " +
                    "ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id ) em ON em.Upl_id=up.UPL_id " +
                    "WHERE m.Ol_id=[outletId] AND i.type IN(0,2,3,7) AND date('now', 'localtime') BETWEEN date(i.Begin_time) AND date(i.End_time) " +
            "AND m.UPL_Id=upc.UPL_Id AND (em.UPL_id IS NULL OR em.matched) GROUP BY i.item_id ";

    /**
     * The first branch takes items of type 2, 6 and 11 UPLs bound to the outlet and customer,
     * expanding HLCode entries to products. With min(s.UPL_Id), SQLite takes uplSortOrder from the
     * row with the lowest UPL id. The second branch runs only when the outlet has no type 6 UPL.
     * It uses, per item, the lowest UPL id among active type 0, 2, 3 and 7 object-type-1 UPLs.
     */
    private static final String UPL_SORT_BY_SORTORDER_SUBQUERY =
            "SELECT s.Product_id, s.uplSortOrder, min(s.UPL_Id) " +
                "FROM ( SELECT CAST(ifnull(p.Product_Id, upi.Item_Id) AS int) Product_id, upi.SortOrder uplSortOrder, upi.UPL_Id " +
                    "FROM tblUPLPropertiesByItem upi " +
                    "INNER JOIN " +
                                "(SELECT DISTINCT up.UPL_Id, up.ObjectType FROM tblUPLProperties up " +
                                    "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                                    "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                                    "LEFT JOIN " +
                                                  "(SELECT em.UPL_id,max(e.EventTypeid=e.EventTypeid) matched " +
                                                    "FROM tblEventTypeUPLMap em " +
                                                    "LEFT JOIN (SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e WHERE s.Eventid=e.Eventid) e " +
                                                    "ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id" +
                                                  ") em ON em.Upl_id=up.UPL_id " +
                                        "WHERE up.Type IN(2,6,11)" +
                                        " AND up.ObjectType IN(1,3) AND " +
                                        "(em.UPL_id IS NULL OR em.matched) AND " +
                                        "oum.OL_Id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) ORDER BY up.Type = 11" +
                                        " DESC, up.Type = 6" +
                                        " DESC, up.Type = 5" +
                                        " DESC, up.UPL_Id ) up ON upi.UPL_Id=up.UPL_Id " +
                    "LEFT JOIN tblProducts p ON up.ObjectType=3" +
                    " AND upi.Item_Id=p.HLCode ) s " +
            "GROUP BY Product_id " +
            "UNION ALL " +
            "SELECT CAST(i.item_id AS int) Product_id, i.SortOrder uplSortOrder, 0 " +
                    "FROM tblUPLPropertiesByItem i, " +
                            "(SELECT pbi.Item_id Item_id, min(pbi.Upl_id) UPL_id " +
                                "FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi, tblUPLPropertiesByCustomer upc " +
                                "WHERE NOT EXISTS" +
                                   "(SELECT 1 FROM tblUPLProperties up " +
                                        "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                                        "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                                        "WHERE up.Type=6 AND up.ObjectType IN(1,3)" +
                                        " AND oum.OL_Id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)" +
                                    ") " +
                                    "AND m.OL_id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
                                    "AND m.UPL_id=p.UPL_id AND p.ObjectType=1 AND p.Type IN(0,2,3,7) " +
                                    "AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) " +
                                    "AND pbi.upl_id=p.upl_id " +
                                    "AND p.UPL_Id=upc.UPL_Id GROUP BY pbi.Item_id" +
                            ") f " +
            "WHERE i.UPL_id=f.UPL_id AND i.Item_id=f.Item_id";

    /**
     * Header first, then details, both run through execBlock. INSERT OR REPLACE overwrites saved
     * rows with matching keys. The working tables are not emptied here.
     */
    private final static String[] SAVE_SQL = {

        "INSERT OR REPLACE INTO tblDistributionH " +
                "SELECT SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status " +
                "FROM tblDistributionH_E ",

        "INSERT OR REPLACE INTO tblDistributionD " +
                "SELECT SessionId, Product_Id, Distribution, Price, Facing, OutOfStockReason " +
                "FROM tblDistributionD_E "
    };

    /**
     * Deletes every working row without a session condition, so a working edit of any session is
     * lost.
     */
    private final static String[] CANCEL_SQL = {
        "DELETE FROM tblDistributionH_E ",
        "DELETE FROM tblDistributionD_E "
    };

    /**
     * Text search runs over the Name column of the product list query.
     */
    public static String[] getSearchProjection() {

        return new String[] { "Name" };
    }

    /**
     * The empty reason with id -1 sorts first, since lookup keys follow under ORDER BY LKey. LIKE
     * without wildcards works as a case-insensitive match for ASCII text.
     */
    private static final String REASON_OOS_SQL =
            "SELECT -1 ReasonId, ''ReasonValue " +
            "UNION ALL " +
            "SELECT LKey ReasonId, LValue ReasonValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutletDistribution' " +
            "AND FieldName LIKE 'OutOfStockReason' " +
            "ORDER BY LKey";

    /**
     * The cursor is closed by try-with-resources even when a ReasonModel constructor throws. With
     * no lookup rows, the list still holds the empty -1 reason.
     */
    public static List<DistributionReasonOOSAdapter.ReasonModel> getReasonsOOS()
    {
        ArrayList<DistributionReasonOOSAdapter.ReasonModel> arrayList = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(REASON_OOS_SQL))
        {
            while(cursor.moveToNext())
            {
                arrayList.add(new DistributionReasonOOSAdapter.ReasonModel(cursor));
            }
        }
        return arrayList;
    }

    public static List<ListItemValueModel> getUnits()
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_UNITS_SQL)
                .asList(ListItemValueModel::new);
    }

    /**
     * Puts the localized label into the quoted placeholder before the query runs, so the -1 entry
     * shows readable text.
     */
    public static List<ListItemValueModel> getSubCategories()
    {
        Context context = SalesWorksApplication.getContext();
        return FiltersDao.get()
                .getListItemValueModels(GET_SUBCATEGORIES_SQL.replace("[NullSubcategories]",
                context.getString(R.string.label_order_null_subcategories)))
                .asList(ListItemValueModel::new);
    }

    /**
     * True when GET_UPL_SQL returns at least one row for the session outlet and event type.
     */
    public static boolean hasUplProperties()
    {
        return MainDbProvider.hasRows(GET_UPL_SQL);
    }

    public static List<CheckBoxListValueModel> getUplPropertiesList()
    {
        return MainDbProvider.queryForList(CheckBoxListValueModel::new, GET_UPL_SQL);
    }

    /**
     * Returns true when tblOutletUPLMap holds at least one row, whatever the outlet.
     */
    public static boolean checkUPLTable()
    {
        return MainDbProvider.queryForLong(DbDistribution.IS_UPL_EMPTY) != 0;
    }

    public static List<ListItemValueModel> getPayForms()
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_PAY_FORMS)
                .asList(ListItemValueModel::new);
    }

//#region Product List

    public static class DbProductListCmd {

        /**
         * The full statement built by update and used by getItems, validateSql and getSqlCmd.
         */
        private String mSqlCmd;
        /**
         * The user filter part, kept for getFilter. It is written by update before mSqlCmd, so
         * both are set once the constructor returns.
         */
        private StringBuilder mSqlFilterExpression;


        /**
         * No session id, so update uses the working session found through
         * tblEventExecutionSessionH_E.
         */
        private DbProductListCmd(long outletId, ListState listState)
        {
            update(outletId, listState, null);
        }

        /**
         * A new ListState is used, so only a named saved session is read, with no user filters;
         * sessionId switches the query to tblEventExecutionSessionD.
         */
        private DbProductListCmd(long outletId, String sessionId)
        {
            update(outletId, new ListState(), sessionId);
        }

        /**
         * Rebuilds both fields from scratch on each call. Null custom, favorites and rules filters
         * in listState are replaced with empty strings, which changes the caller's object. Along
         * the way it runs several database queries (UPL sort check, capture modes), so it is not a
         * pure string operation.
         */
        public void update(long outletId, ListState listState, String sessionId)
        {

            // Category and group lists are used only when the filter info and the list are both
            // non-null; null means the dimension is not filtered.
            List<String> categories = listState.mFilterProductInfo != null
                    && listState.mFilterProductInfo.categories != null
                    ? listState.mFilterProductInfo.categories : null;
            List<String> groups = listState.mFilterProductInfo != null
                    && listState.mFilterProductInfo.groups != null
                    ? listState.mFilterProductInfo.groups : null;

            String unitFilter = listState.mUnitsId == null ? ""
                    : "AND p.Unit_Id = " + Integer.toString(listState.mUnitsId);

            String subCategoryFilter = listState.mSubCategoryId == null ? ""
                    : "AND p.ProdSubCategory_ID = " + Integer.toString(listState.mSubCategoryId);

            // This same uplFilter is reused as [contractListFiltration] when isContractList is 1
            // and the base product list is used.
            String uplFilter = listState.mUplId == null ? ""
                    : UPL_FILTER_CONDITION_SQL.replace("[UPL_FILTER_ITEMS]", listState.mUplId);

            // Types come only from mFilterProductInfo, and null again means not filtered.
            String classifierFilter = getClassifierFilter(categories, groups,
                    listState.mFilterProductInfo != null ? listState.mFilterProductInfo.types : null);

            // The search text is added as is after one space at [SELECTION], so it must already
            // begin with its own AND.
            String searchFilter = TextUtils.isEmpty(listState.mSearchQuery)
                    ? ""
                    : " " + listState.mSearchQuery;

            String orderByClause = "";

            // isContractList is 1 only when a UPL id is selected and getNotIsContractList of the
            // other DbDistribution class returns false for it.
            int isContractList = (listState.mUplId != null
                    && !com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution.getNotIsContractList(listState.mUplId)) ? 1 : 0;

            String uplPriorityJoin = "";
            String uplSortOrderJoin = "";

            // Default order: UPL sort order when the outlet has a sort-order UPL or the preference
            // is on, then UPL priority, then SortOrder. When both preferences are on and
            // initUPLSortBySortOrder is false, the result is ORDER BY ifnull(u.uplSortOrder,
            // 2147483647) ASC, p.SortOrder ASC, ifnull(usp.uplPriority, 255) ASC, p.SortOrder ASC.
            // Products without a UPL value go last, because 2147483647 is the largest 32-bit int.
            if (listState.getProductSortType().equals(eSortType.eOff))
            {
                boolean initUPLSortBySortOrder = DbDistribution.initUPLSortBySortOrder();
                boolean useUPLSortOrder = initUPLSortBySortOrder ||
                        Preferences.getObj().B_UPL_SORT_BY_ORDER.get();

                if(useUPLSortOrder)
                {
                    orderByClause += " ifnull(u.uplSortOrder, 2147483647) ASC, p.SortOrder ASC,  ";
                    uplSortOrderJoin = "LEFT JOIN (" + UPL_SORT_BY_SORTORDER_SUBQUERY + ") u " +
                             "ON u.Product_id=p.Product_id ";
                }

                // Priority sorting is skipped when the outlet's sort-order UPLs drive the order,
                // or when the user sorts by UPL in another way.
                if(!initUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()
                        && listState.getUplSortType().equals(eSortType.eOff))
                {
                    orderByClause += " ifnull(usp.uplPriority, 255) ASC, ";
                    uplPriorityJoin = "LEFT JOIN (" + sUPL_SORT_BY_PRIORITY_SUBQUERY.replace("[outletId]",
                            String.valueOf(outletId)) + ") usp ON usp.Product_id=p.Product_id ";
                }

                orderByClause += " p.SortOrder ASC ";
                orderByClause = "ORDER BY " + orderByClause;
            }
            else
            {
               // Any sort type other than eAsc, eOff included being handled above, gives DESC.
               orderByClause = " ORDER BY Name COLLATE LOCALIZED " + (listState.getProductSortType().equals(eSortType.eAsc) ? "ASC" : "DESC");
            }

            // StringBuilder.append would write the text null for a null String, so these fields
            // become empty strings first.
            if (listState.mCustomFilter == null)
                listState.mCustomFilter = "";

            if (listState.mFavoritesFilter == null)
                listState.mFavoritesFilter = "";

            if (listState.mRulesFilterExpression == null)
                listState.mRulesFilterExpression = "";

            // A chosen pay form is compared with payforms.PayForm_Id. This works only because
            // [payFormSubQueryBegin] leaves the union unwrapped in that case.
            String productPayFormFilter = listState.mPayFormId == null ? "" :
                " AND payforms.PayForm_Id = " + Integer.toString(listState.mPayFormId);

            // mLastSoldFilter is placed into IN(...) as given, so it must be a comma-separated id
            // list. The outlet id comes from the constructor argument.
            String lastSoldFilter = "";
            if (!TextUtils.isEmpty(listState.mLastSoldFilter))
            {
                lastSoldFilter = " AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp WHERE lsp.OL_Id=[outletId] " +
                        "AND lsp.Product_Id=p.Product_Id " +
                        "AND lsp.LastSoldProductType_Id IN([lastSoldTypes]))";

                lastSoldFilter = lastSoldFilter.replace("[outletId]", Long.toString(outletId))
                        .replace("[lastSoldTypes]", listState.mLastSoldFilter);
            }

            // Each part starts with AND or is empty, so the parts can follow the fixed WHERE in
            // any order. The single spaces keep adjacent parts from running together.
            mSqlFilterExpression = new StringBuilder()
                    .append(productPayFormFilter).append(" ")
                    .append(unitFilter).append(" ")
                    .append(subCategoryFilter).append(" ")
                    .append(uplFilter).append(" ")
                    .append(classifierFilter).append(" ")
                    .append(listState.mCustomFilter).append(" ")
                    .append(listState.mFavoritesFilter).append(" ")
                    .append(listState.mRulesFilterExpression).append(" ")
                    .append(lastSoldFilter).append(" ");

            // Facing is unqualified, and the SELECT exposes it as v.Facing, so both flags test
            // working values.
            String additionalFilter = "";
            if (mFacingFilterEnabled) {
                additionalFilter += " AND Facing != 0";
            }
            if (mQuantityFilterEnabled) {
                additionalFilter += " AND v.Price != 0";
            }

            boolean isDayAuditMode = DbAudit.isDayAuditMode();

            // Last-visit values join the list only when the preference is on and the tooltip mode
            // is 1 or 2; any other mode number leaves them out.
            boolean usePreviousData = false;
            UserPrefs prefs = UserPrefs.getObj();
            if (prefs.USE_PREVIOUS_DISTRIBUTION_VALUES.get())
            {
                int mode = prefs.USE_PREVIOUS_DISTR_VALUES_AS_TIP.get();
                if (mode == SHOW_TOOLTIP_MODE || mode == ALWAYS_SHOW_TOOLTIP_MODE)
                {
                    usePreviousData = true;
                }
            }

            boolean warehouseSelectionMode = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();

            // The ColorIDBits column gives each last-sold type two bits at position (ColorID-1)*2.
            // The value is 1 when the focus list sets UseColorOfCountry to 0, and 2 otherwise. For
            // example, ColorID 3 with no focus list gives 2<<4 = 32. The distinct values are
            // summed per product.
            String colorQuery = null;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                String sql = " LEFT JOIN (SELECT lsp.Product_Id," +
                        "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lspt.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id " +
                        "WHERE lsp.Ol_Id=[outletId] AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id /*AND lsp.Product_Id=[productId]*/ " +
                        "GROUP BY lsp.Product_Id) ls ON ls.Product_id=p.Product_id ";
                colorQuery = sql.replace("[outletId]", String.valueOf(outletId));
            }

            // Both modes are read from the working header, isSummary being false, for the given
            // session or the current one.
            CaptureModeEnum distributionCaptureMode = DbDistribution.getDistributionCaptureMode(sessionId, false);
            CaptureModeEnum facingCaptureMode = DbDistribution.getFacingCaptureMode(sessionId, false);
            // In PRESENCE or ABSENCE mode, the HLCode group value is a rounded average; in other
            // modes the values are added up. The facing choice below follows the same rule.
            String selectForLastDistribution =
                    (distributionCaptureMode == CaptureModeEnum.PRESENCE) || (distributionCaptureMode == CaptureModeEnum.ABSENCE)
                            ? SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                            : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");
            String selectForLastFacing =
                    (facingCaptureMode == CaptureModeEnum.PRESENCE) || (facingCaptureMode == CaptureModeEnum.ABSENCE)
                            ? SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                            : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");


            // Order matters. [session_condition] inserts a [$$sessionId$$] that is replaced later
            // in the chain, and [$$filter$$] passes through FilterHelper.setupGps first. With no
            // pay form chosen, the payforms union is wrapped into SELECT Product_Id ... GROUP BY
            // Product_Id, so it gives one row per product. The [uplSortOrderByPriorityQuery] key
            // includes its trailing space.
            String sql = GET_PRODUCTS_LIST_SQL
                    .replace("[SELECTION]", searchFilter)
                    .replace("[SORT_ORDER]", orderByClause)
                    .replace("[uplSortOrderQuery]", uplSortOrderJoin)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[$$additional_filter$$]", additionalFilter)
                    .replace("[payFormSubQueryBegin]", listState.mPayFormId == null ? "SELECT Product_Id FROM( " : "")
                    .replace("[payFormSubQueryEnd]", listState.mPayFormId == null ? ") GROUP BY Product_Id " : "")
                    .replace("[session_table]", TextUtils.isEmpty(sessionId) ? "tblEventExecutionSessionD_E" : "tblEventExecutionSessionD")
                    .replace("[session_condition]", TextUtils.isEmpty(sessionId) ? "" : "AND ee.SessionId = [$$sessionId$$]")
                    .replace("[$$sessionId$$]", TextUtils.isEmpty(sessionId)
                            ? "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)"
                            : DatabaseUtils.sqlEscapeString(sessionId))
                    .replace("[uplSortOrderByPriorityQuery] ", uplPriorityJoin)
                    .replace("[lastSoldExpression]", colorQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", colorQuery == null ? "" : colorQuery);
            // Unboxed in the ternaries below, so a null value from the preference would throw.
            Boolean showOneProductFromBaseList = UserPrefs.getObj().B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST.get();
            // Without previous data, a single all-NULL row is used. The LEFT JOIN then stays valid
            // and matches no product, so the Visit columns come out NULL. The HLCode column is
            // added only for the base-list grouping.
            String visitAuditDistributionSql =
                            usePreviousData ?
                        VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_DISTRIBUTION)
                        .replace("[capture_mode]", "DistributionCaptureMode")
                        .replace("[HLCodeExpression]", showOneProductFromBaseList
                                ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]", showOneProductFromBaseList
                                ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id "
                                : "")
                        .replace("[audit_mode_selection]", isDayAuditMode ? AUDIT_SELECTION_SQL : "")
                        .replace("[audit_mode_join]", isDayAuditMode ? DAY_AUDIT_JOIN_SQL : "")
                        .replace("[last_visit_data]", isDayAuditMode
                                ? LAST_VISIT_DATA_DAY_AUDIT_SQL : LAST_VISIT_DATA_TERRITORY_AUDIT_SQL):
                    "SELECT null OLCard_Id, null Product_Id, null Price, null IsSetup, null IsPresent";
            // Built the same way as the distribution text, but it reads tblOutletFacing and
            // FacingCaptureMode.
            String visitAuditFacingSql =
                            usePreviousData ?
                        VISIT_AUDIT_DISTRIBUTION_FACING_SQL.replace("[table]", TABLE_FACING)
                        .replace("[capture_mode]", "FacingCaptureMode")
                        .replace("[HLCodeExpression]", showOneProductFromBaseList
                                ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]", showOneProductFromBaseList
                                ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id "
                                : "")
                        .replace("[audit_mode_selection]", isDayAuditMode ? AUDIT_SELECTION_SQL : "")
                        .replace("[audit_mode_join]", isDayAuditMode ? DAY_AUDIT_JOIN_SQL : "")
                        .replace("[last_visit_data]", isDayAuditMode
                                ? LAST_VISIT_DATA_DAY_AUDIT_SQL : LAST_VISIT_DATA_TERRITORY_AUDIT_SQL):
                    "SELECT null OLCard_Id, null Product_Id, null Price, null IsSetup, null IsPresent";
            // [outletId] is replaced after [priorityExpression] and also after the warehouse text
            // is inserted, so the ids inside both are filled. With previous data, the last-visit
            // rows are wrapped, grouped and joined on HLCode. VisitPrice is then forced to 0.0
            // when the grouped presence is 0.0.
            if (showOneProductFromBaseList){
                sql = sql.replace("[priorityExpression]", warehouseSelectionMode ? GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]", WAREHOUSE_SELECTION_ON_OUTLET_BINDING)
                        : GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]", WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING))
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[nameExpression]", "p.Name ")
                        .replace("[contractListFiltration]", isContractList != 0 ? uplFilter : "")
                        .replace("[selectForLastDistr]", !usePreviousData ? "" : selectForLastDistribution)
                        .replace("[selectForLastFacing]", !usePreviousData ? "" : selectForLastFacing)
                        .replace("[priceChooserSubquery]", !usePreviousData ? "visitDist.Price VisitPrice, " :
                                "CASE WHEN visitDist.IsPresent = 0.0 THEN 0.0 ELSE visitDist.Price END VisitPrice, ")
                        .replace("[distribution_query]", visitAuditDistributionSql)
                        .replace("[LastDistrHLCodeExpression]", !usePreviousData ? "visitDist ON visitDist.Product_Id = p.Product_Id " : " last GROUP BY last.hlcode) visitDist ON visitDist.HLCode = p.HLCode ")
                        .replace("[facing_query]", visitAuditFacingSql)
                        .replace("[LastFacingHLCodeExpression]", !usePreviousData ? "visitFacing ON visitFacing.Product_Id = p.Product_Id " : " last GROUP BY last.hlcode) visitFacing ON visitFacing.HLCode = p.HLCode ");
            } else{
                // Without the base list, the plain tblProducts table is used. The name column
                // follows the full-name preference, and last-visit rows join by Product_Id with no
                // grouping.
                sql = sql
                        .replace("[nameExpression]", UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get() ? "p.ProductName " : "p.ProductShortName ")
                        .replace("[contractListFiltration]", "")
                        .replace("[priorityExpression]", "tblProducts ")
                        .replace("[selectForLastDistr]", "")
                        .replace("[selectForLastFacing]", "")
                        .replace("[priceChooserSubquery]", "visitDist.Price VisitPrice, ")
                        .replace("[distribution_query]", visitAuditDistributionSql)
                        .replace("[LastDistrHLCodeExpression]", "visitDist ON visitDist.Product_Id = p.Product_Id ")
                        .replace("[facing_query]", visitAuditFacingSql)
                        .replace("[LastFacingHLCodeExpression]", "visitFacing ON visitFacing.Product_Id = p.Product_Id ");
            }
            mSqlCmd = sql;
        }

        /*
         * Returns the classifier SQL filter for the given categories, groups and types
        */
        private String getClassifierFilter(List<String> categories, List<String> groups, List<String> types)
        {
            // The three lists are joined with OR inside one AND group. For example, categories
            // [1,2] and types [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5)
            // ) ". When all three are null the result is an empty string.
            StringBuilder sb = new StringBuilder();

            if (categories != null)
            {
                // open
                sb.append(" AND (");

                // filter by category
                sb.append("ProdCategory_Id IN (");
                sb.append(TextUtils.join(",", categories));
                sb.append(") ");
            }

            if (groups != null)
            {
                // A group list opens the bracket itself only when no category list opened it.
                sb.append((categories != null) ? " OR " : " AND (");
                sb.append(" ProdGroup_Id IN (");
                sb.append(TextUtils.join(",", groups));
                sb.append(") ");
            }


            if (types != null)
            {
                sb.append((categories != null || groups != null) ? " OR " : " AND (");
                sb.append(" ProductType_Id IN (");
                sb.append(TextUtils.join(",", types));
                sb.append(") ");
            }

            // Closes the bracket opened by whichever list came first.
            if (categories != null || groups != null || types != null)
            {
                // close
                sb.append(") ");
            }

            return sb.toString();
        }

        public String getSqlCmd()
        {
            return mSqlCmd;
        }

        public List<DistributionModel> getItems()
        {
            // Runs the statement built last by update. Filter flag changes made later are not
            // included until update runs again.
            return DistributionDao.get().getDistributionModels(mSqlCmd);
        }

        public boolean validateSql()
        {
            // Lets callers check the assembled statement before running it.
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getFilter() {
            return mSqlFilterExpression.toString();
        }
    }

    /**
     * Uses the working session; the outlet id goes into the sort, last-sold and base-list
     * subqueries.
     */
    public static DbProductListCmd createProductsList(ListState listState, long outletId) {
        return new DbProductListCmd(outletId, listState);
    }

    /**
     * Opens a saved session by id with a default, unfiltered ListState.
     */
    public static DbProductListCmd createProductsList(String sessionId, long outletId) {
        return new DbProductListCmd(outletId, sessionId);
    }

//#endregion Product List

    public static CaptureModeEnum getDistributionCaptureMode(String sessionId, boolean isSummary) {
        // With isSummary, the saved tblDistributionH is read instead of the working header.
        return getCaptureMode("DistributionCaptureMode", sessionId, isSummary);
    }

    public static CaptureModeEnum getFacingCaptureMode(String sessionId, boolean isSummary) {
        return getCaptureMode("FacingCaptureMode", sessionId, isSummary);
    }

    public static CaptureModeEnum getPriceCaptureMode(String sessionId, boolean isSummary) {
        return getCaptureMode("PriceCaptureMode", sessionId, isSummary);
    }

    private static CaptureModeEnum getCaptureMode(String modeName, String sessionId, boolean isSummary)
    {
        // An empty session id uses the first current event session. A given id is quoted by
        // DatabaseUtils.sqlEscapeString.
        int captureModeId = MainDbProvider.queryForInt(String.format(GET_CAPTURE_MODE_SQL, modeName)
                .replace("[$$sessionId$$]", TextUtils.isEmpty(sessionId)
                        ? "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)"
                        : DatabaseUtils.sqlEscapeString(sessionId))
                .replace("[distribution_table]", isSummary ? "tblDistributionH" : "tblDistributionH_E"));
        // A NULL mode arrives as -1, which getModeById turns into an enum value.
        return CaptureModeEnum.getModeById(captureModeId);
    }

    public static void save() {
        // Copies the working header and details to the permanent tables; the working rows are left
        // in place.
        MainDbProvider.execBlock(SAVE_SQL);
    }

    public static void cancel() {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Prepare new or edited session for changing
     */
    public static void prepare(boolean isNewSession)
    {
        String sql;
        if (isNewSession)
        {
            // Item type 1 gives the distribution mode, 2 the facing mode and 0 the price mode.
            // Each is a text value that getMode turns into an id or null.
            String distributionMode = DbDistribution.getCaptureMode(1);
            String facingMode = getCaptureMode(2);
            String priceMode = getCaptureMode(0);
            sql = PREPARE_NEW_SESSION_SQL
                    .replace("[DISTRIBUTION]", getMode(1, distributionMode))
                    .replace("[FACING]", getMode(2, facingMode))
                    .replace("[PRICING]", getMode(0, priceMode));
        }
        else
        {
            // An edit copies the saved header unchanged, so the capture modes stay those of the
            // saved session.
            sql = PREPARE_EDIT_SESSION_SQL;
        }
        MainDbProvider.execSQL(sql);
    }

    public static void setQuantityFilterEnabled(boolean enabled) {

        mQuantityFilterEnabled = enabled;
    }

    /**
     * An instance method reading a static field, so every instance reports the same shared value.
     */
    public boolean isQuantityFilterEnabled() {

        return mQuantityFilterEnabled;
    }

    public static void setFacingFilterEnabled(boolean enabled) {

        mFacingFilterEnabled = enabled;
    }

    public boolean isFacingFilterEnabled() {

        return mFacingFilterEnabled;
    }

    private static String getCaptureMode(int itemTypeId) {

        // Locale.US keeps the number in ASCII digits whatever the device locale.
        String sql = PREPARE_CAPTURE_MODE_SQL.replace("[FILTER]", String.format(Locale.US, " AND i.ItemTypeId = %d ", itemTypeId));
        String mode = MainDbProvider.queryForString(sql);
        // An empty string marks that no list applies, and getMode then writes null.
        return mode == null ? "" : mode;
    }

    private static String getMode(int modeId, String state) {

        CaptureModeEnum mode = CaptureMode.create(modeId, state).getMode();
        // Only a non-empty state that maps to a mode gives a numeric id. Otherwise the text null
        // is written, which SQL reads as NULL.
        return !TextUtils.isEmpty(state) && mode != null ? String.format(Locale.US, "%d", mode.getId()) : "null";
    }

    public static void set(DistributionModel item) {

        // String.valueOf writes a null object as the text null, which SQL reads as NULL. The
        // out-of-stock reason is stored only when distribution is exactly the string 0, so any
        // other value clears it.
        String sql = SET_DISTRIBUTION_SQL
                .replace("[PRODUCT_ID]", Integer.toString(item.productId))
                .replace("[DISTRIBUTION]", String.valueOf(item.distribution))
                .replace("[PRICE]", String.valueOf(item.price))
                .replace("[oos]", TextUtils.equals("0", item.distribution) ? String.valueOf(item.outofStockReason) : "null")
                .replace("[FACING]", String.valueOf(item.facing));
        MainDbProvider.execSQL(sql);
    }

    /**
     * True when any session has a working detail row.
     */
    public static boolean hasUnsavedData()
    {
        // check existing any data in Products Distribution list
        return MainDbProvider.hasRows(HAS_DATA_SQL);
    }

    public static boolean hasDataForActivity()
    {
        // Equals 1 only in the single case HAS_DATA returns a row.
        return MainDbProvider.queryForLong(HAS_DATA) == 1;
    }

    public static boolean hasReviewDataForActivity(String mSessionId)
    {
        // The session id is quoted before it is placed into the query.
        return MainDbProvider.queryForLong(HAS_REVIEW_DATA.replace("[SessionId]", DatabaseUtils.sqlEscapeString(mSessionId))) == 1;
    }

    public static boolean initUPLSortBySortOrder()
    {
        // True when the session outlet has a qualifying type 2 or 6 UPL, which turns on UPL
        // sort-order sorting whatever the preference says.
        return MainDbProvider.queryForLong(HAS_UPL_SORT_BY_SORTORDER) > 0;
    }

    public static boolean validateProductListQuery(long outletId, ListState listState)
    {
        // Builds a full command, running its setup queries, only to validate the resulting SQL.
        DbProductListCmd productListCmd = new DbProductListCmd(outletId, listState);
        return productListCmd.validateSql();
    }

    public static boolean filledWithVisitData()
    {
        boolean isDayAuditMode = DbAudit.isDayAuditMode();

        // Autofilling runs only when the working detail table is completely empty. Rows the user
        // already entered are never overwritten here.
        long countD = MainDbProvider.queryForLong("SELECT count(Product_Id) FROM tblDistributionD_E");

        boolean isDistributionDEmpty = countD == 0;
        boolean filledWithVisitData = false;
        if (isDistributionDEmpty){
            // First checks that the last visit has copyable data, with audit placeholders matching
            // the current audit mode. Only then does it insert, and the result reports whether
            // data was found.
            filledWithVisitData = MainDbProvider.hasRows(isDayAuditMode
                    ? HAS_DAY_AUDIT_DATA_FOR_AUTOFILLING_SQL
                    .replace("[audit_mode_selection]", AUDIT_SELECTION_SQL)
                    .replace("[audit_mode_join]", DAY_AUDIT_JOIN_SQL)
                    .replace("[last_visit_data]", LAST_VISIT_DATA_DAY_AUDIT_SQL)
                    : HAS_TERRITORY_AUDIT_DATA_FOR_AUTOFILLING_SQL
                    .replace("[audit_mode_selection]", "")
                    .replace("[audit_mode_join]", "")
                    .replace("[last_visit_data]", LAST_VISIT_DATA_TERRITORY_AUDIT_SQL));
            if (filledWithVisitData)
                MainDbProvider.execSQL(AUDIT_AUTOFILLING_INSERT_SQL
                        .replace("[audit_mode_selection]",
                                 !isDayAuditMode ? ""
                                : AUDIT_SELECTION_SQL)
                        .replace("[audit_mode_join]",
                                !isDayAuditMode ? ""
                                : DAY_AUDIT_JOIN_SQL)
                        .replace("[last_visit_data]",
                                !isDayAuditMode ? LAST_VISIT_DATA_TERRITORY_AUDIT_SQL
                                : LAST_VISIT_DATA_DAY_AUDIT_SQL));
        }
        // False when working rows already existed, even if visit data is available.
        return filledWithVisitData;
    }

    public static String getDefaultLabel(){
        StringBuilder sb = new StringBuilder();
        try(Cursor cursor = MainDbProvider.query(GET_UPL_SQL)){
            while(cursor.moveToNext()){
                // Column 2 is Checked, true for Type 2 UPLs; column 1 is the UPL name.
                if(cursor.getInt(2) > 0){
                    // Joins names with newlines, with no separator before the first. An empty
                    // string means no checked UPL.
                    sb.append(sb.toString().isEmpty() ? cursor.getString(1) : "\n" + cursor.getString(1));
                }
            }
            return sb.toString();
        }
    }

    public static String getDefaultUPLIds(){
        String id = null;
        try(Cursor cursor = MainDbProvider.query(GET_CONTRACT_LIST_IDS_SQL)){
            while(cursor.moveToNext()){
                // group_concat returns a single row, so the loop keeps that value. It is NULL when
                // no type 2 UPL matches.
                id = cursor.getString(0);
            }
            return id;
        }
    }

    /**
     * Values of USE_PREVIOUS_DISTR_VALUES_AS_TIP that enable last-visit values in update.
     */
    private static final int SHOW_TOOLTIP_MODE = 1;
    private static final int ALWAYS_SHOW_TOOLTIP_MODE = 2;

    /**
     * Stock from the outlet's own warehouses, plus base warehouses of customers seen on any card
     * of the outlet. UNION drops repeated product and stock pairs.
     */
    private static final String WAREHOUSE_SELECTION_ON_OUTLET_BINDING =
            "SELECT ps.Product_Id, ps.Stock FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
                    "WHERE ps.W_Id IN ( SELECT ow.W_id FROM tblOutletWarehouses ow WHERE ow.OL_Id = [outletId]) " +
                    "UNION " +
                    "SELECT  ps.Product_Id, ps.Stock FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
                    "WHERE ps.W_Id IN ( SELECT c.WarehouseBaseID FROM tblCustomers c WHERE c.Cust_id in ( SELECT Cust_Id FROM tblOutletCardH WHERE Ol_id = [outletId])) ";

    /**
     * Not tied to any outlet; the [outletId] replacement leaves this text unchanged.
     */
    private static final String WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING =
            "SELECT tps.Product_id, tps.Stock FROM tblProductStocks tps " +
                    "LEFT JOIN tblProducts tp ON tp.Product_Id = tps.Product_Id " +
                    "WHERE tps.W_Id IN( SELECT W_Id FROM tblWarehouseRelations) ";

    /**
     * Uses the same event-type matching as GET_UPL_SQL, but only Type 2. The result is the ids
     * joined by commas in one column, which getDefaultUPLIds returns.
     */
    private final static String GET_CONTRACT_LIST_IDS_SQL="SELECT group_concat (up.UPL_Id) FROM ( SELECT  Upl_id, max(matched) matched " +
            "FROM ( SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched " +
            "FROM tblOutletUPLMap m LEFT JOIN ( SELECT em.UPL_Id " +
            "FROM tblEventTypeUPLMap em WHERE em.EventTypeId IN( " +
            "SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
            "WHERE s.Eventid = e.Eventid ) ) up " +
            "ON m.Upl_id = up.UPL_id WHERE m.ol_id IN(  " +
            "SELECT CAST (itemId AS int) FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
            "UNION SELECT m.UPL_Id, 0 matched FROM  tblEventTypeUPLMap m) " +
            "GROUP BY UPl_id ) oum LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id " +
            "WHERE up.Type = 2 AND up.ObjectType IN (1, 3) " +
            "AND date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time) " +
            "AND (oum.matched OR oum.matched IS NULL) " +
            "ORDER BY up.UPL_Id, up.UPLName COLLATE LOCALIZED";
}
