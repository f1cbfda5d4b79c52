/*
 * Reads the return-reason lookup for a spinner and stores the reason chosen for an order line. The
 * list starts with a null-ID, empty-name row and is followed by the reasons in ReasonId order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongDao;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;

import java.util.List;

public class DbReturnReason {

    private final static String SQL_GET_RETURN_REASONS = "" +
            "SELECT null ID, '' Name " +
            "UNION ALL SELECT ID, Name " +
            "FROM (SELECT ReasonId ID, ReasonName Name FROM tblReasonOfReturningProduct ORDER BY ReasonId )";

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getReturnReasonList() {

        return SimpleSpinnerLongDao.get().getSimpleSpinnerList(SQL_GET_RETURN_REASONS).asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
    }

    /**
     * A returnReasonId of 0 is written as NULL, which clears the reason. Only rows of that order
     * and product with Edit!=0 change, so the saved copy stays untouched.
     */
    public static void saveReturnReason(long orderNo, int productId, int returnReasonId)
    {
        String sql = SQL_SET_RETURN_REASON
                .replace("[ORDER_NO]", Long.toString(orderNo))
                .replace("[PRODUCT_ID]", Integer.toString(productId))
                .replace("[RETURN_REASON_ID]", returnReasonId==0 ? "NULL" : Integer.toString(returnReasonId));

        MainDbProvider.execSQL(sql);
    }

    private final static String SQL_SET_RETURN_REASON = "" +
        "UPDATE tblOutletOrderD SET ReturnReasonId=[RETURN_REASON_ID] WHERE Product_Id=[PRODUCT_ID] AND OrderNo=[ORDER_NO] AND Edit!=0";

}
