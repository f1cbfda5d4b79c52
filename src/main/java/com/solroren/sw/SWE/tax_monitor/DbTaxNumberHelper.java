/*
 * Builds one XML text describing the current order and the visit it belongs to, for a tax number
 * request. SQLite string concatenation does the formatting, so each query row is already an XML
 * fragment. The method reads the current order number, puts it into three query templates in turn
 * (visit, order header, order lines) and appends every returned fragment to one StringBuilder. The
 * result looks like <visit>…</visit><order><orderh>…</orderh><orderd>…</orderd>…</order>. Each
 * cursor is closed once its rows are read, or before an error from reading is rethrown.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;

public class DbTaxNumberHelper {

    public static final String TAG = "DbTaxNumberHelper";
    /**
     * The value read here is the order number that filters all three XML queries below.
     */
    private static final String SQL_GET_ORDERNO_FOR_CURRENT_TAX =  "SELECT OrderNoCurrentValue FROM tblMobileModuleUser";

    /**
     * Each row is one <orderh> string. A field wrapped in ifnull disappears when its column is
     * NULL, because in SQLite concatenating NULL gives NULL and ifnull turns that into ''. For
     * example, a NULL Comments makes '<Comments>' || NULL || '</Comments>' NULL, so no Comments
     * element is written. A column that is not wrapped makes the whole row NULL when it is NULL.
     * [OrderNo] is literal text that is replaced before the query runs.
     */
    private static final String SQL_UPLOAD_ORDER_H_XML =
            "SELECT" +
            "'<orderh>'" +
            " || '<OrderNo>' || OrderNo || '</OrderNo>'" +
            " ||  '<OlCard_id>' ||OLCard_Id || '</OlCard_id>'" +
            " ||  '<OLOrderDate>' || datetime(OLOrderDate) || '</OLOrderDate>'" +
            " ||  '<OrderExecutionDate>' || datetime(OrderExecutionDate) || '</OrderExecutionDate>'" +
            " || '<PayForm_id>' || PayForm_Id || '</PayForm_id>'" +
            " || '<ResponsiblePerson>' || '<![CDATA[' || ResponsiblePerson || ']]>' || '</ResponsiblePerson>'" +
            " || '<OLOrderAmount>' || OLOrderAmount || '</OLOrderAmount>'" +
            " || '<Discount>' || Discount || '</Discount>'" +
            " || '<ConsumerUnit>' || ConsumerUnit || '</ConsumerUnit>'" +
            " || ifnull('<OlDeliveryAddress>' || '<![CDATA[' || OlDeliveryAddress || ']]>' || '</OlDeliveryAddress>', '')" +
            " || ifnull('<ProxySeries>' || ProxySeries || '</ProxySeries>','')" +
            " || ifnull('<ProxyNumber>' || ProxyNumber || '</ProxyNumber>','')" +
            " || ifnull('<ProxyDate>' || datetime(ProxyDate) || '</ProxyDate>','')" +
            " || '<VATCalcMode>' || VATCalcMode || '</VATCalcMode>'" +
            " ||'<VAT_Sum>' || VAT_Sum || '</VAT_Sum>'" +
            " ||'<TransportCost>' || TransportCost || '</TransportCost>'" +
            " ||'<W_id>' || W_id || '</W_id>'" +
            " ||ifnull('<Operation_id>' || Operation_id || '</Operation_id>','')" +
            " || ifnull('<Comments>' || '<![CDATA[' || Comments || ']]>' || '</Comments>','')" +
            " || '<IsReturn>' || IsReturn || '</IsReturn>'" +
            " || ifnull('<TaxFactureNo>' || TaxFactureNo || '</TaxFactureNo>','')" +
            " || '<IsLocalProducts>' || IsLocalProducts || '</IsLocalProducts>'" +
            " || '<HasUnboundPayments>' || HasUnboundPayments || '</HasUnboundPayments>'" +
            " || '<PayDate>' || datetime(PayDate) || '</PayDate>'" +
            " || ifnull('<OrderingTime>' || OrderingTime || '</OrderingTime>','')" +
            " || ifnull('<PComp_id>' || PComp_id || '</PComp_id>','')" +
            " || ifnull('<CustNumber>' || CustNumber || '</CustNumber>','')" +
            " || '<PayFormType>' || PayFormType || '</PayFormType>'" +
            " || ifnull('<InvestmentId>' || InvestmentId || '</InvestmentId>','')" +
            " || '<NextVisitDate>' || datetime(NextVisitDate) || '</NextVisitDate>'" +
            " || '<Postpay>' || Postpay || '</Postpay>'" +
            " || ifnull('<PCDistr_id>' || PCDistr_id || '</PCDistr_id>','')" +
            " || ifnull('<IsPromoActivity>' || IsPromoActivity || '</IsPromoActivity>','')" +
            " || ifnull('<PromoActivities_ID>' || PromoActivities_ID || '</PromoActivities_ID>','')" +
            " || ifnull('<BaseOrderNo>' || BaseOrderNo || '</BaseOrderNo>','')" +
            " || ifnull('<AgreementId>' || AgreementId || '</AgreementId>','')"+
            " || '</orderh>'" +
            "FROM tblOutletOrderH WHERE OrderNo = [OrderNo] ";

    /**
     * Gives one <orderd> string per order line with this OrderNo, using the same ifnull rule for
     * optional columns. The tab inside each ifnull is only whitespace in the SQL.
     */
    private static final String SQL_UPLOAD_ORDER_D_XML =
            "SELECT " +
            " '<orderd>'" +
            " || '<OrderNo>' || OrderNo || '</OrderNo>'" +
            " || '<Product_id>' || Product_id || '</Product_id>'" +
            " || '<Price>' || Price || '</Price>'" +
            " || '<Discount>' || Discount || '</Discount>'" +
            " || '<Product_qty>' || Product_qty || '</Product_qty>'" +
            " || '<BasePrice>' || BasePrice || '</BasePrice>'" +
            " || '<IsReturnable>' || IsReturnable || '</IsReturnable>'" +
            " || '<VAT>' || VAT || '</VAT>'" +
            " || ifnull('<Recommend_qty>' || Recommend_qty || '</Recommend_qty>',\t'')" +
            " || ifnull('<PromoActivities_ID>' || PromoActivities_ID || '</PromoActivities_ID>',\t'')" +
            " || ifnull('<ConsumerUnitId>' || ConsumerUnitId || '</ConsumerUnitId>',\t'')" +
            " || ifnull('<ReturnReasonId>' || ReturnReasonId || '</ReturnReasonId>',\t'')" +
            " || ifnull('<LocalProductCode>' || LocalProductCode || '</LocalProductCode>',\t'')" +
            " || '</orderd>'" +
            "FROM tblOutletOrderD WHERE OrderNo = [OrderNo] ";

    /**
     * The visit is found through the order: the join matches the card header to the order header
     * on OLCard_Id, then filters by the order number. datetime() writes stored dates as text, and
     * Comments is wrapped in CDATA so markup characters in it are kept inside the element.
     */
    private static final String SQL_UPLOAD_VISIT_XML =
            "SELECT" +
                    " '<OLCard_Id>' || och.OLCard_Id || '</OLCard_Id>'" +
                    " || '<OL_Id>' || och.OL_Id || '</OL_Id>'" +
                    " ||  '<OLCardDate>' || datetime(och.OlCardDate) || '</OLCardDate>'" +
                    " ||  '<BeginTime>' || datetime(och.BeginTime) || '</BeginTime>'" +
                    " || '<EndTime>' || datetime(och.EndTime) || '</EndTime>'" +
                    " ||  '<Inaccessible>' || och.Inaccessible || '</Inaccessible>'" +
                    " ||  ifnull('<Reason_Id>' || och.Reason_Id || '</Reason_Id>', '')" +
                    " ||  '<DistributionCaptureMode>' || och.DistributionCaptureMode || '</DistributionCaptureMode>'" +
                    " || ifnull('<Comments>' || '<![CDATA[' || och.Comments || ']]>' || '</Comments>','')" +
                    " || ifnull('<CommentsDestination>' || och.CommentsDestination || '</CommentsDestination>','')" +
                    " || ifnull('<Route_Id>' || och.Route_Id || '</Route_Id>','')" +
                    " || ifnull('<VisitTimeSec>' || och.VisitTimeSec || '</VisitTimeSec>','')" +
                    " || '<FacingCaptureMode>' || och.FacingCaptureMode || '</FacingCaptureMode>'" +
                    " || '<Cust_Id>' || och.Cust_Id || '</Cust_Id>'" +
                    " || '<OLCardType>' || och.OLCardType || '</OLCardType>'" +
                    " || '<QuickOrder>' || och.QuickOrder || '</QuickOrder>'" +
                    " || ifnull('<OrgStructureID>' || och.OrgStructureID || '</OrgStructureID>','')" +
                    " || ifnull('<DelegatedOrgStructureID>' || och.DelegatedOrgStructureID || '</DelegatedOrgStructureID>','')" +
                    " || ifnull('<EndTimeChange>' || datetime(och.EndTimeChange) || '</EndTimeChange>','')" +
                    " FROM tblOutletCardH och" +
                    " INNER JOIN tblOutletOrderH ooh ON och.OLCard_Id = ooh.OLCard_Id WHERE ooh.OrderNo = [OrderNo] ";

    /**
     * Runs the visit, header and line queries in that fixed order, because the order of appends is
     * the element order of the returned XML.
     */
    public static String getXmlForSendDataForGetTaxNumber() {
        StringBuilder XMLQuery = new StringBuilder();
        Cursor cursor;

        // The order number is pasted into the SQL as raw text, not bound as a parameter, so it
        // must be a value that forms valid SQL in the WHERE clause.
        String orderNo = MainDbProvider.queryForString(SQL_GET_ORDERNO_FOR_CURRENT_TAX);

        String sql = SQL_UPLOAD_VISIT_XML;
        // String.replace swaps every occurrence of the placeholder; each template has exactly one.
        sql = sql.replace("[OrderNo]", orderNo );

        Log.d(TAG, " SQL_UPLOAD_VISITS_XML " + orderNo);
        Log.d(TAG, " SQL_UPLOAD_VISITS_XML " + sql);

        // If the provider returns null, the visit section is skipped and the output starts
        // directly with <order>.
        cursor = MainDbProvider.query(sql);
        if (cursor != null) {
            try {
                // Checking the row count first means an empty result writes no empty
                // <visit></visit> pair.
                if (cursor.getCount() > 0) {
                    XMLQuery.append("<visit>");
                    while (cursor.moveToNext()) {
                        XMLQuery.append(cursor.getString(0));
                    }
                    XMLQuery.append("</visit>");
                }
            } catch (Throwable e) {
                // close the cursor before passing the error on
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    // A failure while closing is attached to the original error instead of
                    // replacing it.
                    e.addSuppressed(closeError);
                }
                // Rethrowing the caught Throwable compiles without a throws clause because the try
                // body can only throw unchecked exceptions.
                throw e;
            }
        }
        // This close is only reached on the normal path, since the catch branch above always
        // leaves the method by rethrowing, so the cursor is never closed twice.
        if (cursor != null){
            cursor.close();
        }


        String sqlOrderH = SQL_UPLOAD_ORDER_H_XML;
        sqlOrderH = sqlOrderH.replace("[OrderNo]", orderNo );
        // <order> is opened whether or not any header or line rows exist, and is closed only in
        // the return statement. The result therefore always contains an <order> element, even an
        // empty one.
        XMLQuery.append("<order>");
        Log.d(TAG, " SQL_UPLOAD_ORDER_H_XML " + sqlOrderH);

        cursor = MainDbProvider.query(sqlOrderH);
        if (cursor != null) {
            try {
                if (cursor.getCount()>0) {
                    while(cursor.moveToNext())
                    {
                        // Every returned row is appended in cursor order, so one header per order
                        // number gives exactly one <orderh>.
                        XMLQuery.append(cursor.getString(0));
                    }
                }
            } catch (Throwable e) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }

        }
        if (cursor != null){
            cursor.close();
        }


        String sqlOrderD = SQL_UPLOAD_ORDER_D_XML;
        sqlOrderD = sqlOrderD.replace("[OrderNo]", orderNo );
        Log.d(TAG, " SQL_UPLOAD_ORDER_D_XML " + sqlOrderD);

        // Line rows are appended after the header, so they become siblings of <orderh> inside
        // <order>.
        cursor = MainDbProvider.query(sqlOrderD);
        if (cursor != null) {
            try {
                if (cursor.getCount()>0) {
                    while(cursor.moveToNext())
                    {
                        XMLQuery.append(cursor.getString(0));
                    }
                }
            } catch (Throwable e) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }

        }
        if (cursor != null){
            cursor.close();
        }
        // Closes the element that was opened before the header query and returns the whole
        // document.
        return XMLQuery.append("</order>").toString();
    }
}
