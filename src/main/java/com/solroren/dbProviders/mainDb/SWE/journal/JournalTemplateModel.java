/*
 * One row of JournalTemplateDao.getJournalModelList. The dates stay as the query's text, and only
 * mVatSum is numeric.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

public class JournalTemplateModel {
    public String mCreatedDate;
    public String mCurrencyName;
    public String mExecutionDate;
    public String mOperationName;
    public String mOrderTypeName;
    public String mPayFormName;
    public String mResponsiblePerson;
    public String mTemplateId;
    public String mTemplateName;
    public double mVatSum;
}
