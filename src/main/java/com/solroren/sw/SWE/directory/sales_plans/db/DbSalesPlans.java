/*
 * Builds SQL text for sale plans by filling bracketed placeholders with String.replace.
 * getSalesPlansList runs one fixed query through SalesPlansDao. createSalePlanDetailList makes a
 * DbSalePlanDetailListCmd whose update writes either per-item rows or a one-row summary into
 * mSqlCmd, and getItems runs that text through SalePlanDetailsDao. SQL_SHARE is spliced into
 * SQL_DETAILS to scale every total to the chosen range.
 */
package com.solroren.sw.SWE.directory.sales_plans.db;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalePlanDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalesPlansDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.enums.ESalePlanType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Sale plans (tblSalePlanPropertiesN) and their rows (tblSalePlanUnits, summed over customers and
 * subjects per item). Unit fields: Field1 packages, Field2 volume, Field3 weight, Field4 money;
 * tblSalePlanUnitsUses marks the fields a plan uses. A date range inside the plan's period takes
 * the matching share of the plan, by days.
 */
public class DbSalesPlans {

    /**
     * The LEFT JOIN keeps plans that have no uses row, and their four flags then read 0. date()
     * drops any time part, so the dates come back as yyyy-MM-dd text.
     */
    private static final String SQL_SALES_PLANS =
            "SELECT p.SalePlan_Id SalePlan_Id, p.SalePlanName Name, p.SalePlanType SalePlanType, " +
            "p.SalePlanPeriod SalePlanPeriod, ifnull(u.Field1, 0) SalePlanByPackage, ifnull(u.Field2, 0) SalePlanByVolume, " +
            "ifnull(u.Field3, 0) SalePlanByWeight, ifnull(u.Field4, 0) SalePlanByMoney, " +
            "date(p.SalePlanDateFrom) SalePlanDateFrom, date(p.SalePlanDateTo) SalePlanDateTo " +
            "FROM tblSalePlanPropertiesN p LEFT JOIN tblSalePlanUnitsUses u ON u.SalePlan_Id = p.SalePlan_Id " +
            "ORDER BY p.SalePlanDateFrom DESC, p.SalePlanName";

    /**
     * Days of the chosen range inside the plan's period, over the days of that period.
     */
    private static final String SQL_SHARE =
            "(SELECT max(0, min(julianday([selTo]), julianday(date(SalePlanDateTo))) - max(julianday([selFrom]), julianday(date(SalePlanDateFrom))) + 1) " +
            "/ max(1, julianday(date(SalePlanDateTo)) - julianday(date(SalePlanDateFrom)) + 1) " +
            "FROM tblSalePlanPropertiesN WHERE SalePlan_Id = [planId])";

    /**
     * The outer SELECT lets a search condition use the aliases Name and Item_Id, which match
     * FILTER_PROJECTION, and WHERE 1 lets each condition start with AND. total() gives 0.0 rather
     * than NULL for an item with no values in a field.
     */
    private static final String SQL_DETAILS =
            "SELECT * FROM (SELECT [name] Name, u.Item_Id Item_Id, " +
            "total(u.Field1) * [share] Packages, total(u.Field2) * [share] Volume, " +
            "total(u.Field3) * [share] Weight, total(u.Field4) * [share] Money " +
            "FROM tblSalePlanUnits u [join] WHERE u.SalePlan_Id = [planId] GROUP BY u.Item_Id" +
            ") WHERE 1 [search]";

    /**
     * Wraps the details query and adds up all its rows into one, with Name NULL and Item_Id 0.
     */
    private static final String SQL_SUMMARY =
            "SELECT NULL Name, 0 Item_Id, total(Packages) Packages, total(Volume) Volume, total(Weight) Weight, total(Money) Money " +
            "FROM ([details])";

    public static List<DbSalesPlansListModel> getSalesPlansList() {
        return SalesPlansDao.get().getSalesPlansList(SQL_SALES_PLANS);
    }

