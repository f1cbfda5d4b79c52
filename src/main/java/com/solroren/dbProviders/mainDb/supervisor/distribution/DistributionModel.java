package com.solroren.dbProviders.mainDb.supervisor.distribution;

import java.util.Locale;

public class DistributionModel {
    public String distribution;
    public String facing;
    public boolean hasContent;
    public boolean isConcurrent;
    public boolean isProductWeight;
    public int lastSold;
    public Integer outofStockReason;
    public Double price;
    public int productId;
    public String productName;
    public String visitDistribution;
    public String visitFacing;
    public Double visitPrice;

    /**
     * true when the last visit left a distribution, facing or price value to offer.
     */
    public boolean hasTooltip() {
        return visitDistribution != null || visitFacing != null || visitPrice != null;
    }

    /**
     * The last visit's price with two decimals and a dot, or null when it has none.
     */
    public String getTooltipPrice() {
        return visitPrice == null ? null : String.format(Locale.ENGLISH, "%.2f", visitPrice);
    }

    /**
     * The price with two decimals and a dot; "0.00" when there is none.
     */
    public String getPrice() {
        return String.format(Locale.ENGLISH, "%.2f", price != null ? price : 0d);
    }
}
