/*
 * Keeps an editable copy of outlet product recommendations in tblOutletRecommendData_E for orders
 * under edit, and merges it back into tblOutletRecommendData on save. init loads the copy,
 * setProductQty writes into it, and the save or cancel queries either merge it back or discard it.
 * init, cancel, setProductQty and deleteOrderBinding run SQL at once and fire table change events.
 * The get methods only return queries for the caller to execute.
 */
package com.solroren.sw.SWE.biz.ordering;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.ArrayList;
import java.util.Collections;

public class OutletRecommendWorksetOperations
{  
	/**
	 * The save queries first drop main-table rows when the workset holds the same card and order,
	 * or when the card no longer exists in tblOutletCardH. They then copy workset rows back,
	 * taking OrderNo from a matching order whose Edit is 0 or else using 0, and finally empty the
	 * workset. The binding queries move an order's rows to OrderNo 0, keeping the quantity and Dlm
	 * of an existing OrderNo 0 row if it is newer, before deleting the order-bound rows.
	 */
	private final static String
	sCANCEL_WS_QUERY = "DELETE FROM tblOutletRecommendData_E",
	sSET_ITEM_QUERY = "REPLACE INTO tblOutletRecommendData_E (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "+
	"SELECT OlCard_id, OrderNo, [productId], [recommendQty], julianday('now','localtime') FROM tblOutletOrderH o "+
	"WHERE o.OrderNo=[orderNo] AND o.Edit <> 0 ",
	sINIT_WS_QUERIES[] = {
	"DELETE FROM tblOutletRecommendData_E",
	"INSERT INTO tblOutletRecommendData_E (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "+
	"SELECT r.OlCard_id, r.OrderNo, r.Product_id, r.Recommend_qty, r.Dlm FROM tblOutletOrderH o, tblOutletRecommendData r "+
	"WHERE o.Edit <> 0 AND o.OrderNo=r.OrderNo"},
	sSAVE_WS_QUERIES[] = {
	"DELETE FROM tblOutletRecommendData WHERE EXISTS(SELECT 1 FROM tblOutletRecommendData_E WHERE OlCard_id=tblOutletRecommendData.OlCard_id AND OrderNo=tblOutletRecommendData.OrderNo) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=tblOutletRecommendData.OlCard_id)",
	"REPLACE INTO tblOutletRecommendData (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "+
	"SELECT r.OlCard_id, ifnull(o.OrderNo,0), r.Product_id, r.Recommend_qty, r.Dlm "+
	"FROM tblOutletRecommendData_E r LEFT JOIN tblOutletOrderH o ON o.OrderNo=r.OrderNo AND o.Edit=0 "+
	"WHERE EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=r.OlCard_id) [additionalCondition]",
	"DELETE FROM tblOutletRecommendData_E"},
	sDELETE_ORDER_BINDING_QUERIES[] = {
	"REPLACE INTO tblOutletRecommendData (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "+
	"SELECT r.OlCard_id,0,r.Product_id,ifnull(z.Recommend_qty,r.Recommend_qty),ifnull(z.Dlm,r.Dlm) FROM tblOutletRecommendData r "+
	"LEFT JOIN tblOutletRecommendData z ON z.OlCard_id=r.OlCard_id AND z.OrderNo=0 AND z.Product_id=r.Product_id AND z.Dlm>r.Dlm WHERE r.OrderNo=[orderNo]",
	"DELETE FROM tblOutletRecommendData WHERE OrderNo=[orderNo]"};

	private OutletRecommendWorksetOperations()
	{}

	public static void init()
	{
		MainDbProvider.execBlock(sINIT_WS_QUERIES);

		Notifier.tblOutletRecommendData_E.fireEvent();
	}

	public static ArrayList<String> getSaveQueries()
	{
		ArrayList<String> saveQueries = new ArrayList<>();
		for (String q : OutletRecommendWorksetOperations.sSAVE_WS_QUERIES)
		{
			saveQueries.add(q.replace("[additionalCondition]", ""));
		}
		return saveQueries;
	}

	public static ArrayList<String> getCancelVisitSaveQueries()
	{
		ArrayList<String> saveQueries = new ArrayList<>();
		for (String q : OutletRecommendWorksetOperations.sSAVE_WS_QUERIES)
		{
			// The condition refers to o from the LEFT JOIN. Only workset rows whose matching saved
			// order has a printed tax form or payments are copied back, and rows with no matching
			// order are skipped.
			saveQueries.add(q.replace("[additionalCondition]",
					"AND (o.IsTaxFormPrinted = 1 OR EXISTS(SELECT 1 FROM tblOrderPayments WHERE OrderNo = o.OrderNo))"));
		}
		return saveQueries;
	}
	
	public static void cancel()
	{
		MainDbProvider.execSQL(sCANCEL_WS_QUERY);
		Notifier.tblOutletRecommendData_E.fireEvent();	
	}

	public static ArrayList<String> getCancelQueries()
	{
		ArrayList<String> queries = new ArrayList<>();
		Collections.addAll(queries, sCANCEL_WS_QUERY);
		return queries;
	}
	
	public static void deleteOrderBinding(long aOrderNo)
	{
		for(String q : OutletRecommendWorksetOperations.sDELETE_ORDER_BINDING_QUERIES)
		{
			MainDbProvider.execSQL(q.replace("[orderNo]",   Long.toString(aOrderNo)));
			Notifier.tblOutletRecommendData_E.fireEvent();
			Notifier.tblOutletRecommendData.fireEvent();
		}
	}

	public static void setProductQty(long aOrderNo, int aProductId, double aRecommendQty)
	{
		// Card and order come from tblOutletOrderH, so nothing is written unless the order is
		// under edit. REPLACE lets a repeated call overwrite a conflicting row, and Dlm is set to
		// the current local Julian day.
		MainDbProvider.execSQL(sSET_ITEM_QUERY
		.replace("[orderNo]",  		Long.toString(aOrderNo))
		.replace("[productId]",  	Integer.toString(aProductId))
		.replace("[recommendQty]",  Double.toString(aRecommendQty)));

		Notifier.tblOutletRecommendData_E.fireEvent();
	}
}
