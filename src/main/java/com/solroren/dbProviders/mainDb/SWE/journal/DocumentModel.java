/*
 * Holds one row of the document list query; DocumentDao_Impl creates a new instance per row and
 * sets every field. String fields are null when the column is NULL, numeric fields take the
 * cursor's value directly, and boolean fields are true for any nonzero stored value.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

public class DocumentModel {

    public long mOrderNo;

    public String mActionDate;

    public int mSyncStatus;

    public boolean mIsPrintable;

    public boolean mIsPayed;

    public boolean mHasOrder;

    public int mVatCalcMode;

    public String mCurrencyShortName;

    public boolean mIsOrderReturn;

    public String mExecutionDate;

    public double mPayedAmountSum;

    public double mDocumentSumInclVat;

    public boolean mIsFullyPayed;

    public boolean mIsVisitDraft;

    public String mPayFormName;

    public String mOrderTypeName;

    public String mResponsiblePerson;

    public String mOperationName;

    public String mDenialName;

    public String draftName;

    public String draftId;

    public boolean isDraft;

    public boolean mIsTaxFormPrinted;

    public boolean mEdit;

    public boolean mVanReturnAllowed;

    public boolean mHasVanReturnOrder;

    public boolean mCanBeMarked;
}
