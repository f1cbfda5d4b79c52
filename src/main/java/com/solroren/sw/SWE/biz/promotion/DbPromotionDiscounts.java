package com.solroren.sw.SWE.biz.promotion;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Use of the promotion-period discounts (tblPromotionPeriodsData): the discount amounts the
 * orders of this device give (UsedByMobile) against each period's limit.
 */
public class DbPromotionDiscounts {

    /**
     * Discount amount of an order line: the price discount rounded to the pay form's
     * precision, times the quantity, rounded to cents.
     */
    private static final String sLINE_DISCOUNT_AMOUNT = "round(round(d.BasePrice*d.Discount/100,pf.PricePrecision)*d.Product_qty,2)";

    /**
     * Lines of every order of the device: the edited copy of an order where there is one, else
     * its saved lines.
     */
    private static final String sREFRESH_USAGE_QUERY =
            "UPDATE tblPromotionPeriodsData SET UsedByMobile=ifnull((SELECT sum(" + sLINE_DISCOUNT_AMOUNT + ") " +
            "FROM tblOutletOrderH h, tblOutletOrderD d, tblPayForms pf " +
            "WHERE d.PromotionPeriodId=tblPromotionPeriodsData.PromotionPeriodId AND h.OrderNo=d.OrderNo AND pf.PayForm_Id=h.PayForm_Id " +
            "AND (SELECT OL_Id FROM tblOutletCardH c WHERE c.OLCard_Id=h.OLCard_Id LIMIT 1)=tblPromotionPeriodsData.Ol_Id " +
            "AND ((h.Edit!=0 AND d.Edit=1) OR (h.Edit=0 AND d.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE ih.OrderNo=h.OrderNo AND ih.Edit!=0)))" +
            "),0)";

    /**
     * Changes the use of the period of an edited line by the change of its quantity.
     */
    private static final String sSET_PRODUCT_USAGE_QUERY =
            "UPDATE tblPromotionPeriodsData SET UsedByMobile=ifnull(UsedByMobile,0)+ifnull((SELECT " +
            "round(round(d.BasePrice*d.Discount/100,pf.PricePrecision)*(?-d.Product_qty),2) " +
            "FROM tblOutletOrderH h, tblOutletOrderD d, tblPayForms pf " +
            "WHERE d.OrderNo=? AND d.Product_Id=? AND d.Edit=1 AND h.OrderNo=d.OrderNo AND h.Edit!=0 AND pf.PayForm_Id=h.PayForm_Id " +
            "AND d.PromotionPeriodId=tblPromotionPeriodsData.PromotionPeriodId),0) " +
            "WHERE PromotionPeriodId=(SELECT PromotionPeriodId FROM tblOutletOrderD WHERE OrderNo=? AND Product_Id=? AND Edit=1) " +
            "AND Ol_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";

    /**
     * Periods of the visit's outlet used above their limit; StrongOverlimit when the excess is
     * above the tolerance of preference 384.
     */
    private static final String sOVERUSED_QUERY =
            "SELECT ifnull(up.UPLName,'') Name, (ppd.UsedBySalout+ppd.UsedByOrders+ppd.UsedByMobile-ppd.DiscountLimit) > " +
            "ifnull((SELECT CAST(PrefValue AS real) FROM tblPreferences WHERE Pref_Id=384), 0.0) StrongOverlimit " +
            "FROM tblPromotionPeriodsData ppd LEFT JOIN tblUPLProperties up ON up.UPL_Id=ppd.UPL_Id " +
            "WHERE ppd.Ol_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) " +
            "AND ppd.UsedBySalout+ppd.UsedByOrders+ppd.UsedByMobile > ppd.DiscountLimit " +
            "AND EXISTS(SELECT 1 FROM tblOutletOrderD d, tblOutletOrderH h WHERE d.PromotionPeriodId=ppd.PromotionPeriodId " +
            "AND d.Edit=1 AND h.OrderNo=d.OrderNo AND h.Edit!=0) " +
            "ORDER BY up.UPLName";

    /**
     * The edited lines of the strongly overused periods lose their discount.
     */
    private static final String sREVERT_OVERUSED_QUERY =
            "UPDATE tblOutletOrderD SET Price=BasePrice, Discount=0, PromotionPeriodId=NULL " +
            "WHERE Edit=1 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0) " +
            "AND PromotionPeriodId IN(SELECT PromotionPeriodId FROM tblPromotionPeriodsData " +
            "WHERE Ol_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) " +
            "AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > ifnull((SELECT CAST(PrefValue AS real) FROM tblPreferences WHERE Pref_Id=384), 0.0))";

    public static class OverusedPromotionDiscount {
        private final String mName;
        private final boolean mStrongOverlimit;

        OverusedPromotionDiscount(String name, boolean strongOverlimit) {
            mName = name;
            mStrongOverlimit = strongOverlimit;
        }

        public String getName() {
            return mName;
        }

        public boolean isStrongOverlimit() {
            return mStrongOverlimit;
        }
    }

    private DbPromotionDiscounts() {
    }

    public static ArrayList<String> refreshDiscountUsageQueries() {
        return new ArrayList<>(Arrays.asList(sREFRESH_USAGE_QUERY));
    }

    public static void refreshDiscountUsage() {
        refreshDiscountUsageForRecovery();
        Notifier.tblPromotionPeriodsData.fireEvent();
    }

    /**
     * The refresh without notifying the screens: used while an interrupted visit is recovered.
     */
    public static void refreshDiscountUsageForRecovery() {
        MainDbProvider.execSQL(sREFRESH_USAGE_QUERY);
    }

    /**
     * A new line counts with its whole quantity.
     */
    public static void initProductDiscountUsage(long orderNo, int productId) {
        refreshDiscountUsage();
    }

    /**
     * Called with the new quantity before the line is rewritten.
     */
    public static void setProductDiscountUsage(long orderNo, int productId, double productQty) {
        MainDbProvider.execSQL(sSET_PRODUCT_USAGE_QUERY, productQty, orderNo, productId, orderNo, productId);
        Notifier.tblPromotionPeriodsData.fireEvent();
    }

    public static List<OverusedPromotionDiscount> getOverusedDiscounts() {
        List<OverusedPromotionDiscount> result = new ArrayList<>();
        try (Cursor c = MainDbProvider.query(sOVERUSED_QUERY)) {
            while (c.moveToNext()) {
                result.add(new OverusedPromotionDiscount(c.getString(0), c.getInt(1) != 0));
            }
        }
        return result;
    }

    public static void revertOverusedDiscounts() {
        MainDbProvider.execSQL(sREVERT_OVERUSED_QUERY);
        refreshDiscountUsage();
    }
}
