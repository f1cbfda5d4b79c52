/*
 * Builds the SQL that picks the single discount row for an order being edited, with the order
 * number and order sum filled in by init. Candidate rows come from a bonus order type, from
 * predefined outlet discounts and from tblDiscounts entries whose amount range holds the sum.
 * These are unioned with a fallback row, sorted by their first column, and only the first is kept.
 * The outer selects then adjust the default value against the min and max.
 */
package com.solroren.sw.SWE.biz.ordering;

public class OrderDiscountSC
{
	/**
	 * Column indexes into the query result, in select order.
	 */
	public final static int DISCOUNT_ID = 0, DISCOUNT_DEF = 1, DISCOUNT_MIN = 2, DISCOUNT_MAX = 3, DISCOUNT_ALLOW_CHANGE = 4;

	/**
	 * The fallback row has Discount_Id -2, zero values and sort key 2<<32, so it is returned only
	 * when no other row has a smaller key. The outer CASE adjusts the default. With DiscountDef 2
	 * and DiscountMin 5 the result is 5. With DiscountDef -3, DiscountMin -10 and DiscountMax -1,
	 * the first test fails, but -3 is negative and -1 is above it, so the result is -1.
	 */
	private final static String sGET_ORDER_DISCOUNT_QUERY = "SELECT Discount_Id, DiscountDef, DiscountMin, DiscountMax, AllowChange " +
	"AND (abs(DiscountDef) BETWEEN abs(DiscountMin) AND abs(DiscountMax)) AllowChange FROM " +
	"(SELECT Discount_Id," +
	"CASE WHEN DiscountDef<DiscountMin THEN DiscountMin WHEN DiscountDef<0 AND DiscountMax>DiscountDef THEN DiscountMax " +
	"ELSE DiscountDef END DiscountDef,DiscountMin,DiscountMax,AllowChange FROM " +
	"(SELECT 0 AS justForSort , -3 AS Discount_Id, Discount DiscountDef, 0.0 DiscountMin, 0.0 DiscountMax, 0 AllowChange " +
	"FROM ( SELECT ot.Discount FROM tblOutletOrderH h " +
	"LEFT JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id " +
	"LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
	"WHERE h.Edit <> 0 " +
	"AND h.OrderNo = [orderNo] " +
	"AND ot.IsBonus = 1 " +
	"AND ot.Discount > 0.0 " +
	"AND EXISTS (SELECT 1 FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue = 1) " +
	"AND pf.AllowPredefinedDiscounts " +
	") " +
	"UNION ALL " +
	"SELECT 1 AS justForSort,0 AS Discount_Id,CASE WHEN pref.PrefValue=1 THEN " +
	"ifnull((SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id LIMIT 1)," +
	"(SELECT Discount AS Discount FROM tblOutletDiscounts " +
	"WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) " +
	"ELSE d.Discount  END AS DiscountDef,CASE WHEN pref.PrefValue=1 THEN ifnull(" +
	"(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id  LIMIT 1)," +
	"(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) " +
	"ELSE d.Discount  END AS DiscountMin,CASE WHEN pref.PrefValue=1 THEN ifnull(" +
	"(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id  LIMIT 1)," +
	"(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) " +
	"ELSE d.Discount END AS DiscountMax,0 AllowChange " +
	"FROM tblOutletOrderH h, tblOutletCardH c, tblPayForms f, tblOutletDiscounts d " +
	"LEFT JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 402) pref " +
	"LEFT JOIN (SELECT MIN(Discount_Id)-1 AS max FROM tblDiscounts) maxId " +
	"WHERE h.OrderNo=[orderNo] AND h.Edit <> 0 AND c.OlCard_id=h.OlCard_id " +
	"AND c.Edit=1 AND f.PayForm_id=h.PayForm_id AND f.AllowPredefinedDiscounts " +
	"AND d.Ol_id=c.Ol_id AND DiscountDef IS NOT NULL GROUP BY d.Ol_Id UNION ALL SELECT " +
	"d.Discount_Id,d.Discount_Id,ifnull((SELECT od.Discount FROM " +
	"tblOutletDiscounts od WHERE f.AllowPredefinedDiscounts " +
	"AND Ol_id=c.Ol_id),d.Discount),d.Discount,d.DiscountMax,f.DiscountCorrection!=0 " +
	"FROM tblOutletOrderH h, tblOutletCardH c, tblDiscounts d, tblPayForms f " +
	"WHERE h.OrderNo=[orderNo] AND h.Edit <> 0 AND c.OlCard_id=h.OlCard_id AND d.PayForm_id=h.PayForm_id " +
	"AND [orderSum] BETWEEN d.AmountFrom AND d.AmountTo " +
	"AND f.PayForm_id=h.PayForm_id " +
	"UNION ALL " +
	"SELECT 2<<32, -2, 0.0, 0.0, 0.0, 0 " +
	") ORDER BY justForSort LIMIT 1)";

	public String init(long aOrderNo, double aOrderSum)
	{
		String orderNo = Long.toString(aOrderNo);
		// Double.toString gives the sum as a decimal literal such as 150.0, which is compared
		// BETWEEN AmountFrom and AmountTo.
		String orderSum = Double.toString(aOrderSum);

        // String.replace substitutes every occurrence, and [orderNo] appears in several
        // subqueries.
        return sGET_ORDER_DISCOUNT_QUERY
				.replace("[orderNo]", orderNo)
				.replace("[orderSum]", orderSum);
	}
}
