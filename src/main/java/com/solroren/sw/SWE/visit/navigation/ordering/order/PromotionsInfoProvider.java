/*
 * Builds HTML snippets about promotion discounts for messages shown to the user.
 * getPromotionInfoMessage reads the promotion periods that contain the outlet's current order
 * date. It formats each period as a labelled block, using the localized labels, the country
 * currency name and the dd.MM.yyyy format fixed in the constructor. The static
 * getPromotionListMessage joins the names of overused promotions into one text.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.DbCountryInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PromotionsInfoProvider {

    /**
     * The remaining limit is the discount limit less what mobile, orders and sell-out have used.
     * Start and end times come back as Julian day numbers, and [OL_ID] must be replaced before the
     * query runs.
     */
    private static String GET_PROMOTION_INFO =
            "SELECT up.UPLName UPLName, up.Begin_time UPLStart, up.End_time UPLEnd, ppd.DiscountLimit UPLLimit, " +
                    "ppd.DiscountLimit - ppd.UsedByMobile - ppd.UsedByOrders - ppd.UsedBySalout UPLRemnantLimit, " +
                    "ppd.DiscountValue UPLDiscount " +
                    "FROM tblPromotionPeriodsData ppd, " +
                    "\t  tblOutletOrderH oh " +
                    "INNER JOIN tblUPLProperties up ON ppd.UPL_Id = up.UPL_Id " +
                    "WHERE Ol_Id = '[OL_ID]' " +
                    "AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
                    "AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) " +
                    "ORDER BY UPLName COLLATE LOCALIZED ";

    private final String mPromoName;
    private final String mPromoPeriod;
    private final String mPromoLimit;
    private final String mPromoRemnantLimit;
    private final String mPromoDiscount;

    private String currencyLabel;

    private final SimpleDateFormat mDateFormat;

    public PromotionsInfoProvider() {
        Context context = SalesWorksApplication.getContext();

        currencyLabel = DbCountryInfo.getCurrencyName();
        mPromoDiscount = context.getString(R.string.promo_discount);
        mPromoName = context.getString(R.string.promo_name);
        mPromoPeriod = context.getString(R.string.promo_period);
        mPromoLimit = context.getString(R.string.promo_limit);
        mPromoRemnantLimit = context.getString(R.string.promo_current_limit);

        mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }

    public String getPromotionInfoMessage(long olId){
        String promoText = "";
        // The outlet id is put into the query as text. Try-with-resources closes the cursor even
        // when formatting throws.
        try (Cursor cursor = MainDbProvider.query(GET_PROMOTION_INFO.replace("[OL_ID]", String.valueOf(olId)))){
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    promoText += mPromoName + " <b>" + cursor.getString(0) + "</b><br/>";
                    promoText += mPromoPeriod + " <b>" + mDateFormat.format(JulianDay.julianDayToDate(cursor.getDouble(1))) + "</b> ";
                    promoText += "- <b>" + mDateFormat.format(JulianDay.julianDayToDate(cursor.getDouble(2))) + "</b><br/>";
                    promoText += mPromoLimit + " <b>" + cursor.getString(3) + " " + currencyLabel + "</b><br/>";
                    promoText += mPromoRemnantLimit + " <b>" + cursor.getString(4) + " " + currencyLabel + "</b><br/>";
                    promoText += mPromoDiscount + " <b>" + cursor.getString(5) + "%</b>";
                    // The blank line goes only between promotions, so the text never ends with
                    // breaks. With no rows the result stays an empty string.
                    if (!cursor.isLast()) promoText += "<br/><br/>";
                } while (cursor.moveToNext());
            }
        }

        return promoText;
    }


    /**
     * With isStrictLimit false every name is listed; with it true only names flagged as strong
     * overlimit are kept. For A (strong), B (not) and C (strong), strict mode gives "A<br/><br/>C"
     * and non-strict mode gives "A<br/><br/>B<br/><br/>C". An empty list gives "".
     */
    public static String getPromotionListMessage(List<DbPromotionDiscounts.OverusedPromotionDiscount> promotionNames, boolean isStrictLimit) {
        String promoText = "";
        int size = promotionNames.size();
        for (int i = 0; i < size; i++) {
            if (!isStrictLimit) {
                promoText += promotionNames.get(i).getName() + (i != size - 1 ? "<br/><br/>" : "");
                continue;
            }
            if (!promotionNames.get(i).isStrongOverlimit())
                continue;
            promoText += promotionNames.get(i).getName();
            // looking for the next strict overlimit promo discount
            for (int next = i + 1; next < size; next++) {
                if (promotionNames.get(next).isStrongOverlimit()) {
                    promoText += "<br/><br/>";
                    break;
                }
            }

        }

        return promoText + "";
    }
}
