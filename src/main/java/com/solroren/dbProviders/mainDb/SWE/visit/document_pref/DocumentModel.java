/*
 * Plain row holder for the document list: DocumentDao_Impl fills each public field straight from
 * one query column, and this class adds no logic.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class DocumentModel {

    public long mOrderNo;
    public int mEdit;
    public String mComment;
    public String mWarehouseName;
    public String mPayFormName;
    public String mOrderTypeName;
    public String mOperationName;
    public boolean mHaveOrders;
    public boolean mIsReturn;
    public int mIsTaxFormPrinted;
    public String mPaymentId;
    public double mOrderSum;
    public boolean mWasPromoApplied;
}
