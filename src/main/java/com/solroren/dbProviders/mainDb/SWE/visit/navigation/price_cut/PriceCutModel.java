/*
 * Row type of PriceCutDao.getPriceCutList; being Serializable and Cloneable, rows can be
 * serialized and duplicated through copy().
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import java.io.Serializable;

public class PriceCutModel implements Serializable, Cloneable {
    public String comment;
    public boolean hasContent;
    public boolean isConcurent;
    public boolean isProductWeight;
    public String itemId;
    public String itemName;
    public double maxPrice;
    public double minPrice;
    public int objectType;
    public double priceInit;
    public double priceOut;
    public String priceTypeId;
    public String priceTypeName;
    public double salOutQty;
    public int uplId;

    /**
     * A shallow copy of this row.
     */
    public PriceCutModel copy() {
        try {
            // Every field is a primitive or an immutable String, so the shallow clone shares
            // nothing mutable with this row.
            return (PriceCutModel) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen since the class implements Cloneable; wrapping avoids declaring the
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
