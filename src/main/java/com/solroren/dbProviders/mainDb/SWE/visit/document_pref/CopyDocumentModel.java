package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class CopyDocumentModel {
    public String actionDate;
    public String currencyLabel;
    public String executionDate;
    public String executionStatus;
    public long id;
    public boolean isDraft;
    public boolean isOrderReturn;
    public long olCardId;
    public String operationName;
    public double orderSum;
    public String orderType;
    public String orderedPerson;
    public int payFormId;
    public String payFormName;
    public Integer payFormType;
    public double payedAmount;
    public int syncStatus;
    public String templateId;
    public String templateName;
    public int transactId;
    public String warehouseId;

    // transactId is a bit sum: 1 an order, 2 distribution rows, 4 facing rows.
    public boolean hasOrder() {
        return (transactId & 1) != 0;
    }

    public boolean hasDistribution() {
        return (transactId & 2) != 0;
    }

    public boolean hasFacing() {
        return (transactId & 4) != 0;
    }

    /**
     * The order number, or the visit id when the visit has no order.
     */
    public long getUniqueId() {
        return hasOrder() ? id : olCardId;
    }
}
