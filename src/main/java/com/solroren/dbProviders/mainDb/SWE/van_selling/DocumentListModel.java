/*
 * One row of van_selling DocumentDao.getDocumentList; documentDate is a double, not text.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class DocumentListModel {
    public double documentDate;
    public String documentId;
    public String documentNumber;
    public String documentType;
    public boolean isOwnDocument;
}