    public static DbSalePlanDetailListCmd createSalePlanDetailList(String planId, Calendar[] dateRange, int period,
                                                                   String searchCondition, String sort, Integer planType,
                                                                   String planDateFrom, String planDateTo, boolean isSummary) {
        DbSalePlanDetailListCmd cmd = new DbSalePlanDetailListCmd();
        cmd.update(planId, dateRange, period, searchCondition, sort, planType, planDateFrom, planDateTo, isSummary);
        return cmd;
    }

    public static class SalesPlansFilter {
        private static final String[] FILTER_PROJECTION = {"Name", "Item_Id"};

        public static String[] getFilterProjection() {
            return FILTER_PROJECTION;
        }
    }

    public static class DbSalePlanDetailListCmd extends SqlCmd {

        /**
         * Runs whatever mSqlCmd holds, so update must be called first, as createSalePlanDetailList
         * does.
         */
        public List<DbSalePlanDetailsListModel> getItems() {
            return SalePlanDetailsDao.get().getSalesPlanDetailsList(mSqlCmd);
        }

        /**
         * The plan's own period bounds come from the table; a null range takes the whole plan.
         */
        public void update(String planId, Calendar[] dateRange, int period, String searchCondition, String sort,
                           Integer planType, String planDateFrom, String planDateTo, boolean isSummary) {
            long id;
            try {
                // Only a parsed number reaches the SQL; a null or non-numeric id becomes -1.
                id = Long.parseLong(planId);
            } catch (NumberFormatException | NullPointerException e) {
                id = -1;
            }
            // Without both ends of a range the share is 1, the whole plan. For a 30-day period and
            // a range that overlaps 10 of its days, the share is 10 / 30, about 0.33. A range
            // entirely outside the period gives max(0, ...) = 0. max(1, ...) stops a period whose
            // end lies before its start from dividing by zero or by a negative number.
            String share = dateRange == null || dateRange.length < 2 || dateRange[0] == null || dateRange[1] == null
                    ? "1"
                    : SQL_SHARE.replace("[selFrom]", quoteDate(dateRange[0])).replace("[selTo]", quoteDate(dateRange[1]));
            int type = planType == null ? ESalePlanType.typeUnknown.getValue() : planType;
            String name;
            String join;
            // Product plans name rows by the product short name and product-type plans by the type
            // short name, each falling back to the item id when the LEFT JOIN finds no match. Any
            // other type, including a null one, shows the raw item id with no join.
            if (type == ESalePlanType.typeByProducts.getValue()) {
                name = "ifnull(p.ProductShortName, u.Item_Id)";
                join = "LEFT JOIN tblProducts p ON p.Product_Id = u.Item_Id";
            } else if (type == ESalePlanType.typeByProductType.getValue()) {
                name = "ifnull(p.ProductTypeShortName, u.Item_Id)";
                join = "LEFT JOIN tblProductTypes p ON p.ProductType_Id = u.Item_Id";
            } else {
                name = "u.Item_Id";
                join = "";
            }
            // [share] is inserted before [planId] is replaced, because SQL_SHARE holds its own
            // [planId] that must be filled as well.
            String details = SQL_DETAILS.replace("[name]", name)
                    .replace("[join]", join)
                    .replace("[share]", share)
                    .replace("[planId]", String.valueOf(id))
                    .replace("[search]", searchCondition == null ? "" : " AND " + searchCondition);
            // The summary has no ORDER BY. The list sorts by Name and appends sort after a space,
            // so sort must continue that clause.
            mSqlCmd = isSummary
                    ? SQL_SUMMARY.replace("[details]", details)
                    : details + " ORDER BY Name" + (sort == null || sort.trim().isEmpty() ? "" : " " + sort);
        }

        private static String quoteDate(Calendar calendar) {
            // Quotes the day as yyyy-MM-dd with Locale.US, the same form that date() produces, so
            // julianday reads both sides alike.
            return "'" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()) + "'";
        }
    }
}
